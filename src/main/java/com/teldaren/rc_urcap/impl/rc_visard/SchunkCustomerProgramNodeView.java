/*
 * Shows the Schunk variant of the node screen: module and function boxes in one row with a logo to
 * the right, above a sub-panel. The module list is fixed rather than derived from a sensor. The
 * function list gains one extra Schunk entry for matching modules. load always goes through
 * loadRcSchunk, which shows both boxes and hides the logo. It then refills them with the listeners
 * detached, restoring the saved module before the functions are rebuilt from it.
 */
package com.teldaren.rc_urcap.impl.rc_visard;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.contribution.ContributionProvider;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SchunkCustomerProgramNodeView extends BaseProgramNodeView {

    /**
     * Visible after construction, but hidden by every call to load.
     */
    private JLabel SchunkLogo;

    public SchunkCustomerProgramNodeView(Style style, TextResource textResource) {
        super(style, textResource);

        this.buttonPanel = new JPanel();
        this.buttonPanel.add(modulesComboBox);
        this.buttonPanel.add(functionsComboBox);
        this.buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        // Caps the row at its preferred size so the vertical box layout does not stretch it.
        this.buttonPanel.setMaximumSize(this.buttonPanel.getPreferredSize());

        //UI assembly
        SchunkLogo = new JLabel(this.style.getSchunkLogo());
        SchunkLogo.setAlignmentX(Component.LEFT_ALIGNMENT);
        SchunkLogo.setAlignmentY(Component.TOP_ALIGNMENT);
        SchunkLogo.setVisible(true);
    }

    public void loadRcSchunk(RcVisardProgramNodeContribution contribution, String modulesComboBoxValue, String functionsComboBoxValue) {
        this.contribution = contribution;

        modulesComboBox.setVisible(true);
        functionsComboBox.setVisible(true);
        SchunkLogo.setVisible(false);

        // Listeners are detached so that clearing and reselecting items is not sent to the
        // contribution as user changes.
        unregisterActionListeners();

        //Fill modules ComboBox
        this.updateModulesComboBox();
        // Must come before updateFunctionComboBox, which reads the selected module. A value not in
        // the fixed list leaves "----" selected.
        this.modulesComboBox.setSelectedItem(modulesComboBoxValue);

        //Fill functions ComboBox
        this.updateFunctionComboBox();
        this.functionsComboBox.setSelectedItem(functionsComboBoxValue);

        registerActionListeners();
    }

    @Override
    public void updateModulesComboBox() {
        modulesComboBox.setVisible(true);
        // Adding "----" first to the emptied box makes it the selected item, so getSelectedItem is
        // not null when the functions are rebuilt.
        modulesComboBox.removeAllItems();
        modulesComboBox.addItem("----");
        modulesComboBox.addItem(Commons.Modules.SilhouetteMatch.toString());
        modulesComboBox.addItem(Commons.Modules.AprilTag.toString());
        modulesComboBox.addItem(Commons.Modules.QRCode.toString());
        modulesComboBox.addItem(Commons.Modules.Common.toString());
    }

    @Override
    public void updateFunctionComboBox() {
        super.updateFunctionComboBox();

        // Runs after the base fill, so the extra entry lands at the end. For example, selecting
        // SilhouetteMatch appends SetStrokeSchunk, while "----" adds nothing.
        if (modulesComboBox.getSelectedItem().toString().equals(Commons.Modules.SilhouetteMatch.toString())
                || modulesComboBox.getSelectedItem().toString().equals(Commons.Modules.CadMatch.toString())) {
            // Because of this customer check, the entry appears only in a SCHUNK build.
            if (Style.CUSTOMER.equals(Style.Versions.SCHUNK)) {
                functionsComboBox.addItem(Commons.Functions.SetStrokeSchunk.toString());
            }
        }
    }

    //region Builders
    public void buildUI(JPanel panel, ContributionProvider<RcVisardProgramNodeContribution> provider) {
        //set the layout for the java panel itself to be a vertical box layout
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        ////region Appbox
        Box appBox = Box.createHorizontalBox();

        appBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        appBox.setAlignmentY(Component.TOP_ALIGNMENT);

        Box rightAppBox = Box.createVerticalBox();
        rightAppBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        rightAppBox.setAlignmentY(Component.TOP_ALIGNMENT);

        JLabel functLabel = new JLabel(textResource.getStringByKey("selectFunctionality"));
        Font font = functLabel.getFont();
        functLabel.setFont(font.deriveFont(font.getStyle() | Font.BOLD));

        rightAppBox.add(style.createRow(functLabel));
        rightAppBox.add(style.createRow(buttonPanel));
        
        appBox.add(rightAppBox);
        // The logo sits to the right of the label and the module/function row; load hides it.
        appBox.add(SchunkLogo);
        ////endregion

        // then add the content to this panel
        panel.add(appBox);
        panel.add(style.createRow(subPanel));
    }
    //endregion

    public void load(RcVisardProgramNodeContribution contribution, List<Sensor> sensors,
                     String sensorsComboBoxValue, String modulesComboBoxValue, String functionsComboBoxValue) {

        // The sensor list and sensor value are not used; only the module and function values carry
        // over.
        loadRcSchunk(contribution, modulesComboBoxValue, functionsComboBoxValue);
    }

    public String getSensorName() {
        // Fixed name, because this variant has no sensor drop-down.
        return "rc_visard";
    }
}

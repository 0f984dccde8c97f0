/*
 * Shows the Schmalz functionality picker: a type drop-down beside the module and function boxes,
 * with a logo to the right and a sub-panel below. The type stored in the contribution decides what
 * load shows. "rc_reason" shows and refills the module and function boxes, the Schmalz name shows
 * only the logo, and any other value hides all three. Type changes go to the contribution's
 * OnTypeChanged. Selections made by code first detach that listener, or all listeners during a
 * refill, so they do not come back as user events.
 */
package com.teldaren.rc_urcap.impl.rc_visard;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.contribution.ContributionProvider;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SchmalzCustomerProgramNodeView extends BaseProgramNodeView {

    /**
     * Its choices are fixed in the constructor; "----" is the empty choice that setTypeDropdown
     * falls back to.
     */
    private JComboBox<String> typeComboBox;
    private JLabel schmalzLogo;

    public SchmalzCustomerProgramNodeView(Style style, TextResource textResource) {
        super(style, textResource);

        typeComboBox = new JComboBox<>();
        typeComboBox.setPreferredSize(this.style.getComboBoxSizeLarge());
        typeComboBox.setMaximumSize(typeComboBox.getPreferredSize());
        typeComboBox.addItem("----");
        typeComboBox.addItem("rc_reason");
        typeComboBox.addItem("Schmalz Gripper");
        typeComboBox.setVisible(true);

        this.buttonPanel = new JPanel();
        this.buttonPanel.add(this.typeComboBox);
        this.buttonPanel.add(modulesComboBox);
        this.buttonPanel.add(functionsComboBox);
        this.buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        // Caps the row at its preferred size so the vertical box in buildUI does not stretch it.
        this.buttonPanel.setMaximumSize(this.buttonPanel.getPreferredSize());

        //UI assembly
        schmalzLogo = new JLabel(this.style.getSchmalzLogo());
        schmalzLogo.setAlignmentX(Component.LEFT_ALIGNMENT);
        schmalzLogo.setAlignmentY(Component.TOP_ALIGNMENT);
        schmalzLogo.setVisible(true);
    }

    @Override
    public void unregisterActionListeners() {
        super.unregisterActionListeners();

        this.typeComboBox.removeActionListener(onTypeChangedActionListener);
    }

    @Override
    public void registerActionListeners() {
        super.registerActionListeners();

        this.typeComboBox.addActionListener(onTypeChangedActionListener);
    }

    //region ActionListeners
    ActionListener onTypeChangedActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            contribution.OnTypeChanged(e);
        }
    };
    //endregion

    //region Behavior functions
    public void loadEmpty() {
        // Used for "----" or any unknown type: only the type box stays visible.
        modulesComboBox.setVisible(false);
        functionsComboBox.setVisible(false);
        schmalzLogo.setVisible(false);
    }

    public void loadSchmalz() {
        // For the Schmalz gripper type, the logo takes the place of the module and function boxes.
        modulesComboBox.setVisible(false);
        functionsComboBox.setVisible(false);
        schmalzLogo.setVisible(true);
    }

    public void loadRcSchmalz(RcVisardProgramNodeContribution contribution, String modulesComboBoxValue, String functionsComboBoxValue) {
        // The contribution is stored before any listener is reattached, because the handlers call
        // it.
        this.contribution = contribution;
        modulesComboBox.setVisible(true);
        functionsComboBox.setVisible(true);
        schmalzLogo.setVisible(false);

        // Listeners are removed before the refill so the clears and selections below do not reach
        // the contribution as changes.
        unregisterActionListeners();

        //Fill modules ComboBox
        this.updateModulesComboBox();
        // The module is restored before the function box is refilled. A saved value missing from
        // the list leaves the current selection unchanged.
        this.modulesComboBox.setSelectedItem(modulesComboBoxValue);

        //Fill functions ComboBox
        this.updateFunctionComboBox();
        this.functionsComboBox.setSelectedItem(functionsComboBoxValue);

        registerActionListeners();
    }

    public void setTypeDropdown(String type) {
        // Only the type listener is removed, so a selection made by code does not call
        // OnTypeChanged. It is re-added even when the selection did not change.
        this.typeComboBox.removeActionListener(onTypeChangedActionListener);
        if (!type.isEmpty()){
            typeComboBox.setSelectedItem(type);
        } else {
            // An empty stored type selects the placeholder; for example, "" shows "----".
            typeComboBox.setSelectedItem("----");
        }
        this.typeComboBox.addActionListener(onTypeChangedActionListener);
    }
    //endregion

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

        // The left column holds the bold label over the button row. The logo sits to its right,
        // and the load methods set whether it is visible.
        appBox.add(rightAppBox);
        appBox.add(schmalzLogo);
        ////endregion

        // then add the content to this panel
        panel.add(appBox);
        panel.add(style.createRow(subPanel));
    }
    //endregion

    public void load(RcVisardProgramNodeContribution contribution, List<Sensor> sensors,
                     String sensorsComboBoxValue, String modulesComboBoxValue, String functionsComboBoxValue) {

        // The sensor list and sensor value are not used here. The dropdown is set first, with its
        // listener off, before any branch runs.
        String type = contribution.getType();
        this.setTypeDropdown(type);

        // contentEquals needs an exact character match; other strings, including "----", fall
        // through to loadEmpty.
        if (type.contentEquals("rc_reason")) {
            loadRcSchmalz(contribution, modulesComboBoxValue, functionsComboBoxValue);
        } else if (type.contentEquals(SCHMALZ_NAME)) {
            loadSchmalz();
        } else {
            loadEmpty();
        }
    }

    public String getSensorName() {
        // Fixed name, because this variant has no sensor drop-down.
        return "rc_visard";
    }
}

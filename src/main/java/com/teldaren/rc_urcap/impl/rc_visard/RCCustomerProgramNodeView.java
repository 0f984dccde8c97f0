/*
 * Builds the program-node screen with three labelled drop-downs side by side (sensor, module and
 * function) below an error label and above a sub-panel, and forwards sensor changes to the
 * contribution. The constructor assembles the widgets once, and buildUI places them into the panel
 * the host supplies. load later refills the boxes from a sensor list and saved selections. It
 * detaches the listeners while it fills and selects, then calls updateSub and reattaches them, so
 * changes made by code are not handled as user edits.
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

public class RCCustomerProgramNodeView extends BaseProgramNodeView {

    /**
     * Holds sensor names taken from each Sensor's Name field; unlike the module and function
     * boxes, this one is declared in this view rather than inherited.
     */
    private JComboBox<String> sensorsComboBox;

    public RCCustomerProgramNodeView(Style style, TextResource textResource) {
        super(style, textResource);

        sensorsComboBox = new JComboBox<>();
        // Setting the maximum to the preferred size keeps Box containers from stretching the combo
        // box past the style's large size.
        sensorsComboBox.setPreferredSize(this.style.getComboBoxSizeLarge());
        sensorsComboBox.setMaximumSize(sensorsComboBox.getPreferredSize());

        //UI assembly
        Box boxUI = Box.createHorizontalBox();

        boxUI.setAlignmentX(Component.LEFT_ALIGNMENT);
        boxUI.setAlignmentY(Component.TOP_ALIGNMENT);

        ////region Sensor ComboBox
        Box boxSensor = Box.createVerticalBox();

        boxSensor.setAlignmentX(Component.LEFT_ALIGNMENT);
        boxSensor.setAlignmentY(Component.TOP_ALIGNMENT);

        JLabel sensorLabel = new JLabel(this.textResource.getStringByKey("sensor"));
        Font font = sensorLabel.getFont();
        // OR-ing BOLD into the current style keeps any existing italic bit while adding bold; the
        // same base font is reused for the other two labels.
        sensorLabel.setFont(font.deriveFont(font.getStyle() | Font.BOLD));

        boxSensor.add(this.style.createRow(sensorLabel));
        boxSensor.add(this.style.createRow(sensorsComboBox));
        ////endregion

        ////region Module ComboBox
        Box boxModules = Box.createVerticalBox();

        boxModules.setAlignmentX(Component.LEFT_ALIGNMENT);
        boxModules.setAlignmentY(Component.TOP_ALIGNMENT);

        JLabel moduleLabel = new JLabel(this.textResource.getStringByKey("module"));
        moduleLabel.setFont(font.deriveFont(font.getStyle() | Font.BOLD));

        boxModules.add(this.style.createRow(moduleLabel));
        boxModules.add(this.style.createRow(modulesComboBox));
        ////endregion

        ////region Function ComboBox
        Box boxFunction = Box.createVerticalBox();

        boxFunction.setAlignmentX(Component.LEFT_ALIGNMENT);
        boxFunction.setAlignmentY(Component.TOP_ALIGNMENT);

        JLabel functLabel = new JLabel(this.textResource.getStringByKey("function"));
        functLabel.setFont(font.deriveFont(font.getStyle() | Font.BOLD));

        boxFunction.add(this.style.createRow(functLabel));
        boxFunction.add(this.style.createRow(functionsComboBox));
        ////endregion

        this.buttonPanel = new JPanel();
        this.buttonPanel.add(boxSensor);
        this.buttonPanel.add(boxModules);
        this.buttonPanel.add(boxFunction);
        this.buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        // Capping the panel at its preferred size stops the vertical BoxLayout in buildUI from
        // widening the row to the full panel width.
        this.buttonPanel.setMaximumSize(this.buttonPanel.getPreferredSize());
    }

    /**
     * Hands back the sensor box already created, instead of building a new one.
     */
    protected JComboBox<String> createFirstComboBox() {
        return this.sensorsComboBox;
    }

    @Override
    public void unregisterActionListeners() {
        super.unregisterActionListeners();

        this.sensorsComboBox.removeActionListener(onSensorChangedActionListener);
    }

    @Override
    public void registerActionListeners() {
        super.registerActionListeners();

        // The sensor listener is added after the base listeners and removed in the mirror step;
        // Swing keeps duplicate listeners, so an unpaired second add would run the handler twice
        // per event.
        this.sensorsComboBox.addActionListener(onSensorChangedActionListener);
    }

    //region ActionListeners
    ActionListener onSensorChangedActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Reads the contribution field at event time, so load must set it before the listeners
            // are registered.
            contribution.OnSensorsChanged(e);
        }
    };
    //endregion

    //region Builders
    public void buildUI(JPanel panel, ContributionProvider<RcVisardProgramNodeContribution> provider) {
        // Y_AXIS stacks the error label, the drop-down row and the sub-panel from top to bottom.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(this.errorHelper.getErrorLabel());
        panel.add(this.style.createRow(this.buttonPanel));
        panel.add(this.style.createRow(subPanel));
    }
    //endregion

    public void load(RcVisardProgramNodeContribution contribution, List<Sensor> sensors,
                     String sensorsComboBoxValue, String modulesComboBoxValue, String functionsComboBoxValue) {
        this.contribution = contribution;

        unregisterActionListeners();

        //Set values to the ComboBoxes
        sensorsComboBox.removeAllItems();
        // After removeAllItems nothing is selected and getSelectedIndex returns -1, so this test
        // passes and each sensor name is added in list order; an empty list leaves the box empty.
        if (sensorsComboBox.getSelectedIndex() != 0){
            for (Sensor sensor : sensors) {
                sensorsComboBox.addItem(sensor.Name);
            }
        }
        // The box is not editable, so a saved name missing from the list leaves the selection as
        // it is. With no saved name the first sensor is chosen: for example, sensors A and B with
        // value "" select A.
        if (!sensorsComboBoxValue.isEmpty()){
            sensorsComboBox.setSelectedItem(sensorsComboBoxValue);
        } else if (sensorsComboBox.getItemCount()>0){
            sensorsComboBox.setSelectedIndex(0); //Select first Item
        }

        //If any sensor available, fill all
        if (sensorsComboBox.getItemCount()>0) {
            this.updateModulesComboBox();
            modulesComboBox.setSelectedItem(modulesComboBoxValue);
            this.updateFunctionComboBox();
            functionsComboBox.setSelectedItem(functionsComboBoxValue);
        }
        //After filling the dropdowns, update the contribution
        contribution.updateSub();

        //Register all ActionListeners again
        registerActionListeners();
    }

    public String getSensorName() {
        // Returns null while the box has no selection, for example after an empty sensor list.
        return (String) this.sensorsComboBox.getSelectedItem();
    }
}

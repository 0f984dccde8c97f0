package com.teldaren.rc_urcap.impl.generic.helpers;

import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.dto.SystemLicenseResponseDTO;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Manages the "Use projector" checkbox. It is usable only when the sensor license is valid and
 * includes iocontrol. Its state lives in the data model under use_projector.
 */
public class ProjectorHelper {

    private final Style style;
    private final DataModel model;
    private final ProgramAPI programAPI;

    private Sensor sensor;

    /**
     * Data model key. Every read defaults to false when the key is absent.
     */
    private static final String USE_PROJECTOR   = "use_projector";
    private JCheckBox useProjectorField = new JCheckBox();
    private Box projectorBox;

    private ReturnMessageHelper returnMessageHelper;

    String moduleName;

    /**
     * Constructor
     *
     * @param style used for the UI
     * @param sensor sensor whose license is checked
     * @param model dataModel
     * @param programAPIProvider provider of the program API
     * @param error_gui helper used to show error messages
     */
    public ProjectorHelper(final Style style, final Sensor sensor, final DataModel model, ProgramAPIProvider programAPIProvider, final ReturnMessageHelper error_gui) {
        this.style = style;
        this.model = model;
        this.programAPI = programAPIProvider.getProgramAPI();

        this.sensor = sensor;

        this.returnMessageHelper = error_gui;

        // The box is built once here. generate_ui adds this same instance to the panel.
        projectorBox = createUseProjector(useProjectorField);
    }

    /**
     * Creates the Use Projector checkbox, disabled until a license is found
     */
    private Box createUseProjector(JCheckBox useProjectorField) {
        // The checkbox starts disabled and is enabled only after load confirms the license.
        useProjectorField.setEnabled(false);
        useProjectorField.setText("no license available");
        useProjectorField.setHorizontalTextPosition(SwingConstants.RIGHT);
        useProjectorField.setBorder(BorderFactory.createEmptyBorder());
        //do not change this (very dependent on how the rest works)
        useProjectorField.setMaximumSize(useProjectorField.getPreferredSize());

        // The listener fires on both selection and deselection and passes the state on to the
        // model.
        return style.createLabelCheckBox("Use projector:", useProjectorField, new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                setUseProjector(itemEvent.getStateChange());
            }
        }, style.getTotalWidth() - style.getInputfieldSize().width);
    }

    /**
     * Helper function that sets the checkbox value on UI action
     * Sends the value to ur, by storing it in the model
     * Reads the value back from the model to show the change in the UI
     *
     *  @param value item state of the checkbox
     */
    public void setUseProjector(final int value){
        // Recorded so the model change can be undone.
        programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                if(value == ItemEvent.SELECTED)
                    model.set(USE_PROJECTOR, true);
                else
                    model.set(USE_PROJECTOR, false);
            }
        });
        // Reading the value back keeps the checkbox in line with what the model actually holds.
        useProjectorField.setSelected(model.get(USE_PROJECTOR, false));
    }

    /**
     * Adds the projector checkbox to the panel and loads the license state from the sensor
     *
     * @param panel panel to save the ui in
     * @return false if the license could not be loaded
     */
    public boolean generate_ui(JPanel panel){
        // Render ui
        panel.add(projectorBox);
        panel.add(style.createVerticalSpacing());
        // Returns false only when the license query failed. A missing license still returns true.
        return load();
    }

    /**
     * Loads the license state from the sensor and updates the UI
     */
    private boolean load(){
        try {
            SystemLicenseResponseDTO res = RequestHelper.getResponseAsObject("http://" + this.sensor.Ip + "/api/v2/system/license", "GET", SystemLicenseResponseDTO.class);
            
            // Both a valid license and the iocontrol component are required.
            if(res.valid && res.components.iocontrol){
                enableUseProjector();
            } else {
                disableUseProjector();
            }
            //hide error label to make sure it's hidden after comeback
            returnMessageHelper.hideErrorLabel();
        } catch (Exception e) {
            e.printStackTrace();
            // On any query failure the projector is forced off and the error is shown.
            disableUseProjector();
            returnMessageHelper.showErrorLabel(e.getMessage());
            return false;
        }
        //read back the stored value to make sure the UI is correct
        this.useProjectorField.setSelected(model.get(USE_PROJECTOR, false));
        return true;
    }

    private void disableUseProjector() {
        // This writes false to the model, so a saved true is cleared whenever the license is
        // missing.
        setUseProjector(ItemEvent.DESELECTED); //make sure that it is off
        useProjectorField.setEnabled(false); //disable it
        useProjectorField.setText("no license available"); //change text
    }

    private void enableUseProjector() {
        useProjectorField.setEnabled(true); //enable
        useProjectorField.setText(""); //clear disabled text
    }

    /**
     *
     * @return whether the projector is used
     */
    public boolean getUseProjector(){
        return model.get(USE_PROJECTOR, false);
    }

    /**
     *
     * @return whether the projector is used, as formated string in URScript
     */
    public String getURUseProjector(){
        // URScript boolean literals are capitalised.
        if(model.get(USE_PROJECTOR, false))
            return "True";
        else return "False";
    }
}

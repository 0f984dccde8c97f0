/*
 * Builds and drives the settings panel shared by the pick modules: dropdowns for load carrier,
 * region of interest and gripper, a collision-check checkbox, and pre-grasp offset fields, all
 * stored in the node's DataModel. Each edit is recorded through the undo/redo manager into the
 * model. setFieldValues then copies model values back into the widgets, and
 * setGripperCollisionFields decides what collision details show and which label
 * ReturnMessageHelper displays. generateUi places the boxes on a panel and calls load, which
 * fetches ids from the sensor's REST services, refills the dropdowns and drops stored ids no
 * longer offered. Getters turn the model into script strings and a JSON request payload.
 */
package com.teldaren.rc_urcap.impl.generic.helpers;

import com.google.gson.JsonObject;
import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.dto.GetGrippersResponseDTO;
import com.teldaren.rc_urcap.impl.dto.PickGetLoadCarriersResponseDTO;
import com.teldaren.rc_urcap.impl.dto.PickGetRegionsOfInterestResponseDTO;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.teldaren.rc_urcap.impl.rc_visard.modules.schunk.SetStrokeSchunkHelper;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Helper for common UI components and methods used in different pick modules.
 */
public class PickCommonHelper {
    // Fields
    protected final Style style;
    /**
     * Holds every key below; the same model is also handed to the stroke helper.
     */
    protected final DataModel model;
    private final ProgramAPI programAPI;
    /**
     * Shared sensor state: its Ip builds the REST URLs, its Gripper stands in for the gripper
     * dropdown outside the RC version, and its per-module collision flags are written by
     * setSensorCollision.
     */
    protected Sensor sensor;

    /**
     * Id keys hold strings and are removed, never set to "", when the user picks the empty
     * dropdown entry.
     */
    private static final String LOAD_CARRIER_ID = "lc_id";
    private static final String ROI_ID = "roi_id";

    /**
     * CHECK_COLLISIONS holds a boolean; the three offset keys hold integers that default to 0 when
     * read unset.
     */
    private static final String CHECK_COLLISIONS = "check_collisions";
    private static final String OFFSET_Z = "offset_z";
    private static final String OFFSET_Y = "offset_y";
    private static final String OFFSET_X = "offset_x";
    private static final String GRIPPER_ID = "gripper_id";

    // UI Elements
    private JComboBox<String> lcIdField = new JComboBox<String>();
    /**
     * After load, each dropdown starts with an empty entry that stands for no selection.
     */
    private JComboBox<String> roiIdField = new JComboBox<String>();
    private JComboBox<String> gripperIdField = new JComboBox<String>();
    private JCheckBox checkCollisionsCheckBox = new JCheckBox();
    /**
     * These boxes are built in the constructor but only reach the screen when generateUi adds them
     * to a panel.
     */
    private Box checkBoxCollisionCheck;
    private Box loadCarrierBox;
    private Box regionOfInterestBox;
    private Box gripperIdBox;
    /**
     * Holds the offset row and, when useStroke is true, the stroke UI; setGripperCollisionFields
     * toggles its visibility.
     */
    private Box collisionDetailsBox;
    /**
     * These initial instances are replaced by the ones returned from style.createTextBox in the
     * constructor.
     */
    private JTextField offsetXField = new JTextField();
    private JTextField offsetYField = new JTextField();
    private JTextField offsetZField = new JTextField();

    // Keyboard Input
    private KeyboardInputFactory keyboardInputFactory;
    private InputValidationFactory inputValidationFactory;

    // Strokes
    private SetStrokeSchunkHelper strokeHelper;
    /**
     * Selects which Sensor collision flag is written and which module name and info text apply.
     */
    private Commons.Modules module;
    /**
     * Stays null when the constructor meets a module other than the four it handles.
     */
    protected String module_name;
    protected ReturnMessageHelper returnMessageHelper;
    protected TextResource textResource;
    /**
     * When false, the stroke UI is never added and the stroke helper is never activated.
     */
    private boolean useStroke;

    /**
     * Steps run in a needed order: module is set before setSensorCollision reads it, textResource
     * exists before createIDInput looks up labels, and the text fields are replaced before
     * listeners are attached.
     */
    public PickCommonHelper(Style style, Sensor sensor, final DataModel model, ProgramAPIProvider programAPIProvider, Commons.Modules module, ReturnMessageHelper error_gui, boolean useStroke) {
        this.style = style;
        this.model = model;

        this.programAPI = programAPIProvider.getProgramAPI();

        this.sensor = sensor;
        this.module = module;
        this.useStroke = useStroke;
        // The stroke helper receives the same style, sensor and model, and its UI is appended to
        // the collision details.
        this.strokeHelper = new SetStrokeSchunkHelper(style, sensor, model, programAPIProvider);

        // Must come before createIDInput, whose listeners compare localized labels.
        textResource = new TextResource(programAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale());

        // determine the module name
        if(module==Commons.Modules.BoxPick){
            this.module_name = "rc_boxpick";
        } else if (module==Commons.Modules.ItemPick){
            this.module_name = "rc_itempick";
        } else if(module == Commons.Modules.CadMatch){
            this.module_name = "rc_cadmatch";
        }else if(module == Commons.Modules.SilhouetteMatch){
            this.module_name = "rc_silhouettematch";
        }else{
            // Only reports the case; module_name is left null.
            System.err.println("Module not supported");
        }

        // Kept so collision state changes and failed REST loads can show warnings and errors.
        this.returnMessageHelper = error_gui;     // save to be able to show error messages

        keyboardInputFactory = programAPIProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        inputValidationFactory = programAPIProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();

        // The label keys passed here are the same keys the listener later compares against to
        // decide which setter runs.
        loadCarrierBox = createIDInput(lcIdField, "lc");
        regionOfInterestBox = createIDInput(roiIdField, "roi");
        gripperIdBox = createIDInput(gripperIdField, "gripper");

        // Brings the sensor's flag in line with the stored value before the user changes anything.
        setSensorCollision(getCheckCollision());
        checkCollisionsCheckBox.setEnabled(true);
        checkCollisionsCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        checkCollisionsCheckBox.setBorder(BorderFactory.createEmptyBorder());
        checkCollisionsCheckBox.setMaximumSize(checkCollisionsCheckBox.getPreferredSize());

        // Writes the new state into the model as one undoable change, then refreshes visibility
        // and labels. Swing fires ItemEvents only on real state changes, so the setSelected call
        // inside setGripperCollisionFields does not loop back here.
        checkCollisionsCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        // Check collisions is always set
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            model.set(CHECK_COLLISIONS, true);
                            setSensorCollision(true);
                        } else {
                            model.set(CHECK_COLLISIONS, false);
                            setSensorCollision(false);
                        }
                    }
                });
                // will display error messages if necessary
                setGripperCollisionFields();
            }
        });


        // Hidden by default; generateUi shows it only for the RC version.
        gripperIdBox.setVisible(false);

        checkBoxCollisionCheck = Box.createHorizontalBox();
        checkBoxCollisionCheck.setAlignmentX(Component.LEFT_ALIGNMENT);
        checkBoxCollisionCheck.setAlignmentY(Component.TOP_ALIGNMENT);

        String infoText;

        // SilhouetteMatch and CadMatch use the basic info text because they do not require a load
        // carrier.
        if(module.equals(Commons.Modules.SilhouetteMatch) || module.equals(Commons.Modules.CadMatch)){
            infoText = textResource.getStringByKey("checkCollisionBasicInfo");
        }else{
            infoText = textResource.getStringByKey("checkCollisionLcInfo");
        }

        // Appends a version-specific gripper label, so the checkbox reads as "<info> <gripper
        // label>:".
        switch (Style.CUSTOMER) {
            case RC:
                infoText = infoText.concat(" " + textResource.getStringByKey("gripper") + ":");
                break;
            case SCHUNK:
                infoText = infoText.concat(" " + textResource.getStringByKey("schunkGripper") + ":");
                break;
            case SCHMALZ:
                infoText = infoText.concat(" " + textResource.getStringByKey("schmalzGripper") + ":");
                break;
        }
        checkBoxCollisionCheck.add(new JLabel(infoText));
        checkBoxCollisionCheck.add(Box.createRigidArea(new Dimension(10, 0)));
        checkBoxCollisionCheck.add(checkCollisionsCheckBox);

        checkBoxCollisionCheck.add(Box.createRigidArea(new Dimension(10, 0)));

        /*
            setting default parameters for new items
         */
        programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                // Defaults are written only for unset keys, so a reopened node keeps its stored
                // offsets; the writes form one undoable change.
                if (!model.isSet(OFFSET_X)){
                    model.set(OFFSET_X, 0);
                }
                if (!model.isSet(OFFSET_Y)){
                    model.set(OFFSET_Y, 0);
                }else{
                    // An offset Y that is already stored resets that field's background to white.
                    offsetYField.setBackground(Color.white);
                }
                if (!model.isSet(OFFSET_Z)){
                    model.set(OFFSET_Z, 0);
                }

            }
        });

        // Listeners below are attached to the returned fields, which are the ones placed in the
        // offset row.
        offsetXField = style.createTextBox(offsetXField, style.getInputfieldSizeMedium());
        offsetYField = style.createTextBox(offsetYField, style.getInputfieldSizeMedium());
        offsetZField = style.createTextBox(offsetZField, style.getInputfieldSizeMedium());

        // X and Y accept -1000 to 1000, Z only -1000 to 0.
        offsetXField.addMouseListener(onIntTextBoxClickAllValues(offsetXField, OFFSET_X));
        offsetYField.addMouseListener(onIntTextBoxClickAllValues(offsetYField, OFFSET_Y));
        offsetZField.addMouseListener(onIntTextBoxClickNegative(offsetZField, OFFSET_Z));

        Box offsetBox = new Box(BoxLayout.X_AXIS);
        offsetBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        offsetBox.add(new JLabel(textResource.getStringByKey("preGraspLabel")));
        offsetBox.add(Box.createRigidArea(new Dimension(40, 0)));
        offsetBox.add(new JLabel("x:"));
        offsetBox.add(Box.createRigidArea(new Dimension(10, 0)));

        offsetBox.add(offsetXField);
        offsetBox.add(Box.createRigidArea(new Dimension(20, 0)));
        offsetBox.add(new JLabel("y:"));
        offsetBox.add(Box.createRigidArea(new Dimension(10, 0)));
        offsetBox.add(offsetYField);
        offsetBox.add(Box.createRigidArea(new Dimension(20, 0)));
        offsetBox.add(new JLabel("z:"));
        offsetBox.add(Box.createRigidArea(new Dimension(10, 0)));
        offsetBox.add(offsetZField);

        style.addInfoButton(offsetBox, textResource.getStringByKey("offsetInfo"));

        collisionDetailsBox = new Box(BoxLayout.Y_AXIS);
        collisionDetailsBox.add(offsetBox);

        // The stroke UI goes below the offsets, separated by vertical spacing.
        if(useStroke) {

            collisionDetailsBox.add(style.createVerticalSpacing());
            collisionDetailsBox.add(strokeHelper.renderUI());
        }

    }

    /**
     * On mouse press, opens an integer keypad limited to -1000..1000, starting from the stored
     * value (0 if unset), whose OK is handled by getCallbackForItemModelValue.
     */
    private MouseAdapter onIntTextBoxClickAllValues(final JTextField textField, final String variable) {
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                getInputForInteger(-1000, 1000, model.get(variable, 0)).show(textField,
                        getCallbackForItemModelValue(textField, variable));
            }
        };
    }

    /**
     * Same as above but with an upper bound of 0, so the stored value can only be zero or
     * negative.
     */
    private MouseAdapter onIntTextBoxClickNegative(final JTextField textField, final String variable) {
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                getInputForInteger(-1000, 0, model.get(variable, 0))
                        .show(textField, getCallbackForItemModelValue(textField, variable));
            }
        };
    }

    /**
     * On OK the value is stored as an undoable change, the field is redrawn from the model and all
     * widgets are refreshed. For example, entering 250 for offset_x stores 250 and the field shows
     * "250".
     */
    public KeyboardInputCallback<Integer> getCallbackForItemModelValue(final JTextField textField, final String variable) {
        return new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(final Integer value) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        model.set(variable, value.intValue());
                    }
                });
                textField.setText(model.get(variable,0) + "");
                setFieldValues();
            }
        };
    }


    // Collision
    public Boolean getCheckCollision() {
        // Reads false when the key was never set.
        return model.get(CHECK_COLLISIONS, false);
    }

    /**
     * Maps the module to one of four Sensor flags; any other module only prints a message and
     * leaves the sensor unchanged.
     */
    private void setSensorCollision(Boolean isCollisionCheck) {
        if (module== Commons.Modules.BoxPick)
            sensor.isCollisionCheckBp = isCollisionCheck;
        else if (module==Commons.Modules.ItemPick)
            sensor.isCollisionCheckIp = isCollisionCheck;
        else if(module == Commons.Modules.CadMatch)
            sensor.isCollisionCheckCad = isCollisionCheck;
        else if(module == Commons.Modules.SilhouetteMatch)
            sensor.isCollisionCheckSilhouette = isCollisionCheck;
        else
            System.err.print("Collision not supported for module " + module.name());
    }

    /**
     * Builds a labeled dropdown whose listener routes a selection to the matching setter by
     * comparing the localized label against the localized "roi", "lc" and "gripper" keys, checked
     * in that order.
     */
    private Box createIDInput(final JComboBox<String> comboBox, String label) {
        // set options as loaded from RESTful API endpoint

        final String field_name = textResource.getStringByKey(label);
        comboBox.setPreferredSize(style.getComboBoxSize());

        // The label area width is the total width minus the standard input field width.
        return style.createLabelDropdownField(field_name + ":", comboBox,
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Events whose modifiers are 0 are ignored, so only events carrying input
                        // modifiers write to the model.
                        if (e.getModifiers() != 0) {
                            JComboBox<String> combo = (JComboBox<String>) e.getSource();
                            String item = (String) combo.getSelectedItem();
                            if (field_name.equals(textResource.getStringByKey("roi"))) {
                                    setRegionOfInterest(item);
                            } else if (field_name.equals(textResource.getStringByKey("lc"))) {
                                    setLoadCarrier(item);
                            } else if (field_name.equals(textResource.getStringByKey("gripper"))) {
                                    setGripper(item);
                            }
                        }
                    }
                },
                style.getTotalWidth() - style.getInputfieldSize().width);
    }

    /**
     * The empty string removes the key, so choosing the empty dropdown entry unsets the id; the
     * refresh afterwards redraws every widget from the model.
     */
    protected void setField(final String field, final String value) {
        programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                if ("".equals(value)) {
                    model.remove(field);
                } else {
                    model.set(field, value);
                }
            }
        });
        setFieldValues();
    }

    /**
     * For example, a stored "lc1" is kept when the valid list holds " lc1 " because valid ids are
     * trimmed, but it is removed when the list holds only "lc2"; the stored value itself is not
     * trimmed.
     */
    protected void clearModelIfInvalid(final String key, final List<String> validValues){
        final String value = model.get(key, "");
        // A null or empty stored value is left as it is. Otherwise it is kept when some trimmed
        // valid id equals it, and removed when none does.
        if(value != null && !value.isEmpty()) {
            for (String validValue : validValues){

                if(validValue.trim().equals(value)){
                    return;
                }
            }

            programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.remove(key);
                }
            });

        }
    }

    /**
     * The region of interest does not affect collision visibility beyond the general refresh in
     * setField.
     */
    public void setRegionOfInterest(String value) {
        setField(ROI_ID, value);
    }

    /**
     * Load carrier and gripper decide whether collision details may show, so visibility is
     * recomputed after storing.
     */
    public void setLoadCarrier(String value) {
        setField(LOAD_CARRIER_ID, value);
        setGripperCollisionFields();
    }

    public void setGripper(String value) {
        setField(GRIPPER_ID, value);
        setGripperCollisionFields();
    }

    /**
     * Copies model values into the widgets; the gripper dropdown is only synced for the RC
     * version, and it ends with setGripperCollisionFields so visibility follows the model.
     */
    private void setFieldValues() {
        lcIdField.setSelectedItem(model.get(LOAD_CARRIER_ID, ""));
        roiIdField.setSelectedItem(model.get(ROI_ID, ""));

        switch (Style.CUSTOMER) {
            case RC:
                gripperIdField.setSelectedItem(model.get(GRIPPER_ID, ""));
                break;
            case SCHUNK:
                break;
            case SCHMALZ:
                break;
        }

        offsetXField.setText(model.get(OFFSET_X, 0) + "");
        offsetYField.setText(model.get(OFFSET_Y, 0) + "");
        offsetZField.setText(model.get(OFFSET_Z, 0) + "");
        // A stored Z offset resets the field's background to white.
        if (model.isSet(OFFSET_Z)){
            offsetZField.setBackground(Color.white);
        }

        setGripperCollisionFields();

    }

    private void hideCollisionDetails() {
        collisionDetailsBox.setVisible(false);
    }

    private void showCollisionDetails() {
        collisionDetailsBox.setVisible(true);
    }

    // update visible fields based on collision
    private void setGripperCollisionFields() {
        // With collision off, details are hidden, the sensor flag and stroke helper are turned off
        // and a warning shows. With it on, details show only when a gripper is set and, for
        // BoxPick and ItemPick, a load carrier is set too. For example, BoxPick with a gripper but
        // no load carrier hides the details and shows the gripper-and-load-carrier error.
        checkCollisionsCheckBox.setSelected(model.get(CHECK_COLLISIONS, false));

        if(!getCheckCollision()) {
            hideCollisionDetails();
            setSensorCollision(false);
            strokeHelper.setActive(false);

            returnMessageHelper.showWarningLabel(textResource.getStringByKey("warningInactive"));
        }
        else {
            if(useStroke) {
                strokeHelper.setActive(true);
            }
            setSensorCollision(true);
            // SilhouetteMatch and CadMatch skip the load carrier requirement.
            if (!isGripperSet() || (!model.isSet(LOAD_CARRIER_ID) && module != Commons.Modules.SilhouetteMatch && module != Commons.Modules.CadMatch)) {

                hideCollisionDetails();

                if(module.equals(Commons.Modules.SilhouetteMatch) || module.equals(Commons.Modules.CadMatch)) {
                    returnMessageHelper.showErrorLabel(textResource.getStringByKey("warningGripperHasToBeSet"));
                } else {
                    returnMessageHelper.showErrorLabel(textResource.getStringByKey("warningGripperLcHasToBeSet"));
                }
            }
            else {
                // Clears any earlier error once all requirements are met.
                showCollisionDetails();
                returnMessageHelper.hideErrorLabel();
            }
        }
    }


    /**
     * Adds the boxes in display order: load carrier, gripper (RC only), region of interest,
     * collision checkbox and details; returns whether loading from the sensor succeeded.
     */
    public boolean generateUi(JPanel panel) {
        // The gripper selection is only shown for the RC version
        panel.add(loadCarrierBox);
        panel.add(style.createVerticalSpacing());

        switch (Style.CUSTOMER) {
            case RC:
                gripperIdBox.setVisible(true);
                panel.add(gripperIdBox);
                panel.add(style.createVerticalSpacing());
                break;
            case SCHUNK:
                break;
            case SCHMALZ:
                break;
        }

        panel.add(regionOfInterestBox);
        panel.add(style.createVerticalSpacing());

        panel.add(checkBoxCollisionCheck);
        panel.add(collisionDetailsBox);

        panel.add(style.createVerticalSpacing());

        return load();
    }

    /**
     * Fetches regions of interest first and load carriers second. A failure in either empties both
     * dropdowns, shows the exception message and returns false, so a failed ROI fetch skips the
     * load carrier fetch. A gripper fetch failure is only printed and does not fail the load.
     * Success ends by refreshing the widgets from the model.
     */
    private boolean load() {
        List<String> regionsOfInterest;

        // Load all Regions of interest
        try {
            String service_name = "get_regions_of_interest";
            // SilhouetteMatch uses the 2D region of interest service.
            if (module == Commons.Modules.SilhouetteMatch) service_name="get_regions_of_interest_2d";
            // Service calls are sent as PUT to the sensor's REST API using its Ip.
            PickGetRegionsOfInterestResponseDTO roiResponse = RequestHelper.getResponseAsObject(
                    "http://" + sensor.Ip + "/api/v2/nodes/rc_roi_db/services/" + service_name, "PUT", PickGetRegionsOfInterestResponseDTO.class);

            regionsOfInterest = new ArrayList<String>();

            for (PickGetRegionsOfInterestResponseDTO.ResponseDTO.RegionsOfInterestDTO roi : roiResponse.response.regions_of_interest) {
                regionsOfInterest.add(roi.id);
            }

            setRegionsOfInterestDropdown(regionsOfInterest);
            // The dropdown is filled before an id the sensor no longer offers is cleared from the
            // model.
            clearModelIfInvalid(ROI_ID, regionsOfInterest);

        } catch (Exception e) {
            e.printStackTrace();
            setRegionsOfInterestDropdown(Collections.<String>emptyList());
            setLoadCarriersDropdown(Collections.<String>emptyList());
            returnMessageHelper.showErrorLabel(e.getMessage());
            return false;
        }

        // Load all load Carriers


        try {
            PickGetLoadCarriersResponseDTO lcResponse = RequestHelper.getResponseAsObject(
                    "http://" + sensor.Ip + "/api/v2/nodes/rc_load_carrier_db/services/get_load_carriers", "PUT", PickGetLoadCarriersResponseDTO.class);

            // load available LCs

            List<String> loadCarriers = new ArrayList<String>();

            for (PickGetLoadCarriersResponseDTO.ResponseDTO.LoadCarriersDTO lc : lcResponse.response.load_carriers) {
                loadCarriers.add(lc.id);

            }

            setLoadCarriersDropdown(loadCarriers);
            // Same clearing rule for load carriers.
            clearModelIfInvalid(LOAD_CARRIER_ID, loadCarriers);

            // Gripper ids are fetched only for the RC version; stored gripper ids are not checked
            // against the list.
            switch (Style.CUSTOMER) {
                case RC:
                    try {
                        GetGrippersResponseDTO gripperResponse = RequestHelper.getResponseAsObject(
                                "http://" + sensor.Ip + "/api/v2/nodes/rc_gripper_db/services/get_grippers", "PUT", GetGrippersResponseDTO.class);
                        List<String> grippers = new ArrayList<String>();
                        for (GetGrippersResponseDTO.ResponseDTO.GrippersDTO gripper : gripperResponse.response.grippers) {
                            grippers.add(gripper.id);
                        }

                        // The dropdown is rebuilt only when its items differ from the leading
                        // empty entry and the ids. For example, 3 grippers need 4 items.
                        if (!Style.holdsItems(gripperIdField, grippers)) {
                            // Reload gripper list
                            gripperIdField.removeAllItems();
                            gripperIdField.addItem("");
                            for (String item : grippers)
                                gripperIdField.addItem(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SCHUNK:
                    break;
                case SCHMALZ:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            setRegionsOfInterestDropdown(Collections.<String>emptyList());
            setLoadCarriersDropdown(Collections.<String>emptyList());

            returnMessageHelper.showErrorLabel(e.getMessage());

            return false;
        }

        // Runs only when both the ROI and load carrier fetches succeeded.
        setFieldValues();
        return true;
    }

    private void setRegionsOfInterestDropdown(List<String> list) {
        if (!Style.holdsItems(roiIdField, list)) {
            roiIdField.removeAllItems();
            // Same rule as for grippers: the leading empty entry means "none", and the list is
            // rebuilt only when the items change.
            roiIdField.addItem("");
            for (String item : list)
                roiIdField.addItem(item);
        }
    }

    /**
     * Follows the same rebuild rule as the region of interest dropdown.
     */
    private void setLoadCarriersDropdown(List<String> list) {
        if (!Style.holdsItems(lcIdField, list)) {
            lcIdField.removeAllItems();
            lcIdField.addItem("");
            for (String item : list)
                lcIdField.addItem(item);
        }
    }

    /**
     * Converts an unset or empty id into "-1" for the robot script; for example, an unset ROI
     * gives "-1" while "roi1" is returned as is.
     */
    private String getURStringValue(String key){
        String value = model.get(key,"");
        if(value == null || value.isEmpty())
            return "-1";
        else
            return value;
    }

    public String getURLcId() {
        return getURStringValue(LOAD_CARRIER_ID);
    }

    public String getURRoiId() {
        return getURStringValue(ROI_ID);
    }

    /**
     * Unlike getURLcId, returns "" when unset; addRestPayload sends this form.
     */
    public String getLcId() {
        return model.get(LOAD_CARRIER_ID, "");
    }

    public String getRoiId() {
        return model.get(ROI_ID, "");
    }

    // Keyboard input & validation

    private KeyboardNumberInput<Integer> getInputForInteger(Integer min, Integer max, Integer initialValue) {
        KeyboardNumberInput input = keyboardInputFactory.createIntegerKeypadInput();
        // The keypad rejects values outside min..max.
        input.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(min, max));

        input.setInitialValue(initialValue);

        return input;
    }

    /**
     * These public builders use the range 1 to 5000, starting from the stored value or 0.
     */
    public KeyboardNumberInput<Integer> getInputForOffsetX() {
        return getInputForInteger(1, 5000, model.get(OFFSET_X, 0));
    }

    public KeyboardNumberInput<Integer> getInputForOffsetY() {
        return getInputForInteger(1, 5000, model.get(OFFSET_Y, 0));
    }

    public KeyboardNumberInput<Integer> getInputForOffsetZ() {
        return getInputForInteger(1, 5000, model.get(OFFSET_Z, 0));
    }



    private Boolean isGripperSet(){
        // outside the RC version the gripper comes from the sensor instead of the data model
        if(Style.CUSTOMER!=Style.Versions.RC){
            return !sensor.Gripper.isEmpty();
        }else{
            return model.isSet(GRIPPER_ID);
        }
    }

    /**
     * Returns "-1" whenever collision checking is off. Otherwise, outside the RC version it
     * returns the sensor's gripper or "-1" when that is null or empty; in the RC version it
     * returns the stored id, or "-1" when unset.
     */
    public String getURGripperId() {
        if(getCheckCollision()) {
            if (Style.CUSTOMER!=Style.Versions.RC) {
                if(sensor.Gripper!=null && !sensor.Gripper.isEmpty())
                    return sensor.Gripper;
                else
                    return "-1";
            } else {
                return model.get(GRIPPER_ID, "-1");
            }
        }
        else return "-1";
    }

    /**
     * Offsets read 0 when unset.
     */
    public int getOffsetX() {
        return model.get(OFFSET_X, 0);
    }

    public int getOffsetY() {
        return model.get(OFFSET_Y, 0);
    }

    public int getOffsetZ() {
        return model.get(OFFSET_Z, 0);
    }

    /**
     * With collision checking on, BoxPick and ItemPick first require both a gripper and a load
     * carrier. Every module then needs a valid gripper, valid pre-grasp offsets and a defined
     * stroke helper. For example, CadMatch with collision on, a gripper and no load carrier passes
     * the first check.
     */
    public boolean isDefined() {
        // gripper and load carrier are optional for SilhouetteMatch and CadMatch
        if(!module.equals(Commons.Modules.SilhouetteMatch) && !module.equals(Commons.Modules.CadMatch) && model.get(CHECK_COLLISIONS, false)){
            if(!isGripperSet() || !model.isSet(LOAD_CARRIER_ID)){

                return false; // gripper and LC should be set if collision check is activated
            }
        }

        return isGripperValid() && isPreGraspValid() && strokeHelper.isDefined();
    }

    /**
     * True when collision checking is off; otherwise false for the "-1" gripper id, and true only
     * when all three offsets are stored.
     */
    private boolean isGripperValid(){
        if(!getCheckCollision())
            return true;

        String gripper = getURGripperId();
        if("-1".equals(gripper))
            return false;
        else{
            if(model.isSet(OFFSET_X) && model.isSet(OFFSET_Y) && model.isSet(OFFSET_Z))
                return true;
            else
                return false;
        }
    }

    /**
     * Pre-grasp offsets matter only with collision checking on, and then all three must be stored.
     */
    private boolean isPreGraspValid(){
        if(!getCheckCollision())
            return true;
        if(model.isSet(OFFSET_X) && model.isSet(OFFSET_Y) && model.isSet(OFFSET_Z))
            return true;
        else
            return false;
        
    }


    /**
     * Shows at most one dialog: a gripper problem is reported before an offset problem.
     */
    public void validateFields() {
        if (!isGripperValid()) {
            Style.showDialog(textResource.getStringByKey("validationFailed"), textResource.getStringByKey("pleaseDefineGripper") );
            return;
        }
        
        if (!isPreGraspValid()) {
            Style.showDialog(textResource.getStringByKey("validationFailed"), textResource.getStringByKey("pleaseDefineOffset") );
            return;
        }

    }

    /**
     * Script output is produced entirely by the stroke helper.
     */
    public void generateStrokeScript(ScriptWriter writer) {
        strokeHelper.generateScript(writer);
    }

    /**
     * Gives the raw stored integers for the script, for example offsets 10, -5 and -20 give
     * "[10,-5,-20]"; with collision off it gives "[]".
     */
    public String getOffsetUR(){
        if(getCheckCollision()){
            return "[" + Integer.toString(getOffsetX()) + "," + Integer.toString(getOffsetY()) + "," + Integer.toString(getOffsetZ()) + "]";
        }
        return "[]";
    }

    /**
     * Builds a JSON fragment as text, with offsets divided by 1000; for example, z = -20 is
     * written as -0.02. The gripper id can be "-1" when none is available.
     */
    public String generateRestCollisionRequest() {
        if(this.getCheckCollision()){
            Float offsetX = ((float) this.getOffsetX())/1000;
            Float offsetY = ((float) this.getOffsetY())/1000;
            Float offsetZ = ((float) this.getOffsetZ())/1000;

            return "\"collision_detection\" : { \"gripper_id\": \"" + this.getURGripperId() + "\","
                    + "\"pre_grasp_offset\": {\"x\":" + offsetX + ", \"y\":" + offsetY + ", \"z\":" + offsetZ + "}}";
        }
        else
            return "\"collision_detection\" : {}";
    }

    /**
     * Adds pose_frame "external" and the load carrier id ("" when unset), plus the region of
     * interest id except for SilhouetteMatch.
     */
    public void addRestPayload(JsonObject payload) {
        payload.addProperty("pose_frame", "external");

        if(module!=Commons.Modules.SilhouetteMatch)
            payload.addProperty("region_of_interest_id", getRoiId());
        payload.addProperty("load_carrier_id", getLcId());
        // The collision_detection object is added only when collision checking is on.
        if(this.getCheckCollision()){
            // offsets are kept in millimetres, the payload expects metres
            JsonObject offset = new JsonObject();
            // For example, a stored 150 becomes 0.15.
            offset.addProperty("x", getOffsetX()/1000.0f);
            offset.addProperty("y", getOffsetY()/1000.0f);
            offset.addProperty("z", getOffsetZ()/1000.0f);

            JsonObject collisionDetection = new JsonObject();
            collisionDetection.add("pre_grasp_offset",offset);
            collisionDetection.addProperty("gripper_id", getURGripperId());

            payload.add("collision_detection",collisionDetection);
        }

        // A robot-mounted sensor also needs the current robot pose in the request.
        if(sensor.isRobotMounted()){
            RobotPoseHelper poseHelper = new RobotPoseHelper();
            payload.add("robot_pose",poseHelper.getJsonPose());
        }

    }

}

/*
 * Builds the box-pick detection panel for a program node, stores its settings in the DataModel
 * through undoable changes, and turns them into one robot script call or a sensor try-out request.
 * The user picks RECTANGLE or TEXTURED_BOX as the item type; rectangles take min and max width and
 * length from an integer keypad, while textured boxes take a template id fetched from the sensor.
 * setFieldValid checks the stored values and keeps the result in sizeValid, which isDefined and
 * tryOutDetectItems read. renderUI calls load, which refills the template list and copies the
 * model into the fields. PickCommonHelper adds its shared pick settings to the script, the panel
 * and the request payload.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.box_pick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.dto.BoxPickMatchTemplatesDTO;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.generic.helpers.PickCommonHelper;
import com.teldaren.rc_urcap.impl.generic.helpers.ReturnMessageHelper;
import com.teldaren.rc_urcap.impl.generic.helpers.VisualizationHelper;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.teldaren.rc_urcap.impl.rc_visard.modules.IModules;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BoxPickDetectItems implements IModules {

    /**
     * DataModel keys for this node's settings; the two dropdown keys are removed when their
     * selection is an empty string, and readers then fall back to defaults.
     */
    private final static String ITEM_MODEL_TYPE = "item_model_type";

    private final static String TEXTURED_BOX_VIEW = "TEXTURED_BOX_VIEW";
    private final static String ITEM_MODEL_MIN_WIDTH = "ITEM_MODEL_MIN_WIDTH";
    private final static String ITEM_MODEL_MAX_WIDTH = "ITEM_MODEL_MAX_WIDTH";
    private final static String ITEM_MODEL_MIN_LENGTH = "ITEM_MODEL_MIN_LENGTH";
    private final static String ITEM_MODEL_MAX_LENGTH = "ITEM_MODEL_MAX_LENGTH";

    private final Style style;
    private Sensor sensor;

    private final DataModel model;
    private final ProgramAPI programAPI;
    private PickCommonHelper pickHelper;

    public enum Dimensions {
        MIN_X, MIN_Y, MIN_Z, MAX_X, MAX_Y, MAX_Z
    }

    private JPanel panel = new JPanel();
    private JTextField itemModelMinWidth = new JTextField();
    private JTextField itemModelMaxWidth = new JTextField();
    private JTextField itemModelMinLength = new JTextField();
    private JTextField itemModelMaxLength = new JTextField();
    private JButton tryOutButton;
    private JComboBox<String> itemModelType = new JComboBox<>();
    private JComboBox<String> texturedBoxViews = new JComboBox<>();

    /**
     * The two alternative input groups: the rectangle size rows and the template dropdown row;
     * showHideMaxItemModel shows exactly one of them.
     */
    JPanel itemMaxSizeBox = new JPanel();
    Box texturedBox = Box.createHorizontalBox();

    private KeyboardInputFactory keyboardInputFactory;
    private InputValidationFactory inputValidationFactory;

    private ReturnMessageHelper returnMessageHelper = new ReturnMessageHelper();
    private VisualizationHelper visualizationHelper;

    /**
     * Result of the last setFieldValid run; it goes stale if the model changes without a call to
     * setFieldValid.
     */
    private boolean sizeValid;

    private TextResource textResource;

    /**
     * Text field setup and the mouse and button listeners happen once here, so repeated renderUI
     * calls re-add the same fields without stacking listeners on them.
     */
    public BoxPickDetectItems(Style style, Sensor sensor, DataModel model,
                              ProgramAPIProvider programAPIProvider) {
        this.style = style;
        this.sensor = sensor;
        this.model = model;
        this.programAPI = programAPIProvider.getProgramAPI();
        this.keyboardInputFactory = programAPIProvider.getUserInterfaceAPI().getUserInteraction()
                .getKeyboardInputFactory();
        this.inputValidationFactory = programAPIProvider.getUserInterfaceAPI().getUserInteraction()
                .getInputValidationFactory();

        // Shares returnMessageHelper with pickHelper, so both report errors in the same label that
        // renderUI places under the try-out button.
        visualizationHelper = new VisualizationHelper(style, sensor, returnMessageHelper, "/rc_boxpick/vis_surfaces",
                "rc_boxpick/services/compute_grasps");

        pickHelper = new PickCommonHelper(style, sensor, model, programAPIProvider, Commons.Modules.BoxPick,
                returnMessageHelper, false);
        
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        this.textResource = new TextResource(programAPIProvider.getSystemAPI().getSystemSettings().getLocalization()
                .getLocale());
        tryOutButton = new JButton(textResource.getStringByKey("tryOut"));

        itemModelMinWidth = createItemModelTextBox(itemModelMinWidth);
        itemModelMaxWidth = createItemModelTextBox(itemModelMaxWidth);
        itemModelMinLength = createItemModelTextBox(itemModelMinLength);
        itemModelMaxLength = createItemModelTextBox(itemModelMaxLength);

        itemModelMinWidth.addMouseListener(onItemModelTextBoxClick(itemModelMinWidth, ITEM_MODEL_MIN_WIDTH));
        itemModelMaxWidth.addMouseListener(onItemModelTextBoxClick(itemModelMaxWidth, ITEM_MODEL_MAX_WIDTH));
        itemModelMinLength.addMouseListener(onItemModelTextBoxClick(itemModelMinLength, ITEM_MODEL_MIN_LENGTH));
        itemModelMaxLength.addMouseListener(onItemModelTextBoxClick(itemModelMaxLength, ITEM_MODEL_MAX_LENGTH));

        itemMaxSizeBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        tryOutButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tryOutDetectItems();
            }
        });

        // Validating here sets sizeValid from the stored model, so isDefined gives a correct
        // answer even before the panel has been rendered.
        setFieldValid();
    }

    /**
     * The fields are not focusable, so this keypad is the only way to edit them; it allows 0 to
     * 90000 and starts from the stored value, which defaults to 0.
     */
    private MouseAdapter onItemModelTextBoxClick(final JTextField textField, final String variable) {
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                getInputForInteger(0, 90000, model.get(variable, 0)).show(textField,
                        getCallbackForItemModelValue(textField, variable));
            }
        };
    }

    /**
     * Pins preferred, minimum and maximum size to the same medium size so the box layouts cannot
     * stretch or shrink the field.
     */
    private JTextField createItemModelTextBox(JTextField inputField) {
        inputField.setFocusable(false);
        inputField.setPreferredSize(style.getInputfieldSizeMedium());
        inputField.setMaximumSize(inputField.getPreferredSize());
        inputField.setMinimumSize(inputField.getPreferredSize());
        return inputField;
    }

    @Override
    public JComponent renderUI() {
        // renderUI can run repeatedly; clearing first keeps components, items and listeners from
        // stacking.
        panel.removeAll();
        itemMaxSizeBox.removeAll();
        for (ActionListener listener : itemModelType.getActionListeners())
            itemModelType.removeActionListener(listener);
        for (ActionListener listener : texturedBoxViews.getActionListeners())
            texturedBoxViews.removeActionListener(listener);
        itemModelType.removeAllItems();

        // load runs before the rows are built, so the template list and the field texts are
        // current when the panel is shown.
        load();

        Box itemModelTypeBox = Box.createHorizontalBox();

        itemModelType.addItem("RECTANGLE");
        itemModelType.addItem("TEXTURED_BOX");

        // The listener writes only for events with nonzero modifiers, as a user's choice carries;
        // selections made in code, such as the restore below, fire with modifiers 0 and so record
        // no undo step.
        itemModelTypeBox = style.createLabelDropdownField(textResource.getStringByKey("itemModelTypeLabel"), itemModelType, new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(e.getModifiers() != 0) {
                    final JComboBox<String> combo = (JComboBox)e.getSource();
                    final String item = (String)combo.getSelectedItem();
                    programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                        @Override
                        public void executeChanges() {
                            // An empty selection removes the key instead of storing "", so readers
                            // fall back to their RECTANGLE default.
                            if("".equals(item))
                                model.remove(ITEM_MODEL_TYPE);
                            else
                                model.set(ITEM_MODEL_TYPE, item);
                        }
                    });
                    // Swap the visible inputs and recheck them right after the type changes.
                    showHideMaxItemModel();
                    setFieldValid();
                }
            }
        }, style.getTotalWidth() - style.getInputfieldSize().width);

        // If no type is stored, "" is not in the list and the combo keeps its first item,
        // RECTANGLE, which matches the default used by the other readers.
        itemModelType.setSelectedItem(model.get(ITEM_MODEL_TYPE, ""));

        panel.add(itemModelTypeBox);
        panel.add(style.createVerticalSpacing());

        itemMaxSizeBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        itemMaxSizeBox.add(style.createRowWith5Cols(new JLabel(textResource.getStringByKey("itemModel")),
                new JLabel(textResource.getStringByKey("minLength")), itemModelMinLength,
                new JLabel(textResource.getStringByKey("minWidth")), itemModelMinWidth));
        itemMaxSizeBox.add(style.createRowWith5Cols(new JLabel(""),
                new JLabel(textResource.getStringByKey("maxLength")), itemModelMaxLength,
                new JLabel(textResource.getStringByKey("maxWidth")), itemModelMaxWidth));
        panel.add(itemMaxSizeBox);

        // texturedBox is replaced with a new row on each render, so its visibility must be set
        // again afterwards, which the call to showHideMaxItemModel does.
        texturedBox = style.createLabelDropdownField(textResource.getStringByKey("texturedBoxViewsLabel"), texturedBoxViews, new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(e.getModifiers() != 0) {
                    final JComboBox<String> combo = (JComboBox)e.getSource();
                    final String item = (String)combo.getSelectedItem();
                    programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                        @Override
                        public void executeChanges() {
                            if("".equals(item))
                                model.remove(TEXTURED_BOX_VIEW);
                            else
                                model.set(TEXTURED_BOX_VIEW, item);
                        }
                    });
                    setFieldValid();
                }
            }
        }, style.getTotalWidth() - style.getInputfieldSize().width);

        texturedBoxViews.setSelectedItem(model.get(ITEM_MODEL_TYPE, ""));
        panel.add(texturedBox);
        panel.add(style.createVerticalSpacing());

        // Runs after both groups are built, so the new texturedBox row gets the right visibility
        // for the stored type.
        showHideMaxItemModel();

        // pickHelper adds its shared controls here, above the image and the try-out column with
        // its error label.
        pickHelper.generateUi(panel);
        panel.add(style.createRowWith2Cols(visualizationHelper.getImageLabel(),
                style.createColWith2RowsFixedSize(tryOutButton, returnMessageHelper.getErrorLabel(),
                        style.getInputfieldSize().width,style.getItemPickImageSize().height),style.getFirstColumnWidth()));

        return panel;
    }

    /**
     * A missing type counts as RECTANGLE, which shows the size rows and hides the template row.
     */
    private void showHideMaxItemModel() {
        if ("RECTANGLE".equals(model.get(ITEM_MODEL_TYPE, "RECTANGLE"))) {
            itemMaxSizeBox.setVisible(true);
            texturedBox.setVisible(false);
        } else {
            itemMaxSizeBox.setVisible(false);
            texturedBox.setVisible(true);
        }
    }

    @Override
    public Boolean isDefined() {
        // The node is complete only when this module's sizes or template and pickHelper's shared
        // settings are both valid.
        if (sizeValid && pickHelper.isDefined()) {
            return true;
        }
        return false;
    }

    /**
     * Writes one script line whose sensor call follows the type and whose gripper arguments follow
     * the collision check. Sizes go in the order min width, min length, max width, max length, as
     * stored integers. Offsets 10, 0 and -5 give "[10,0,-5]". Without the collision check, gripper
     * "-1" and offset [0,0,0] are written instead.
     */
    @Override
    public void generateScript(ScriptWriter writer) {

        String gripperId = pickHelper.getURGripperId();
        String offset = "[" + Integer.toString(pickHelper.getOffsetX()) + ","
                + Integer.toString(pickHelper.getOffsetY()) + "," + Integer.toString(pickHelper.getOffsetZ()) + "]";

        // The type is upper-cased before the compare, and a missing key selects the rectangle
        // call.
        if ("RECTANGLE".equals(model.get(ITEM_MODEL_TYPE, "RECTANGLE").toUpperCase())) {
            if (pickHelper.getCheckCollision()) {

                writer.appendLine("rc_trigger_compute_bp(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\", " + "["
                        + model.get(ITEM_MODEL_MIN_WIDTH, 0) + "," + model.get(ITEM_MODEL_MIN_LENGTH, 0) + ","
                        + model.get(ITEM_MODEL_MAX_WIDTH, 0) + "," + model.get(ITEM_MODEL_MAX_LENGTH, 0) + "],\""
                        + pickHelper.getURLcId() + "\",\"" + pickHelper.getURRoiId() + "\",\"" + gripperId + "\","
                        + offset + ",\"external\")");
            } else {
                writer.appendLine("rc_trigger_compute_bp(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\", " + "["
                        + model.get(ITEM_MODEL_MIN_WIDTH, 0) + "," + model.get(ITEM_MODEL_MIN_LENGTH, 0) + ","
                        + model.get(ITEM_MODEL_MAX_WIDTH, 0) + "," + model.get(ITEM_MODEL_MAX_LENGTH, 0) + "],\""
                        + pickHelper.getURLcId() + "\",\"" + pickHelper.getURRoiId()
                        + "\",\"-1\",[0,0,0],\"external\")");
            }
        } else {
            if (pickHelper.getCheckCollision()) {

                writer.appendLine("rc_trigger_compute_bpmatch(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\", \""
                        + model.get(TEXTURED_BOX_VIEW, "") + "\", \"" + pickHelper.getURLcId() + "\",\""
                        + pickHelper.getURRoiId() + "\",\"" + gripperId + "\"," + offset + ",\"external\")");
            } else {
                writer.appendLine("rc_trigger_compute_bpmatch(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\", \""
                        + model.get(TEXTURED_BOX_VIEW, "") + "\", \"" + pickHelper.getURLcId() + "\",\""
                        + pickHelper.getURRoiId() + "\",\"-1\",[0,0,0],\"external\")");
            }
        }
    }

    /**
     * Unlike getInputForInteger, this keypad has no range validator; only its initial value comes
     * from the model.
     */
    public KeyboardNumberInput<Integer> setItemModelValue(String itemModelVariable) {
        KeyboardNumberInput<Integer> keyboardInput = keyboardInputFactory.createIntegerKeypadInput();
        keyboardInput.setInitialValue(model.get(itemModelVariable, 0));

        return keyboardInput;
    }

    /**
     * Rules for RECTANGLE: max > 0 and 0 < min < max, for width and length separately. Each
     * failing field turns red. Example: min 300 with max 300 fails. TEXTURED_BOX is valid once a
     * template is chosen.
     */
    private void setFieldValid() {
        boolean fieldValidTemp = true;
        if ("RECTANGLE".equals(model.get(ITEM_MODEL_TYPE, "RECTANGLE").toUpperCase())) {
            if (model.get(ITEM_MODEL_MAX_WIDTH, 0) <= 0) {
                itemModelMaxWidth.setBackground(Style.BACKGROUND_RED);
                fieldValidTemp = false;
            } else {
                itemModelMaxWidth.setBackground(Color.white);
            }
            if (model.get(ITEM_MODEL_MIN_WIDTH, 0) < model.get(ITEM_MODEL_MAX_WIDTH, 0)
                    && model.get(ITEM_MODEL_MIN_WIDTH, 0) > 0) {
                itemModelMinWidth.setBackground(Color.white);
            } else {
                itemModelMinWidth.setBackground(Style.BACKGROUND_RED);
                fieldValidTemp = false;
            }
            if (model.get(ITEM_MODEL_MAX_LENGTH, 0) <= 0) {
                itemModelMaxLength.setBackground(Style.BACKGROUND_RED);
                fieldValidTemp = false;
            } else {
                itemModelMaxLength.setBackground(Color.white);
            }
            if (model.get(ITEM_MODEL_MIN_LENGTH, 0) < model.get(ITEM_MODEL_MAX_LENGTH, 0)
                    && model.get(ITEM_MODEL_MIN_LENGTH, 0) > 0) {
                itemModelMinLength.setBackground(Color.white);
            } else {
                itemModelMinLength.setBackground(Style.BACKGROUND_RED);
                fieldValidTemp = false;
            }
        } else {
            // For textured boxes the only check is that a template id is stored; the size field
            // colors are left as they are.
            fieldValidTemp = !model.get(TEXTURED_BOX_VIEW, "").isEmpty();
        }
        sizeValid = fieldValidTemp;
    }

    /**
     * Validates first, then copies the stored sizes into the fields, with 0 for unset keys. It
     * reselects the stored template, which shows only if load has put that id in the list.
     */
    public void setFieldValues() {

        setFieldValid();

        itemModelMinWidth.setText("" + model.get(ITEM_MODEL_MIN_WIDTH, 0));
        itemModelMaxWidth.setText("" + model.get(ITEM_MODEL_MAX_WIDTH, 0));
        itemModelMinLength.setText("" + model.get(ITEM_MODEL_MIN_LENGTH, 0));
        itemModelMaxLength.setText("" + model.get(ITEM_MODEL_MAX_LENGTH, 0));
        texturedBoxViews.setSelectedItem(model.get(TEXTURED_BOX_VIEW, ""));
    }

    /**
     * Each keypad result is stored as one undoable change, then the field is redrawn from the
     * model and revalidated, so its color and sizeValid follow the new value.
     */
    public KeyboardInputCallback<Integer> getCallbackForItemModelValue(final JTextField textField,
                                                                       final String variable) {
        return new KeyboardInputCallback<Integer>() {

            @Override
            public void onOk(final Integer value) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        model.set(variable, value.intValue());
                    }
                });
                textField.setText("" + model.get(variable, 0));
                setFieldValid();
            }
        };
    }

    public void tryOutDetectItems() {
        // Revalidates from the current model so that sizeValid is fresh before it gates the
        // request.
        setFieldValid();

        returnMessageHelper.hideErrorLabel();

        if (!sizeValid) {
            Style.showDialog(textResource.getStringByKey("validationFailed"),
                    textResource.getStringByKey("validationFailedBP"));
            return;
        }

        // pickHelper checks its own fields here, but this method does not stop the request on its
        // result.
        pickHelper.validateFields();

        // Converts the stored integers to the payload's units by dividing by 1000; for example,
        // 250 becomes 0.25. Width maps to x and length maps to y in the dimension objects.
        Float itemModelMaxWidth = (float) model.get(ITEM_MODEL_MAX_WIDTH, 0) / 1000;
        Float itemModelMaxLength = (float) model.get(ITEM_MODEL_MAX_LENGTH, 0) / 1000;
        Float itemModelMinWidth = (float) model.get(ITEM_MODEL_MIN_WIDTH, 0) / 1000;
        Float itemModelMinLength = (float) model.get(ITEM_MODEL_MIN_LENGTH, 0) / 1000;
        String type = model.get(ITEM_MODEL_TYPE, "RECTANGLE").toUpperCase();

        JsonObject itemModel = new JsonObject();
        itemModel.addProperty("type", type);
        // The type string is upper-cased as in generateScript, so the sent type and the payload
        // branch always match.
        if ("RECTANGLE".equals(type)) {
            JsonObject maxDimensions = new JsonObject();
            maxDimensions.addProperty("x", itemModelMaxWidth);
            maxDimensions.addProperty("y", itemModelMaxLength);

            JsonObject minDimensions = new JsonObject();
            minDimensions.addProperty("x", itemModelMinWidth);
            minDimensions.addProperty("y", itemModelMinLength);

            JsonObject rectangle = new JsonObject();
            rectangle.add("max_dimensions", maxDimensions);
            rectangle.add("min_dimensions", minDimensions);
            itemModel.add("rectangle", rectangle);
        } else {
            JsonObject textured_box = new JsonObject();
            textured_box.addProperty("template_id", model.get(TEXTURED_BOX_VIEW, ""));

            itemModel.add("textured_box", textured_box);
        }

        // The payload carries a single item model in a one-element array, under item_models.
        JsonArray itemModels = new JsonArray();
        itemModels.add(itemModel);

        JsonObject payload = new JsonObject();
        payload.add("item_models", itemModels);
        // The suction surface size is fixed at 0.002 by 0.002 for every try-out.
        payload.addProperty("suction_surface_width", 0.002);
        payload.addProperty("suction_surface_length", 0.002);

        // Shared pick settings from pickHelper are added to the same payload before it is sent.
        pickHelper.addRestPayload(payload);

        visualizationHelper.tryOutComputeGrasp(payload);

    }

    /**
     * Builds an integer keypad that rejects values outside min to max and starts from
     * initialValue.
     */
    private KeyboardNumberInput<Integer> getInputForInteger(Integer min, Integer max, Integer initialValue) {
        KeyboardNumberInput<Integer> keyboardInput = keyboardInputFactory.createIntegerKeypadInput();
        keyboardInput.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(min, max));
        keyboardInput.setInitialValue(initialValue);

        return keyboardInput;
    }

    /**
     * Fetches the template ids from the sensor, sorts them alphabetically and puts them in the
     * view dropdown in place of its items. If the request throws, the dropdown stays unchanged
     * and the image and field refresh below still run.
     */
    public void load() {
        try {
            BoxPickMatchTemplatesDTO[] templateResponse = RequestHelper.getResponseAsArray(
                    "http://" + sensor.Ip + "/api/v2/templates/rc_boxpick", "GET",
                    BoxPickMatchTemplatesDTO[].class);
            List<String> list = new ArrayList<String>();
            for (BoxPickMatchTemplatesDTO template : templateResponse) {
                list.add(template.id);
            }
          // Sorting gives a stable, alphabetical order whatever order the sensor returns the ids
          // in.
          Collections.sort(list);
          texturedBoxViews.removeAllItems();
          list.forEach(texturedBoxViews::addItem);

          // Clears the selection after refilling; setFieldValues below selects the stored template
          // again.
          texturedBoxViews.setSelectedIndex(-1);
        }
        catch (Exception e) {
        }
        // Refreshes the grasp image and the field texts whether or not the template request
        // succeeded.
        visualizationHelper.getComputeGraspsImage();
        setFieldValues();
    }

    /**
     * Nothing is released when the view closes; the listeners and helpers stay attached for the
     * next render.
     */
    @Override
    public void closeView() {

    }
}

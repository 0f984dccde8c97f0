/*
 * Keeps a gripper stroke setting in the data model and renders the controls that edit it. A
 * dropdown of localized labels maps back to one of three internal methods: manual, off or auto.
 * Manual shows an integer stroke field and auto shows a script function name field. Every model
 * write goes through the undo/redo manager, and setFieldValues then syncs the dropdown, field
 * visibility, text and red highlighting from the model. generateScript emits an
 * rc_set_stroke_schunk call using the sensor's IP, pipeline and gripper together with either the
 * stored stroke or the result of the named function.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.schunk;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.generic.helpers.ReturnMessageHelper;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SetStrokeSchunkHelper {
    private final Style style;
    private final DataModel model;
    private final ProgramAPI programAPI;
    
    /**
     * These three are data model keys; the ACTION_ constants below are the values stored under
     * METHOD.
     */
    private static final String METHOD = "method";
    private static final String VALUE_MANUAL = "value_manual";
    private static final String VALUE_FUNCTION_NAME = "value_function_name";
    private static final String ACTION_MANUAL = "manual";
    private static final String ACTION_OFF = "off";
    private static final String ACTION_AUTO = "auto";

    /**
     * Stays false until setActive(true); while it is false, isDefined reports true without looking
     * at the model.
     */
    private boolean active;
    
    private JTextField valueField = new JTextField();
    private JTextField setFunctionNameField = new JTextField();
    private Box valueBox;
    private Box setFunctionNameBox;
    private KeyboardInputFactory keyboardInputFactory;
    private InputValidationFactory inputValidationFactory;

    ReturnMessageHelper returnMessageHelper;
    private JComboBox<String> methodComboBox = new JComboBox<>();
    private Box methodBox;
    private TextResource textResource;
    private Sensor sensor;

    /**
     * Maps each localized dropdown label to its internal action value. Because it is a HashMap,
     * the dropdown's item order follows hash order, not insertion order.
     */
    private Map<String, String> dropdownTranslation = new HashMap<>();

    public SetStrokeSchunkHelper(Style style, 
                                    Sensor sensor,
                                    DataModel model, 
                                    ProgramAPIProvider programAPIProvider) {
        this.style = style;
        this.model = model;
        this.programAPI = programAPIProvider.getProgramAPI();
        this.sensor = sensor;
        this.keyboardInputFactory = programAPIProvider.getUserInterfaceAPI()
                                                        .getUserInteraction()
                                                        .getKeyboardInputFactory();
        this.inputValidationFactory = programAPIProvider.getUserInterfaceAPI()
                                                            .getUserInteraction()
                                                            .getInputValidationFactory();
        this.textResource = new TextResource(programAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale());
        this.valueBox = createStrokeField();
        this.setFunctionNameBox = createSetFunctionNameField();
        methodComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // only react to selections made by the user, not programmatic ones
                if (e.getModifiers() != 0) {
                    final JComboBox combo = (JComboBox) e.getSource();
                    String actionText = (String) combo.getSelectedItem();
                    // The localized label is translated back to its internal value before it is
                    // stored, so the model never depends on the UI language.
                    setAction(dropdownTranslation.get(actionText));
                }
            }
        });
        String info = "<html>" + this.textResource.getStringByKey("setStrokeSchunkInfo") + "</html>";
        // The info text is wrapped in html tags so the label can render it as HTML; the dropdown
        // width is what remains of the total width after one input field.
        this.methodBox = style.createDropdownWithInfo(this.textResource.getStringByKey("setStrokeMethod"), this.methodComboBox, style.getTotalWidth() - style.getInputfieldSize().width, info);
        this.methodBox.setPreferredSize(style.getComboBoxSize());

        dropdownTranslation.put(this.textResource.getStringByKey("manual"), ACTION_MANUAL);
        dropdownTranslation.put(this.textResource.getStringByKey("off"), ACTION_OFF);
        dropdownTranslation.put(this.textResource.getStringByKey("auto"), ACTION_AUTO);
        for(String key : dropdownTranslation.keySet()) {
            this.methodComboBox.addItem(key);
        }
    }

    /**
     * Stores the method as one undoable change, then refreshes the controls so the matching input
     * row appears.
     */
    private void setAction(String action) {
        this.programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(METHOD, action);
            }
        });
        setFieldValues();
    }

    /**
     * Builds the indented manual-stroke row. The label column is narrowed by the same 20 px indent
     * so the input stays aligned with unindented rows. Pressing the field opens an integer keypad
     * that validates values from 0 to 40, and its OK result is saved by
     * getCallbackValueNumberTextField.
     */
    private Box createStrokeField() {
        final int indentation_px = 20;
        Box strokeRow = new Box(BoxLayout.X_AXIS);
        strokeRow.setAlignmentX(Component.LEFT_ALIGNMENT);
        strokeRow.add(Box.createRigidArea(new Dimension(indentation_px, 0)));
        strokeRow.add(this.style.createLabelInputField(this.textResource.getStringByKey("stroke"), this.valueField, new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Integer> keyboardInput = keyboardInputFactory.createIntegerKeypadInput();
                if(model.isSet(VALUE_MANUAL)) {
                    // The stored text comes from fmt, which writes whole numbers without a decimal
                    // part (15 is stored as "15"), so Integer.valueOf can parse it back.
                    keyboardInput.setInitialValue(Integer.valueOf(model.get(VALUE_MANUAL, "0")));
                }
                keyboardInput.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(0, 40));
                keyboardInput.show(valueField, getCallbackValueNumberTextField());
            }
        }, style.getFirstColumnWidth() - indentation_px));
        return strokeRow;
    }

    /**
     * Builds the indented row for the auto mode's function name; the text keyboard validates a
     * length of 1 to 100 characters, and its result is saved by getCallbackValueStringTextField.
     */
    private Box createSetFunctionNameField() {
        final int indentation_px = 20;
        Box functionNameRow = new Box(BoxLayout.X_AXIS);
        functionNameRow.setAlignmentX(Component.LEFT_ALIGNMENT);
        functionNameRow.add(Box.createRigidArea(new Dimension(indentation_px, 0)));
        functionNameRow.add(this.style.createLabelInputField(this.textResource.getStringByKey("setStrokeFunctionName"), this.setFunctionNameField, new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardTextInput keyboardInput = keyboardInputFactory.createStringKeyboardInput();
                if(model.isSet(VALUE_FUNCTION_NAME)) {
                    keyboardInput.setInitialValue(String.valueOf(model.get(VALUE_FUNCTION_NAME, "")));
                }
                keyboardInput.setErrorValidator(inputValidationFactory.createStringLengthValidator(1, 100));
                keyboardInput.show(setFunctionNameField, getCallbackValueStringTextField());
            }
        }, style.getFirstColumnWidth() - indentation_px));
        return functionNameRow;
    }

    /**
     * Parses o.toString() as a double and drops the fraction when it is zero: 15 or 15.0 gives
     * "15", while 2.5 stays "2.5". Input that is not numeric throws NumberFormatException.
     */
    private static String fmt(Object o) {
        double d = Double.valueOf(o.toString());
        if (d == (long) d) {
            return String.format("%d", (long) Double.valueOf(o.toString()).doubleValue());
        } else {
            return String.format("%s", Double.valueOf(o.toString()));
        }
    }


    /**
     * Saves the keypad result as an undoable change, then refreshes so the field text and
     * background reflect the new value.
     */
    protected KeyboardInputCallback<Integer> getCallbackValueNumberTextField() {
        return new KeyboardInputCallback<Integer>() {

            @Override
            public void onOk(final Integer value) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {

                        model.set(VALUE_MANUAL, fmt(value));
                    }
                });
                setFieldValues();
            }
        };
    }

    /**
     * Saves the entered function name as an undoable change and refreshes the view; generateScript
     * later calls it as a script function.
     */
    protected KeyboardInputCallback<String> getCallbackValueStringTextField() {
        return new KeyboardInputCallback<String>() {

            @Override
            public void onOk(final String value) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        model.set(VALUE_FUNCTION_NAME, value);
                    }
                });
                setFieldValues();
            }
        };
    }

    /**
     * Acts only on a real change of state. Activating defaults the method to auto when none is
     * stored. Deactivating removes the method and the manual stroke as separate undoable changes
     * but keeps the function name.
     */
    public void setActive(boolean active) {
        if(this.active != active) {
            this.active = active;
            if(this.active) {
                if(!this.model.isSet(METHOD)) {
                    setAction(ACTION_AUTO);
                }
            } else {
                removeVariable(METHOD);
                removeVariable(VALUE_MANUAL);
            }
            setFieldValues();
        }
    }

    /**
     * Each removal is recorded as its own undoable change.
     */
    private void removeVariable(String variable) {
        programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.remove(variable);
            }
        });
    }

    /**
     * Derives all view state from the model, treating a missing method as off. The dropdown match
     * uses contains, so the first entry whose value contains the stored text is selected; with the
     * three values here that is the exact match.
     */
    private void setFieldValues() {
        String field = "";
        String action = model.get(METHOD, ACTION_OFF);
        for(String key : dropdownTranslation.keySet()) {
            if(dropdownTranslation.get(key).contains(action)) {
                field = key;
                break;
            }
        }
        methodComboBox.setSelectedItem(field);
        if(model.get(METHOD, "").contentEquals(ACTION_MANUAL)) {
            this.valueBox.setVisible(true);
            this.setFunctionNameBox.setVisible(false);
            if(model.isSet(VALUE_MANUAL)) {
                // A stored stroke is shown on a white background; without one, the field is turned
                // red to mark the required value as missing.
                valueField.setText(model.get(VALUE_MANUAL, "0"));
                valueField.setBackground(Color.white);
            } else {
                valueField.setBackground(Style.BACKGROUND_RED);
            }
        } else if(model.get(METHOD, "").contentEquals(ACTION_AUTO)) {
            this.valueBox.setVisible(false);
            this.setFunctionNameBox.setVisible(true);
            if(model.isSet(VALUE_FUNCTION_NAME)) {
                setFunctionNameField.setText(model.get(VALUE_FUNCTION_NAME, ""));
                setFunctionNameField.setBackground(Color.white);
            } else {
                setFunctionNameField.setBackground(Style.BACKGROUND_RED);
            }
        }
        else {
            this.valueBox.setVisible(false);
            this.setFunctionNameBox.setVisible(false);
            // Off hides both rows and deletes any manual stroke, so switching from manual to off
            // and back starts with an empty, red stroke field.
            removeVariable(VALUE_MANUAL);
            valueField.setText("");
        }
    }

    /**
     * Inactive counts as defined. When active, a method must be stored, and manual also needs a
     * stroke while auto also needs a function name; off needs nothing more.
     */
    public Boolean isDefined() {
        if(!this.active) {
            return true;
        }
        if(!model.isSet(METHOD)) {
            return false;
        }
        if(ACTION_MANUAL.equals(model.get(METHOD, ""))) {
            if(!model.isSet(VALUE_MANUAL)) {
                return false;
            }
        }
        if(ACTION_AUTO.equals(model.get(METHOD, ""))) {
            if(!model.isSet(VALUE_FUNCTION_NAME)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both optional rows are always added, and setFieldValues then hides the one the current
     * method does not use.
     */
    public JPanel renderUI() {
        JPanel panel = new JPanel();
        panel.setLayout(new javax.swing.BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(this.methodBox);
        panel.add(this.style.createVerticalSpacing());
        panel.add(this.valueBox);
        panel.add(this.setFunctionNameBox);
        // A missing or empty function name is filled with IOL_get_act_pos as an undoable change
        // whenever the view renders, before the refresh reads it.
        if(model.get(VALUE_FUNCTION_NAME, "").isEmpty()) {
            this.programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(VALUE_FUNCTION_NAME, "IOL_get_act_pos");
                }
            });

            this.setFunctionNameField.setText(model.get(VALUE_FUNCTION_NAME, "IOL_get_act_pos"));
        }

        setFieldValues();
        return panel;
    }

    /**
     * Off, or auto with no function name, writes nothing. Manual passes the stroke as a literal
     * last argument, defaulting to 0; a stroke of 15 ends the call with ",15)". Auto first assigns
     * the result of calling the stored function to the script variable sch_stroke and then passes
     * that variable.
     */
    public void generateScript(ScriptWriter writer) {
        String method = model.get(METHOD, "");
        if(ACTION_MANUAL.equals(method)) {
            writer.appendLine("rc_set_stroke_schunk(\""+sensor.Ip+"\", \""+sensor.Pipeline+"\", \""+sensor.Gripper+"\","+model.get(VALUE_MANUAL, "0")+")");
        } else if(ACTION_AUTO.equals(method) && !model.get(VALUE_FUNCTION_NAME, "").isEmpty()) {
            writer.assign("sch_stroke", model.get(VALUE_FUNCTION_NAME, "")+"()");
            writer.appendLine("rc_set_stroke_schunk(\""+sensor.Ip+"\", \""+sensor.Pipeline+"\", \""+sensor.Gripper+"\", sch_stroke)");
        }
    }
}

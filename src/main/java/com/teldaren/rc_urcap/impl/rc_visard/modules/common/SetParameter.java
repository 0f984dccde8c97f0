/*
 * A program-node module that lets the user choose a node of the sensor's pipeline, one of that
 * node's parameters, and a value, then writes one script call that sets that parameter. Node
 * lists, parameter lists and each parameter's type, description, range and current value come from
 * GET requests to the sensor's REST API. The three choices live in the DataModel under three keys,
 * and every write to them is wrapped in an undoable step. renderUI rebuilds the view from the
 * model: first nodes, then parameters, then the chosen parameter's details, which show one of
 * three value editors by type. isDefined gates generateScript on all three keys being non-empty.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.common;

import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.dto.NodeResponseDTO;
import com.teldaren.rc_urcap.impl.dto.ParameterResponseDTO;
import com.teldaren.rc_urcap.impl.generic.Sensor;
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
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SetParameter implements IModules {
    /**
     * Model keys for the chosen node, the chosen parameter and its value; the value is always
     * stored as text, whatever the parameter type.
     */
    private static final String NODE_COMBO_BOX_VALUE = "NODE_COMBO_BOX_VALUE";
    private static final String PARAMETER_COMBO_BOX_VALUE =
            "PARAMETER_COMBO_BOX_VALUE";
    private static final String PARAMETER_VALUE = "PARAMETER_VALUE";

    public enum Dimensions {MIN_X, MIN_Y, MIN_Z, MAX_X, MAX_Y, MAX_Z}

    /**
     * Nodes whose names match one of these exactly are left out of the node list, even when they
     * have parameters.
     */
    private static final String[] NODE_BLACKLIST =
            new String[]{"rc_slam", "rc_stereovisodo", "rc_stereocalib",
                    "rc_hand_eye_calibration"};

    private final Style style;
    /**
     * The sensor's Ip and Pipeline go into every request URL and into the generated script line.
     */
    private Sensor sensor;
    private final DataModel model;
    private final ProgramAPI programAPI;

    private JPanel panel = new JPanel();
    JPanel buttonPanel = new JPanel();
    private JComboBox<String> nodeComboBox = new JComboBox<String>();
    private JComboBox<String> parameterComboBox = new JComboBox<String>();

    /**
     * Only one of these three editors is visible at a time; loadParameter picks it from the
     * parameter's type.
     */
    private JTextField valueNumberTextField = new JTextField();
    private JTextField valueStringTextField = new JTextField();
    private JCheckBox valueCheckBox = new JCheckBox();

    private JPanel parameterPanel = new JPanel();
    private JLabel parameterNameLabel = new JLabel();
    private JLabel parameterDescriptionLabel = new JLabel();
    private JLabel parameterMinLabel = new JLabel();
    private JLabel parameterMaxLabel = new JLabel();

    /**
     * The number box holds the value row plus the Min and Max rows. The string and checkbox boxes
     * created here are replaced in the constructor by the rows that createRowWith2Cols returns.
     */
    private Box textFieldNumberBox = Box.createVerticalBox();
    private Box textFieldStringBox = Box.createVerticalBox();
    private Box checkBoxBox = Box.createVerticalBox();

    private KeyboardInputFactory keyboardInputFactory;
    private InputValidationFactory inputValidationFactory;

    /**
     * Kept so that loadParameter can remove the previous keypad listener before adding one bound
     * to the new parameter's range; without the removal, each load would stack another listener on
     * the field.
     */
    private MouseListener valueNumberTextFieldMouseListener;

    private TextResource textResource;

    public SetParameter(
            Style style,
            Sensor sensor,
            DataModel model,
            ProgramAPIProvider programAPIProvider) {
        this.style = style;
        this.sensor = sensor;
        this.model = model;
        this.programAPI = programAPIProvider.getProgramAPI();
        this.textResource = new TextResource(programAPIProvider
                .getSystemAPI()
                .getSystemSettings()
                .getLocalization()
                .getLocale());
        this.keyboardInputFactory = programAPIProvider
                .getUserInterfaceAPI()
                .getUserInteraction()
                .getKeyboardInputFactory();
        this.inputValidationFactory = programAPIProvider
                .getUserInterfaceAPI()
                .getUserInteraction()
                .getInputValidationFactory();

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        nodeComboBox.setPreferredSize(style.getComboBoxSizeLarge());
        nodeComboBox.setMaximumSize(nodeComboBox.getPreferredSize());

        parameterComboBox.setPreferredSize(style.getComboBoxSizeXLarge());
        parameterComboBox.setMaximumSize(parameterComboBox.getPreferredSize());

        buttonPanel.add(nodeComboBox);
        buttonPanel.add(parameterComboBox);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        // The maximum size is taken from the preferred size after both combo boxes are added, so
        // the row keeps its width instead of stretching in the vertical BoxLayout.
        buttonPanel.setMaximumSize(buttonPanel.getPreferredSize());

        valueNumberTextField.setPreferredSize(style.getComboBoxSize());
        valueNumberTextField.setMaximumSize(valueNumberTextField.getPreferredSize());

        valueStringTextField.setPreferredSize(style.getComboBoxSize());
        valueStringTextField.setMaximumSize(valueStringTextField.getPreferredSize());
        // Pressing the string field opens the on-screen keyboard, prefilled with the field's
        // current text; the callback stores whatever is confirmed.
        valueStringTextField.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardTextInput keyboardInput = setValueStringTextField();
                keyboardInput.show(valueStringTextField, getCallbackValueStringTextField());
            }
        });

        valueCheckBox.setPreferredSize(style.getComboBoxSize());
        valueCheckBox.setMaximumSize(valueCheckBox.getPreferredSize());
        valueCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override public void executeChanges() {
                        // The checkbox state is stored as text, "true" or "false", in one undoable step.
                        model.set(PARAMETER_VALUE, "" + ((JCheckBox) e.getSource()).isSelected());
                    }
                });
            }
        });

        // The listeners are attached here, and each load method detaches and reattaches its own
        // listener around refilling.
        nodeComboBox.addItemListener(onNodeComboBoxChangedItemListener);
        parameterComboBox.addItemListener(onParameterComboBoxChangedItemListener);

        // INFO BOX
        parameterPanel.setLayout(new BoxLayout(parameterPanel, BoxLayout.Y_AXIS));
        parameterNameLabel.setFont(parameterNameLabel.getFont().deriveFont(32f));

        textFieldNumberBox.add(style.createRowWith2Cols(new JLabel(textResource.getStringByKey("value")), valueNumberTextField, 120));
        textFieldNumberBox.add(style.createVerticalSpacing(20));
        textFieldNumberBox.add(style.createRowWith2Cols(new JLabel("Min:"), parameterMinLabel, 120));
        textFieldNumberBox.add(style.createRowWith2Cols(new JLabel("Max:"), parameterMaxLabel, 120));

        // The value row is built from the same helper in each case, so the string and checkbox
        // editors line up with the number editor's first row.
        textFieldStringBox = style.createRowWith2Cols(new JLabel(textResource.getStringByKey("value")), valueStringTextField, 120);

        checkBoxBox = style.createRowWith2Cols(new JLabel(textResource.getStringByKey("value")), valueCheckBox, 120);

        parameterPanel.add(style.createVerticalSpacing(30));
        parameterPanel.add(parameterNameLabel);
        parameterPanel.add(style.createVerticalSpacing(25));
        parameterPanel.add(parameterDescriptionLabel);
        parameterPanel.add(style.createVerticalSpacing(20));
        parameterPanel.add(textFieldNumberBox);
        parameterPanel.add(textFieldStringBox);
        parameterPanel.add(checkBoxBox);

        // The panel stays hidden until loadParameter finds a parameter to show.
        parameterPanel.setVisible(false);
    }

    /**
     * On OK, the typed text is recorded in the model as one undoable step and is then mirrored in
     * the field.
     */
    protected KeyboardInputCallback<String> getCallbackValueStringTextField() {
        return new KeyboardInputCallback<String>() {
            @Override
            public void onOk(final String value) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override public void executeChanges() {
                        model.set(PARAMETER_VALUE, value);
                    }
                });
                valueStringTextField.setText(value);
            }
        };
    }

    /**
     * On OK, the number is stored through fmt, so whole numbers lose their decimal point (5.0 is
     * stored as "5", 0.25 as "0.25"). The field shows the same formatted text.
     */
    protected KeyboardInputCallback<Double> getCallbackValueNumberTextField() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(final Double value) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override public void executeChanges() {
                        model.set(PARAMETER_VALUE, fmt(value));
                    }
                });
                valueNumberTextField.setText(fmt(value.toString()));
            }
        };
    }

    /**
     * Every call clears the panel and queries the sensor again, so the lists reflect the sensor's
     * current state before the stored choices are reapplied. Nodes load first because the
     * parameter list depends on the node stored in the model.
     */
    @Override
    public JComponent renderUI() {
        this.panel.removeAll();

        loadNodesComboBox();
        loadParametersComboBox();

        this.panel.add(style.createRow(buttonPanel));
        this.panel.add(style.createRow(parameterPanel));

        return panel;
    }

    @Override
    public void closeView() {
    }

    /**
     * All three keys must be non-empty. For example, if a node is chosen but the sensor could not
     * be reached for its parameters, the parameter key stays empty and the node is not defined.
     */
    @Override
    public Boolean isDefined() {
        if (model.get(NODE_COMBO_BOX_VALUE, "").isEmpty() ||
                model.get(PARAMETER_COMBO_BOX_VALUE, "").isEmpty() ||
                model.get(PARAMETER_VALUE, "").isEmpty()) return false;
        return true;
    }

    /**
     * Writes rc_set_parameter(ip, pipeline, node, parameter, value), with every argument passed as
     * a quoted string, so a number is passed as text such as "5".
     */
    @Override
    public void generateScript(ScriptWriter writer) {
        writer.appendLine("rc_set_parameter(" +
                scriptString(sensor.Ip) + ", " +
                scriptString(sensor.Pipeline) + ", " +
                scriptString(model.get(NODE_COMBO_BOX_VALUE, "")) + ", " +
                scriptString(model.get(PARAMETER_COMBO_BOX_VALUE, "")) + ", " +
                scriptString(model.get(PARAMETER_VALUE, "")) + ")");
    }

    /**
     * Removes double quotes, backslashes, carriage returns and line feeds before wrapping the text
     * in quotes, so a value cannot end the string literal or the line early. For example, a"b\c
     * becomes "abc", and null becomes "null".
     */
    private static String scriptString(Object value) {
        return '\"' + String.valueOf(value).replaceAll("[\"\\\\\r\n]", "") + '\"';
    }

    /**
     * Only SELECTED events act; the DESELECTED event from the same change is ignored. The old
     * parameter and value are cleared before the node is stored because they belong to the
     * previous node, and reloading the parameters then records the first parameter of the new
     * node.
     */
    ItemListener onNodeComboBoxChangedItemListener = new ItemListener() {
        public void itemStateChanged(final ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        model.remove(PARAMETER_COMBO_BOX_VALUE);
                        model.remove(PARAMETER_VALUE);
                        model.set(NODE_COMBO_BOX_VALUE, (String) e.getItem());
                    }
                });
                loadParametersComboBox();
            }
        }
    };

    /**
     * Clearing the value makes loadParameter fill it with the sensor's current value for the newly
     * chosen parameter.
     */
    ItemListener onParameterComboBoxChangedItemListener = new ItemListener() {
        public void itemStateChanged(final ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        model.remove(PARAMETER_VALUE);
                        model.set(PARAMETER_COMBO_BOX_VALUE, (String) e.getItem());
                    }
                });
                loadParameter();
            }
        }
    };

    /**
     * The listener is detached while the list is refilled; otherwise removeAllItems, addItem and
     * setSelectedItem would fire SELECTED events that clear the stored parameter and value. The
     * leading empty entry becomes the selection when no node is stored. A stored node that is not
     * in the list, such as when the sensor is unreachable, leaves that empty entry selected.
     */
    private void loadNodesComboBox() {
        nodeComboBox.removeItemListener(onNodeComboBoxChangedItemListener);
        nodeComboBox.removeAllItems();
        nodeComboBox.addItem("");
        List<NodeResponseDTO> nodes = getNodes();
        if (nodes != null) {
            for (NodeResponseDTO node : nodes) {
                if (Arrays.asList(NODE_BLACKLIST).contains(node.name)) continue;
                nodeComboBox.addItem(node.name);
            }
        }

        if (!model.get(NODE_COMBO_BOX_VALUE, "").isEmpty()) {
            nodeComboBox.setSelectedItem(model.get(NODE_COMBO_BOX_VALUE, ""));
        }
        nodeComboBox.addItemListener(onNodeComboBoxChangedItemListener);
    }

    /**
     * Refills the parameter list for the stored node; with no node or a failed request, the method
     * returns early and the box stays empty.
     */
    private void loadParametersComboBox() {
        parameterComboBox.removeItemListener(onParameterComboBoxChangedItemListener);
        parameterComboBox.removeAllItems();
        ParameterResponseDTO[] parameters = getParameters(model.get(NODE_COMBO_BOX_VALUE, ""));
        if (parameters == null) return;
        for (ParameterResponseDTO parameter : parameters) {
            parameterComboBox.addItem(parameter.name);
        }

        // When no parameter is stored yet, the item that the combo box selected on its own, which
        // is the first one added, is recorded as the choice. Otherwise the stored name is
        // reselected.
        if (model.get(PARAMETER_COMBO_BOX_VALUE, "").isEmpty()) {
            programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(PARAMETER_COMBO_BOX_VALUE,
                            (String) parameterComboBox.getSelectedItem());
                }
            });
        } else {
            parameterComboBox.setSelectedItem(model.get(PARAMETER_COMBO_BOX_VALUE, ""));
        }
        parameterComboBox.addItemListener(onParameterComboBoxChangedItemListener);
        // Runs after the listener is back in place, so the details always match the parameter now
        // in the model.
        loadParameter();
    }

    /**
     * Fetches the single chosen parameter; a null result (no node, or a failed request) hides the
     * details panel. Otherwise all three editors are hidden first and one is shown by type:
     * float64 and int32 use the number box, string uses the text field, and bool uses the
     * checkbox. Any other type shows only the name and description.
     */
    private void loadParameter() {
        final ParameterResponseDTO parameter =
                getParameter(model.get(NODE_COMBO_BOX_VALUE, ""),
                        model.get(PARAMETER_COMBO_BOX_VALUE, ""));
        if (parameter == null) {
            parameterPanel.setVisible(false);
            return;
        }

        parameterNameLabel.setText(parameter.name);
        parameterDescriptionLabel.setText("<html>" + parameter.description + "</html>");

        textFieldNumberBox.setVisible(false);
        textFieldStringBox.setVisible(false);
        checkBoxBox.setVisible(false);
        if (parameter.type.equals("float64") || parameter.type.equals("int32")) {
            valueNumberTextField.removeMouseListener(valueNumberTextFieldMouseListener);
            // A new listener is built on each load so the keypad's range validator uses this
            // parameter's min and max. The keypad starts from the number currently shown in the
            // field.
            valueNumberTextFieldMouseListener = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    KeyboardNumberInput<Double> keyboardInput =
                            keyboardInputFactory.createDoubleKeypadInput();
                    keyboardInput.setInitialValue(Double.valueOf(valueNumberTextField.getText()));
                    keyboardInput.setErrorValidator(inputValidationFactory
                            .createDoubleRangeValidator(Double.valueOf(parameter.min.toString()),
                                    Double.valueOf(parameter.max.toString())));
                    keyboardInput.show(valueNumberTextField, getCallbackValueNumberTextField());
                }
            };
            valueNumberTextField.addMouseListener(valueNumberTextFieldMouseListener);

            // The sensor's current value becomes the stored value only when nothing is stored yet,
            // so a value the user chose survives a reload.
            if (model.get(PARAMETER_VALUE, "").isEmpty()) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        model.set(PARAMETER_VALUE, fmt(parameter.value));
                    }
                });
            }
            valueNumberTextField.setText(fmt(model.get(PARAMETER_VALUE, "")));
        }
        // BigDecimal's plain string avoids exponent notation; for example, a min that prints as
        // 1.0E-4 is shown as 0.00010.
        if (parameter.type.equals("float64")) {
            parameterMinLabel.setText(new BigDecimal(parameter.min.toString())
                    .toPlainString());
            parameterMaxLabel.setText(new BigDecimal(parameter.max.toString())
                    .toPlainString());
            textFieldNumberBox.setVisible(true);
        }
        if (parameter.type.equals("int32")) {
            // Integer limits go through fmt, so 100.0 is shown as 100.
            parameterMinLabel.setText(fmt(parameter.min));
            parameterMaxLabel.setText(fmt(parameter.max));
            textFieldNumberBox.setVisible(true);
        }
        if (parameter.type.equals("string")) {
            if (model.get(PARAMETER_VALUE, "").isEmpty()) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        // A string parameter's default is stored as its current value's text,
                        // unchanged.
                        model.set(PARAMETER_VALUE, parameter.value.toString());
                    }
                });
            }
            valueStringTextField.setText(model.get(PARAMETER_VALUE, ""));

            textFieldStringBox.setVisible(true);
        }
        if (parameter.type.equals("bool")) {
            if (model.get(PARAMETER_VALUE, "").isEmpty()) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        // Boolean parameters are stored as text too, "true" or "false".
                        model.set(PARAMETER_VALUE, "" + parameter.value);
                    }
                });
            }
            // Boolean.valueOf is true only for "true", ignoring case; any other stored text leaves
            // the checkbox unticked.
            valueCheckBox.setSelected(Boolean.valueOf(model.get(PARAMETER_VALUE, "")));
            checkBoxBox.setVisible(true);
        }
        parameterPanel.setVisible(true);
    }

    /**
     * Parses the text as a double; a whole value is printed as an integer without a decimal point,
     * and anything else uses Double's own form. For example, "3.0" becomes "3" and "2.5" stays
     * "2.5". 1e20 fails the test because the long cast saturates, so it prints as "1.0E20".
     * Non-numeric text throws NumberFormatException.
     */
    private static String fmt(Object o) {
        double d = Double.valueOf(o.toString());
        if (d == (long) d) return String.format("%d", (long) d);
        else return String.format("%s", d);
    }

    /**
     * Keeps only nodes that have at least one parameter. Any exception from the request or parsing
     * is printed and turned into null, which loadNodesComboBox treats as having no nodes.
     */
    private List<NodeResponseDTO> getNodes() {
        List<NodeResponseDTO> list = new ArrayList<>();
        try {
            NodeResponseDTO[] nodes =
                    RequestHelper.getResponseAsArray(
                            "http://" + sensor.Ip + "/api/v2/pipelines/" + sensor.Pipeline + "/nodes", "GET",
                            NodeResponseDTO[].class);
            for (NodeResponseDTO node : nodes) {
                if (node.parameters.length > 0) {
                    list.add(node);
                }
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for an empty node name or a failed request; the caller then leaves the
     * parameter list empty.
     */
    private ParameterResponseDTO[] getParameters(String nodeName) {
        if (nodeName.isEmpty()) return null;
        try {
            return RequestHelper.getResponseAsArray("http://" + sensor.Ip + "/api/v2/pipelines/"
                            + sensor.Pipeline + "/nodes/" + nodeName + "/parameters", "GET", ParameterResponseDTO[].class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for an empty node name or a failed request, which hides the details panel.
     */
    private ParameterResponseDTO getParameter(String nodeName, String parameter) {
        if (nodeName.isEmpty()) return null;
        try {
            return RequestHelper.getResponseAsObject(
                            "http://" + sensor.Ip + "/api/v2/pipelines/" + sensor.Pipeline + "/nodes/" + nodeName + "/parameters/" + parameter,
                            "GET", ParameterResponseDTO.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a string keyboard prefilled with the field's current text; it neither shows the
     * keyboard nor changes the field, and the caller shows it with the storing callback.
     */
    public KeyboardTextInput setValueStringTextField() {
        KeyboardTextInput keyboardInput =
                keyboardInputFactory.createStringKeyboardInput();
        keyboardInput.setInitialValue(valueStringTextField.getText());
        return keyboardInput;
    }
}

/*
 * Base for modules that let the user pick the global variable a remaining-count value is stored
 * in. The chosen Variable lives in the DataModel under STORE_COUNT_VARIABLE and is written through
 * the undo/redo manager when picked from the dropdown. loadGlobalVariables creates a fresh count_
 * variable when none is stored. renderUI rebuilds one shared panel on each call with the dropdown,
 * the rename button, the subclass rows from renderUISubmodule, and then the error rows. isDefined
 * requires a stored variable before it asks isDefinedSubmodule, and concrete subclasses must also
 * supply generateScript, which this class does not implement.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.generic.helpers.GlobalVariableHelper;
import com.teldaren.rc_urcap.impl.generic.helpers.ReturnMessageHelper;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;
import com.ur.urcap.api.domain.variable.Variable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public abstract class GetCount implements IModules {
    /**
     * DataModel key for the chosen count Variable. The dropdown listener, loadGlobalVariables,
     * isDefined and the rename button all read or write it.
     */
    final public static String STORE_COUNT_VARIABLE = "STORE_COUNT_VARIABLE";
    /**
     * Localized text of the first dropdown entry. Selecting it creates a new variable instead of
     * choosing an existing one, and the listener matches it with equals.
     */
    protected String create_new_var;
    private static final String DO_NOT_SET = "Do not set";
    /**
     * DataModel key holding the boolean behind the popup checkbox.
     */
    private static final String USE_POPUP = "use_popup";

    protected final Style style;
    protected Sensor sensor;
    protected final DataModel model;
    protected final ProgramAPI programAPI;

    private JPanel panel = new JPanel();
    private JPanel preGraspPanel = new JPanel();
    private JPanel orientationPanel = new JPanel();
    protected String label;
    protected String info;
    protected JLabel errorLabel = new JLabel("");
    /**
     * Kept apart from errorLabel: this one reports the missing-variable error from isDefined,
     * while errorLabel is handed to the variable helper for creation and rename errors.
     */
    protected ReturnMessageHelper errorVariablesHelper = new ReturnMessageHelper();
    private JButton renameButton;
    private JComboBox<Object> variablesComboBox = new JComboBox<Object>();
    private JCheckBox enablePopup = new JCheckBox();
    private GlobalVariableHelper globalVariableHelper;

    protected String function;

    protected TextResource textResource;

    protected KeyboardInputFactory keyboardInputFactory;
    protected Commons.Modules module;

    /**
     * Hook where a subclass appends its own rows. It is called after the dropdown and rename rows
     * and before the error rows.
     */
    public abstract void renderUISubmodule(JComponent panel);

    /**
     * Consulted by isDefined only after a count variable is found in the model.
     */
    public abstract boolean isDefinedSubmodule();

    public GetCount(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider,
            Commons.Modules module) {

        // Grasp-count wording is the default; QRCode and AprilTag modules switch to tag wording.
        // For example, module QRCode resolves "RemainingTagsCount" for the label.
        String labelKey = "RemainingGraspsCount";
        String infoKey = "RemainingGraspsCountInfo";
        if (module.equals(Commons.Modules.QRCode) || module.equals(Commons.Modules.AprilTag)) {
            labelKey = "RemainingTagsCount";
            infoKey = "RemainingTagsCountInfo";
        }
        this.style = style;
        this.sensor = sensor;
        this.model = model;
        this.programAPI = programAPIProvider.getProgramAPI();

        this.module = module;
        // Keyboard factory and text resources are fetched once here, and the text uses the locale
        // set when the module is built.
        this.keyboardInputFactory = programAPIProvider.getUserInterfaceAPI().getUserInteraction()
                .getKeyboardInputFactory();
        textResource = new TextResource(
                programAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale());

        errorLabel.setForeground(Style.TEXT_RED);

        this.label = textResource.getStringByKey(labelKey);
        this.info = textResource.getStringByKey(infoKey);
        globalVariableHelper = new GlobalVariableHelper(programAPIProvider, this.model);

        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        orientationPanel.setLayout(new BoxLayout(orientationPanel, BoxLayout.PAGE_AXIS));
        preGraspPanel.setLayout(new BoxLayout(preGraspPanel, BoxLayout.PAGE_AXIS));

        // textResource must already exist because the button caption is looked up through it.
        renameButton = createRenameButton(STORE_COUNT_VARIABLE, errorLabel);

        // Must be set before loadGlobalVariables first fills the dropdown, since that list puts
        // this text at index 0.
        create_new_var = textResource.getStringByKey("createNewVar");

        variablesComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent itemEvent) {
                // Only SELECTED events act. The DESELECTED event for the previous item is ignored,
                // so one change is handled once.
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    if (itemEvent.getItem() instanceof Variable) {
                        // Storing inside recordChanges makes the selection undoable.
                        programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                            @Override
                            public void executeChanges() {
                                model.set(STORE_COUNT_VARIABLE, (Variable) itemEvent.getItem());
                            }
                        });
                    } else {
                        // The create-new entry makes a count_ variable and stores it, then reloads
                        // the list. The reload's setSelectedItem fires this listener again with
                        // the new Variable, which records it through the undo manager.
                        if (itemEvent.getItem() instanceof String
                                && itemEvent.getItem().toString().equals(create_new_var)) {
                            globalVariableHelper.createAndStoreNewVariable(STORE_COUNT_VARIABLE, "count_", errorLabel);
                            loadGlobalVariables();
                        }
                    }
                }
            }
        });
        // Minimum, preferred and maximum are all the same style size, so BoxLayout keeps the
        // dropdown at a fixed width.
        variablesComboBox.setFocusable(false);
        variablesComboBox.setMinimumSize(style.getInputfieldSize());
        variablesComboBox.setPreferredSize(style.getInputfieldSize());
        variablesComboBox.setMaximumSize(style.getInputfieldSize());

        enablePopup.setEnabled(true);
        enablePopup.setHorizontalTextPosition(SwingConstants.RIGHT);
        enablePopup.setBorder(BorderFactory.createEmptyBorder());
        // Capping the size at the preferred size stops BoxLayout from stretching the checkbox
        // across the row.
        enablePopup.setMaximumSize(enablePopup.getPreferredSize());
        // Each toggle writes USE_POPUP as an undoable change. setSelected in renderUI also fires
        // this listener when it changes the box state.
        enablePopup.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        if (e.getStateChange() == ItemEvent.SELECTED)
                            model.set(USE_POPUP, true);
                        else
                            model.set(USE_POPUP, false);
                    }
                });
            }
        });
    }

    @Override
    public JComponent renderUI() {

        // The same panel is reused, so clearing it keeps repeated renders from stacking duplicate
        // rows.
        panel.removeAll();

        // Refreshes the dropdown before it is added so it shows current globals and the stored
        // selection. This may create a variable.
        loadGlobalVariables();

        // The HTML tags make Swing render the info text as HTML, which lets it wrap.
        String info = "<html>" + this.info + "</html>";

        panel.add(style.createDropdownWithInfo(label, variablesComboBox, style.getFirstColumnWidth(), info));

        panel.add(style.createVerticalSpacing());
        panel.add(style.createRowWith2Cols(new JLabel(), renameButton, style.getFirstColumnWidth()));
        panel.add(style.createVerticalSpacing());

        renderUISubmodule(panel);

        // An unset key means the popup setting was never written. It is defaulted to true as an
        // undoable change before the checkbox reads it.
        if (!model.isSet(USE_POPUP))
            programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {

                @Override
                public void executeChanges() {
                    model.set(USE_POPUP, true);
                }
            });
        enablePopup.setSelected(model.get(USE_POPUP, true));

        panel.add(style.createVerticalSpacing());
        JTextArea textArea = new JTextArea(2, 20);
        textArea.setText(textResource.stopProgramNoPose());
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setMinimumSize(new Dimension(260, 40));
        textArea.setPreferredSize(new Dimension(260, 40));
        textArea.setMaximumSize(new Dimension(260, 40));

        panel.add(style.createVerticalSpacing());
        panel.add(style.createVerticalSpacing());

        // Two error rows: the missing-variable message from isDefined, then any creation or rename
        // error.
        panel.add(style.createRow(errorVariablesHelper.getErrorLabel()));
        panel.add(style.createRow(errorLabel));

        return panel;
    }

    @Override
    public void closeView() {
    }

    @Override
    public Boolean isDefined() {
        // The null default makes an unset key read as null. That case shows the error and returns
        // false without consulting the subclass.
        if (model.get(STORE_COUNT_VARIABLE, (Variable) null) == null) {
            errorVariablesHelper.showErrorLabel(textResource.errorDefinePose());
            return false;
        } else {
            // Clears a message left by an earlier failed check.
            errorVariablesHelper.hideErrorLabel();
        }
        return isDefinedSubmodule();
    }

    protected void loadGlobalVariables() {

        // Ensures some variable is stored before the list is built, so the dropdown has a
        // selection. errorLabel is passed for the helper to report into.
        if (model.get(STORE_COUNT_VARIABLE, (Variable) null) == null) {
            globalVariableHelper.createAndStoreNewVariable(STORE_COUNT_VARIABLE, "count_", errorLabel);
        }

        List<Object> items = globalVariableHelper.getGlobalVariablesAsListOfObject();
        items = globalVariableHelper.getGlobalVariablesAsListOfObject();
        // The create-new entry goes first. With globals a and b the dropdown holds [create-new
        // text, a, b].
        items.add(0, create_new_var);

        Variable selected_var = model.get(STORE_COUNT_VARIABLE, (Variable) null);
        // A new model replaces the old one on every call, and the stored variable is then
        // selected. That selection fires the dropdown listener.
        this.variablesComboBox.setModel(new DefaultComboBoxModel<Object>(items.toArray()));
        this.variablesComboBox.setSelectedItem(selected_var);
    }

    /**
     * The button opens a string keyboard prefilled with the stored variable's name. On OK, the
     * entered name is used to create a variable that then replaces the one stored under
     * modelVariableName.
     */
    public JButton createRenameButton(final String modelVariableName, final JLabel errorLabel) {
        final JButton renameButton = new JButton(textResource.getStringByKey("rename"));
        renameButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                KeyboardTextInput keyboardInput = renameVariable(modelVariableName);
                keyboardInput.show(renameButton, getCallbackForRenameVariable(modelVariableName, errorLabel));
            }
        });
        return renameButton;
    }

    protected KeyboardTextInput renameVariable(String modelVariableName) {
        // Stays empty when no variable is stored, so the keyboard opens blank.
        String variableName = "";
        if (model.get(modelVariableName, (Variable) null) != null) {
            variableName = model.get(modelVariableName, (Variable) null).getDisplayName();
        }
        KeyboardTextInput keyboardInput = keyboardInputFactory.createStringKeyboardInput();
        keyboardInput.setInitialValue(variableName);
        return keyboardInput;
    }

    private KeyboardInputCallback<String> getCallbackForRenameVariable(final String modelVariableName,
            final JLabel errorLabel) {
        return new KeyboardInputCallback<String>() {

            @Override
            public void onOk(String value) {
                // A null result means creation failed; the model and list stay unchanged, and the
                // helper was given errorLabel to report into.
                Variable newVariable = globalVariableHelper.createVariableOrShowError(value, errorLabel);
                if (newVariable != null) {
                    model.set(modelVariableName, newVariable);
                    loadGlobalVariables();
                    // Hides any message left by an earlier failed attempt once a variable is
                    // stored.
                    errorLabel.setVisible(false);
                }
            }
        };
    }
}

/*
 * Adds a second output to the grasp-pose node: a global variable that receives the item size
 * reported by the sensor's box pick pipeline. The chosen variable is kept in the data model under
 * STORE_SIZE_VARIABLE. The combo box, the rename button and loadGlobalVariables keep that entry
 * and the combo's list of program globals in step. isDefined rejects the node while the size
 * variable is missing or equals the pose variable. generateScript writes the size assignment ahead
 * of the inherited pose script.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.box_pick;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.generic.helpers.GlobalVariableHelper;
import com.teldaren.rc_urcap.impl.rc_visard.modules.GetPoseGrasp;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;
import com.ur.urcap.api.domain.variable.Variable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Highest level function in Box pick module
 * Contains all the GUI and the code to generate function calls
 */
public class BoxPickGetNextItem extends GetPoseGrasp {
	/**
	 * Data model key that holds the Variable chosen to receive the item size.
	 */
	public static final String STORE_SIZE_VARIABLE =  "STORE_SIZE_VARIABLE";
	/**
	 * Replaced by localized text in the constructor; it is the first combo entry, and a selected
	 * item whose text equals it triggers creation of a new variable.
	 */
	private String CREATE_NEW_VARIABLE = "Create new variable";
	private final Style style;
	private Sensor sensor;
	private final DataModel model;
	private final ProgramAPI programAPI;
	private JPanel panel = new JPanel();
	private JLabel sameVariableErrorLabel;
	private JLabel errorLabel =  new JLabel();
	private JButton renameSizeButton;
	private JComboBox<Object> itemSizeComboBox = new JComboBox<>();
	private GlobalVariableHelper globalVariableHelper;

	public BoxPickGetNextItem(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
		super(style, sensor, model, programAPIProvider, Commons.Modules.BoxPick);
		this.style = style;
		this.sensor = sensor;
		this.model = model;
		this.programAPI = programAPIProvider.getProgramAPI();

		globalVariableHelper = new GlobalVariableHelper(programAPIProvider, model);
		renameSizeButton = new JButton(textResource.getStringByKey("rename"));
		sameVariableErrorLabel = new JLabel(textResource.getStringByKey("bpVariablesError"));

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		CREATE_NEW_VARIABLE = textResource.getStringByKey("createNewVar");
		errorLabel.setForeground(Style.TEXT_RED);
		sameVariableErrorLabel.setForeground(Style.TEXT_RED);
		renameSizeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The keyboard opens anchored at the button, and its OK result goes to the
				// callback built by getCallbackForRenameSizeVariable.
				KeyboardTextInput keyboardInput =
						renameVariable(STORE_SIZE_VARIABLE);
				keyboardInput.show(renameSizeButton, getCallbackForRenameSizeVariable());
			}
		});
		itemSizeComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent itemEvent) {
				// A selection change fires both a DESELECTED and a SELECTED event; acting on
				// SELECTED only handles each change once.
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					if (itemEvent.getItem() instanceof Variable) {
						// Recording the model write through the undo/redo manager lets the user
						// undo the variable choice.
						programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
							public void executeChanges() {
								model.set(STORE_SIZE_VARIABLE, (Variable) itemEvent.getItem());
							}
						});
					} else if (itemEvent.getItem() instanceof String && itemEvent.getItem().
							toString().equals(CREATE_NEW_VARIABLE)) {
						// Creates a global named with the "size_" prefix and stores it under the
						// size key; failures are reported through errorLabel.
						globalVariableHelper.createAndStoreNewVariable(STORE_SIZE_VARIABLE, "size_", errorLabel);
						// Rebuilds the list so the new variable appears and becomes the selected
						// entry instead of the create option.
						loadGlobalVariables();
					}
				}
			}
		});
		// Equal minimum, preferred and maximum sizes keep BoxLayout from stretching or shrinking
		// the combo.
		itemSizeComboBox.setMinimumSize(style.getInputfieldSize());
		itemSizeComboBox.setPreferredSize(style.getInputfieldSize());
		itemSizeComboBox.setMaximumSize(style.getInputfieldSize());
	}

	public JComponent renderUI() {
		// renderUI can run many times on the same panel, so it is emptied first to avoid stacking
		// duplicate rows.
		panel.removeAll();
		loadGlobalVariables();
		panel.add(super.renderUI());
		panel.add(style.createVerticalSpacing());

		// The HTML tags make Swing render the localized info text as HTML.
		String item_size_info = new StringBuilder()
				.append("<html>")
				.append(textResource.getStringByKey("itemSizeInfo"))
				.append("</html>")
				.toString();
		panel.add(style.createDropdownWithInfo(textResource.getStringByKey("itemSizeVar"), itemSizeComboBox,
				style.getFirstColumnWidth(), item_size_info));
		panel.add(style.createVerticalSpacing());
		// The empty label fills the first column so the button lines up under the input column.
		panel.add(style.createRowWith2Cols(new JLabel(), renameSizeButton, style.getFirstColumnWidth()));
		panel.add(style.createVerticalSpacing());

		panel.add(style.createVerticalSpacing());
		panel.add(style.createVerticalSpacing());
		panel.add(style.createRow(errorLabel));
		panel.add(style.createRow(sameVariableErrorLabel));
		// Hidden by default; isDefined shows it only when both outputs use the same variable.
		sameVariableErrorLabel.setVisible(false);

		return panel;
	}

	@Override
	public  Boolean isDefined() {
		if (!super.isDefined() || model.get(STORE_SIZE_VARIABLE, (Variable) null) == null) {
			return false;
		} else {
			// The node is rejected when the size variable equals the one stored under the pose
			// key, because one variable cannot hold both results.
			if (model.
					get(STORE_SIZE_VARIABLE, (Variable) null).
					equals(model.get("STORE_POSE_VARIABLE", (Variable) null))) {
				sameVariableErrorLabel.setVisible(true);
				return false;
			}
			sameVariableErrorLabel.setVisible(false);
			return true;
		}
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// Assumes a size variable is stored, as isDefined requires; a null entry would throw here.
		String size_var_name=model.get(STORE_SIZE_VARIABLE, (Variable) null).getDisplayName();
		// With a variable named size_1 and pipeline "0", this writes size_1 =
		// rc_get_bp_item_size("<sensor ip>", "0").
		writer.assign(size_var_name,"rc_get_bp_item_size(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\")");

		// The size assignment is emitted first, and the inherited pose script follows it.
		super.generateScript(writer);
	}

	@Override
	protected void loadGlobalVariables() {
		super.loadGlobalVariables();
		// Ensures a size variable exists before the combo is filled, so the node starts with a
		// usable default.
		if (this.model.get(STORE_SIZE_VARIABLE, (Variable) null) == null) {
			this.globalVariableHelper.createAndStoreNewVariable(STORE_SIZE_VARIABLE, "size_", errorLabel);
		}
		List<Object> items = globalVariableHelper.getGlobalVariablesAsListOfObject();
		items = globalVariableHelper.getGlobalVariablesAsListOfObject();
		// Index 0 places the create option at the top, above the existing globals.
		items.add(0, CREATE_NEW_VARIABLE);
		Variable selected_var = this.model.get(STORE_SIZE_VARIABLE, (Variable) null);
		// A fresh model replaces the old list, so variables created or renamed elsewhere show up.
		itemSizeComboBox.setModel(new DefaultComboBoxModel<Object>(items.toArray()));
		itemSizeComboBox.setSelectedItem(selected_var);
	}

	private KeyboardInputCallback<String> getCallbackForRenameSizeVariable() {
		return new KeyboardInputCallback<String>() {
			@Override
			public void onOk(String value) {
				// Returns null when the name is rejected; the model then stays unchanged and the
				// error label keeps the message.
				Variable newVariable = globalVariableHelper.createVariableOrShowError(value, errorLabel);
				if (newVariable != null) {
					model.set(STORE_SIZE_VARIABLE, newVariable);
					loadGlobalVariables();
					errorLabel.setVisible(false);
				}
			}
		};
	}
}

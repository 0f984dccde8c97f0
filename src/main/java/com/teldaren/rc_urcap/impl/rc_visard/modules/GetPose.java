/*
 * Base for modules that store a detected pose in a user-chosen global variable and emit the script
 * call that fills it. The Variable sits in the DataModel under STORE_POSE_VARIABLE, is picked from
 * a dropdown through the undo/redo manager, and a pose_ variable is created by loadGlobalVariables
 * when none is stored. renderUI rebuilds a shared panel with the dropdown, the rename button, the
 * subclass rows, a checkbox controlling USE_POPUP, and the error rows. generateScriptBase assigns
 * the variable from a call to function with the sensor's Ip and Pipeline. When USE_POPUP is on, it
 * also emits a check that halts on an empty result.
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
import com.ur.urcap.api.domain.script.ScriptWriter;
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

public abstract class GetPose implements IModules {
	/**
	 * DataModel key for the Variable that receives the pose; read by generateScriptBase, isDefined
	 * and the rename flow.
	 */
	final public static String STORE_POSE_VARIABLE = "STORE_POSE_VARIABLE";
	/**
	 * Localized text of the dropdown's first entry; selecting it creates a new pose_ variable
	 * instead of choosing one.
	 */
	protected String create_new_var;
	private static final String DO_NOT_SET = "Do not set";
	/**
	 * DataModel key for the popup-on-empty-result setting; an unset key is treated as true.
	 */
	private static final String USE_POPUP = "use_popup";

	protected final Style style;
	protected Sensor sensor;
	protected final DataModel model;
	protected final ProgramAPI programAPI;

	
	
	private JPanel panel = new JPanel();
	private JPanel preGraspPanel = new JPanel();
	private JPanel orientationPanel = new JPanel();
	private String label;
	protected JLabel errorLabel = new JLabel("");
	/**
	 * Shows the missing-variable error from isDefined. errorLabel instead receives creation and
	 * rename errors from the variable helper.
	 */
	protected ReturnMessageHelper errorVariablesHelper = new ReturnMessageHelper();
	private JButton renameButton;
	private JComboBox<Object> variablesComboBox = new JComboBox<Object>();
	private JCheckBox enablePopup = new  JCheckBox();
	private GlobalVariableHelper globalVariableHelper;
	
	/**
	 * Name of the script function called in generateScriptBase. It is not assigned in this class.
	 */
	protected String function;

	protected TextResource textResource;

	protected KeyboardInputFactory keyboardInputFactory;
	protected Commons.Modules module;
	
	public abstract void renderUISubmodule(JComponent panel);
	
	public abstract boolean isDefinedSubmodule();
	
	
	/**
	 * labelKey is a text key, resolved through textResource, not the text shown.
	 */
	public GetPose(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider, Commons.Modules module, String labelKey) {
		this.style = style;
		this.sensor=sensor;
		this.model=model;
		this.programAPI = programAPIProvider.getProgramAPI();
		
		this.module = module;
        this.keyboardInputFactory = programAPIProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        textResource = new TextResource(programAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale());

		errorLabel.setForeground(Style.TEXT_RED);
		
		
		// Resolved once with the locale read just above; it becomes the dropdown's caption.
		this.label = textResource.getStringByKey(labelKey);
		globalVariableHelper = new GlobalVariableHelper(programAPIProvider, this.model);
				
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		orientationPanel.setLayout(new BoxLayout(orientationPanel, BoxLayout.PAGE_AXIS));
		preGraspPanel.setLayout(new BoxLayout(preGraspPanel, BoxLayout.PAGE_AXIS));
		
	    

		// Needs textResource for its caption, so it comes after textResource is created.
		renameButton = createRenameButton(STORE_POSE_VARIABLE, errorLabel);
		
	    create_new_var = textResource.getStringByKey("createNewVar");
		
		variablesComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent itemEvent) {
	            // Only SELECTED events are acted on, so the paired DESELECTED event for the old
	            // item is ignored.
	            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
	            	if ( itemEvent.getItem() instanceof Variable ) {
		                // The selection is stored inside recordChanges so it can be undone.
		                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
		                    @Override
		                    public void executeChanges() {
		                        model.set(STORE_POSE_VARIABLE, (Variable) itemEvent.getItem());
		                    }
		                });
	        		}
	        		else
	        		{
	            		// Only the create-new text triggers creation. The reload then selects the
	            		// new variable, which re-enters this listener and stores it as an undoable
	            		// change.
	            		if ( itemEvent.getItem() instanceof String && itemEvent.getItem().toString().equals(create_new_var))
	            		{ 
	            			globalVariableHelper.createAndStoreNewVariable(STORE_POSE_VARIABLE, "pose_", errorLabel);
		            		loadGlobalVariables();
   
	            		}
	        		}
	            	
	            }
	          } 
		});
		// Fixed minimum, preferred and maximum sizes keep the dropdown from resizing under
		// BoxLayout.
		variablesComboBox.setFocusable(false);
		variablesComboBox.setMinimumSize(style.getInputfieldSize());
		variablesComboBox.setPreferredSize(style.getInputfieldSize());
		variablesComboBox.setMaximumSize(style.getInputfieldSize());
		
		enablePopup.setEnabled(true);
		
		enablePopup.setHorizontalTextPosition(SwingConstants.RIGHT);
		enablePopup.setBorder(BorderFactory.createEmptyBorder());
		enablePopup.setMaximumSize(enablePopup.getPreferredSize());
		// Writes USE_POPUP undoably on each toggle. Programmatic setSelected calls that change the
		// state fire it too.
		enablePopup.addItemListener(new ItemListener() {
	        @Override
	        public void itemStateChanged(final ItemEvent e) {
	            programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
	                @Override
	                public void executeChanges() {
	                	if ( e.getStateChange()== ItemEvent.SELECTED)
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
		
		// Clears rows from the previous render, since the same panel object is returned each time.
		panel.removeAll();

		// Refreshes dropdown contents and selection before the dropdown is laid out; this may
		// create a variable.
		loadGlobalVariables();
		
		String pose_info = "<html>" +
				textResource.poseInfo() +		     
	            "</html>";

		
		// The info text is wrapped in HTML so Swing can wrap it inside the info component.
		panel.add(style.createDropdownWithInfo(label, variablesComboBox, style.getFirstColumnWidth(), pose_info));
	    panel.add(style.createVerticalSpacing());		
		panel.add(style.createRowWith2Cols(new JLabel(), renameButton, style.getFirstColumnWidth()));
		panel.add(style.createVerticalSpacing());
				
		// Subclass rows are inserted between the rename row and the popup checkbox.
		renderUISubmodule(panel);
		
		// An unset value means a new node. Popups default to on, recorded as an undoable change,
		// before the checkbox is set.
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

	    // The checkbox row uses the stopProgramNoPose text as its wrapped label, and it reflects
	    // USE_POPUP as set just above.
	    panel.add(style.createRowWith2ColsWrappedLabel(textResource.stopProgramNoPose(), enablePopup, style.getFirstColumnWidth()) );
	    panel.add(style.createVerticalSpacing());
	    panel.add(style.createVerticalSpacing());
		
		// Missing-variable error first, then creation or rename errors.
		panel.add(style.createRow(errorVariablesHelper.getErrorLabel()));
		panel.add(style.createRow(errorLabel));
				
	    return panel;
	}

	@Override
	public void closeView() {
	}
	
	@Override
	public Boolean isDefined() {
		// An unset key reads as null through the null default; that case reports the error and
		// returns false without asking the subclass.
		if (model.get(STORE_POSE_VARIABLE,(Variable)null)==null)
		{
			errorVariablesHelper.showErrorLabel(textResource.errorDefinePose());
			return false;
		}
		else
		{
			errorVariablesHelper.hideErrorLabel();
		}
			
		return isDefinedSubmodule();
	}
	
	/**
	 * Precondition: a pose variable must be stored, or getDisplayName is called on null.
	 * Subclasses call this from their own script generation.
	 */
	public void generateScriptBase(ScriptWriter writer) {
		
		String grasp_var_name = model.get(STORE_POSE_VARIABLE, (Variable)null).getDisplayName();
		
		writer.assign(grasp_var_name, function + "(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\")");

		// The true default means an unset setting still emits the check.
		if (model.get(USE_POPUP, true))
		{
			// a zero pose means that no result was returned
			writer.ifCondition(grasp_var_name + "== p[0,0,0,0,0,0]");
				// Shows a blocking popup, then halt stops the program instead of continuing with
				// an empty pose.
				writer.appendLine("popup(\"No reachable grasps found\", \"No grasps reachable\", False, True, blocking=True)");
				writer.appendLine("halt");
			// Closes the if block opened by ifCondition; without it, the script would have an
			// unterminated if.
			writer.end();
		}
	}
	
	protected void loadGlobalVariables() {
		
		// Guarantees a stored variable before the list is built, so the dropdown always has
		// something to select.
		if (model.get(STORE_POSE_VARIABLE,(Variable)null)==null)
			globalVariableHelper.createAndStoreNewVariable(STORE_POSE_VARIABLE, "pose_", errorLabel);		
    	
    	List<Object> items = globalVariableHelper.getGlobalVariablesAsListOfObject(); 

    	items = globalVariableHelper.getGlobalVariablesAsListOfObject();
    	// The create-new entry is put at index 0, ahead of every global variable.
    	items.add(0,create_new_var);
    	
    	Variable selected_var = model.get(STORE_POSE_VARIABLE,(Variable)null);
    	// A new model is installed on each call, and the stored variable is selected in it, which
    	// fires the dropdown listener.
    	this.variablesComboBox.setModel(new DefaultComboBoxModel<Object>(items.toArray()));
    	this.variablesComboBox.setSelectedItem(selected_var);
	}
	
	
	/**
	 * Opens a string keyboard prefilled with the current variable's name. On OK, a variable with
	 * the entered name is created and stored under modelVariableName.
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
	
	protected  KeyboardTextInput renameVariable(String modelVariableName) {
		// Empty when nothing is stored, so the keyboard starts blank.
		String variableName = "";
		if (model.get(modelVariableName, (Variable)null) != null) {
			variableName = model.get(modelVariableName, (Variable)null).getDisplayName();  
		}
		KeyboardTextInput keyboardInput = keyboardInputFactory.createStringKeyboardInput();
		keyboardInput.setInitialValue(variableName);
		return keyboardInput;
	}
	
	private KeyboardInputCallback<String> getCallbackForRenameVariable(final String modelVariableName, final JLabel errorLabel) {
		return new KeyboardInputCallback<String>() {

			@Override
			public void onOk(String value) {
				// A null return means the helper rejected the name; it reports through errorLabel,
				// and nothing is stored.
				Variable newVariable = globalVariableHelper.createVariableOrShowError(value, errorLabel);
				if (newVariable != null) {
					model.set(modelVariableName, newVariable);
					loadGlobalVariables();
					// Clears an error left by a previous failed rename once a variable is stored.
					errorLabel.setVisible(false);
				}
			}
		};
	}

}

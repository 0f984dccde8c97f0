/*
 * Builds the program-node panel and the URScript call that trigger AprilTag or QR code detection
 * on the sensor. The TagType given at construction chooses both the script function and the
 * visualization service paths. The tag ID and size live in the shared DataModel under TAG_ID
 * (text) and SIZE_MM (whole millimetres), and every edit goes through the undo/redo manager. The
 * size field is enabled, with its keypad listener attached, only while a tag ID is set, and
 * renderUI rebuilds this state from the model each time. The try-out button sends the same
 * settings, with the size converted to metres, through the VisualizationHelper.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.generic.helpers.ReturnMessageHelper;
import com.teldaren.rc_urcap.impl.generic.helpers.RobotPoseHelper;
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
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TagDetectDetect implements IModules {

	private final DataModel model;
	private final Style style;
	/**
	 * Supplies the IP and pipeline written into script calls, and tells try-out whether the camera
	 * is robot-mounted.
	 */
	private Sensor sensor;
	final ProgramAPI programAPI;
	private JTextField tagIdField = new JTextField();
	private JTextField sizeField = new JTextField();
	private JPanel panel = new JPanel();
	private JButton tryOutButton;
	private JLabel idNotSet;
	/**
	 * Kept as a single instance so it can be detached and reattached on the size field without
	 * stacking duplicates.
	 */
	private MouseListener sizeMouseListener;
	/**
	 * Shared with visualizationHelper, which reports try-out errors through this helper's label.
	 */
	private ReturnMessageHelper returnMessageHelper = new ReturnMessageHelper();
	private VisualizationHelper visualizationHelper;
	private TagType type;
	private KeyboardInputFactory keyboardInputFactory;
	private InputValidationFactory inputValidationFactory;
	/**
	 * Model key for the tag size, stored as whole millimetres; the keypad accepts 0 to 1000.
	 */
	private static final String SIZE_MM = "size_mm";
	/**
	 * Model key for the tag ID, stored as text; when it is absent, no specific tag is requested.
	 */
	private static final String TAG_ID = "tag_id";
	private TextResource textResource;
	
	/**
	 * Builds all widgets once; renderUI only lays them out again and syncs them with the model.
	 */
	public TagDetectDetect(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider, TagType type) {
		this.style = style;
		this.sensor = sensor;
		this.model = model;
		this.programAPI = programAPIProvider.getProgramAPI();
		this.keyboardInputFactory = programAPIProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = programAPIProvider.getUserInterfaceAPI().getUserInteraction()
                .getInputValidationFactory();
		this.type = type;
		// APRIL selects the AprilTag detection topic and service; any other type uses the QR code
		// ones.
		if (this.type.equals(TagType.APRIL))
			visualizationHelper = new VisualizationHelper(style, sensor, returnMessageHelper,
				"/rc_april_tag_detect/vis_detected_tags", "rc_april_tag_detect/services/detect");
		else
			visualizationHelper = new VisualizationHelper(style, sensor, returnMessageHelper,
					"/rc_qr_code_detect/vis_detected_tags", "rc_qr_code_detect/services/detect");
		textResource = new TextResource(programAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale());

		sizeMouseListener = onIntTextBoxClick(sizeField, SIZE_MM);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		idNotSet = new JLabel(textResource.getStringByKey("idNotSetWarning"));
		tryOutButton = new JButton(textResource.getStringByKey("tryOut"));
		tryOutButton.setPreferredSize(style.getComboBoxSize());
		tryOutButton.setMaximumSize(tryOutButton.getPreferredSize());
		tryOutButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tryOutComputeGrasp();
			}
		});
		tagIdField = style.createTextBox(tagIdField, style.getInputfieldSize());
		sizeField = style.createTextBox(sizeField, style.getInputfieldSize());
		// Tapping the ID field opens a text keyboard, and the entered value decides whether the
		// size input is usable.
		tagIdField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e_) {
				KeyboardTextInput keyboardInput = keyboardInputFactory.createStringKeyboardInput();
				keyboardInput.show(tagIdField, new KeyboardInputCallback<String>() {

					@Override
					public void onOk(String value) {
						// An empty entry removes both keys, each as its own undoable change, then
						// empties and locks the size field and detaches its keypad listener.
						if (value.contentEquals("")) {
							removeVariable(SIZE_MM);
							removeVariable(TAG_ID);
							sizeField.setText("");
							sizeField.setEnabled(false);
							idNotSet.setVisible(true);
							sizeField.removeMouseListener(sizeMouseListener);
						} else {
							setVariable(TAG_ID, value);
							sizeField.setEnabled(true);
							idNotSet.setVisible(false);
							// Removing before adding means repeated ID edits leave exactly one
							// listener, so a tap never opens two keypads.
							sizeField.removeMouseListener(sizeMouseListener);
							sizeField.addMouseListener(sizeMouseListener);
						}
						
						// Reloads from the model so the field shows what was actually stored.
						tagIdField.setText(model.get(TAG_ID, ""));
					}
				});	
			}
		});
		// Starts locked until renderUI or an ID entry finds a tag ID in the model.
		sizeField.setEnabled(false);
		idNotSet.setForeground(Style.TEXT_YELLOW);
	}

	@Override
	public JComponent renderUI() {
		// Clearing first lets renderUI run on every view open without duplicating rows.
		panel.removeAll();
		panel.add(
				style.createRowWith2Cols(new JLabel(textResource.getStringByKey("tagIdLabel")), tagIdField,
						style.getFirstColumnWidth()));
		panel.add(style.createVerticalSpacing());
		panel.add(
				style.createRowWith2Cols(new JLabel(textResource.getStringByKey("tagSizeLabel")), sizeField,
						style.getFirstColumnWidth()));
		panel.add(style.createVerticalSpacing());
		panel.add(idNotSet);
		panel.add(style.createVerticalSpacing());
		panel.add(style.createVerticalSpacing());
		panel.add(
				style.createRowWith2Cols(visualizationHelper.getImageLabel(), style.createColWith2RowsFixedSize(
						tryOutButton, returnMessageHelper.getErrorLabel(), style.getInputfieldSize().width,
						style.getItemPickImageSize().height), style.getFirstColumnWidth()));
		visualizationHelper.getComputeGraspsImage();
		
		// Syncs the widgets with the model, which may have changed through undo/redo since the
		// last render.
		tagIdField.setText(model.get(TAG_ID, ""));
		if (model.isSet(TAG_ID)) {
			
			sizeField.setEnabled(true);
			idNotSet.setVisible(false);
			// Shows the stored size, or an empty field if no size has been set.
			sizeField.setText(model.isSet(SIZE_MM) ? model.get(SIZE_MM, 0) + "" : "");
			sizeField.removeMouseListener(sizeMouseListener);
			sizeField.addMouseListener(sizeMouseListener);
		} else {
			sizeField.setEnabled(false);
			sizeField.setText("");
			sizeField.setEnabled(false);
			idNotSet.setVisible(true);
			sizeField.removeMouseListener(sizeMouseListener);
		}
		return panel;
	}

	@Override
	public Boolean isDefined() {
		// Always true, so the node runs even without an ID; the script then sends -1 for any
		// missing value.
		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		String args = "[]";
		if (model.isSet(SIZE_MM)) {
			if (model.isSet(TAG_ID))
				args = "[\"" + model.get(TAG_ID, "") + "\"," + Float.valueOf(model.get(SIZE_MM, 0))/1000 + "]";
			else
				args = "[\"-1\"," + Float.valueOf(model.get(SIZE_MM, 0))/1000 + "]";
		}
		// Emits one script call. An unset ID falls back to "-1" and an unset size to -1, and the
		// size is passed in millimetres as stored. Example: ID "5" and size 40 give
		// rc_trigger_detect_at(ip,pipeline,"5",40) for AprilTag, and the same arguments go to
		// rc_trigger_detect_qr for QR.
		if (type.equals(TagType.APRIL))
			writer.appendLine("rc_trigger_detect_at(\"" + sensor.Ip + "\",\"" + sensor.Pipeline +"\",\"" + model.get(TAG_ID, "-1") + "\"," + model.get(SIZE_MM, -1) + ")");
		else
			writer.appendLine("rc_trigger_detect_qr(\"" + sensor.Ip + "\",\"" + sensor.Pipeline +"\",\"" + model.get(TAG_ID, "-1") + "\"," + model.get(SIZE_MM, -1) + ")");
	}
	
	/**
	 * Builds a detection request from the current model and hands it to the visualization helper.
	 */
	public void tryOutComputeGrasp() {
		returnMessageHelper.hideErrorLabel();
        JsonObject tag = new JsonObject();
        JsonObject payload = new JsonObject();
        // A tags entry is sent only when an ID is set. Its size is converted to metres (40 mm
        // becomes 0.04) and is left out when unset.
        if (model.isSet(TAG_ID)) {
            tag.addProperty("id", model.get(TAG_ID, ""));
            if (model.isSet(SIZE_MM)) 
                tag.addProperty("size", Float.valueOf(model.get(SIZE_MM,0))/1000);
        
            JsonArray tags = new JsonArray();
            tags.add(tag);
            payload.add("tags", tags);
        }

        // For a robot-mounted sensor the current robot pose is added; every request also asks for
        // poses in the external frame.
        if (sensor.isRobotMounted()) {
            RobotPoseHelper poseHelper = new RobotPoseHelper();
            payload.add("robot_pose", poseHelper.getJsonPose());
        }
        payload.addProperty("pose_frame", "external");
        visualizationHelper.tryOutComputeGrasp(payload);
	}
	
	/**
	 * Returns a listener that opens an integer keypad limited to 0..1000, preset to the stored
	 * value or 0, and saves the result under the given key.
	 */
	private MouseAdapter onIntTextBoxClick(final JTextField textField, final String variable) {
        return new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                getInputForInteger(0, 1000, model.get(variable, 0)).show(textField,
                        getCallbackForItemModelValue(textField, variable));
            }
        };
    }

    public KeyboardInputCallback<Integer> getCallbackForItemModelValue(final JTextField textField,
            final String variable) {
        return new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(final Integer value) {
                // Recorded as an undoable change so the edit can be undone in the program editor;
                // afterwards the field is refreshed from the model.
                programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        model.set(variable, value);
                    }
                });
                textField.setText(model.get(variable, 0) + "");
            }
        };
    }
    
    private KeyboardNumberInput<Integer> getInputForInteger(Integer min, Integer max, Integer initialValue) {
        final KeyboardNumberInput<Integer> keyboardInput = keyboardInputFactory.createIntegerKeypadInput();
        // The range validator rejects entries outside min..max on the keypad, so onOk only sees
        // values in range.
        keyboardInput.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(min, max));
        keyboardInput.setInitialValue(initialValue);
        return keyboardInput;
    }
    
    /**
     * Writes a string value to the model as a single undoable step.
     */
    private void setVariable(final String variable, final String value) {
        programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(variable, value);
            }
        });
    }
    
    /**
     * Deletes a key from the model as a single undoable step, after which model.isSet reports it
     * as unset.
     */
    private void removeVariable(final String variable) {
        programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.remove(variable);
            }
        });
    }

	/**
	 * Nothing is released when the view closes; the next renderUI reuses the same widgets.
	 */
	@Override
	public void closeView() {
	}

}

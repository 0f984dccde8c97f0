/*
 * Builds the settings panel for a grasp computation step. It edits the suction surface width and
 * length in mm, an item model type and an optional item x/y/z size, and stores each value in the
 * DataModel as an undoable change made from a keypad. setFieldValid colours the fields from the
 * stored values and sets two flags: isDefined uses sizeValid, and tryOutComputeGrasp needs both
 * flags. tryOutComputeGrasp converts the values to metres and sends them as a JSON payload through
 * the visualization helper, while generateScript writes them in mm into one script call. renderUI
 * rebuilds the whole panel each time it runs and ends with load, which refills the fields from the
 * model.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.item_pick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldaren.rc_urcap.impl.Style;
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
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ItemPickComputeGrasp implements IModules {

	private static final String ITEM_MODEL_TYPE = "item_model_type";
	private static final String SUCTION_WIDTH_MM = "suction_width_mm";
	/**
	 * This exact string is the stored data-model key. The constructor and generateScript repeat it
	 * literally, so all three must change together or saved programs lose the value.
	 */
	private static final String SUCTION_LENGTH_MM = "suction_lenth_mm";

	private static final String ITEM_SIZE_X = "item_size_x";
	private static final String ITEM_SIZE_Y = "item_size_y";
	private static final String ITEM_SIZE_Z = "item_size_z";

	private final Style style;
	private Sensor sensor;

	private final DataModel model;
	private final ProgramAPI programAPI;

	public enum Dimensions {
		MIN_X, MIN_Y, MIN_Z, MAX_X, MAX_Y, MAX_Z
	}

	private JPanel panel = new JPanel();

	private JTextField suctionLengthField = new JTextField();
	private JTextField suctionWidthField = new JTextField();

	private JButton tryOutButton;

	/**
	 * True only when the stored suction width and length are both above 0. isDefined and
	 * tryOutComputeGrasp read it.
	 */
	private boolean sizeValid;

	/**
	 * False when some, but not all, of the item size keys are set. True when none or all three are
	 * set.
	 */
	private boolean itemSizeValid;

	private KeyboardInputFactory keyboardInputFactory;
	private InputValidationFactory inputValidationFactory;

	private JTextField XField = new JTextField();
	private JTextField YField = new JTextField();
	private JTextField ZField = new JTextField();

	/**
	 * A field rather than a local, so that showHideMaxItemModel can hide or show the row between
	 * renders. renderUI empties and refills it each time.
	 */
	Box itemMaxSizeBox = new Box(BoxLayout.X_AXIS);
	private JComboBox<String> itemModelType = new JComboBox<String>();

	private PickCommonHelper pickHelper;
	private ReturnMessageHelper returnMessageHelper = new ReturnMessageHelper();

	private VisualizationHelper visualizationHelper;

	private TextResource textResource;

	public ItemPickComputeGrasp(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {

		this.style = style;
		this.sensor = sensor;
		this.model = model;

		this.programAPI = programAPIProvider.getProgramAPI();
		// The two paths tell the helper where to fetch the result image and which service computes
		// the grasps.
		this.visualizationHelper = new VisualizationHelper(style, sensor, returnMessageHelper,
				"/rc_itempick/vis_result", "rc_itempick/services/compute_grasps");

		this.keyboardInputFactory = programAPIProvider.getUserInterfaceAPI().getUserInteraction()
				.getKeyboardInputFactory();
		this.inputValidationFactory = programAPIProvider.getUserInterfaceAPI().getUserInteraction()
				.getInputValidationFactory();

		this.pickHelper = new PickCommonHelper(style, sensor, model, programAPIProvider,
				Commons.Modules.ItemPick, returnMessageHelper, false);

		textResource = new TextResource(programAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale());

		tryOutButton = new JButton(textResource.getStringByKey("tryOut"));

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		suctionLengthField = style.createTextBox(suctionLengthField, style.getInputfieldSizeMedium());
		suctionWidthField = style.createTextBox(suctionWidthField, style.getInputfieldSizeMedium());

		suctionLengthField.addMouseListener(onIntTextBoxClick(suctionLengthField, "suction_lenth_mm"));
		suctionWidthField.addMouseListener(onIntTextBoxClick(suctionWidthField, "suction_width_mm"));

		// add listener to the tryOut button
		tryOutButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				tryOutComputeGrasp();
			}
		});

		XField = style.createTextBox(XField, style.getInputfieldSizeMedium());
		YField = style.createTextBox(YField, style.getInputfieldSizeMedium());
		ZField = style.createTextBox(ZField, style.getInputfieldSizeMedium());

		XField.addMouseListener(onIntTextBoxClick(XField, ITEM_SIZE_X));
		YField.addMouseListener(onIntTextBoxClick(YField, ITEM_SIZE_Y));
		ZField.addMouseListener(onIntTextBoxClick(ZField, ITEM_SIZE_Z));

		// Colours the fields from the stored model values before the panel is first rendered.
		setFieldValid();

	}
	
	/**
	 * Each click opens an integer keypad limited to 0..90000, starting from the stored value (0 if
	 * unset). Only the OK callback writes to the model.
	 */
	private MouseAdapter onIntTextBoxClick(JTextField textField, String variable) {
		return new MouseAdapter() {
			public void mousePressed(MouseEvent mouseEvent) {

				KeyboardNumberInput<Integer> keyboardInput = getInputForInteger(Integer.valueOf(0),
						Integer.valueOf(90000), model.get(variable, 0));

				keyboardInput.show(textField, getCallbackForItemModelValue(textField, variable));

				setFieldValid();
			};
		};
	}


	/**
	 * The write is wrapped in recordChanges, so undo restores the previous value. The field text
	 * is then read back from the model, so entering 120 shows "120". A 0 passes the keypad range
	 * but still leaves a suction field red.
	 */
	public KeyboardInputCallback<Integer> getCallbackForItemModelValue(JTextField textField, String variable) {
		return new KeyboardInputCallback<Integer>() {

			@Override
			public void onOk(Integer value) {
				programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {

					@Override
					public void executeChanges() {
						model.set(variable, value.intValue());
					}
				});

				textField.setText(model.get(variable, 0) + "");
				setFieldValid();
			}
		};
	}


	@Override
	public JComponent renderUI() {
		// The panel is a field reused across renders. Without this, every render would append a
		// second copy of each row.
		panel.removeAll();

		Box horizontalBox;

		horizontalBox = Box.createHorizontalBox();

		horizontalBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		int dist_dropdown = 50;
		int dist_label = 10;

		JLabel suctionSizeLabel = new JLabel(textResource.getStringByKey("suctionSurfaceSize"));
		JLabel widthLabel = new JLabel(textResource.getStringByKey("width"));
		JLabel lengthLabel = new JLabel(textResource.getStringByKey("length"));

		// The spacer after the title takes all the width these parts leave free, which pushes the
		// fields to the right edge. With labels of 40 and 50, fields of 100, a total of 1000 and a
		// title of 150: 40+50+200+50+20 = 360, so the spacer is 1000-360-150 = 490.
		int space_needed = widthLabel.getMinimumSize().width + lengthLabel.getMinimumSize().width
				+ suctionLengthField.getMinimumSize().width * 2 + dist_dropdown + dist_label * 2;

		horizontalBox.add(suctionSizeLabel);
		horizontalBox.add(Box.createRigidArea(new Dimension(style.getTotalWidth() - space_needed - suctionSizeLabel.getMinimumSize().width, 0)));

		horizontalBox.add(widthLabel);
		horizontalBox.add(Box.createRigidArea(new Dimension(dist_label, 0)));
		horizontalBox.add(suctionWidthField);

		horizontalBox.add(Box.createRigidArea(new Dimension(dist_dropdown, 0)));
		horizontalBox.add(lengthLabel);
		horizontalBox.add(Box.createRigidArea(new Dimension(dist_label, 0)));
		horizontalBox.add(suctionLengthField);

		panel.add(horizontalBox);
		panel.add(style.createVerticalSpacing());

		Box itemModelTypeBox = Box.createHorizontalBox();
		// renderUI can run repeatedly: the items and the listener of the last render go first.
		for (ActionListener listener : itemModelType.getActionListeners())
			itemModelType.removeActionListener(listener);
		itemModelType.removeAllItems();
		itemModelType.addItem("UNKNOWN");
		itemModelType.addItem("BAG");
		itemModelType.addItem("CONSUMER_GOODS");

		itemModelTypeBox = style.createLabelDropdownField(textResource.getStringByKey("itemModelTypeLabel"), itemModelType,
				new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {

						// Events whose modifiers are 0 are ignored, so only those carrying
						// modifier bits change the model.
						if (e.getModifiers() != 0) {

							@SuppressWarnings("unchecked")
							JComboBox<String> combo = (JComboBox<String>) e.getSource();
							final String item = (String) combo.getSelectedItem();
							programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
								@Override
								public void executeChanges() {
									// An empty selection removes the key, so later reads fall back
									// to "UNKNOWN".
									if ("".equals(item)) {
										model.remove(ITEM_MODEL_TYPE);
									} else {
										model.set(ITEM_MODEL_TYPE, item);
									}
								}
							});

							// Runs after the model change, so the size row follows the type just
							// chosen.
							showHideMaxItemModel();
						}
					}
				}, style.getTotalWidth() - style.getInputfieldSize().width);

		// Visibility comes from the stored type, not from the combo, which is only set on the next
		// line.
		showHideMaxItemModel();
		// A missing key selects "UNKNOWN", matching the default used by showHideMaxItemModel and
		// generateScript.
		itemModelType.setSelectedItem(model.get(ITEM_MODEL_TYPE, "UNKNOWN"));

		panel.add(itemModelTypeBox);

		panel.add(style.createVerticalSpacing());

		// item size

		JLabel xLabel = new JLabel("x:");
		JLabel yLabel = new JLabel("y:");
		JLabel zLabel = new JLabel("z:");

		JLabel itemSizeLabel = new JLabel(textResource.getStringByKey("itemSizeLabel"));
		
		// Three labels, three fields, three 10-pixel gaps and 40 for the two 20-pixel spacers
		// below.
		space_needed = xLabel.getMinimumSize().width + yLabel.getMinimumSize().width + zLabel.getMinimumSize().width +
				  XField.getMinimumSize().width*3 + dist_label*3 + 40;

		itemMaxSizeBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		itemMaxSizeBox.removeAll();

		itemMaxSizeBox.add(itemSizeLabel);
		itemMaxSizeBox.add(Box.createRigidArea(new Dimension(style.getTotalWidth() - space_needed - itemSizeLabel.getMinimumSize().width, 0)));

		itemMaxSizeBox.add(xLabel);
		itemMaxSizeBox.add(Box.createRigidArea(new Dimension(dist_label, 0)));
		itemMaxSizeBox.add(XField);

		itemMaxSizeBox.add(Box.createRigidArea(new Dimension(20, 0)));
		itemMaxSizeBox.add(yLabel);
		itemMaxSizeBox.add(Box.createRigidArea(new Dimension(dist_label, 0)));
		itemMaxSizeBox.add(YField);

		itemMaxSizeBox.add(Box.createRigidArea(new Dimension(20, 0)));
		itemMaxSizeBox.add(zLabel);
		itemMaxSizeBox.add(Box.createRigidArea(new Dimension(dist_label, 0)));
		itemMaxSizeBox.add(ZField);

		panel.add(itemMaxSizeBox);

		panel.add(style.createVerticalSpacing());

		// The pick helper appends its own rows between the item size row and the try-out row.
		pickHelper.generateUi(panel);

		panel.add(style.createRowWith2Cols(visualizationHelper.getImageLabel(),
				style.createColWith2RowsFixedSize(tryOutButton, returnMessageHelper.getErrorLabel(),
						style.getInputfieldSize().width, style.getItemPickImageSize().height),
				style.getFirstColumnWidth()));
		// Runs last, so every field built above shows the current model values and colours.
		load();
		return panel;
	}

	private void showHideMaxItemModel() {
		// The size row is shown only for UNKNOWN, including when no type is stored. BAG and
		// CONSUMER_GOODS hide it.
		if ("UNKNOWN".equals(model.get(ITEM_MODEL_TYPE, "UNKNOWN"))) {
			showMaxItemSize();
		} else {
			hideMaxItemSize();
		}
	}

	@Override
	public Boolean isDefined() {

		if (sizeValid) {

			if (pickHelper.isDefined()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	@Override
	public void generateScript(ScriptWriter writer) {

		// Stays "[]" unless all three sizes are set. Sizes 100, 200 and 50 give "[100,200,50]".
		String itemSize = "[]";

		if (model.isSet("item_size_x") && model.isSet("item_size_y") && model.isSet("item_size_z")) {
			itemSize = "[" + model.get("item_size_x", 0) + "," + model.get("item_size_y", 0) + ","
					+ model.get("item_size_z", 0) + "]";
		}

		// Values go in mm, and the suction pair is ordered [length,width]: length 30 and width 20
		// give [30,20]. The IDs and offset come from the pick helper, and the type defaults to
		// "UNKNOWN".
		writer.appendLine("rc_trigger_ip_col_item(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\", ["
				+ model.get("suction_lenth_mm", 0) + "," + model.get("suction_width_mm", 0) + "],\"" + pickHelper.getURLcId() + "\",\""
				+ pickHelper.getURRoiId() + "\",\"" + pickHelper.getURGripperId() + "\"" + "," + pickHelper.getOffsetUR() + "," + itemSize
				+ ",\"" + model.get(ITEM_MODEL_TYPE, "UNKNOWN") + "\")");

	}

	private void hideMaxItemSize() {
		itemMaxSizeBox.setVisible(false);
	}

	private void showMaxItemSize() {
		itemMaxSizeBox.setVisible(true);
	}

	private void setFieldValid() {
		boolean fieldValidTemp = true;
		// The default of 0 makes an unset value invalid, the same as an explicit 0.
		if (model.get(SUCTION_WIDTH_MM, 0) <= 0) {
			suctionWidthField.setBackground(Style.BACKGROUND_RED);
			fieldValidTemp = false;
		} else {
			suctionWidthField.setBackground(Color.white);
		}
		if (model.get(SUCTION_LENGTH_MM, 0) <= 0) {
			suctionLengthField.setBackground(Style.BACKGROUND_RED);
			fieldValidTemp = false;
		} else {
			suctionLengthField.setBackground(Color.white);
		}

		sizeValid = fieldValidTemp;

		// All three fields start white. Only a partly filled size turns the missing ones red
		// below.
		XField.setBackground(Color.white);
		YField.setBackground(Color.white);
		ZField.setBackground(Color.white);

		// Applies when at least one size is set and at least one is not. With x and y set but not
		// z, only ZField turns red and itemSizeValid becomes false.
		if ((model.isSet("item_size_x") || model.isSet("item_size_y") || model.isSet("item_size_z"))
				&& (!model.isSet("item_size_x") || !model.isSet("item_size_y") || !model.isSet("item_size_z"))) {
			if (!model.isSet("item_size_x")) {
				XField.setBackground(Style.BACKGROUND_RED);
			}
			if (!model.isSet("item_size_y")) {
				YField.setBackground(Style.BACKGROUND_RED);
			}
			if (!model.isSet("item_size_z")) {
				ZField.setBackground(Style.BACKGROUND_RED);
			}
			itemSizeValid = false;
		} else {
			itemSizeValid = true;
		}

	}

	/**
	 * Clears the previous error first. If either flag is false, no request is sent and a
	 * validation dialog is shown.
	 */
	public void tryOutComputeGrasp() {
		this.returnMessageHelper.hideErrorLabel();

		if (sizeValid && itemSizeValid) {

			pickHelper.validateFields();

			// Converts mm to metres: 25 becomes 0.025.
			Float suctionWidth = (model.get(SUCTION_WIDTH_MM, 0)) / 1000f;
			Float suctionLength = (model.get(SUCTION_LENGTH_MM, 0)) / 1000f;

			JsonObject payload = new JsonObject();
			payload.addProperty("suction_surface_width", suctionWidth);
			payload.addProperty("suction_surface_length", suctionLength);

			JsonObject itemModel = new JsonObject();
			// max_dimensions under "unknown" is added only when all three sizes are set. The type
			// entry below is added every time.
			if (model.isSet(ITEM_SIZE_X) && model.isSet(ITEM_SIZE_Y) && model.isSet(ITEM_SIZE_Z)) {
				Float x = (model.get(ITEM_SIZE_X, 0)) / 1000f;
				Float y = (model.get(ITEM_SIZE_Y, 0)) / 1000f;
				Float z = (model.get(ITEM_SIZE_Z, 0)) / 1000f;
				JsonObject maxDimensions = new JsonObject();
				maxDimensions.addProperty("x", x);
				maxDimensions.addProperty("y", y);
				maxDimensions.addProperty("z", z);

				JsonObject unknown = new JsonObject();
				unknown.add("max_dimensions", maxDimensions);
				itemModel.add("unknown", unknown);
			}

			// Upper-cased, so the type matches the uppercase names offered in the dropdown.
			itemModel.addProperty("type", model.get(ITEM_MODEL_TYPE, "UNKNOWN").toUpperCase());

			JsonArray itemModels = new JsonArray();
			itemModels.add(itemModel);

			payload.add("item_models", itemModels);

			// The pick helper adds its own fields to the same payload before it is sent.
			pickHelper.addRestPayload(payload);

			visualizationHelper.tryOutComputeGrasp(payload);

		} else {
			Style.showDialog(textResource.getStringByKey("validationFailed"), textResource.getStringByKey("validationFailedIP"));

		}

	}

	/**
	 * The range validator makes the keypad reject values outside min..max before onOk can receive
	 * them.
	 */
	private KeyboardNumberInput<Integer> getInputForInteger(Integer min, Integer max, Integer initialValue) {
		KeyboardNumberInput<Integer> keyboardInput = this.keyboardInputFactory.createIntegerKeypadInput();
		keyboardInput.setErrorValidator(this.inputValidationFactory.createIntegerRangeValidator(min, max));
		keyboardInput.setInitialValue(initialValue);

		return keyboardInput;
	}

	/**
	 * Fetches the result image. Unset keys show an empty field rather than "0", and setFieldValid
	 * then brings the colours up to date.
	 */
	public void load() {
		this.visualizationHelper.getComputeGraspsImage();

		suctionLengthField.setText(model.isSet(SUCTION_LENGTH_MM) ? model.get(SUCTION_LENGTH_MM, 0) + "" : "");
		suctionWidthField.setText(model.isSet(SUCTION_WIDTH_MM) ? model.get(SUCTION_WIDTH_MM, 0) + "" : "");

		XField.setText(model.isSet(ITEM_SIZE_X) ? model.get(ITEM_SIZE_X, 0) + "" : "");
		YField.setText(model.isSet(ITEM_SIZE_Y) ? model.get(ITEM_SIZE_Y, 0) + "" : "");
		ZField.setText(model.isSet(ITEM_SIZE_Z) ? model.get(ITEM_SIZE_Z, 0) + "" : "");

		setFieldValid();
	}

	@Override
	public void closeView() {

	}

}

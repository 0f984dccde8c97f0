/*
 * Runs a Swing tab for teaching grasps: the user picks an object template and a grasp ID, runs a
 * silhouette-match detection on the active sensor, then stores the current robot pose, taken
 * relative to the detected object, as a grasp on the sensor. The constructor builds the widgets
 * and their listeners. createMenu attaches a contribution and lays out the panel. updateMenu
 * refreshes it by loading template names and then grasp IDs over the sensor's REST API.
 * detectObject leaves the object pose in objectPositionM and objectOrientation, which saveGrasp
 * reads, so a single-instance detection must come before any save.
 */
package com.teldaren.rc_urcap.impl.installation_node;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.dto.DetectObjectSMResponseDTO;
import com.teldaren.rc_urcap.impl.dto.GetGraspsResponseDTO;
import com.teldaren.rc_urcap.impl.dto.PoseDTO;
import com.teldaren.rc_urcap.impl.dto.ReturnCodeResponseDTO;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.generic.helpers.ReturnMessageHelper;
import com.teldaren.rc_urcap.impl.generic.helpers.RobotPoseHelper;
import com.teldaren.rc_urcap.impl.generic.helpers.VisualizationHelper;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

class GraspTeachingTab {
    private RcVisardInstallationNodeContribution contribution_;
    private Style style;
    /**
     * Backs the one status label that every request step writes its error or success text into.
     */
    private ReturnMessageHelper processStatusHelper = new ReturnMessageHelper();

    private Box correctLayout;
    private JLabel gripperNotSetLabel;
    private JLabel sensorNotSetLabel;
    private JLabel infoLabel;
    private JButton detectButton;
    private JButton saveGraspButton;
    private JButton addNewGraspButton;
    private ActionListener onObjectChangeListener;
    private ActionListener onGraspChangeListener;
    private JComboBox<String> objectComboBox;
    private JComboBox<String> graspField;
    private VisualizationHelper visualizationHelper;

    /**
     * Object pose in metres from the last single-instance detection; both fields stay null until
     * one succeeds.
     */
    private Vector3D objectPositionM;
    private Rotation objectOrientation;
    
    private TextResource textResource;

    /**
     * The contribution is not set here, so the listeners built below may only run after
     * setContribution or createMenu has supplied it.
     */
    GraspTeachingTab(final Style style, final TextResource textResource) {
    	this.textResource = textResource;
        this.style = style;

        // text and buttons
        gripperNotSetLabel = new JLabel(textResource.getStringByKey("gripperNotSetLabel"));
        sensorNotSetLabel = new JLabel(textResource.getStringByKey("noSensorDefinedLongLabel"));

        objectComboBox = createComboBox(onObjectChangeListener);
        graspField = createComboBox(onGraspChangeListener);

        // On a new object choice, the grasp is reset and the grasp list is reloaded for that
        // object. Any earlier detection is dropped, because its stored pose belongs to the
        // previous object.
        onObjectChangeListener = new ActionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Acts only on events with non-zero modifiers, which screens out selection changes
                // that carry no input modifiers.
                if (e.getModifiers() != 0) {
                    final JComboBox<String> combo = (JComboBox<String>) e.getSource();
                    final String item = (String) combo.getSelectedItem();
                    contribution_.setObject(item);
                    graspField.setSelectedItem("");
                    loadGrasps(item);
                    clearDetection();
                    setFieldValues();
                }
            }
        };

        // Records the chosen grasp ID in the contribution, then lets setFieldValues enable or
        // clear detection depending on whether the ID is empty.
        onGraspChangeListener = new ActionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (e.getModifiers() != 0) {
                    final JComboBox<String> combo = (JComboBox<String>) e.getSource();
                    final String item = (String) combo.getSelectedItem();
                    contribution_.setGrasp(item);
                    setFieldValues();
                }
            }
        };

        addNewGraspButton = style.createButton(textResource.getStringByKey("newGraspButton"), style.getButtonSizeLarge());

        detectButton = style.createButton(textResource.getStringByKey("detectButton"), style.getButtonSizeLarge());
        detectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                detectObject();
            }
        });
        // Detection stays off until a grasp ID exists, and saving stays off until a detection has
        // stored an object pose.
        detectButton.setEnabled(false);

        saveGraspButton = style.createButton(textResource.getStringByKey("saveGrasp"), style.getButtonSizeLarge());
        saveGraspButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                saveGrasp();
            }
        });
        saveGraspButton.setEnabled(false);

        gripperNotSetLabel.setForeground(Style.TEXT_RED);
        sensorNotSetLabel.setForeground(Style.TEXT_RED);

        // The HTML paragraph and table are fixed to the column width so the instructions wrap
        // inside the left column.
        infoLabel = new JLabel("<html><p style=\"width:" + style.getGraspTeachingColumnWidth() + "px\"><b>"
                + textResource.getStringByKey("beforeStart") + " </b><br>\n"
                + "<table style='margin-left: 10px' width=\"" + style.getGraspTeachingColumnWidth() + "px\">" 
                + textResource.getStringByKey("beforeStartInstructions")+"</table></p></html>");

        // layout
        correctLayout = Box.createVerticalBox();
        correctLayout.setAlignmentX(Component.LEFT_ALIGNMENT);
        correctLayout.setAlignmentY(Component.TOP_ALIGNMENT);
    }

    /**
     * The contribution is set first because the visualization helper is built from its sensor.
     * Each call adds one more listener to addNewGraspButton, which closeView removes.
     */
    public void createMenu(final JPanel panel, final RcVisardInstallationNodeContribution contribution) {
        setContribution(contribution);

        // create visualization helper
        visualizationHelper = new VisualizationHelper(style, contribution_.getSchmalzSensor(), processStatusHelper, "/rc_silhouettematch/vis_result",
				"rc_cadmatch/services/detect_object");

        // The typed ID is only added locally and stored in the contribution; it reaches the sensor
        // only when saveGrasp sends it.
        addNewGraspButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final KeyboardTextInput keyboardInput = contribution_.createStringKeyboardInput();
                keyboardInput.show(addNewGraspButton, new KeyboardInputCallback<String>() {
                    @Override
                    public void onOk(final String value) {
                        // The grasp listener is detached while the item is added, so adding it
                        // cannot route through the listener's reset path.
                        graspField.removeActionListener(onGraspChangeListener);
                        graspField.addItem(value);
                        graspField.addActionListener(onGraspChangeListener);
                        // Selecting the new ID and storing it directly keeps the dropdown and the
                        // contribution in step without relying on the listener.
                        graspField.setSelectedItem(value);
                        contribution_.setGrasp(value);
                        detectButton.setEnabled(true);
                    }
                });
            }
        });

        Box leftBox = Box.createVerticalBox();
        leftBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        leftBox.setAlignmentY(Component.TOP_ALIGNMENT);
        leftBox.add(infoLabel);

        Box rightBox = Box.createVerticalBox();
        rightBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        rightBox.setAlignmentY(Component.TOP_ALIGNMENT);
        rightBox.add(visualizationHelper.getImageLabel());

        Box bottomBox = Box.createVerticalBox();
        // Box object selection
        bottomBox.add(style.createVerticalSpacing());
        bottomBox.add(createDropboxLabel(textResource.getStringByKey("selectObject")));
        bottomBox.add(style.createVerticalSpacing());
        bottomBox.add(objectComboBox);
        // Box grasp selection
        bottomBox.add(style.createVerticalSpacing());
        bottomBox.add(createDropboxLabel(textResource.getStringByKey("selectGrasp")));
        bottomBox.add(style.createVerticalSpacing());
        bottomBox.add(style.createRowWith2Cols(graspField, addNewGraspButton, style.getGraspTeachingColumnWidth()));
        // Box buttons
        bottomBox.add(style.createVerticalSpacing(20));
        bottomBox.add(style.createRowWith2Cols(detectButton, saveGraspButton, style.getGraspTeachingColumnWidth()));
        // Box help message
        bottomBox.add(style.createVerticalSpacing());
        // The label gets a fixed size of both columns' width by 100 px, so long messages do not
        // resize the layout.
        processStatusHelper.getErrorLabel()
                .setPreferredSize(new Dimension(style.getGraspTeachingColumnWidth() + style.getButtonSizeLarge().width, 100));
        processStatusHelper.getErrorLabel().setMinimumSize(processStatusHelper.getErrorLabel().getPreferredSize());
        processStatusHelper.getErrorLabel().setMaximumSize(processStatusHelper.getErrorLabel().getPreferredSize());
        bottomBox.add(processStatusHelper.getErrorLabel());

        correctLayout.add(style.createHorizontalBoxWithGlue(leftBox, rightBox));
        correctLayout.add(bottomBox);

        // add final boxes to panel
        panel.add(sensorNotSetLabel);
        // Both warning labels are always added; setFieldValues decides which of them, or the main
        // layout, is visible.
        panel.add(gripperNotSetLabel);
        panel.add(correctLayout);
    }

    private JLabel createDropboxLabel(final String text) {
        final JLabel label = new JLabel(text);
        final Font f = label.getFont();
        label.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        return label;
    }

    /**
     * Converts a unit quaternion to roll, pitch and yaw in degrees. For example w=0.7071, z=0.7071
     * gives yaw = atan2(2·0.5, 1−2·0.5) = atan2(1, 0) = 90° with roll and pitch 0.
     */
    private HashMap<String, Double> convertQuaternionToEuler(Double w, Double x, Double y, Double z) {
        // clamp to the valid asin range
        Double t0 = 2 * (w * y - z * x);
        // Rounding can push t0 slightly past ±1, and asin would then return NaN.
        t0 = t0 > 1 ? 1 : t0;
        t0 = t0 < -1 ? -1 : t0;

        Double roll = Math.atan2(2 * (w * x + y * z), 1 - (2 * (x * x + y * y)));
        Double pitch = Math.asin(t0);
        Double yaw = Math.atan2(2 * (w * z + x * y), 1 - (2 * (y * y + z * z)));

        HashMap<String, Double> result = new HashMap<String, Double>();
        result.put("roll", roll * 180.0 / Math.PI);
        result.put("pitch", pitch * 180.0 / Math.PI);
        result.put("yaw", yaw * 180.0 / Math.PI);

        return result;
    }

    /**
     * Reads the robot pose at the moment Save is pressed. It expresses that pose in the frame of
     * the object stored by detectObject and sends it as the grasp for the current grasp ID and
     * object template.
     */
    private void saveGrasp() {

        RobotPoseHelper poseHelper = new RobotPoseHelper();
        RobotPoseHelper.RobotPose robotPose = poseHelper.getMath3Pose();

        // Robot orientation relative to the object: the inverse of the object rotation applied to
        // the robot rotation.
        Rotation graspRotation = objectOrientation.applyInverseTo(robotPose.robotOrientation);
        // Computes R⁻¹·(robot − object) by distributing the inverse rotation. With an identity
        // object rotation, an object at (0.1, 0, 0) and the robot at (0.1, 0, 0.2), this gives (0,
        // 0, 0.2).
        Vector3D graspPosition = objectOrientation.applyInverseTo(objectPositionM).scalarMultiply(-1)
                .add(objectOrientation.applyInverseTo(robotPose.robotPosition));

        JsonObject json_payload = new JsonObject();
        JsonObject grasp = new JsonObject();
        JsonObject robot_orientation = new JsonObject();
        robot_orientation.addProperty("x", -graspRotation.getQ1()); // setPropety can also take ints, floats and Strings
        robot_orientation.addProperty("y", -graspRotation.getQ2());
        robot_orientation.addProperty("z", -graspRotation.getQ3());
        // In commons-math Rotation, Q0 is the scalar part and Q1..Q3 are the vector part of the
        // conjugate of the usual quaternion, so Q0 maps to "w" and -Q1..-Q3 map to x, y, z.
        robot_orientation.addProperty("w", graspRotation.getQ0());
        JsonObject robot_position = new JsonObject();
        robot_position.addProperty("x", graspPosition.getX());
        robot_position.addProperty("y", graspPosition.getY());
        robot_position.addProperty("z", graspPosition.getZ());
        JsonObject robot_pose = new JsonObject();
        robot_pose.add("position", robot_position);
        robot_pose.add("orientation", robot_orientation);
        grasp.add("pose", robot_pose);
        // The grasp is keyed by the contribution's grasp ID and tied to its object as template_id.
        grasp.addProperty("id", contribution_.getGrasp());
        grasp.addProperty("template_id", contribution_.getObject());
        json_payload.add("grasp", grasp);


        // Grasps are stored through the rc_gripper_db node without a pipeline, while detection and
        // loading go through the active pipeline's rc_silhouettematch node.
        try {
            ReturnCodeResponseDTO res = RequestHelper.getResponseAsObject(
                    "http://" + contribution_.getActiveSensorIpAddress()
                            + "/api/v2/nodes/rc_gripper_db/services/set_grasp",
                    "PUT",
                    ReturnCodeResponseDTO.class,
                    "{\"args\":" + json_payload.toString() + "}");

            // A negative return code is an error. Otherwise an empty return-code message counts as
            // success, and any other message is shown as plain information.
            if (res.response.return_code.value < 0) {
                processStatusHelper.showErrorLabel(res.response.return_code.message);
            } else if (res.response.return_code.message.isEmpty()) {
                processStatusHelper.showMessageLabel("Grasp with ID \"" + contribution_.getGrasp() + "\" succesfully added");
            } else {
                processStatusHelper.showMessageLabel(res.response.return_code.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            processStatusHelper.showErrorLabel(e.getMessage());
        }

    }

    /**
     * Sends the selected object to the sensor's detect_object service and shows the object pose
     * only when exactly one instance is returned. Saving is disabled first, so a failed or
     * ambiguous detection cannot leave an earlier pose available for saving.
     */
    private void detectObject() {
        // Reset error message
        processStatusHelper.hideErrorLabel();

        // reset buttons
        saveGraspButton.setEnabled(false);

        // Generate a nice JSON to transfer
        JsonObject json_payload = new JsonObject();
        JsonObject object = new JsonObject();
        object.addProperty("object_id", contribution_.getObject()); // setPropety can also take ints, floats and Strings
        json_payload.add("object_to_detect", object);
        json_payload.addProperty("pose_frame", "external"); // tells the sensor we want to use external frames
        // if robot mounted, add robot pose to frame
        if (contribution_.getSchmalzSensor().isRobotMounted()) {
            RobotPoseHelper poseHelper = new RobotPoseHelper();
            json_payload.add("robot_pose", poseHelper.getJsonPose());
        }
        
        // The service expects its arguments wrapped in an "args" object.
        String payload = "{\"args\":" + json_payload.toString() + "}";

        try {
            DetectObjectSMResponseDTO detectedInstances = RequestHelper.getResponseAsObject(
                    "http://" + contribution_.getActiveSensorIpAddress()
                            + "/api/v2/pipelines/"
                            + contribution_.getActiveSensorPipeline()
                            + "/nodes/rc_silhouettematch/services/detect_object",
                    "PUT",
                    DetectObjectSMResponseDTO.class,
                    payload);

            // Check if we got exactly one pose
            if (detectedInstances.response.instances.length == 0) {
                processStatusHelper.showErrorLabel("No object detected");
            } else if (detectedInstances.response.instances.length > 1) {
                processStatusHelper.showErrorLabel("More than one object detected.<br>Remove some objects and retry.");
            } else {
                // Get object pose
                saveGraspButton.setEnabled(true);
                // Only the first and single instance is used.
                PoseDTO object_pose = detectedInstances.response.instances[0].pose;

                // Show detected object pose
                HashMap<String, Double> euler = convertQuaternionToEuler(Double.valueOf(object_pose.orientation.w),
                        Double.valueOf(object_pose.orientation.x), Double.valueOf(object_pose.orientation.y),
                        Double.valueOf(object_pose.orientation.z));
                // Position is shown in millimetres and orientation as Euler angles in degrees,
                // through FormatPose and FormatDegree.
                String pose_verbose = "<html><b>Object pose: </b><br><table style='margin-left: 10px'>";
                pose_verbose += "<tr><td><b>x:</b></td><td align='right'>"
					        + FormatPose(object_pose.position.x.floatValue())
					        + "</td><td><b>y:</b></td><td align='right'>"
					        + FormatPose(object_pose.position.y.floatValue())
					        + "</td><td><b>z:</b></td><td align='right'>"
					        + FormatPose(object_pose.position.z.floatValue()) + "</td></tr>";
				pose_verbose += "<tr><td><b>RX:</b></td><td align='right'>"
					        + FormatDegree(euler.get("roll"))
					        + "</td><td><b>RY:</b></td><td align='right'>"
					        + FormatDegree(euler.get("pitch"))
					        + "</td><td><b>RZ:</b></td><td align='right'>"
					        + FormatDegree(euler.get("yaw")) + "</td></tr>";
				pose_verbose += "</table></html>";

                // The success message replaces any earlier error text in the shared status label.
                processStatusHelper.showMessageLabel(pose_verbose);
                // With the flag false, the quaternion is used without normalisation, so it must
                // already be unit length. floatValue narrows each component to float precision.
                // math3 takes the conjugate of the usual quaternion, so x, y and z are negated.
                objectOrientation = new Rotation(object_pose.orientation.w.floatValue(),
                        -object_pose.orientation.x.floatValue(), -object_pose.orientation.y.floatValue(),
                        -object_pose.orientation.z.floatValue(), false);
                objectPositionM = new Vector3D(object_pose.position.x.floatValue(),
                        object_pose.position.y.floatValue(), object_pose.position.z.floatValue());
                saveGraspButton.setEnabled(true);
            }

            // Checked apart from the instance count, so a non-negative code refreshes the
            // visualization even when zero or several instances were found.
            if (detectedInstances.response.return_code.value >= 0){
				visualizationHelper.triggerUpdate();
			}else{
				// Two fixed phrases are stripped, and semicolon-separated parts are put on
				// separate HTML lines before display.
				String message = detectedInstances.response.return_code.message;
				message = message.replace("no item models provided, assuming unknown item type without dimensions", "");
				message = message.replace("component not running", "");
				message = message.replace(";", "<br>");
				processStatusHelper.showErrorLabel(message);
			}
			
        } catch (Exception e) {
            e.printStackTrace();
            processStatusHelper.showErrorLabel(e.getMessage());
        }
    }

    
    /**
     * Must run before any listener or menu method, since all of them dereference contribution_.
     */
    public void setContribution(final RcVisardInstallationNodeContribution contribution) {
        contribution_ = contribution;
    }

    /**
     * A fixed size and no focus keep each combo box at one width. The listener passed in is
     * attached directly.
     */
    private JComboBox<String> createComboBox(ActionListener actionListener) {
        final JComboBox<String> comboBox = new JComboBox<String>();
        comboBox.setPreferredSize(style.getComboBoxSizeXLarge());
        comboBox.setFocusable(false);
        comboBox.setMaximumSize(style.getComboBoxSizeXLarge());
        comboBox.setMinimumSize(style.getComboBoxSizeXLarge());
        comboBox.addActionListener(actionListener);
        comboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        return comboBox;
    }

    /**
     * Converts metres to whole millimetres, e.g. 0.1234 becomes "123 mm".
     */
    private String FormatPose(final double value) {
		return String.format("%.0f mm", (value*1000));
	}

	/**
	 * One decimal place, e.g. 12.34 becomes "12.3°".
	 */
	private String FormatDegree(final double value) {
		return String.format("%.1f°", value);
	}

    /**
     * Gson target for one template entry; only its id is read.
     */
    private class Template {
        public String id;
    }

    /**
     * Fills the object dropdown from the sensor's silhouette-match templates and restores the
     * stored object and grasp selection. On any failure it empties the dropdown, shows the error
     * and returns false.
     */
    private boolean loadObjectNames() {
        try {
            String str_response = RequestHelper.getResponseAsString(
                    "http://" + contribution_.getActiveSensorIpAddress() + "/api/v2/templates/rc_silhouettematch",
                    "GET");
            // Expects a JSON array of template objects; each id becomes one dropdown entry in
            // array order.
            Template[] templates = new Gson().fromJson(str_response, Template[].class);
            List<String> object_names = new ArrayList<String>();
            for (Template template : templates) {
                object_names.add(template.id);
            }
            setObjectDropdown(object_names);

            // if there is an object under contribution_
            if (!contribution_.getObject().isEmpty()) {
                // The grasp ID is read before the grasp list is rebuilt, and it is reselected once
                // the rebuilt list is in place.
                String graspId = contribution_.getGrasp();
                objectComboBox.setSelectedItem(contribution_.getObject());
                loadGrasps(contribution_.getObject());
                graspField.setSelectedItem(graspId);
            }
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            setObjectDropdown(Collections.<String>emptyList());
            processStatusHelper.showErrorLabel(e.getMessage());
            return false;
        }
    }

    /**
     * Fills the grasp dropdown with the grasp IDs the sensor holds for one template. On failure it
     * leaves the dropdown holding only the empty entry and returns false.
     */
    private boolean loadGrasps(String object_id) {
        try {

            // object id is JSON-escaped
            String payload = "{\"args\":{\"template_ids\":[" + new Gson().toJson(object_id) + "]}}";
            // For object "box" the payload is {"args":{"template_ids":["box"]}}.
            GetGraspsResponseDTO res = RequestHelper.getResponseAsObject(
                    "http://" + contribution_.getActiveSensorIpAddress()
                            + "/api/v2/pipelines/"
                            + contribution_.getActiveSensorPipeline()
                            + "/nodes/rc_silhouettematch/services/get_grasps",
                    "PUT",
                    GetGraspsResponseDTO.class,
                    payload);
            List<String> grasp_ids = new ArrayList<String>();
            for (GetGraspsResponseDTO.ResponseDTO.GraspDTO grasp : res.response.grasps) {
                grasp_ids.add(grasp.id);
            }
            setGraspDropbox(grasp_ids);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            setGraspDropbox(Collections.<String>emptyList());
            processStatusHelper.showErrorLabel(e.getMessage());
            return false;
        }

    }


    /**
     * The listener is detached during the rebuild so removing and adding items cannot trigger an
     * object change and a reload. The leading empty entry stands for no object chosen.
     */
    private void setObjectDropdown(List<String> list) {
        objectComboBox.removeActionListener(onObjectChangeListener);

        // The items are rebuilt only when they differ from the leading empty entry and the list.
        // The same list keeps the current items and selection.
        if (!Style.holdsItems(objectComboBox, list)) {
            objectComboBox.removeAllItems();
            objectComboBox.addItem("");
            for (String item : list) {
                objectComboBox.addItem(item);
            }
        }

        objectComboBox.addActionListener(onObjectChangeListener);
    }

    /**
     * The same detach and rebuild pattern as the object dropdown, with "" standing for no grasp
     * chosen.
     */
    private void setGraspDropbox(List<String> list) {
        graspField.removeActionListener(onGraspChangeListener);

        // The items are rebuilt whenever they differ from the leading "" entry and the list.
        if (!Style.holdsItems(graspField, list)) {
            graspField.removeAllItems();
            graspField.addItem("");
            for (String item : list) {
                graspField.addItem(item);
            }
        }

        graspField.addActionListener(onGraspChangeListener);
    }

    /**
     * Removes every listener createMenu added, so a later createMenu does not stack a second
     * handler on the button.
     */
    public void closeView() {
        for (ActionListener al : addNewGraspButton.getActionListeners()) {
            addNewGraspButton.removeActionListener(al);
        }
    }

    /**
     * Disables both action buttons, blanks the image and hides the status text, so nothing from a
     * previous detection remains usable.
     */
    private void clearDetection() {
        detectButton.setEnabled(false);
        saveGraspButton.setEnabled(false);
        visualizationHelper.setEmptyImage();
        processStatusHelper.hideErrorLabel();
    }

    /**
     * Shows the main layout only when a gripper ID is set and the contribution has a sensor;
     * otherwise the matching warnings are shown.
     */
    private void setFieldValues() {
        String gripperId = contribution_.getGripper();
        Sensor sensor = contribution_.getSchmalzSensor();
        if (!"".equals(gripperId) && sensor != null) {
            correctLayout.setVisible(true);
            gripperNotSetLabel.setVisible(false);
            sensorNotSetLabel.setVisible(false);

            // Without an object no grasp can apply, so the grasp is cleared both in the
            // contribution and in the dropdown.
            if ("".equals(contribution_.getObject())) {
                contribution_.setGrasp("");
                setGraspDropbox(Collections.<String>emptyList());
            }
            // Detection is enabled exactly when a grasp ID is set; otherwise any earlier detection
            // is discarded.
            if (!"".equals(contribution_.getGrasp())) {
                detectButton.setEnabled(true);
            } else {
                clearDetection();
            }
        } else {
            // Each warning label appears only for its own missing piece, so both can show at once.
            correctLayout.setVisible(false);
            gripperNotSetLabel.setVisible("".equals(gripperId));
            sensorNotSetLabel.setVisible(sensor == null);
            // Clearing the gripper and grasp in the contribution means a later call keeps this
            // branch until a gripper is set again.
            contribution_.setGripperID("");
            contribution_.setGrasp("");
        }
    }

    /**
     * Loads templates only when a sensor IP and a gripper are set; otherwise the object list is
     * emptied. setFieldValues then sets visibility and button state in both cases.
     */
    public void updateMenu() {
        String ip = contribution_.getActiveSensorIpAddress();
        if (!ip.contentEquals("") && !contribution_.getGripper().isEmpty()) {
            correctLayout.setVisible(true);
            loadObjectNames();
        } else {
            objectComboBox.removeAllItems();
        }

        setFieldValues();
    }
}

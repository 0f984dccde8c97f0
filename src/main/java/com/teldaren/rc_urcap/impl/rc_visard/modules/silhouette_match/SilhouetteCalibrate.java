/*
 * Provides the base-plane calibration node: a method dropdown, the silhouette helper's ROI and
 * offset fields, and a button that calls calibrate_base_plane and then reads the stored plane
 * back. The chosen method lives only in the data model. renderUI sets it to STEREO when it is
 * empty, and the combo box is synced from the model after each change. Two message helpers split
 * the output. One is shared with the helpers for request errors, the other shows the distance and
 * tilt of the calibrated plane. load, run at the end of renderUI, fetches the image, syncs the
 * combo and prints the current calibration.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.silhouette_match;

import com.google.gson.JsonObject;
import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.dto.SilhouetteGetCalibratedPlaneResponseDTO;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.generic.helpers.ReturnMessageHelper;
import com.teldaren.rc_urcap.impl.generic.helpers.RobotPoseHelper;
import com.teldaren.rc_urcap.impl.generic.helpers.SilhouetteCommonHelper;
import com.teldaren.rc_urcap.impl.generic.helpers.VisualizationHelper;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.teldaren.rc_urcap.impl.rc_visard.modules.IModules;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base-plane calibration step. The chosen method, APRILTAG or STEREO, is stored in the data model
 * under CALIBRATION_METHOD and used by both the try-out request and the generated script.
 */
public class SilhouetteCalibrate implements IModules {
    public static final String TAG = "APRILTAG";
    public static final String STEREO = "STEREO";
    private static final String CALIBRATION_METHOD = "calibration_method";

    /**
     * Order of the dropdown entries; the combo box is built from this array in the constructor.
     */
    String[] calibrationMethod = {TAG, STEREO};
    private final Style style;
    private Sensor sensor;
    private final DataModel model;
    private final ProgramAPI programAPI;
    private JPanel panel = new JPanel();
    private JComboBox<String> methodField;
    private JButton tryOutButton;
    private Box methodBox;
    private SilhouetteCommonHelper silhouetteHelper;
    private ReturnMessageHelper returnMessageHelper = new ReturnMessageHelper();
    /**
     * Kept apart from returnMessageHelper so that the plane distance and tilt stay visible in
     * their own label while errors use the other label.
     */
    private ReturnMessageHelper calibrationResultMessageHelper = new ReturnMessageHelper();
    private VisualizationHelper visualizationHelper;
    private TextResource textResource;

    public SilhouetteCalibrate(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
        this.style = style;
        this.sensor = sensor;
        this.model = model;
        this.programAPI = programAPIProvider.getProgramAPI();

        // Built with true, while the detect nodes pass false for this flag; it shares
        // returnMessageHelper, so its errors appear in the same label as the request errors.
        this.silhouetteHelper = new SilhouetteCommonHelper(style, sensor, model, programAPIProvider, true, returnMessageHelper);
        this.visualizationHelper = new VisualizationHelper(
                this.style,
                this.sensor,
                this.returnMessageHelper,
                "/rc_silhouettematch/vis_base_plane",
                "rc_silhouettematch/services/calibrate_base_plane");

        textResource = new TextResource(programAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale());

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        methodField = new JComboBox<>(calibrationMethod);
        // The combo box must exist before this call, because the dropdown row wraps methodField.
        methodBox = createCalibrationMethodDropbox();


        tryOutButton = new JButton(textResource.getStringByKey("calbirateSMButtion"));
        tryOutButton.setPreferredSize(style.getComboBoxSize());
        tryOutButton.setMaximumSize(tryOutButton.getPreferredSize());
        tryOutButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                calibrate();
            }
        });
    }


    @Override
    public JComponent renderUI() {
        // Clears the previous layout because renderUI runs each time the node is shown and would
        // otherwise add every row again.
        panel.removeAll();

        panel.add(style.createInfo(textResource.getStringByKey("calibrateSMInfo")));

        panel.add(style.createVerticalSpacing());
        panel.add(methodBox);
        panel.add(style.createVerticalSpacing());
        silhouetteHelper.generateUi(panel);

        panel.add(style.createRowWith2Cols(
                visualizationHelper.getImageLabel(),
                style.createColWith3RowsFixedSize(
                        tryOutButton,
                        returnMessageHelper.getErrorLabel(),
                        calibrationResultMessageHelper.getErrorLabel(),
                        style.getInputfieldSize().width,
                        style.getItemPickImageSize().height
                ),
                style.getFirstColumnWidth()));

        // A node opened with no stored method gets STEREO. The change goes through the undo/redo
        // manager so it is recorded like a user edit, and isDefined turns true after the first
        // render.
        if (model.get(CALIBRATION_METHOD, "").isEmpty()) {
            programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CALIBRATION_METHOD, STEREO);
                }
            });
        }

        // Reapplies the stored value, which also moves the combo box to it before load runs.
        setCalibrationMethodBox(model.get(CALIBRATION_METHOD, ""));
        load();
        return panel;
    }

    @Override
    public Boolean isDefined() {
        // True as soon as any method string is stored; because renderUI stores STEREO when none is
        // set, every rendered node counts as defined.
        return !model.get(CALIBRATION_METHOD, "").isEmpty();
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // The method falls back to -1 when unset. The offset goes into the script exactly as the
        // helper returns it, while calibrate divides it by 1000 for the try-out request.
        writer.appendLine("rc_silhouette_calibrate(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\", \"" + getStringValue(CALIBRATION_METHOD) + "\",\"" +
                silhouetteHelper.getURRoiId() + "\"," + silhouetteHelper.getOffset() + ")");
    }

    /**
     * Returns the stored string, or -1 when the key is missing or empty.
     */
    private String getStringValue(String val) {
        String value = model.get(val, "");
        if (value == null || value.isEmpty()) {
            value = "-1";
        }
        return value;
    }

    private Box createCalibrationMethodDropbox() {
        return style.createLabelDropdownField(textResource.getStringByKey("calbrateSMDetectionMethod"), methodField, new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Only events with input modifiers are handled, so selections set in code with
                // zero modifiers, as in setFieldValues, do not call setCalibrationMethodBox again.
                if (e.getModifiers() != 0) {
                    final JComboBox<String> combo = (JComboBox<String>) e.getSource();
                    final String item = (String) combo.getSelectedItem();
                    setCalibrationMethodBox(item);
                }
            }
        }, style.getTotalWidth() - style.getInputfieldSize().width);
    }

    /**
     * Only TAG and STEREO are written to the model; any other value leaves the stored method as it
     * was. setFieldValues then moves the combo box back to whatever is stored.
     */
    public void setCalibrationMethodBox(final String value) {
        programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                if (value.equals(TAG)) {
                    model.set(CALIBRATION_METHOD, TAG);
                } else if (value.equals(STEREO)) {
                    model.set(CALIBRATION_METHOD, STEREO);
                }
            }
        });
        setFieldValues();
    }

    public void setFieldValues() {
        // Shows STEREO when no method is stored, the same default that renderUI writes.
        methodField.setSelectedItem(model.get(CALIBRATION_METHOD, STEREO));
    }

    private String getMethodID() {
        return model.get(CALIBRATION_METHOD, "");
    }

    public void calibrate() {
        returnMessageHelper.hideErrorLabel();
        // Creating the payload for the HTTP request
        JsonObject payload = new JsonObject();
        // Both the plane request and the read-back in printCalibResult use the camera frame.
        payload.addProperty("pose_frame", "camera");
        payload.addProperty("plane_estimation_method", getMethodID());
        payload.addProperty("region_of_interest_2d_id", silhouetteHelper.getRoiId());
        // The helper's offset is divided by 1000 here, so 5 becomes 0.005; the generated script
        // passes the value unscaled.
        payload.addProperty("offset", silhouetteHelper.getOffset() / 1000.);

        // Only a robot-mounted sensor sends the current robot pose with the request.
        if (sensor.isRobotMounted()) {
            RobotPoseHelper poseHelper = new RobotPoseHelper();
            payload.add("robot_pose", poseHelper.getJsonPose());
        }

        visualizationHelper.tryOutComputeGrasp(payload);
        // Runs right after the calibration request so the label shows the plane that is now
        // stored.
        printCalibResult();
    }

    public void printCalibResult() {
        // An empty message first clears any earlier result text.
        calibrationResultMessageHelper.showMessageLabel("");
        try {
            String payload = "{ \"args\": { \"pose_frame\": \"camera\"}}";

            SilhouetteGetCalibratedPlaneResponseDTO serviceResponse = RequestHelper.getResponseAsObject(
                    "http://" + sensor.Ip + "/api/v2/pipelines/" + sensor.Pipeline + "/nodes/" + "rc_silhouettematch" + "/services/" + "get_base_plane_calibration",
                    "PUT",
                    SilhouetteGetCalibratedPlaneResponseDTO.class,
                    payload);

            // A negative return code shows the service message in the result label; zero or above
            // shows the plane.
            if (serviceResponse.response.return_code.value < 0) {
                calibrationResultMessageHelper.showErrorLabel(serviceResponse.response.return_code.message);
            } else if (serviceResponse.response.return_code.value >= 0) {
                // Tilt is the angle between the plane normal and the camera z axis: normal.z 1.0
                // gives 0 degrees, and about 0.985 gives about 10 degrees.
                double tilt = Math.toDegrees(Math.acos(serviceResponse.response.plane.normal.z.floatValue()));
                // The distance is converted to millimetres, negated and rounded to a whole number,
                // so -0.75 becomes 750; the tilt keeps three decimals.
                String message = "Plane distance [mm]: " + String.format("%.0f", serviceResponse.response.plane.distance * 1000f * -1f) + "<br> <br> Plain tilt [deg]: " + String.format("%.3f", tilt);
                calibrationResultMessageHelper.showMessageLabel(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnMessageHelper.showErrorLabel(e.getMessage());
        }
    }

    /**
     * Fetches the image, syncs the combo box with the model, and then reads the current
     * calibration.
     */
    private void load() {
        visualizationHelper.getComputeGraspsImage();
        setFieldValues();
        printCalibResult();
    }


    /**
     * Nothing is held open, so closing the view does nothing.
     */
    @Override
    public void closeView() {

    }

}

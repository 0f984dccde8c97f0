/*
 * Builds the program-node panel for silhouette-match object detection with the AI segmentation
 * settings, offers a try-out request, and writes the matching runtime script call. The constructor
 * picks the visualization topic from the sensor version. It creates a pick helper and a silhouette
 * helper that share one ReturnMessageHelper, so all their errors land in a single label. renderUI
 * rebuilds the panel from both helpers, then load fetches the latest image. The try-out button and
 * generateScript both draw object name, ROI and gripper settings from the pick helper, so the
 * preview and the runtime call use the same configuration.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.silhouette_match;

import com.google.gson.JsonObject;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.generic.helpers.ReturnMessageHelper;
import com.teldaren.rc_urcap.impl.generic.helpers.SilhouetteCommonHelper;
import com.teldaren.rc_urcap.impl.generic.helpers.TemplatePickCommonHelper;
import com.teldaren.rc_urcap.impl.generic.helpers.VisualizationHelper;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.teldaren.rc_urcap.impl.rc_visard.modules.IModules;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SilhouetteAIDetectObject implements IModules {
    private final Style style;
    private Sensor sensor;
    private JPanel panel = new JPanel();
    private JButton tryOutButton;
    /**
     * Passed to the visualization, pick and silhouette helpers so that every error from this node
     * shows in the one label placed under the try-out button.
     */
    private ReturnMessageHelper returnMessageHelper = new ReturnMessageHelper();
    private VisualizationHelper visualizationHelper;
    private TemplatePickCommonHelper pickHelper;
    private SilhouetteCommonHelper silHelper;
    private TextResource textResource;

    public SilhouetteAIDetectObject(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
        this.style = style;
        this.sensor = sensor;

        int major_version = sensor.getMajorVersion();
        // True for any major version above 20, or for major 20 with minor 10 or more: 20.9 gives
        // false and uses vis_refine_edges_matches, while 20.10 and 21.0 give true and use
        // vis_result; both paths call the same detect_object service.
        if (major_version >= 20 && (!(major_version == 20) || sensor.getMinorVersion() >= 10)) {
            this.visualizationHelper = new VisualizationHelper(
                    this.style,
                    this.sensor,
                    this.returnMessageHelper,
                    "/rc_silhouettematch/vis_result",
                    "rc_silhouettematch/services/detect_object");
        } else {
            this.visualizationHelper = new VisualizationHelper(
                    this.style,
                    this.sensor,
                    this.returnMessageHelper,
                    "/rc_silhouettematch/vis_refine_edges_matches",
                    "rc_silhouettematch/services/detect_object");
        }
        this.pickHelper = new TemplatePickCommonHelper(style, sensor, model, programAPIProvider,
                Commons.Modules.SilhouetteMatch,
                returnMessageHelper);

        this.silHelper = new SilhouetteCommonHelper(style, sensor, model, programAPIProvider, false,
                returnMessageHelper);

        textResource = new TextResource(programAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale());

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        tryOutButton = new JButton(textResource.getStringByKey("tryOut"));
        tryOutButton.setPreferredSize(style.getComboBoxSize());
        tryOutButton.setMaximumSize(tryOutButton.getPreferredSize());
        // The button only starts a try-out request; nothing is written to the data model here.
        tryOutButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tryOutComputeGrasp();
            }
        });
    }

    @Override
    public JComponent renderUI() {
        returnMessageHelper.hideErrorLabel();
        // renderUI can run every time the node is opened, so old children are removed first;
        // otherwise the helper rows and the image row would be added again each time.
        panel.removeAll();

        pickHelper.generateUi(panel);
        // Uses the AI variant of the silhouette UI rather than the plain generateUi used by
        // SilhouetteDetectObject.
        silHelper.generateUiForSilAI(panel);

        panel.add(style.createRowWith2Cols(
                visualizationHelper.getImageLabel(),
                style.createColWith2RowsFixedSize(
                        tryOutButton,
                        returnMessageHelper.getErrorLabel(),
                        style.getInputfieldSize().width,
                        style.getItemPickImageSize().height),
                style.getFirstColumnWidth()));
        // Runs after the layout is built so the image label already sits in the panel when the
        // visualization is fetched.
        load();
        return panel;
    }

    @Override
    public Boolean isDefined() {
        return pickHelper.isDefined();
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // The stroke script from the pick helper is written before the trigger line.
        pickHelper.generateStrokeScript(writer);

        // String arguments are quoted, the pick offset is passed unquoted as a number, and the
        // last argument is the literal external. Unlike SilhouetteDetectObject, no silhouette
        // offset goes into this call.
        writer.appendLine("rc_trigger_compute_sil_ai_collision(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\", \"" + pickHelper.getObjectName() + "\",\"" + pickHelper.getURRoiId() + "\",\"" + pickHelper.getURLcId() + "\" ,\"" + pickHelper.getURGripperId() + "\"," + pickHelper.getOffsetUR() + ",\"external\")");
    }

    public void tryOutComputeGrasp() {
        // Field validation runs before the error label is hidden and the payload is built.
        pickHelper.validateFields();
        returnMessageHelper.hideErrorLabel();
        JsonObject payload = new JsonObject();

        JsonObject objectToDetect = new JsonObject();
        objectToDetect.addProperty("region_of_interest_2d_id", pickHelper.getRoiId());
        objectToDetect.addProperty("object_id", pickHelper.getObjectName());

        payload.add("object_to_detect", objectToDetect);
        // The segmentation model is fixed to SHEET_METAL and plane detection is switched on, so
        // the request carries no user choice for either.
        payload.addProperty("object_segmentation_model", "SHEET_METAL");
        payload.addProperty("object_plane_detection", true);

        // The offset is fixed at 0 instead of being read from silHelper as SilhouetteDetectObject
        // does.
        payload.addProperty("offset", 0);

        // The pick helper adds its remaining fields to the same payload before it is sent to
        // detect_object.
        pickHelper.addRestPayload(payload);
        visualizationHelper.tryOutComputeGrasp(payload);
    }

    /**
     * Only refreshes the visualization image; the panel layout is left as it is.
     */
    public void load() {
        visualizationHelper.getComputeGraspsImage();
    }

    /**
     * Nothing is held open by this node, so closing the view needs no cleanup.
     */
    @Override
    public void closeView() {

    }
}

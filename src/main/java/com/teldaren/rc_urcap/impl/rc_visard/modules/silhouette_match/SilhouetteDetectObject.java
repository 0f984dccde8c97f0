/*
 * Builds the program-node panel for silhouette-match object detection with a try-out request and
 * writes the runtime script call. The constructor picks the visualization topic from the sensor
 * version. It creates a pick helper and a silhouette helper that share one ReturnMessageHelper.
 * renderUI rebuilds the panel from both helpers, then load fetches the image. The silhouette
 * helper's offset is used in both the try-out payload and the script, scaled differently in each.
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

public class SilhouetteDetectObject implements IModules {
    private final Style style;
    private Sensor sensor;
    private JPanel panel = new JPanel();
    private JButton tryOutButton;
    /**
     * Shared by all helpers of this node so their errors show in the one label next to the try-out
     * button.
     */
    private ReturnMessageHelper returnMessageHelper = new ReturnMessageHelper();
    private VisualizationHelper visualizationHelper;
    private TemplatePickCommonHelper pickHelper;
    private SilhouetteCommonHelper silHelper;
    private TextResource textResource;

    public SilhouetteDetectObject(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
        this.style = style;
        this.sensor = sensor;

        int major_version = sensor.getMajorVersion();
        // True when major is above 20, or when major is 20 and minor is at least 10: 20.10 uses
        // vis_result, 20.9 and 19.x use vis_refine_edges_matches.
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
        // renderUI may run many times, so earlier rows are removed before the helpers add theirs
        // again.
        panel.removeAll();

        pickHelper.generateUi(panel);
        // The plain silhouette UI; the AI node calls generateUiForSilAI instead.
        silHelper.generateUi(panel);

        panel.add(style.createRowWith2Cols(
                visualizationHelper.getImageLabel(),
                style.createColWith2RowsFixedSize(
                        tryOutButton,
                        returnMessageHelper.getErrorLabel(),
                        style.getInputfieldSize().width,
                        style.getItemPickImageSize().height),
                style.getFirstColumnWidth()));
        // Runs after the layout so the image label is already placed when the picture arrives.
        load();
        return panel;
    }

    @Override
    public Boolean isDefined() {
        return pickHelper.isDefined();
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // The stroke script is written before the trigger call that follows.
        pickHelper.generateStrokeScript(writer);

        // The silhouette offset is passed unscaled between the LC id and the gripper id, and the
        // pick offset goes in unquoted near the end, followed by the literal external.
        writer.appendLine("rc_trigger_compute_sil_collision(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\", \"" + pickHelper.getObjectName() + "\",\"" + pickHelper.getURRoiId() + "\",\"" + pickHelper.getURLcId() + "\"," + silHelper.getOffset() + ",\"" + pickHelper.getURGripperId() + "\"," + pickHelper.getOffsetUR() + ",\"external\")");
    }

    public void tryOutComputeGrasp() {
        // Fields are validated before the payload is built.
        pickHelper.validateFields();
        returnMessageHelper.hideErrorLabel();
        JsonObject payload = new JsonObject();

        JsonObject objectToDetect = new JsonObject();
        objectToDetect.addProperty("region_of_interest_2d_id", pickHelper.getRoiId());
        objectToDetect.addProperty("object_id", pickHelper.getObjectName());

        payload.add("object_to_detect", objectToDetect);
        // The offset is divided by 1000 for the request, so 20 becomes 0.02, while generateScript
        // passes it unscaled.
        payload.addProperty("offset", silHelper.getOffset() / 1000.);

        // The pick helper adds its remaining fields before the payload goes to detect_object.
        pickHelper.addRestPayload(payload);
        visualizationHelper.tryOutComputeGrasp(payload);
    }

    /**
     * Only refreshes the visualization image.
     */
    public void load() {
        visualizationHelper.getComputeGraspsImage();
    }

    /**
     * No resources are held, so closing the view does nothing.
     */
    @Override
    public void closeView() {

    }
}

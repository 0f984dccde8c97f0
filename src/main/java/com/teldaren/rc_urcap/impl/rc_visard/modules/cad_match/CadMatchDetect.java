/*
 * Triggers CAD matching detection on the sensor. TemplatePickCommonHelper owns the shared inputs
 * (object, load carrier, ROI, gripper, offset, pose prior) and draws them. Both the generated
 * script call and the try-out REST payload read those inputs from it. VisualizationHelper sends
 * try-out requests to the detect_object service and shows the vis_result image. One
 * ReturnMessageHelper is shared by both helpers, so their errors appear in a single label beside
 * the try-out button.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.cad_match;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.generic.helpers.ReturnMessageHelper;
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

/**
 * Highest level function in CadMatch module
 * Contains all the GUI and the code to generate function calls
 */
public class CadMatchDetect implements IModules {
    private final Style style;
    private Sensor sensor;
    private JPanel panel = new JPanel();
    private JButton tryOutButton;
    /**
     * This one instance is passed to both helpers, so messages from either land in the error label
     * shown next to the try-out button.
     */
    private ReturnMessageHelper returnMessageHelper = new ReturnMessageHelper();
    private VisualizationHelper visualizationHelper;
    private TemplatePickCommonHelper pickHelper;

    public CadMatchDetect(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
        this.style = style;
        this.sensor = sensor;
        // The first path locates the visualization image; the second names the detection service
        // used for try-out.
        this.visualizationHelper = new VisualizationHelper(style,
                sensor,
                returnMessageHelper,
                "/rc_cadmatch/vis_result",
                "rc_cadmatch/services/detect_object");

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        pickHelper = new TemplatePickCommonHelper(style,
                sensor,
                model,
                programAPIProvider,
                Commons.Modules.CadMatch,
                returnMessageHelper);
        // The button text follows the robot's configured locale.
        TextResource textResource = new TextResource(programAPIProvider.
                getSystemAPI().getSystemSettings().getLocalization().getLocale());
        tryOutButton = new JButton(textResource.getStringByKey("tryOut"));
        tryOutButton.setPreferredSize(style.getComboBoxSize());
        // Capping the maximum at the preferred size stops BoxLayout from stretching the button.
        tryOutButton.setMaximumSize(tryOutButton.getPreferredSize());
        tryOutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tryOutComputeGrasp();
            }
        });
    }

    public JComponent renderUI() {
        panel.removeAll();
        // The helper's input rows go in first, and the image with the try-out controls is placed
        // below them.
        pickHelper.generateUi(panel);
        panel.add(style.createRowWith2Cols(visualizationHelper.getImageLabel(), style.createColWith2RowsFixedSize (tryOutButton,
                returnMessageHelper.getErrorLabel(),
                style.getInputfieldSize().width, style.getItemPickImageSize().height), style.getFirstColumnWidth()));
        // Fetches the visualization image on every render, so the label shows the latest result.
        load();
        return panel;
    }

    @Override
    public Boolean isDefined() {
        return pickHelper.isDefined();
    }

    @Override
    public void closeView() {

    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // Any lines from the stroke script precede the trigger call.
        pickHelper.generateStrokeScript(writer);
        // Argument order is ip, pipeline, object name, load carrier id, ROI id, gripper id,
        // offset, pose prior id; all are quoted strings except the offset, which is inserted as
        // written.
        writer.appendLine("rc_trigger_detect_cad(\"" + sensor.Ip + "\", " +
                "\"" + sensor.Pipeline + "\", " +
                "\"" + pickHelper.getObjectName() + "\"," +
                "\"" + pickHelper.getURLcId() + "\"," +
                "\"" + pickHelper.getURRoiId() + "\"," +
                "\"" + pickHelper.getURGripperId() + "\"," +
                pickHelper.getOffsetUR() + ", " +
                "\"" + pickHelper.getPosePriorId() + "\")");
    }

    public void tryOutComputeGrasp() {
        // Clears any earlier message so only this attempt's outcome is shown.
        returnMessageHelper.hideErrorLabel();
        pickHelper.validateFields();

        JsonObject payload = new JsonObject();
        // The shared fields are added first, and the template id is set after them.
        pickHelper.addRestPayload(payload);
        payload.addProperty("template_id", pickHelper.getObjectName());


        // pose_prior_ids is sent only for a non-empty id, as a one-element array such as ["p1"].
        if (!(pickHelper.getPosePriorId().isEmpty())) {
            JsonArray posePriorArray = new JsonArray();
            posePriorArray.add(new JsonPrimitive(pickHelper.getPosePriorId()));
            payload.add("pose_prior_ids", posePriorArray);
        }

        visualizationHelper.tryOutComputeGrasp(payload);
    }

    public void load()  {
        visualizationHelper.getComputeGraspsImage();
    }
}

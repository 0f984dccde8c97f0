package com.teldaren.rc_urcap.impl.generic.helpers;

import com.google.gson.JsonObject;
import com.teldaren.rc_urcap.impl.ImageHelper;
import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.dto.ReturnCodeResponseDTO;
import com.teldaren.rc_urcap.impl.generic.Sensor;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The "Try out" of a module: runs the module's service once on the sensor, reports its return
 * code and shows the module's visualization image.
 */
public class VisualizationHelper {

    private final Style style;
    private final Sensor sensor;
    private final ReturnMessageHelper messages;
    private final String visualizationTopic;
    private final String servicePath;
    private final JLabel imageLabel = new JLabel();

    /**
     * @param sensor may be null; its Ip and Pipeline are read at request time
     * @param visualizationTopic e.g. "/rc_itempick/vis_result"
     * @param servicePath e.g. "rc_itempick/services/compute_grasps"
     */
    public VisualizationHelper(Style style, Sensor sensor, ReturnMessageHelper messages, String visualizationTopic,
                               String servicePath) {
        this.style = style;
        this.sensor = sensor;
        this.messages = messages;
        this.visualizationTopic = visualizationTopic;
        this.servicePath = servicePath;
        setEmptyImage();
    }

    public JLabel getImageLabel() {
        return imageLabel;
    }

    /**
     * PUTs {"args": payload} to the service, shows a negative return code as an error and a
     * positive one as a warning, then refreshes the image.
     */
    public void tryOutComputeGrasp(JsonObject payload) {
        JsonObject body = new JsonObject();
        body.add("args", payload);
        try {
            ReturnCodeResponseDTO res = RequestHelper.getResponseAsObject(
                    "http://" + sensor.Ip + "/api/v2/pipelines/" + sensor.Pipeline + "/nodes/" + servicePath,
                    "PUT", ReturnCodeResponseDTO.class, body.toString());
            ReturnCodeResponseDTO.ResponseDTO.ReturnCodeDTO returnCode = res.response.return_code;
            if (returnCode.value < 0) {
                messages.showErrorLabel(returnCode.message);
            } else if (returnCode.value > 0) {
                messages.showWarningLabel(returnCode.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            messages.showErrorLabel(e.getMessage());
        }
        getComputeGraspsImage();
    }

    /**
     * Loads the latest visualization of the module into the image label, or the placeholder
     * image when there is none.
     */
    public void getComputeGraspsImage() {
        if (sensor == null) {
            setEmptyImage();
            return;
        }
        Dimension size = style.getItemPickImageSize();
        try {
            BufferedImage image = RequestHelper.getResponseAsImage("http://" + sensor.Ip + "/snapshot?topic=/pipeline"
                    + sensor.Pipeline + visualizationTopic + "&width=" + size.width + "&height=" + size.height
                    + "&default_img_timeout=5");
            if (image == null) {
                setEmptyImage();
            } else {
                imageLabel.setIcon(new ImageIcon(ImageHelper.getScaledImage(image, size.width, size.height)));
            }
        } catch (Exception e) {
            System.err.println("Could not load the visualization " + visualizationTopic + ": " + e);
            setEmptyImage();
        }
    }

    public void triggerUpdate() {
        getComputeGraspsImage();
    }

    public void setEmptyImage() {
        imageLabel.setIcon(style.getEmptyImageImage());
    }
}

/*
 * Holds one sensor's connection settings and collision-check flags, and queries the sensor's HTTP
 * API through RequestHelper. getVersion reads the active firmware image version. getMajorVersion
 * and getMinorVersion each call getVersion again, so each makes its own request, and then parse
 * the result. isRobotMounted asks the hand-eye calibration node of the configured pipeline.
 * Request failures yield an empty string, 0 or false rather than an exception.
 */
package com.teldaren.rc_urcap.impl.generic;

import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.dto.CalibResponseDTO;
import com.teldaren.rc_urcap.impl.dto.SystemResponseDTO;

import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

/**
Entity representing a sensor.
*/
public class Sensor
{
    public String Name;
    /**
     * Ip and Pipeline go into the request URLs unchanged, so they must be set before any query
     * method is called.
     */
    public String Ip;
    public String Pipeline;
    public String Prefix;
    public String Gripper;
    public String Type;

    /**
     * All four collision-check flags start as false: one at its declaration and three in the
     * constructor.
     */
    public Boolean isCollisionCheckIp;
    public Boolean isCollisionCheckBp = false;
    public Boolean isCollisionCheckCad;
    public Boolean isCollisionCheckSilhouette;

    public Sensor(){
        this.isCollisionCheckIp = false;
        this.isCollisionCheckCad = false;
        this.isCollisionCheckSilhouette = false;
    }

    /**
     *
     * @return the firmware version of the sensor in string format
     */
    public String getVersion(){
        SystemResponseDTO res;
        try {
            res = RequestHelper.getResponseAsObject("http://" + this.Ip + "/api/v2/system","GET", SystemResponseDTO.class);
        } catch (Exception e) {
            System.err.print("Sensor not reachable");
            // An empty result makes both version parsers find no dot and return 0.
            return "";
        }
        // Strips the device prefix, so "rc_cube_v1.2.3" becomes "1.2.3".
        return res.firmware.active_image.image_version.replace("rc_visard_v", "").replace("rc_cube_v", "");
    }

    /**
     *
     * @return the major firmware version of the sensor
     */
    public int getMajorVersion(){
        String version = getVersion();
        int end_index  = version.indexOf(".");
        if(end_index != -1){
            // "1.2.3" gives "1", parsed as 1.
            version = version.substring(0, end_index );
            return Integer.parseInt(version);
        }
        return 0;
    }

    /**
     *
     * @return the minor firmware version of the sensor
     */
    public int getMinorVersion(){
        String version = getVersion();
        int beg_index  = version.indexOf(".");
        int end_index  = version.indexOf(".", beg_index +1  );
        if(beg_index != -1){
            // The text between the first and second dot: "1.2.3" gives 2.
            version = version.substring(beg_index +1, end_index );
            return Integer.parseInt(version);
        }
        return 0;
    }

    /**
     *
     * @return if the sensor is mounted on the robot based on calibration
     */
    public boolean isRobotMounted(){

        try {
            CalibResponseDTO res = RequestHelper.getResponseAsObject("http://" + this.Ip + "/api/v2/pipelines/" + this.Pipeline + "/nodes/rc_hand_eye_calibration/services/get_calibration", "PUT", CalibResponseDTO.class);
            return res.response.robot_mounted;
        } catch (UnknownHostException e){
            System.err.printf("Could not connect to sensor %s",this.Ip);
            return false;
        } catch (NoRouteToHostException e){
            System.err.printf("Could not connect to sensor %s",this.Ip);
            return false;
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

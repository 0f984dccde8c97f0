package com.teldaren.rc_urcap.impl.generic.helpers;

import com.google.gson.JsonObject;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.RotationOrder;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * Reads the current robot pose and
 * converts it to a math3 or json pose.
 */
public class RobotPoseHelper {

    /**
     * Robot pose
     */
    public class RobotPose{
        public Rotation robotOrientation;
        public Vector3D robotPosition;
    }

    /**
     *
     * @return current robot pose converted to json
     */
    public JsonObject getJsonPose(){
        RobotPose robotPose = getMath3Pose();

        JsonObject robot_position = new JsonObject();
        robot_position.addProperty("x", robotPose.robotPosition.getX());
        robot_position.addProperty("y", robotPose.robotPosition.getY());
        robot_position.addProperty("z", robotPose.robotPosition.getZ());

        JsonObject robot_orientation = new JsonObject();
        // In math3, Q0 is the scalar part and Q1 to Q3 are the vector part of the conjugate of the
        // usual quaternion, so w takes Q0 while x, y and z take -Q1 to -Q3.
        robot_orientation.addProperty("x", -robotPose.robotOrientation.getQ1());
        robot_orientation.addProperty("y", -robotPose.robotOrientation.getQ2());
        robot_orientation.addProperty("z", -robotPose.robotOrientation.getQ3());
        robot_orientation.addProperty("w", robotPose.robotOrientation.getQ0());

        JsonObject robot_pose = new JsonObject();
        robot_pose.add("position", robot_position);
        robot_pose.add("orientation", robot_orientation);

        return robot_pose;
    }

    /**
     *
     * @return current robot pose converted to a Math3 pose
     */
    public RobotPose getMath3Pose(){
        RobotRealtimeReader realTimeReader = new RobotRealtimeReader();
        // A new reader and a fresh read on every call, so each pose reflects the robot at call
        // time.
        realTimeReader.readNow();

        // get robot pose as used by UR API
        double[] robotPoseD = realTimeReader.getActualTcpPose();
        RobotPose robotPose = new RobotPose();

        // rotation vector in UR API, converted to roll pitch yaw
        // all values are in radians
        double[] robotOrient = rotvec2rpy(robotPoseD[3], robotPoseD[4], robotPoseD[5]);

        // transform roll pitch yaw to a rotation: R = Rz(yaw)·Ry(pitch)·Rx(roll)
        robotPose.robotOrientation = new Rotation(RotationOrder.ZYX, RotationConvention.VECTOR_OPERATOR, robotOrient[2], robotOrient[1], robotOrient[0]);

        // translation
        robotPose.robotPosition = new Vector3D(robotPoseD[0], robotPoseD[1], robotPoseD[2]);

        return robotPose;
    }

    /**
     * Computes rotation vector to roll pitch yaw transformation. All values in radians
     *
     * @param rx x component of the rotation vector
     * @param ry y component of the rotation vector
     * @param rz z component of the rotation vector
     * @return Rotation value converted to roll pitch yaw order xyz
     */
    private double[] rotvec2rpy(double rx, double ry, double rz){

        // theta is the rotation angle and k is the unit axis.
        double theta = Math.sqrt(rx * rx + ry * ry + rz * rz);
        // No rotation has no axis: roll, pitch and yaw are all zero.
        if (theta == 0)
            return new double[] {0, 0, 0};

        double kx = rx/theta;
        double ky = ry/theta;
        double kz = rz/theta;

        double cth = Math.cos(theta);
        double sth = Math.sin(theta);
        // vth is 1 - cos(theta). The r entries below are the rotation matrix built from axis and
        // angle.
        double vth = 1 - Math.cos(theta);

        double r11 = kx * kx * vth + cth;
        double r12 = kx * ky * vth - kz * sth;
        double r21 = kx * ky * vth + kz * sth;
        double r22 = ky * ky * vth + cth;
        double r31 = kx * kz * vth - ky * sth;
        double r32 = ky * kz * vth + kx * sth;
        double r33 = kz * kz * vth + cth;

        // Pitch comes from -r31 with a non-negative second argument, so beta stays within [-pi/2,
        // pi/2].
        double beta = Math.atan2(-r31, Math.sqrt(r11*r11 + r21*r21));

        double alpha, gamma;
        // Near ±90 degrees (1.57 rad is about 89.95°), cos(beta) approaches zero and the division
        // below becomes unstable. Instead, yaw is fixed at 0 and gamma takes the combined
        // rotation.
        if(beta > 1.57){
            beta = 1.57;
            alpha = 0;
            gamma = Math.atan2(r12, r22);
        }else if(beta < -1.57){
            beta = -1.57;
            alpha = 0;
            gamma = -Math.atan2(r12, r22);
        }else{
            double cb = Math.cos(beta);
            alpha = Math.atan2(r21/cb, r11/cb);
            gamma = Math.atan2(r32/cb, r33/cb);
        }

        // The order is roll (gamma, about x), pitch (beta, about y), then yaw (alpha, about z).
        return new double[] {gamma, beta, alpha};
    }
}

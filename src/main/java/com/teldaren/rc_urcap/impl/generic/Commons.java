package com.teldaren.rc_urcap.impl.generic;

/* Keys and values used to identify the configured sensors, gripper, functions and modules. */
public final class Commons
{
    /** Key used to identify the value for the systems first sensor IP */
    public final static String SENSOR_1_IP = "SENSOR_1_IP";
    /** Key used to identify the value for the systems first sensor Name */
    public final static String SENSOR_1_NAME = "SENSOR_1_NAME";
    /** Key used to identify the value for the systems second sensor Name */
    public final static String SENSOR_2_NAME = "SENSOR_2_NAME";
    /** Key used to identify the value for the systems third sensor Name */
    public final static String SENSOR_3_NAME = "SENSOR_3_NAME";
    /** Key used to identify the value for the systems first sensor pipeline */
    public final static String SENSOR_1_PIPELINE = "SENSOR_1_PIPELINE";
    /** Key used to identify the value for the systems second sensor pipeline */
    public final static String SENSOR_2_PIPELINE = "SENSOR_2_PIPELINE";
    /** Key used to identify the value for the systems third sensor pipeline */
    public final static String SENSOR_3_PIPELINE = "SENSOR_3_PIPELINE";

    /** Key used to identify the value for the gripper id */
    public final static String GRIPPER_ID = "GRIPPER_ID";


    /** List of functions that should be available*/
    public enum Functions
    {
        /**
         * Renaming or reordering these constants changes their name() and ordinal() values, so any
         * stored or compared form of a function changes with them.
         */
        ComputeGrasp,
        DetectItems,
        GetNextGrasp,
        GetNextItem,
        SetParameter,
        GetLCPose,
        CalibratePlane,
        GetObjectPose,
        Detect,
        DetectAI,
        GetPose,
        SetPreferredOrientation,
        SetStrokeSchunk,
        GetRemainingGraspsCount,
        GetRemainingItemsCount,
        GetRemainingMatchesCount,
        GetRemainingTagsCount
    }

    /** List of available modules*/
    public enum Modules
    {
        /**
         * Common is listed as a module alongside the detection modules, so code that iterates over
         * Modules also visits it.
         */
        ItemPick,
        BoxPick,
        SilhouetteMatch,
        AprilTag,
        QRCode,
        CadMatch,
        Common
    }

}

/*
 * Holds a license check: one overall valid flag plus a boolean for each component listed in
 * ComponentsDTO.
 */
package com.teldaren.rc_urcap.impl.dto;

public class SystemLicenseResponseDTO implements IStubDTO {
    public boolean valid;
    public ComponentsDTO components;

    public class ComponentsDTO
    {
        /**
         * These are primitive booleans, so any component that is not set stays false, and nothing
         * here ties valid to these flags.
         */
        public boolean svo;
        public boolean stereo;
        public boolean self_calibration;
        public boolean qr_code_detection;
        public boolean calibration;
        public boolean rectification;
        public boolean hand_eye_calibration;
        public boolean iocontrol;
        public boolean itempick;
        public boolean fusion;
        public boolean slam;
        public boolean april_tag_detection;
        public boolean boxpick;
        public boolean silhouettematch;
        public boolean silhouettematchai;
        public boolean cadmatch;
        public boolean collisioncheck;
    }
}

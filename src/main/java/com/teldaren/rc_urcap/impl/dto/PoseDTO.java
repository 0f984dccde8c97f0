/*
 * Pose shape reused by DetectObjectSMResponseDTO and GetPosePriorsResponseDTO; unlike the other
 * DTOs, it does not implement IStubDTO.
 */
package com.teldaren.rc_urcap.impl.dto;

public class PoseDTO {
    public PositionDTO position;

    /**
     * Non-static, so new instances need an enclosing PoseDTO.
     */
    public class PositionDTO{
        public Float x;
        public Float y;
        public Float z;

    }

    public OrientationDTO orientation;

    public class OrientationDTO{
        public Float w;
        public Float x;
        public Float y;
        public Float z;
    }
}

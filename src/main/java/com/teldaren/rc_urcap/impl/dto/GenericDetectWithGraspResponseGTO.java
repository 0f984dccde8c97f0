/*
 * Holds the grasps from a detection reply, a return code and a name.
 */
package com.teldaren.rc_urcap.impl.dto;

public class GenericDetectWithGraspResponseGTO implements IStubDTO {
    public ResponseDTO response;
    public String name;

    public class ResponseDTO{
        public GraspDTO[] grasps;

        public class GraspDTO{
            public String uuid;
            /**
             * Reuses the pose class nested in GetGraspsResponseDTO, so any change to that nested
             * class also changes the shape of this field.
             */
            public GetGraspsResponseDTO.ResponseDTO.GraspDTO.PoseDTO pose;
        }

        public ReturnCodeDTO return_code;

        public class ReturnCodeDTO{
            public String message;
            public int value;
        }
    }
}

/*
 * Holds a grasp query: the template ids that were requested and the reply. In the reply, each
 * grasp names its template and carries its own nested pose, and a return code sits alongside.
 */
package com.teldaren.rc_urcap.impl.dto;

public class GetGraspsResponseDTO implements IStubDTO {
    public ResponseDTO response;
    public ArgsDTO args;

    public class ArgsDTO{
        public String[] template_ids;
    }

    public class ResponseDTO{
        public GraspDTO[] grasps;

        public class GraspDTO {
            public String id;
            public String template_id;
            public PoseDTO pose;

            /**
             * GenericDetectWithGraspResponseGTO points at this nested pose type, so edits here
             * reach that class as well.
             */
            public class PoseDTO {
                public PositionDTO position;
                public OrientationDTO orientation;

                public class PositionDTO {
                    /**
                     * Boxed Float, so a coordinate that is never set stays null rather than 0,
                     * unlike the primitive int in ReturnCodeDTO.
                     */
                    public Float x;
                    public Float y;
                    public Float z;
                }

                public class OrientationDTO {
                    public Float w;
                    public Float x;
                    public Float y;
                    public Float z;
                }
            }
        }

        public ReturnCodeDTO return_code;

        public class ReturnCodeDTO{
            public String message;
            public int value;
        }
    }
}

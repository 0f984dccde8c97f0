/*
 * Holds a gripper query: the requested gripper ids, a name, and the reply. The reply lists each
 * gripper with an id and a pose held in tcp_pose_flange, plus a return code.
 */
package com.teldaren.rc_urcap.impl.dto;

public class GetGrippersResponseDTO implements IStubDTO {
    public ResponseDTO response;
    public ArgsDTO args;
    public String name;

    public class ArgsDTO{
        public String[] grippers_ids;
    }

    public class ResponseDTO{
        public GrippersDTO[] grippers;
        /**
         * The inner classes here are non-static, so creating one with new needs an enclosing
         * instance, for example response.new GrippersDTO().
         */
        public class GrippersDTO{
            public PoseDTO tcp_pose_flange;
            public String id;

            public class PoseDTO{
                public PositionDTO position;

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
        }
        public ReturnCodeDTO return_code;

        public class ReturnCodeDTO{
            public String message;
            /**
             * Primitive int, so it reads 0 until something assigns it.
             */
            public int value;
        }
    }
}

/*
 * Holds a vacuum gripper query: the requested gripper ids, a name, and the reply. The reply lists
 * each gripper with a pose under tcp_in_flange, an id, a cog point, a payload and a
 * vacuum_generator name, plus a return code.
 */
package com.teldaren.rc_urcap.impl.dto;

public class GetGrippersSchmalzVacResponseDTO implements IStubDTO {
    public ResponseDTO response;
    public ArgsDTO args;
    public String name;

    public class ArgsDTO{
        public String[] grippers_ids;
    }

    public class ResponseDTO{
        public GrippersDTO[] grippers;
        public class GrippersDTO{
            /**
             * Named tcp_in_flange here, while the other two gripper DTOs use tcp_pose_flange, so
             * the two shapes are not interchangeable.
             */
            public PoseDTO tcp_in_flange;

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

            public String id;
            public CogDTO cog;
            public class CogDTO{
                public Float x;
                public Float y;
                public Float z;
            }

            /**
             * Primitive float, so it defaults to 0 and can never be null, unlike the boxed Float
             * coordinates.
             */
            public float payload;
            public String vacuum_generator;
        }

        public ReturnCodeDTO return_code;
        public class ReturnCodeDTO{
            public String message;
            public int value;
        }
    }
}

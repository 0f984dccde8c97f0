/*
 * Holds a gripper query: the requested gripper ids, a name, and the reply. The reply lists each
 * gripper with a pose under tcp_pose_flange, an id, a cog point, a payload and gripping_direction
 * text, plus a return code.
 */
package com.teldaren.rc_urcap.impl.dto;

public class GetGrippersSchunkResponseDTO  implements IStubDTO {
    public ResponseDTO response;
    public ArgsDTO args;
    public String name;

    public class ArgsDTO{
        public String[] grippers_ids;
    }

    public class ResponseDTO{
        public GrippersDTO[] grippers;
        public class GrippersDTO{
            public PoseDTO tcp_pose_flange;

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
            /**
             * Components are boxed Float, so a component that is absent stays null.
             */
            public class CogDTO{
                public Float x;
                public Float y;
                public Float z;
            }

            /**
             * Declared double here but float in the vacuum gripper DTO, so code that reads both
             * must convert between them.
             */
            public double payload;
            /**
             * Kept as free text; nothing here checks its value.
             */
            public String gripping_direction;
        }

        public ReturnCodeDTO return_code;
        public class ReturnCodeDTO{
            public String message;
            public int value;
        }
    }
}

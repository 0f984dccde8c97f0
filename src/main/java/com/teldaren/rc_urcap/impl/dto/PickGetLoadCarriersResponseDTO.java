/*
 * Holds a load carrier query: the requested region-of-interest ids, a name, and the reply. Each
 * carrier in the reply has a nested pose, a frame name, inner and outer sizes, a rim thickness and
 * an id, plus a return code.
 */
package com.teldaren.rc_urcap.impl.dto;

public class PickGetLoadCarriersResponseDTO implements IStubDTO {
    public ResponseDTO response;
    public ArgsDTO args;
    public String name;

    public class ArgsDTO {
        public String[] region_of_interest_ids;
    }

    public class ResponseDTO {
        /**
         * Has the same nested shape as the carrier type in SilhouetteGetObjectsResponseDTO, but
         * the two are separate types with no shared parent, so a value of one cannot be assigned
         * to the other.
         */
        public LoadCarriersDTO[] load_carriers;

        public class LoadCarriersDTO {
            public PoseDTO pose;

            public class PoseDTO {
                public PositionDTO position;

                public class PositionDTO {
                    public Float x;
                    public Float y;
                    public Float z;
                }

                public OrientationDTO orientation;

                public class OrientationDTO {
                    public Float w;
                    public Float x;
                    public Float y;
                    public Float z;
                }
            }

            public String pose_frame;
            /**
             * Both sizes use DimensionsDTO, so one change alters inner and outer together.
             */
            public DimensionsDTO inner_dimensions;
            public DimensionsDTO outer_dimensions;

            public class DimensionsDTO {
                public Float x;
                public Float y;
                public Float z;
            }

            public RimThicknessDTO rim_thickness;

            /**
             * Has only x and y, with no z, unlike the three-axis sizes.
             */
            public class RimThicknessDTO {
                public Float x;
                public Float y;
            }

            public String id;
        }

        public ReturnCodeDTO return_code;

        public class ReturnCodeDTO {
            public String message;
            public int value;
        }
    }
}

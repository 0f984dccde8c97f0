/*
 * Holds an object query: the requested region-of-interest ids, a name, and a reply whose items sit
 * in load_carriers. Each item has a nested pose, a frame name, inner and outer sizes, a rim
 * thickness and an id, plus a return code.
 */
package com.teldaren.rc_urcap.impl.dto;

public class SilhouetteGetObjectsResponseDTO implements IStubDTO {
    public ResponseDTO response;
    public ArgsDTO args;
    public String name;

    public class ResponseDTO {
        public LoadCarriersDTO[] load_carriers;

        /**
         * Copies the carrier shape of PickGetLoadCarriersResponseDTO field for field, yet is its
         * own type, so edits to one are not seen by the other.
         */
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
            public DimensionsDTO inner_dimensions;
            public DimensionsDTO outer_dimensions;

            public class DimensionsDTO {
                public Float x;
                public Float y;
                public Float z;
            }

            public RimThicknessDTO rim_thickness;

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

    /**
     * Carries the requested region-of-interest ids, the same field that
     * PickGetLoadCarriersResponseDTO uses.
     */
    public class ArgsDTO {
        public String[] region_of_interest_ids;
    }
}

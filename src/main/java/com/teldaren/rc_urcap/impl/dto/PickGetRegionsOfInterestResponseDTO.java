/*
 * Holds a region-of-interest query: the requested ids, a name, and the reply. Each region in the
 * reply has a type string, an id, a frame name, a nested pose, and both a box size and a sphere
 * radius, plus a return code.
 */
package com.teldaren.rc_urcap.impl.dto;

public class PickGetRegionsOfInterestResponseDTO implements IStubDTO {
    public ResponseDTO response;
    public ArgsDTO args;
    public String name;

    public class ArgsDTO {
        public String[] region_of_interest_ids;
    }

    public class ResponseDTO {
        public RegionsOfInterestDTO[] regions_of_interest;

        public class RegionsOfInterestDTO
        {
            /**
             * Nothing in this class links box or sphere to the type string, so a reader has to
             * check which of the two is non-null.
             */
            public BoxDTO box;

            public class BoxDTO
            {
                public Float x;
                public Float y;
                public Float z;
            }

            public String pose_frame;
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

            public SphereDTO sphere;

            public class SphereDTO
            {
                /**
                 * Boxed Float, so a missing radius is null, not 0.
                 */
                public Float radius;
            }

            public String type;
            public String id;
        }

        public ReturnCodeDTO return_code;

        public class ReturnCodeDTO {
            public String message;
            public int value;
        }
    }
}

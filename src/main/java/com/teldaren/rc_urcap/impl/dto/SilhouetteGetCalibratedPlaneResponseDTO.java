/*
 * Holds a plane reply and a name. The plane has a frame name, a normal with x, y and z, and a
 * distance, plus a return code.
 */
package com.teldaren.rc_urcap.impl.dto;

public class SilhouetteGetCalibratedPlaneResponseDTO  implements IStubDTO {
    public ResponseDTO response;
    public String name;

    public class ResponseDTO
    {
        public Plane plane;

        public class Plane
        {
            public String pose_frame;
            public Normal normal;

            public class Normal
            {
                public Float x;
                public Float y;
                public Float z;
            }

            /**
             * Primitive float, so it reads 0 if unset, while the normal's components stay null.
             */
            public float distance;
        }
        public ReturnCodeDTO return_code;
        public class ReturnCodeDTO
        {
            public String message;
            public int value;
        }
    }
}

/*
 * Holds a 2D region-of-interest query: the requested ids, a name, and a reply whose regions carry
 * only an id, plus a return code.
 */
package com.teldaren.rc_urcap.impl.dto;

public class SilhouetteGetRegionsOfInterestResponseDTO implements IStubDTO {
    public ResponseDTO response;
    public ArgsDTO args;
    public String name;

    public class ArgsDTO {
        /**
         * This name differs from region_of_interest_ids in the 3D region DTOs.
         */
        public String[] region_of_interest_2d_ids;
    }

    public class ResponseDTO {
        public RegionsOfInterest2DDTO[] regions_of_interest;

        public class RegionsOfInterest2DDTO
        {
            public String id;
        }

        public ReturnCodeDTO return_code;

        public class ReturnCodeDTO {
            public String message;
            public int value;
        }
    }
}

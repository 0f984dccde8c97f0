/*
 * Holds a list of pose priors and a name. Each prior ties an id and a template id to a frame name
 * and a shared PoseDTO, with a return code alongside.
 */
package com.teldaren.rc_urcap.impl.dto;

public class GetPosePriorsResponseDTO implements IStubDTO {
    public ResponseDTO response;
    public String name;

    public class ResponseDTO{
        public PosePriorDTO[] pose_priors;

        public class PosePriorDTO{
            public String id;
            public String template_id;
            public String pose_frame;
            public PoseDTO pose;
        }

        public ReturnCodeDTO return_code;

        public class ReturnCodeDTO{
            public String message;
            public int value;
        }
    }
}

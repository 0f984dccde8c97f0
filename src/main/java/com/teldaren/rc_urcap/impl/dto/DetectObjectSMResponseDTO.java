/*
 * Pairs the template ids sent as arguments with the reply, which lists detected instances and a
 * return code. Each instance has two ids, a frame name and a pose that uses the shared top-level
 * PoseDTO.
 */
package com.teldaren.rc_urcap.impl.dto;

public class DetectObjectSMResponseDTO implements IStubDTO {
    public ResponseDTO response;
    public ArgsDTO args;

    public class ArgsDTO{
        public String[] template_ids;
    }

    public class ResponseDTO{
        public InstanceDTO[] instances;
        public ReturnCodeDTO return_code;

        public class ReturnCodeDTO{
            public String message;
            public int value;
        }

        public class InstanceDTO{
            public String uuid;
            public String id;
            public String pose_frame;
            public PoseDTO pose;
        }
    }
}

/*
 * Holds only a return code, with a message and an int value, nested under response.
 */
package com.teldaren.rc_urcap.impl.dto;

public class ReturnCodeResponseDTO implements IStubDTO {
    public ResponseDTO response;

    public class ResponseDTO{
        public ReturnCodeDTO return_code;

        public class ReturnCodeDTO{
            public String message;
            public int value;
        }
    }
}

/*
 * Holds a calibration reply: a nested response with an error value, a mounting flag and a message.
 */
package com.teldaren.rc_urcap.impl.dto;

public class CalibResponseDTO implements IStubDTO {
    public ResponseDTO response;

    public class ResponseDTO{
        public float error;
        public boolean robot_mounted;
        public String message;
    }
}

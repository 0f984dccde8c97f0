/*
 * Holds a pipeline's ready flag and its type as text.
 */
package com.teldaren.rc_urcap.impl.dto;

public class PipelineResponseDTO implements IStubDTO {
    public boolean ready;
    public String type;
}

/*
 * Describes one parameter; min, max and value are Object, so a value of any type fits.
 */
package com.teldaren.rc_urcap.impl.dto;

public class ParameterResponseDTO implements IStubDTO {
    public String name;
    public String type;
    public Object min;
    public Object max;
    public Object value;
    public String description;
}

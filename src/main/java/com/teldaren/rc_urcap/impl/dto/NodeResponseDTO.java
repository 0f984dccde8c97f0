/*
 * Holds a node's name and its parameters as an array of strings.
 */
package com.teldaren.rc_urcap.impl.dto;

public class NodeResponseDTO implements IStubDTO {
    public String name;
    public String[] parameters;
}

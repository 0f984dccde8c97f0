/*
 * Empty marker type implemented by the DTOs here except PoseDTO; it declares nothing, so
 * implementing it adds no obligations.
 */
package com.teldaren.rc_urcap.impl.dto;

public interface IStubDTO {
}

/*
 * Plain data holder with public fields and no behaviour, tagged by IStubDTO.
 */
package com.teldaren.rc_urcap.impl.dto;

public class BoxPickMatchTemplatesDTO implements IStubDTO {
    public boolean auto_update_locked;
    public String id;
    public String[] views;
}

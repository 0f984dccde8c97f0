/*
 * Stand-in of the host program's (PolyScope's) URCap API: it holds only the types and members
 * that this plug-in uses. No logic.
 */
package com.ur.urcap.api.domain.value.simple;

public interface Angle {
    enum Unit {
        RAD, DEG
    }
}

/*
 * Stand-in of the host program's (PolyScope's) URCap API: it holds only the types and members
 * that this plug-in uses. No logic.
 */
package com.ur.urcap.api.contribution;

import com.ur.urcap.api.domain.script.ScriptWriter;

public interface ProgramNodeContribution {
    void openView();

    void closeView();

    String getTitle();

    boolean isDefined();

    void generateScript(ScriptWriter writer);
}

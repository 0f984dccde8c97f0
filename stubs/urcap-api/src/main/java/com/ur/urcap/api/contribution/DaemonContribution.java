/*
 * Stand-in of the host program's (PolyScope's) URCap API: it holds only the types and members
 * that this plug-in uses. No logic.
 */
package com.ur.urcap.api.contribution;

import java.net.URL;

public interface DaemonContribution {
    enum State {
        RUNNING,
        STOPPED
    }

    void installResource(URL url);

    void start();

    void stop();

    State getState();
}

/*
 * Registers the URCap's daemon: init installs the daemon resource directory and keeps the
 * contribution, and getExecutable points to the Python entry script inside that directory.
 */
package com.teldaren.rc_urcap.impl.installation_node;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;

import java.net.MalformedURLException;
import java.net.URL;

public class RcVisardDaemonService implements DaemonService {
    private DaemonContribution daemonContribution;

    @Override
    public void init(DaemonContribution daemonContribution) {
        this.daemonContribution = daemonContribution;

        try {
            // A relative file URL naming the packaged daemon directory; on a malformed URL the
            // error is printed and nothing is installed.
            URL root = new URL("file:"+ "com/teldaren/rc_urcap/daemon/");
            daemonContribution.installResource(root);
        } catch (MalformedURLException e) {
            System.out.print("Daemon problem! Malformed URL: " + e);
        }
    }

    @Override
    public URL getExecutable() {
        try {
            // Returns null when the URL cannot be built.
            return new URL("file:"+ "com/teldaren/rc_urcap/daemon/rc_node.py");
        } catch (MalformedURLException e) {
            System.out.print("Daemon problem! Malformed URL: " + e);
            return null;
        }
    }

    /**
     * Null until init has run.
     */
    public DaemonContribution getDaemon() {
        return daemonContribution;
    }
}

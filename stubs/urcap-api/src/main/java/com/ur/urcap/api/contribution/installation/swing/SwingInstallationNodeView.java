/*
 * Stand-in of the host program's (PolyScope's) URCap API: it holds only the types and members
 * that this plug-in uses. No logic.
 */
package com.ur.urcap.api.contribution.installation.swing;

import com.ur.urcap.api.contribution.InstallationNodeContribution;

import javax.swing.JPanel;

public interface SwingInstallationNodeView<C extends InstallationNodeContribution> {
    void buildUI(JPanel panel, C contribution);
}

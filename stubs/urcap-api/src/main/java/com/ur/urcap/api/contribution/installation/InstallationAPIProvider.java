/*
 * Stand-in of the host program's (PolyScope's) URCap API: it holds only the types and members
 * that this plug-in uses. No logic.
 */
package com.ur.urcap.api.contribution.installation;

import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;

public interface InstallationAPIProvider {
    InstallationAPI getInstallationAPI();

    SystemAPI getSystemAPI();

    UserInterfaceAPI getUserInterfaceAPI();
}

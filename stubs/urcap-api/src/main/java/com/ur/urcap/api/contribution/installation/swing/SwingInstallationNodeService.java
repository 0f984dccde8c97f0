/*
 * Stand-in of the host program's (PolyScope's) URCap API: it holds only the types and members
 * that this plug-in uses. No logic.
 */
package com.ur.urcap.api.contribution.installation.swing;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public interface SwingInstallationNodeService<C extends InstallationNodeContribution, V extends SwingInstallationNodeView<C>> {
    String getTitle(Locale locale);

    void configureContribution(ContributionConfiguration configuration);

    V createView(ViewAPIProvider apiProvider);

    C createInstallationNode(InstallationAPIProvider apiProvider, V view, DataModel model, CreationContext context);
}

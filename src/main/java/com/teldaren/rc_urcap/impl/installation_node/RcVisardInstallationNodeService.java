/*
 * Registers the sensor's installation node with the robot's Swing installation API, which asks it
 * for a title, a view and then a contribution for each installation. The view is built first, with
 * a Style chosen from the controller's major software version and a TextResource for the system
 * locale. Each contribution then gets that view, the data model, the creation context and the
 * daemon service that all nodes from this service share.
 */
package com.teldaren.rc_urcap.impl.installation_node;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.V3Style;
import com.teldaren.rc_urcap.impl.V5Style;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class RcVisardInstallationNodeService implements
    SwingInstallationNodeService<RcVisardInstallationNodeContribution, RcVisardInstallationNodeView>{
  /**
   * Handed to every contribution this service creates, so all installation nodes use the same
   * daemon service instance.
   */
  private final RcVisardDaemonService daemonService;

  public RcVisardInstallationNodeService (RcVisardDaemonService daemonService) {
    this.daemonService = daemonService;
  }

  @Override
  public String getTitle(Locale locale) {
    // The title depends only on the static Style.CUSTOMER variant and ignores the locale; an
    // unrecognised variant gets the same title as RC.
    switch(Style.CUSTOMER){
      case RC:
        return "Teldaren rc_visard";
      case SCHUNK:
        return "SCHUNK SGC";
      case SCHMALZ:
        return "Schmalz 3D-R";
      default:
        return "Teldaren rc_visard";
    }
  }

  @Override
  public void configureContribution(ContributionConfiguration configuration) {

  }

  @Override
  public RcVisardInstallationNodeView createView(ViewAPIProvider apiProvider) {
    SystemAPI systemAPI = apiProvider.getSystemAPI();
    Style style;
    // Major version 5 or higher gets V5Style, and anything lower (for example 3) gets V3Style;
    // that style sets the sizes and widgets of the whole view.
    if(systemAPI.getSoftwareVersion().getMajorVersion() >= 5)
      style = new V5Style();
    else style =  new V3Style();
    return new RcVisardInstallationNodeView(style,
        new TextResource(systemAPI.getSystemSettings().getLocalization().getLocale()));
  }

  @Override
  public RcVisardInstallationNodeContribution createInstallationNode(InstallationAPIProvider apiProvider, RcVisardInstallationNodeView view, DataModel model,
                                                                     CreationContext context) {
    return new RcVisardInstallationNodeContribution(apiProvider, view, model, daemonService, context);
  }
}

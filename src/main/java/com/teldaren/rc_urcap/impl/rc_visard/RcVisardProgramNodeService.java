/*
 * Registers the program node with the host: a fixed id, no child nodes, and a title and view
 * chosen by the build-time Style.CUSTOMER value. createView picks a style from the robot's major
 * software version and a text resource from the system locale. The host later passes that view
 * into createNode, which ties it and the data model to a new contribution.
 */
package com.teldaren.rc_urcap.impl.rc_visard;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.V3Style;
import com.teldaren.rc_urcap.impl.V5Style;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class RcVisardProgramNodeService implements SwingProgramNodeService<RcVisardProgramNodeContribution, BaseProgramNodeView> {

    @Override
    public String getId() {
        // Fixed identifier returned to the host for this node type.
        return "rc_visard";
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        // With children disallowed, no other program nodes can be placed under this one.
        configuration.setChildrenAllowed(false);
    }

    @Override
    public String getTitle(Locale locale) {
        switch (Style.CUSTOMER) {
            case RC:
                return "Teldaren";
            case SCHUNK:
                return "SCHUNK SGC";
            case SCHMALZ:
                return "Schmalz 3D-R";
        }
        // Reached only when CUSTOMER matches none of the three cases; the RC title is the
        // fallback.
        return "Teldaren";
    }

    @Override
    public BaseProgramNodeView createView(ViewAPIProvider apiProvider) {
        //Determine software version: 5.x or 3.x
        SystemAPI systemAPI = apiProvider.getSystemAPI();
        Style style;
        // Major version 5 or above (for example 5.x) gets V5Style; anything lower (for example
        // 3.x) gets V3Style.
        if (systemAPI.getSoftwareVersion().getMajorVersion() >= 5) {
            style = new V5Style();
        } else {
            style = new V3Style();
        }

        // Texts follow the robot's configured locale, not the JVM default.
        TextResource textResource = new TextResource(systemAPI.getSystemSettings().getLocalization().getLocale());

        switch (Style.CUSTOMER) {
            case RC:
                return new RCCustomerProgramNodeView(style, textResource);
            case SCHUNK:
                return new SchunkCustomerProgramNodeView(style, textResource);
            case SCHMALZ:
                return new SchmalzCustomerProgramNodeView(style, textResource);
        }
        // Same fallback as getTitle: any unmatched customer gets the RC view.
        return new RCCustomerProgramNodeView(style, textResource);
    }

    @Override
    public RcVisardProgramNodeContribution createNode(ProgramAPIProvider apiProvider, BaseProgramNodeView view, DataModel model, CreationContext context) {
        return new RcVisardProgramNodeContribution(apiProvider, view, model);
    }

}

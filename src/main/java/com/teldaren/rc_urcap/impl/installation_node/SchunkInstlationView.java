/*
 * Builds the installation tab for a Schunk gripper: the gripper dropdown, the shared basic-info
 * block and a label for the opening direction. getPayloadProperties sends a PUT to the sensor's
 * get_grippers_schunk service. For the first gripper returned it fills that label with the
 * gripping direction and returns its payload and centre of gravity. If the list is empty or the
 * request fails, the label shows a fallback text instead and a default Payload is returned.
 */
package com.teldaren.rc_urcap.impl.installation_node;

import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.dto.GetGrippersSchunkResponseDTO;
import com.teldaren.rc_urcap.impl.language.TextResource;

import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SchunkInstlationView extends CustomerInstalationTab {

	/**
	 * Written only by getPayloadProperties and empty before the first lookup.
	 */
	protected JLabel openingLabel = new JLabel();

	SchunkInstlationView(Style style, TextResource textResource) {
		super(style, textResource, "SCHUNK_TCP", "selectSchunk");
	}

	@Override
	public void createMenu(JPanel panel, RcVisardInstallationNodeContribution contribution) {
		// Stored before the menu is built, because later payload lookups read the sensor IP
		// through it.
		this.contribution_ = contribution;
		this.addDropdownMenu(panel, style.getSchunkLogo(), 80);
		correctLayout.add(super.createBasicInfoMenu());
		correctLayout.add(openingLabel);
		correctLayout.add(style.createVerticalSpacing());
		panel.add(correctLayout);
		panel.add(errorHelper.getErrorLabel());
		panel.add(Box.createVerticalGlue());
		setFieldValues();
	}

	@Override
	public String getTabName() {
		return textResource.getStringByKey("schunkTabLabel");
	}

	@Override
	protected Payload getPayloadProperties(final String gripperId) {
		String ip = contribution_.getActiveSensorIpAddress();
		try {
			String apiUrl = "http://" + ip + "/api/v2/nodes/rc_gripper_db/services/get_grippers_schunk";
			String requestType = "PUT";
			String jsonBodyTemplate = "{ \"args\": { \"gripper_ids\": [\"" + gripperId + "\"]}}";
			GetGrippersSchunkResponseDTO res = RequestHelper.getResponseAsObject(apiUrl, requestType,
					GetGrippersSchunkResponseDTO.class, jsonBodyTemplate);
			if (res.response.grippers.length != 0) {
				GetGrippersSchunkResponseDTO.ResponseDTO.GrippersDTO.CogDTO cog = res.response.grippers[0].cog;
				// The direction string from the response is lowercased and placed inside an
				// indented HTML table row under a bold heading.
				String direction_text = "<html><b>" + textResource.getStringByKey("openingDirection") + "</b><br>"
						+ "<table style='margin-left: 10px'><tr>"
						+ res.response.grippers[0].gripping_direction.toLowerCase() + "</tr></table></html>";
				openingLabel.setText(direction_text);
				return new Payload(res.response.grippers[0].payload, cog.x.floatValue(), cog.y.floatValue(),
						cog.z.floatValue());
			}

		} catch (UnknownHostException err) {
			System.err.printf("Could not connect to sensor %s", ip);
		} catch (NoRouteToHostException err) {
			System.err.printf("Could not connect to sensor %s", ip);
		} catch (Exception err) {
			// Any failure other than the two connection errors also clears both gripper maps and
			// the dropdown items.
			System.err.printf("Error when loading grippers \n");
			err.printStackTrace();
			gripper_map.clear();
			gripper_map_verbose.clear();
			gripperField.removeAllItems();
		}
		// Shown after an empty gripper list and after every caught exception, so the label never
		// keeps a direction from an earlier gripper.
		String direction_text = "<html><b>" + textResource.getStringByKey("openingDirection") + " </b><br>"
				+ "<table style='margin-left: 10px'><tr>" + textResource.getStringByKey("notStandardSchunkInfo")
				+ "</tr></table></html>";
		openingLabel.setText(direction_text);
		return new Payload();
	}
}

/*
 * Builds the installation tab for a Schmalz vacuum gripper: a gripper dropdown, the shared
 * basic-info block, manual-mode controls, and two help buttons that swap a single image label.
 * getPayloadProperties sends a PUT to the sensor's get_grippers_schmalz_vac service and takes the
 * payload, centre of gravity and vacuum_generator of the first gripper returned. vacuum_generator
 * then decides which setup image the setup help shows. createMenu must run first, because it
 * stores contribution_, which InitializeIO and the payload lookup read. updateMenu and closeView
 * stop the manual-mode update timer, so at most one timer started by this view keeps running.
 */
package com.teldaren.rc_urcap.impl.installation_node;

import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.dto.GetGrippersSchmalzVacResponseDTO;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.teldaren.rc_urcap.impl.schmalz.ManualMode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.Timer;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SchmalzInstlationView extends CustomerInstalationTab {

	/**
	 * Created in the constructor but unusable until createMenu or updateMenu passes it the
	 * contribution through InitializeIO; it also supplies the update timer.
	 */
	private ManualMode gripperManualMode;

	public JButton H2HelpButton;
	public JButton SetupHelpButton;
	public JLabel H2HelpImage;

	/**
	 * Holds the timer returned by scheduleUpdates so that updateMenu and closeView can cancel it.
	 */
	private Timer uiTimer;

	/**
	 * Stays empty until a payload lookup returns a gripper, so until then setSetupHelpActive shows
	 * the non-ECBPi setup image.
	 */
	private String vacuumGeneratorId = "";

	SchmalzInstlationView(Style style, TextResource textResource) {
		super(style, textResource, "schmalz_tcp", "selectSchmalz");
		this.style = style;
		// load about images
		H2HelpImage = new JLabel(style.getCobotImage());
		H2HelpImage.setAlignmentY(Component.TOP_ALIGNMENT);

		H2HelpButton = new JButton(new ImageIcon(getClass().getResource("/icons/about-gray.png")));
		H2HelpButton.setAlignmentY(Component.CENTER_ALIGNMENT);
		H2HelpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A plain JButton does not toggle its selected state when clicked, so the pair
				// acts as exclusive toggles through explicit setSelected calls. Clicking an
				// unselected H2HelpButton selects it, deselects SetupHelpButton and shows the H2
				// image; clicking it again shows the cobot image.
				if (H2HelpButton.isSelected()) {
					H2HelpButton.setSelected(false);
					SetupHelpButton.setSelected(false);
					// update H2 about button icon
					SetupHelpButton.setIcon(new ImageIcon(getClass().getResource("/icons/about-gray.png")));
					H2HelpButton.setIcon(new ImageIcon(getClass().getResource("/icons/about-gray.png")));
					H2HelpImage.setIcon(style.getCobotImage());
				} else {
					H2HelpButton.setSelected(true);
					SetupHelpButton.setSelected(false);
					// update H2 about button icon
					SetupHelpButton.setIcon(new ImageIcon(getClass().getResource("/icons/about-gray.png")));
					H2HelpButton.setIcon(new ImageIcon(getClass().getResource("/icons/about-black.png")));
					H2HelpImage.setIcon(style.getH2Image());
				}
			}
		});

		SetupHelpButton = new JButton(new ImageIcon(getClass().getResource("/icons/about-gray.png")));
		SetupHelpButton.setAlignmentY(Component.CENTER_ALIGNMENT);
		SetupHelpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (SetupHelpButton.isSelected()) {
					SetupHelpButton.setSelected(false);
					H2HelpButton.setSelected(false);
					// update H2 about button icon
					H2HelpButton.setIcon(new ImageIcon(getClass().getResource("/icons/about-gray.png")));
					H2HelpImage.setIcon(style.getCobotImage());
					SetupHelpButton.setIcon(new ImageIcon(getClass().getResource("/icons/about-gray.png")));
				} else {
					// Shares setSetupHelpActive with updateMenu, so the image choice by vacuum
					// generator is made in only one place.
					setSetupHelpActive();
				}
			}
		});

		gripperManualMode = new ManualMode(style, textResource);
	}

	/**
	 * Selects the setup help and picks its image from the last looked-up vacuum generator: "ECBPi"
	 * gives the setup image, and any other value, including the initial empty string, gives the
	 * other setup image.
	 */
	private void setSetupHelpActive() {
		SetupHelpButton.setSelected(true);
		H2HelpButton.setSelected(false);
		H2HelpButton.setIcon(new ImageIcon(getClass().getResource("/icons/about-gray.png")));
		SetupHelpButton.setIcon(new ImageIcon(getClass().getResource("/icons/about-black.png")));
		if (this.vacuumGeneratorId.equals("ECBPi")) {
			H2HelpImage.setIcon(style.getSetupImage());
		} else {
			H2HelpImage.setIcon(style.getSetupOtherImage());
		}
	}

	@Override
	public void updateMenu() {
		super.updateMenu();
		// The contribution may have changed since createMenu, so the manual mode is rebound before
		// a new update timer is started.
		gripperManualMode.InitializeIO(contribution_);
		// needed to update our gripper manual mode; the timer of the last opening stops first
		if (uiTimer != null)
			uiTimer.cancel();
		uiTimer = gripperManualMode.scheduleUpdates();
		// Each refresh opens the view with the setup help selected, whichever button was active
		// before.
		setSetupHelpActive();
	}

	@Override
	public void createMenu(JPanel panel, RcVisardInstallationNodeContribution contribution) {
		// Must be assigned before InitializeIO and the payload lookups, which all read the sensor
		// IP through it.
		this.contribution_ = contribution;
		gripperManualMode.InitializeIO(contribution_);
		// add dropdown menu
		this.addDropdownMenu(panel, style.getSchmalzLogo(), 150);
		Box manualControlsBox = super.createBasicInfoMenu();
		manualControlsBox.add(style.createVerticalSpacing());
		manualControlsBox.add(Box.createVerticalGlue());

		manualControlsBox.add(gripperManualMode.createManualModeControl(style));

		Box aboutBox = Box.createVerticalBox();
		aboutBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		aboutBox.setAlignmentY(Component.TOP_ALIGNMENT);

		aboutBox.add(H2HelpImage);
		// HTML markup lets the JLabel centre the text and wrap it over several lines.
		aboutBox.add(createHelpButtonBox(H2HelpButton, "<html><center>"
				+ textResource.getStringByKey("changePartPresent") + "</center></html>"));
		aboutBox.add(style.createVerticalSpacing());
		aboutBox.add(createHelpButtonBox(SetupHelpButton, textResource.getStringByKey("settingUpGripper")));

		correctLayout.add(style.createHorizontalBoxWithGlue(manualControlsBox, aboutBox));

		panel.add(correctLayout);
		panel.add(errorHelper.getErrorLabel());
		panel.add(Box.createVerticalGlue());
		setFieldValues();
	}

	/**
	 * Lays out a help button, a fixed 20-pixel gap and its caption in one row, aligned to the left
	 * and top so stacked rows line up.
	 */
	private Box createHelpButtonBox(JButton button, String info) {
		Box helpHorizontalBox = Box.createHorizontalBox();
		JLabel helpTextLabel = new JLabel(info);
		helpHorizontalBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		helpHorizontalBox.setAlignmentY(Component.TOP_ALIGNMENT);
		helpHorizontalBox.add(button);
		helpHorizontalBox.add(Box.createRigidArea(new Dimension(20, 0)));
		helpHorizontalBox.add(helpTextLabel);
		return helpHorizontalBox;
	}

	@Override
	public String getTabName() {
		return textResource.getStringByKey("schmalzTabLabel");
	}

	@Override
	protected Payload getPayloadProperties(String gripperId) {
		// The request body names a single gripper; for gripperId "g1" it is { "args": {
		// "gripper_ids": ["g1"]}}. Only the first entry of the response is used.
		String ip = contribution_.getActiveSensorIpAddress();
		try {
			String apiUrl = "http://" + ip + "/api/v2/nodes/rc_gripper_db/services/get_grippers_schmalz_vac";
			String requestType = "PUT";

			String jsonBodyTemplate = "{ \"args\": { \"gripper_ids\": [\"" + gripperId + "\"]}}";
			GetGrippersSchmalzVacResponseDTO res = RequestHelper.getResponseAsObject(apiUrl, requestType,
					GetGrippersSchmalzVacResponseDTO.class, jsonBodyTemplate);
			// An empty gripper list falls through to the default Payload and leaves
			// vacuumGeneratorId at its previous value.
			if (res.response.grippers.length != 0) {
				vacuumGeneratorId = res.response.grippers[0].vacuum_generator;
				GetGrippersSchmalzVacResponseDTO.ResponseDTO.GrippersDTO.CogDTO cog = res.response.grippers[0].cog;
				return new Payload(res.response.grippers[0].payload, cog.x.floatValue(), cog.y.floatValue(),
						cog.z.floatValue());
			}

		} catch (UnknownHostException err) {
			System.err.printf("Could not connect to sensor %s", ip);
		} catch (NoRouteToHostException err) {
			System.err.printf("Could not connect to sensor %s", ip);
		} catch (Exception err) {
			// Unlike the two connection errors above, which only log, any other failure also
			// empties the gripper maps and the dropdown.
			System.err.printf("Error when loading grippers \n");
			err.printStackTrace();
			gripper_map.clear();
			gripper_map_verbose.clear();
			gripperField.removeAllItems();
		}
		// Reached after an empty result or any caught exception.
		return new Payload();
	}

	@Override
	public void closeView() {
		// Stops manual-mode updates while the tab is closed; updateMenu cancels again before it
		// schedules a new timer.
		super.closeView();
		if (uiTimer != null)
			uiTimer.cancel();
	}
}

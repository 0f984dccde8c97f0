package com.teldaren.rc_urcap.impl.installation_node;

import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.dto.GetGrippersResponseDTO;
import com.teldaren.rc_urcap.impl.generic.helpers.ReturnMessageHelper;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.domain.tcp.TCPContributionModel;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.PoseFactory;
import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.value.simple.Length;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Base for the gripper installation tabs. Subclasses build the menu and supply payload data.
 * setContribution must be called before updateMenu, setFieldValues or any dropdown selection,
 * since all of them dereference contribution_.
 */
public abstract class CustomerInstalationTab {
	abstract public void createMenu(JPanel rootPanel, RcVisardInstallationNodeContribution contribution);

	protected RcVisardInstallationNodeContribution contribution_;
	/// <summary>
	/// Style class used for styling of the JComponents in the CustomerInstalation Tab
	/// </summary>
	protected Style style;
	/// <summary>
	/// Used to encapsulated cog properties
	/// </summary>
	protected class Payload {
		/**
		 * Mass shown in kg by setCog. A value of exactly 0 is read as "no payload data". The cog
		 * fields are in meters and FormatPose shows them as millimeters.
		 */
		public double payload;
		public double cogX;
		public double cogY;
		public double cogZ;
		Payload() {
			payload = 0.0;
			cogX = 0.0;
			cogY= 0.0;
			cogZ = 0.0;
		}
		Payload(double payload, double x, double y, double z) {
			this.payload = payload;
			this.cogX = x;			
			this.cogY= y;
			this.cogZ = z;
		}
	}
	/// <summary>
	/// A instance of the ReturnMessageHelper class used by this CustomerInstalation Tab instance
	/// </summary>
	protected ReturnMessageHelper errorHelper = new ReturnMessageHelper();
	/**
	 * Visible only while a gripper is selected. setFieldValues toggles it opposite to
	 * gripperNotSetLabel.
	 */
	protected JPanel correctLayout = new JPanel();
	abstract public String getTabName();
	/// <summary>
	/// The JLabel containing TCP information
	/// </summary>
	private JLabel tcpLabel = new JLabel();
	/// <summary>
	/// The JLabel containing Cog information
	/// </summary>
	private JLabel cogLabel = new JLabel();
	/// <summary>
	/// A JLabel used to inform the user that a gripper needs to be set before changes are made in the GUI
	/// </summary>
	protected JLabel gripperNotSetLabel;
	/// <summary>
	/// This dropdown contains all the gripper_ids and a the default empty value
	/// </summary>
	protected JComboBox<String> gripperField = new JComboBox<String>();
	/// <summary>
	/// The vertical Box containing the dropdown and a label indicating it is a dropdown
	/// </summary>
	private Box gripperBox;
	/// <summary>
	/// The logic that is executed every time a value new is selected in the dropdown menu
	/// </summary>
	private ActionListener onGripperChangeListener;
	/// <summary>
	/// Maps the gripper_id to its corresponding tcp transformation and orientation
	/// </summary>
	protected Map<String, Pose> gripper_map = new HashMap<String, Pose>();
	/// <summary>
	/// Maps the gripper_id to the corresponding human readable tcp transformation
	/// </summary>
	protected Map<String, String> gripper_map_verbose = new HashMap<String, String>();
	/// <summary>
	/// Whether gripper_map holds the active sensor's answer, or no sensor is active.
	/// A stored id is checked against the map only then.
	/// </summary>
	private boolean grippersLoaded = false;
	/// <summary>
	/// The textresource bound to this CustomerInstallationTab
	/// </summary>
	protected TextResource textResource;
	/// <summary>
	/// This method should return a Payload instance containing the payload and cog properties
	/// If no payload information is available it should return a Payload instance with al the values in it set to 0.0
	/// </summary>
	/// <param name="gripperId">The id of the selected gripper or an empty string if no gripper is selected</param>
	/// <returns>A Payload instance containing all the payload and cog data</returns>
	abstract protected Payload getPayloadProperties(String gripperId);
	/// <summary>
	/// Constructor
	/// </summary>
	/// <param name="style">The style used for the components of this tab</param>
	/// <param name="textResource">The textresource bound to this CustomerInstallationTab</param>
	/// <param name="tcp_name">The name of the tcp as defined in the tcpContributionModel</param>
	/// <param name="gripper_box_info">The key in the textresource of the "Gripper" title of the dropdown box</param>
	CustomerInstalationTab(Style style, TextResource textResource, String tcp_name, String gripper_box_info) {
		this.textResource = textResource;
		this.style = style;
		gripperBox = createGripperDropdown(textResource.getStringByKey(gripper_box_info));
		correctLayout.setLayout(new BoxLayout(correctLayout, BoxLayout.Y_AXIS));
		onGripperChangeListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only selections made through user input carry modifiers. The setSelectedItem
				// call in setFieldValues fires with no modifiers, so it does not re-enter this
				// handler and rewrite the TCP.
				if (e.getModifiers() != 0) {
					JComboBox<String> combo = (JComboBox<String>) e.getSource();
					String item = (String) combo.getSelectedItem();
					TCPContributionModel tcpContributionModel = contribution_.getProvider().getInstallationAPI()
							.getTCPContributionModel();
					// The empty entry that setGripperDropdown always places first stands for "no
					// gripper".
					if (!"".equals(item)) {
						contribution_.setGripperID(item);
						setCog(item);
						// The id is stored even when the map has no pose for it, but the TCP is
						// then left unchanged.
						if (gripper_map.get(item) != null) {
							// tcp_name serves as both the key and the display name of the TCP. It
							// is added on first use and updated afterwards.
							if (tcpContributionModel.getTCP(tcp_name) == null)
								tcpContributionModel.addTCP(tcp_name, tcp_name, gripper_map.get(item));
							else {
								tcpContributionModel.updateTCP(tcp_name, gripper_map.get(item));
							}
						}
					} else {
						// Deselecting clears the stored id and removes the TCP, but only if the
						// TCP exists.
						contribution_.setGripperID("");
						if (tcpContributionModel.getTCP(tcp_name) != null)
							tcpContributionModel.removeTCP(tcp_name);
					}
					// Refreshes label text and widget visibility from the id just stored.
					setFieldValues();
				}
			}
		};
		gripperNotSetLabel = new JLabel(textResource.getStringByKey("chooseAGripper"));
		gripperNotSetLabel.setForeground(Style.TEXT_RED);
	}
	/// <summary>
	/// This method adds a dropdown box containing the currently detected gripper_ids next to the provided logo
	/// </summary>
	/// <param name="panel">The panel to which the dropdown box and image should be added</param>
	/// <param name="logo">The image shown next to the dropdown box</param>
	/// <param name="rigidAreaSize">The size of the rigid area between the dropdown and the image</param>
	protected void addDropdownMenu(JPanel panel, ImageIcon logo, int rigidAreaSize) {
		JLabel picLabel = new JLabel(logo, SwingConstants.RIGHT);	
		Box gripperTitleBox = Box.createHorizontalBox();
		gripperTitleBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		gripperTitleBox.setAlignmentY(Box.TOP_ALIGNMENT);
		gripperTitleBox.add(gripperBox);
		gripperTitleBox.add(Box.createRigidArea(new Dimension(rigidAreaSize, 0)));
		gripperTitleBox.add(picLabel);
		gripperTitleBox.add(Box.createRigidArea(new Dimension(30, 0)));
		panel.add(gripperTitleBox);
		panel.add(style.createVerticalSpacing());
		panel.add(style.createVerticalSpacing());
		panel.add(gripperNotSetLabel);		
	}
	/// <summary>
	/// Creates a JBox containing the cogLabel and tcpLabel
	/// </summary>
	/// <returns>A JBox containing the cogLabel and tcpLabel</returns>
	protected Box createBasicInfoMenu() {
		Box verticalBox = Box.createVerticalBox();
		verticalBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		verticalBox.setAlignmentY(Box.TOP_ALIGNMENT);
		verticalBox.add(tcpLabel);
		verticalBox.add(style.createVerticalSpacing());
		verticalBox.add(cogLabel);
		verticalBox.add(style.createVerticalSpacing());
		return verticalBox;
	}
	/// <summary>
	/// Converts a quaternion to euler angles in degrees
	/// </summary>
	/// <param name="w">The w component of the quaternion</param>
	/// <param name="x">The x component of the quaternion</param>
	/// <param name="y">The y component of the quaternion</param>
	/// <param name="z">The z component of the quaternion</param>
	/// <returns>The orientation represented by euler angles</returns>
	public HashMap<String, Double> convertQuaternionToEuler(Double w, Double x, Double y, Double z) {
		// The sine of pitch. Rounding in a not quite unit quaternion can push it slightly past ±1,
		// where Math.asin returns NaN. Clamping gives ±90° instead.
		Double t = 2.0 * (w * y - z * x);
		if (t > 1.0)
			t = 1.0;
		else if (t < -1.0)
			t = -1.0;
		// Example: w=0.7071, x=y=0, z=0.7071 gives roll 0, pitch 0 and yaw atan2(1, 0) = 90°. The
		// identity quaternion (w=1) gives all zeros.
		Double roll = Math.atan2(2.0 * (w * x + y * z), 1.0 - 2.0 * (x * x + y * y));
		Double pitch = Math.asin(t);
		Double yaw = Math.atan2(2.0 * (w * z + x * y), 1.0 - 2.0 * (y * y + z * z));
		HashMap<String, Double> result = new HashMap<String, Double>();
		// Converts radians to degrees, for example π/2 becomes 90.0.
		result.put("roll", (roll * 180.0 / Math.PI));
		result.put("pitch", (pitch * 180.0 / Math.PI));
		result.put("yaw", (yaw * 180.0 / Math.PI));
		return result;
	}
	/// <summary> Used to set the correct contribution </summary> <param
	/// name="contribution">the conribution that belongs to this specific installation
	/// node</param>
	public void setContribution(RcVisardInstallationNodeContribution contribution) {
		contribution_ = contribution;
	}
	/**
	 * A stored id that the sensor no longer reports is reset to "". A null or empty id, or any id
	 * while the grippers could not be loaded, is left as it is.
	 */
	private void clearGripperIfInvalid() {
		String gripper_id = contribution_.getGripper();
		if(gripper_id!= null && !gripper_id.isEmpty() && grippersLoaded) {
			if(!gripper_map.containsKey(gripper_id)) {
				contribution_.setGripperID("");
			}
		}
	}
	/// <summary>
	/// This method creates an Jbox containing the passed string describing the dropdown box and the dropdown field itself without any value
	/// </summary>
	/// <returns>A Jbox containing a JLabel with the passed title and the a dropdown field without any selected values in it</returns>
	private Box createGripperDropdown(String gripperBoxInfo) {
		Box verticalBox = Box.createVerticalBox();
		verticalBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		JLabel label = new JLabel(gripperBoxInfo);		
		Font f = label.getFont();
		label.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
		label.setAlignmentX(Box.LEFT_ALIGNMENT);
		verticalBox.add(label);
		verticalBox.add(style.createVerticalSpacing());
		gripperField.setPreferredSize(style.getComboBoxSize());
		gripperField.setFocusable(false);
		gripperField.setMaximumSize(style.getInputfieldSize());
		gripperField.addActionListener(onGripperChangeListener);
		gripperField.setAlignmentX(Box.LEFT_ALIGNMENT);
		verticalBox.add(gripperField);	
		return verticalBox;
	}
	/// <summary>
	/// Converts a value in meters to whole millimeters
	/// </summary>
	/// <param name="value">The value that is formated to mm</param>
	/// <returns>A formated string containing the pose in millimeter</returns>
	protected String FormatPose(double value) {
		// Example: 0.1234 m becomes "123 mm". The digits use the default locale.
		return String.format("%.0f mm", value * 1000);
	}
	/// <summary>
	/// Rounds a value to 1 digit after the comma, and add a degree symbol at the end
	/// </summary>
	/// <param name="value">The value that is formated to a rotation</param>
	/// <returns>A formated string containing the rotation in degrees</returns>
	protected String FormatDegree(double value) {
		// Example: 12.345 becomes "12.3°". The decimal separator follows the default locale.
		return String.format("%.1f\u00B0", value);
	}
	/// <summary>
	/// Sets the cogLabel with the cog data and the payload data, if no payload data is available
	/// an informational text is displayed instead
	/// </summary>
	/// <param name="gripperId">The id of the gripper whose cog data needs to be displayed in the cogLabel</param>
	private void setCog(String gripperId)
	{
		Payload payload = getPayloadProperties(gripperId);
		// A zero payload is read as "no data available", so the cog values are not shown in that
		// case.
		if(payload.payload == 0d)
			cogLabel.setText(new StringBuilder("<html><b>").append(textResource.getStringByKey("cogPayload")).append("</b><br>")
					.append("<table style='margin-left: 10px'><tr><td>").append(textResource.getStringByKey("notStandardInfo")).append("</td></tr></table></html>").toString());
		else
			cogLabel.setText(new StringBuilder("<html><b>").append(textResource.getStringByKey("cog")).append("</b><br>")
					.append("<table style='margin-left: 10px'><tr><td><b>x:</b></td><td align='right'>").append(FormatPose(payload.cogX)).append("</td>")
					.append("<td><b>y:</b></td><td align='right'>").append(FormatPose(payload.cogY)).append("</td>").append("<td><b>z:</b></td><td align='right'>").append(FormatPose(payload.cogZ)).append("</td>").append("</tr></table><br>")
					.append("<b>").append(textResource.getStringByKey("payload")).append("</b> <table style='margin-left: 10px'><tr><td>").append(String.format("%.2f", payload.payload)).append(" kg</td></tr></table></html>").toString());
	}
	/// <summary>
	/// Fills the dropdown box with the given gripper_ids.
	/// Always adds a default empty value.	
	/// </summary>
	/// <param name="list">The list of gripper_id's to be added to the dropdown box</param>
	protected void setGripperDropdown(List<String> list) {
		// Detached while refilling so that removeAllItems and addItem do not run the selection
		// handler and touch the TCP.
		gripperField.removeActionListener(onGripperChangeListener);
		// Only if the items differ from the existing dropdown box, reset the box with the new values
		if (!Style.holdsItems(gripperField, list)) {
			gripperField.removeAllItems();
			// The empty first entry is the one the check above expects, and lets the user deselect
			// the gripper.
			gripperField.addItem("");
			for (String item : list)
				gripperField.addItem(item);
		}
		gripperField.addActionListener(onGripperChangeListener);
	}
	public void closeView() {
		//Optional behavior
	};
	/// <summary>
	/// Ensures that the gripper is present in the DB.
	/// Sets the selected index of the dropdown to the saved gripper, or no index if no gripper is stored.
	/// if there is no gripper stored show a red text requesting to select a gripper and hide the widgets.
	/// Else hide the red text and show the widgets.
	/// </summary>
	public void setFieldValues() {
		// Must run before the id is read, so an unknown stored id is not selected in the dropdown
		// or looked up in the maps.
		clearGripperIfInvalid();
		String gripperId = contribution_.getGripper();
		// Fires an action event with no modifiers, which the selection handler ignores.
		gripperField.setSelectedItem(gripperId);
		if ("".equals(gripperId)) {
			correctLayout.setVisible(false);
			gripperNotSetLabel.setVisible(true);
			// Display the default tcp values in the tcp label
			String pose_empty = new StringBuilder("<html><b>TCP: </b><br><table style='margin-left: 10px'><tr><td><b>x:</b></td><td align='right'>").append(FormatPose(0d)).append("</td>")
					.append("<td><b>y:</b></td><td align='right'>").append(FormatPose(0d)).append("</td>").append("<td><b>z:</b></td><td align='right'>").append(FormatPose(0d)).append("</td></tr><tr>")
					.append("<td><b>RX:</b></td><td align='right'>").append(FormatDegree(0)).append("</td>")
					.append("<td><b>RY:</b></td><td align='right'>").append(FormatDegree(0)).append("</td>").append("<td><b>RZ</b></td><td align='right'>").append(FormatDegree(0)).append("</td></tr></table></html>").toString();
			// Shows zeros for position and rotation while no gripper is set.
			tcpLabel.setText(pose_empty);
		} else {
			correctLayout.setVisible(true);
			gripperNotSetLabel.setVisible(false);
			gripper_map.get(gripperId);
			// Uses the HTML text built in updateMenu for this id.
			tcpLabel.setText(gripper_map_verbose.get(gripperId));
		}
	}
	/// <summary>
	/// Reloads the grippers from the active sensor and refreshes the UI
	/// </summary>
	public void updateMenu() {
		String ip = contribution_.getActiveSensorIpAddress();
		// With no active sensor, the maps and the dropdown are emptied. setFieldValues then finds
		// the stored gripper missing from gripper_map and resets it to "".
		if (ip.contentEquals("")) {
			gripper_map.clear();
			gripper_map_verbose.clear();
			gripperField.removeAllItems();
			grippersLoaded = true;
		} else {
			errorHelper.hideErrorLabel();
			correctLayout.setVisible(true);
			// The maps are cleared before the request. After a failed request they stay empty, and
			// setFieldValues then keeps the stored gripper.
			gripper_map.clear();
			gripper_map_verbose.clear();
			grippersLoaded = false;
			try {
				// The gripper database service on the sensor is called with PUT over plain HTTP.
				GetGrippersResponseDTO res = RequestHelper
						.getResponseAsObject(new StringBuilder("http://").append(ip)
								.append("/api/v2/nodes/rc_gripper_db/services/get_grippers").toString(), "PUT", GetGrippersResponseDTO.class);
				List<String> grippers = new ArrayList<String>();
				PoseFactory poseFactory = contribution_.getProvider().getInstallationAPI()
						.getValueFactoryProvider().getPoseFactory();
				for (GetGrippersResponseDTO.ResponseDTO.GrippersDTO gripper : res.response.grippers) {
					// Converts the flange-to-TCP orientation to roll, pitch and yaw for the label.
					HashMap<String, Double> euler = convertQuaternionToEuler((double) gripper.tcp_pose_flange.orientation.w,(double) gripper.tcp_pose_flange.orientation.x,(double) gripper.tcp_pose_flange.orientation.y,(double) gripper.tcp_pose_flange.orientation.z);
					// The Pose takes the orientation as a rotation vector: the unit axis times the angle.
					// math3 reads (w, x, y, z) as the frame transform, so its axis in that convention
					// is the quaternion's (x, y, z).
					Rotation rotation = new Rotation(gripper.tcp_pose_flange.orientation.w, gripper.tcp_pose_flange.orientation.x, gripper.tcp_pose_flange.orientation.y, gripper.tcp_pose_flange.orientation.z, true);
					Vector3D rotationVector = rotation.getAxis(RotationConvention.FRAME_TRANSFORM).scalarMultiply(Math.toDegrees(rotation.getAngle()));
					// Positions are in meters.
					Pose pose = poseFactory.createPose(gripper.tcp_pose_flange.position.x.floatValue(),gripper.tcp_pose_flange.position.y.floatValue(),gripper.tcp_pose_flange.position.z.floatValue(),
							rotationVector.getX(), rotationVector.getY(), rotationVector.getZ(),Length.Unit.M, Angle.Unit.DEG);
					gripper_map.put(gripper.id, pose);
					// Set gripper tcp visual
					String pose_verbose = new StringBuilder("<html><b>TCP: </b><br><table style='margin-left: 10px'><tr><td><b>x:</b></td><td align='right'>").append(FormatPose(gripper.tcp_pose_flange.position.x.floatValue())).append("</td>")
					.append("<td><b>y:</b></td><td align='right'>").append(FormatPose(gripper.tcp_pose_flange.position.y.floatValue())).append("</td>").append("<td><b>z:</b></td><td align='right'>").append(FormatPose(gripper.tcp_pose_flange.position.z.floatValue())).append("</td></tr><tr>")
					.append("<td><b>RX:</b></td><td align='right'>").append(FormatDegree(euler.get("roll"))).append("</td>")
					.append("<td><b>RY:</b></td><td align='right'>").append(FormatDegree(euler.get("pitch"))).append("</td>").append("<td><b>RZ:</b></td><td align='right'>").append(FormatDegree(euler.get("yaw"))).append("</td></tr></table></html>").toString();
					gripper_map_verbose.put(gripper.id, pose_verbose);
					// Dropdown entries keep the order in which the sensor reports them.
					grippers.add(gripper.id);
				}
				// Runs only after every gripper has parsed. If any entry fails, the catch below
				// leaves the dropdown empty.
				setGripperDropdown(grippers);
				grippersLoaded = true;
			} catch (UnknownHostException e) {
				// Connection failures leave the previous dropdown items in place, although the
				// maps are already empty.
				System.err.printf("Could not connect to sensor %s", ip);
			} catch (NoRouteToHostException e) {
				System.err.printf("Could not connect to sensor %s", ip);
			} catch (Exception e) {
				System.err.printf("Error when loading grippers \n");
				e.printStackTrace();
				// Any other failure, including a malformed response, also empties the dropdown, with
				// the selection handler detached so that a tab click does not clear the stored id.
				gripper_map.clear();
				gripper_map_verbose.clear();
				setGripperDropdown(Collections.<String>emptyList());
			}
		}
		// Always runs, so labels, visibility and the stored id match the maps just loaded or
		// cleared.
		setFieldValues();
	}
}

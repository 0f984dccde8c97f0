/*
 * Backs the installation screen for up to three networked vision sensors and writes the robot
 * script that programs use to reach them through a local XML-RPC daemon. Each sensor's name,
 * address, pipeline and pipeline type are stored in the DataModel under SENSOR_1 to SENSOR_3 keys,
 * and the view's active toggle button picks which sensor the getters and setters use. While the
 * view is open, a one-second daemon Timer posts work to the Swing event thread, which passes
 * status and image requests to single-thread executors so sensor HTTP calls stay off that thread.
 * generateScript queries each reachable sensor over HTTP. It then writes setup lines and a library
 * of prefixed script functions that call the daemon and turn its negative status codes into popups
 * and halts.
 */
package com.teldaren.rc_urcap.impl.installation_node;

import com.teldaren.rc_urcap.impl.CustomToggleButton;
import com.teldaren.rc_urcap.impl.ImageHelper;
import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.dto.CalibResponseDTO;
import com.teldaren.rc_urcap.impl.dto.ParameterResponseDTO;
import com.teldaren.rc_urcap.impl.dto.PipelineResponseDTO;
import com.teldaren.rc_urcap.impl.dto.SystemLicenseResponseDTO;
import com.teldaren.rc_urcap.impl.dto.SystemResponseDTO;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.domain.ApplicationAPI;
import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.URCapInfo;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.function.Function;
import com.ur.urcap.api.domain.function.FunctionException;
import com.ur.urcap.api.domain.function.FunctionModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

/**
 * Implements the URCap installation node contract: openView and closeView bracket the live refresh
 * of sensor status and images, and generateScript emits the installation's script preamble.
 */
public class RcVisardInstallationNodeContribution implements InstallationNodeContribution {
	
	/**
	 * Name of the script variable that holds the XML-RPC proxy; every generated function reaches
	 * the daemon through it, read via getXMLRPCVariable.
	 */
	private static final String XMLRPC_VARIABLE = "rc_communication_daemon";
	/**
	 * Compared in removeFunction so that only functions this URCap registered are removed; it is
	 * assigned at the end of the constructor, so nothing that removes functions may run before
	 * that assignment.
	 */
	private final String SYMBOLICNAME;

    /**
     * Model key read by isDaemonEnabled to decide whether the daemon is started or stopped.
     */
    private static final String ENABLED_KEY = "enabled";
    /**
     * Sent as the default_img_timeout query parameter on both the left-image and the depth
     * snapshot requests.
     */
    private static final Integer DEFAULT_IMAGE_TIMEOUT = 5;
	
	/**
	 * Model keys for the gripper, grasp, object and TCP choices; each is a single key shared by
	 * all three sensors rather than one per sensor.
	 */
	private static final String GRIPPER_ID = "GRIPPER_ID";
	private static final String GRASP_ID = "GRASP_ID";

	private static final String OBJECT_ID = "OBJECT_ID";

	private static final String TCP = "TCP";
    
	
	/**
	 * Port of the local daemon, used both by the Java-side XmlRpcRcVisardCommunicationInterface
	 * and in the rpc_factory URL written into the script, so both reach the same process on
	 * 127.0.0.1.
	 */
	public static final int PORT = 49285;
	
	private DataModel model;
	/**
	 * Three Sensor entries built once by createSensors in SENSOR_1, SENSOR_2, SENSOR_3 order and
	 * refreshed from the model by updateSensors before every lookup.
	 */
	private List<Sensor> sensors;
	private final RcVisardInstallationNodeView view;
	private final RcVisardDaemonService daemonService;
	private XmlRpcRcVisardCommunicationInterface xmlRpcDaemonInterface;

	/**
	 * Replaced by StartNewTimer on every restart, because a cancelled java.util.Timer cannot
	 * schedule new tasks.
	 */
	private Timer uiTimer;
	/**
	 * Set by the daemon start thread while it waits, so timer ticks skip updateUI and
	 * updateUiImages until the daemon is up or the wait ends.
	 */
	private boolean pauseTimer=false;

	private KeyboardInputFactory keyboardInputFactory;
    /**
     * Runs the status and license refresh from updateUI; keeping status, images and depth on
     * separate executors means a slow status call does not delay image or depth fetches.
     */
    private ThreadPoolExecutor executor=new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private ThreadPoolExecutor executorImages=new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private ThreadPoolExecutor executorDepth=new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	private final InstallationAPI installationAPI;
	private InstallationAPIProvider apiProvider;

	/**
	 * Prepended to every generated script function and registered function name and to the default
	 * sensor names, giving for example rc_get_ip_grasp and rc_visard 1.
	 */
	private final String prefix = "rc_";

	/**
	 * Wires the view, model and daemon service, then in order starts the background daemon check,
	 * registers the script functions, builds the sensor list from stored values and fixes
	 * SYMBOLICNAME from Style.CUSTOMER.
	 */
	public RcVisardInstallationNodeContribution(InstallationAPIProvider apiProvider, 
		RcVisardInstallationNodeView view, DataModel model, RcVisardDaemonService daemonService,CreationContext context) {
		
		installationAPI = apiProvider.getInstallationAPI();
		
		keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();

		this.view = view;
		this.daemonService = daemonService;
		this.model = model;

		this.apiProvider = apiProvider;

		// The Java-side client targets the same local port that the generated script's rpc_factory
		// call uses.
		this.xmlRpcDaemonInterface = new XmlRpcRcVisardCommunicationInterface("127.0.0.1", PORT);
		
		// Returns at once; starting the daemon and waiting for it happen on a new thread.
		applyDesiredDaemonStatus();
		updateShowFunctions(true);
		
		createSensors();
		
		if(Style.CUSTOMER == Style.Versions.SCHMALZ) {
			SYMBOLICNAME = "com.teldaren.3d_r_urcap.installation_node";
		} else {
			SYMBOLICNAME = "com.teldaren.rc_urcap.impl.installation_node";
		}
	}
	@Override
	public void openView() {
		// The view calls back into this contribution, so the link is set first and is cleared
		// again in closeView.
		view.setContribution(this);

		// Fills blank names with defaults such as rc_visard 1 and blank pipelines with "0", so the
		// toggle buttons and the pipeline selector never show an empty value.
		if (model.get("SENSOR_1_NAME","").trim().isEmpty()) {
			model.set("SENSOR_1_NAME",prefix+"visard 1");
		}
		if (model.get("SENSOR_2_NAME","").trim().isEmpty()) {
			model.set("SENSOR_2_NAME",prefix+"visard 2");
		}
		if (model.get("SENSOR_3_NAME","").trim().isEmpty()) {
			model.set("SENSOR_3_NAME",prefix+"visard 3");
		}

		if (model.get("SENSOR_1_PIPELINE","").trim().isEmpty()) {
			model.set("SENSOR_1_PIPELINE","0");
		}
		if (model.get("SENSOR_2_PIPELINE","").trim().isEmpty()) {
			model.set("SENSOR_2_PIPELINE","0");
		}
		if (model.get("SENSOR_3_PIPELINE","").trim().isEmpty()) {
			model.set("SENSOR_3_PIPELINE","0");
		}

		view.sensorToggleButton1.setText(model.get("SENSOR_1_NAME",""));
		view.sensorToggleButton2.setText(model.get("SENSOR_2_NAME",""));
		view.sensorToggleButton3.setText(model.get("SENSOR_3_NAME",""));

		// Each opening starts on the first sensor, which matches the SENSOR_1 values loaded into
		// the fields just below.
		view.sensorToggleButton1.setSelected(true);
		view.sensorToggleButton2.setSelected(false);
		view.sensorToggleButton3.setSelected(false);

		view.sensorName.setText(model.get("SENSOR_1_NAME",prefix+"visard 1"));
		view.sensorIp.setText(model.get("SENSOR_1_IP",""));
		view.pipelineField.setSelectedItem(model.get("SENSOR_1_PIPELINE","0"));

		

		// Starts the one-second refresh; closeView, a sensor switch and clearIp cancel it again.
		StartNewTimer();
		// Non-RC styles get a different view layout; these styles also read only the SENSOR_1 keys
		// in getActiveSensorIpAddress and getActiveSensorPipeline.
		if(Style.CUSTOMER != Style.Versions.RC) {
			view.updateCustomerView();
		}
		
		
	}
	private void StartNewTimer() {
		// A daemon Timer, so it never keeps the JVM alive. Its own thread only posts to the Swing
		// event queue, where updateUI and updateUiImages run and pass the network work on to the
		// executors. The first run is immediate and the period is 1000 ms.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				EventQueue.invokeLater(new Runnable() {

					public void run() {
						// While the daemon start thread holds pauseTimer, ticks are dropped rather
						// than saved for later.
						if(!pauseTimer) {
							updateUI();
							updateUiImages();
						}
					}
				});
			}
		}, 0, 1000);
	}
	@Override
	public void closeView() {
		// Detaches the view before stopping the refresh; tasks already handed to the executors
		// still run to completion.
		view.setContribution(null);
		view.closeView();
		if(uiTimer != null) {
			uiTimer.cancel();
		}
		
	}
	
	
	private void updateShowFunctions(boolean enable) {

	
	    	// Both branches list the same twenty names, so a function added to one branch must
	    	// also be added to the other, or it will never be registered or never removed. The
	    	// argument names are registered with each entry.
	    	if(enable) {
				addFunction(prefix+"set_parameter", "ip_address", "pipeline", "node_name", "parameter_name", "parameter_value");
				addFunction(prefix+"reset_parameters", "ip_address", "pipeline", "node_name");
				addFunction(prefix+"get_ip_grasp", "ip_address", "pipeline");
				addFunction(prefix+"get_ipai_bounding_box", "ip_address", "pipeline");
				addFunction(prefix+"get_ip_offset", "ip_address", "pipeline");
				addFunction(prefix+"get_ip_lc_pose", "ip_address", "pipeline");
				addFunction(prefix+"get_bp_grasp", "ip_address", "pipeline");
				addFunction(prefix+"get_bp_offset", "ip_address", "pipeline");
				addFunction(prefix+"get_bp_item_size", "ip_address", "pipeline");
				addFunction(prefix+"get_bp_lc_pose", "ip_address", "pipeline");
				addFunction(prefix+"get_sil_grasp", "ip_address", "pipeline");
				addFunction(prefix+"get_sil_offset", "ip_address", "pipeline");
				addFunction(prefix+"get_sil_pose", "ip_address", "pipeline");
				addFunction(prefix+"get_sil_lc_pose", "ip_address", "pipeline");
				addFunction(prefix+"get_cad_grasp", "ip_address", "pipeline");
				addFunction(prefix+"get_cad_offset", "ip_address", "pipeline");
				addFunction(prefix+"get_cad_pose", "ip_address", "pipeline");
				addFunction(prefix+"get_cad_lc_pose", "ip_address", "pipeline");
				addFunction(prefix+"warmup_cad_template", "ip_address", "pipeline","template_id");
				addFunction(prefix+"trigger_measure_depth", "ip_address", "pipeline","pose_frame","roi2d");
		} else {
				removeFunction(prefix+"set_parameter");
				removeFunction(prefix+"reset_parameters");
				removeFunction(prefix+"get_ip_grasp");
				removeFunction(prefix+"get_ipai_bounding_box");
				removeFunction(prefix+"get_ip_offset");
				removeFunction(prefix+"get_ip_lc_pose");
				removeFunction(prefix+"get_bp_grasp");
				removeFunction(prefix+"get_bp_offset");
				removeFunction(prefix+"get_bp_item_size");
				removeFunction(prefix+"get_bp_lc_pose");
				removeFunction(prefix+"get_sil_grasp");
				removeFunction(prefix+"get_sil_offset");
				removeFunction(prefix+"get_sil_pose");
				removeFunction(prefix+"get_sil_lc_pose");
				removeFunction(prefix+"get_cad_grasp");
				removeFunction(prefix+"get_cad_offset");
				removeFunction(prefix+"get_cad_pose");
				removeFunction(prefix+"get_cad_lc_pose");
				removeFunction(prefix+"warmup_cad_template");
				removeFunction(prefix+"trigger_measure_depth");
		}
    }

    private void addFunction(String name, String... argumentNames) {
        FunctionModel functionModel = installationAPI.getFunctionModel();
        // Skips a name that already exists in the function model, whichever URCap added it, so
        // repeated calls leave one entry per name; a FunctionException is swallowed and the name
        // simply stays absent.
        if (functionModel.getFunction(name) == null) {
            try {
                functionModel.addFunction(name, argumentNames);
            } catch (FunctionException e) {
                // Ignore: the function could not be added.
            }
        }
    }

    private void removeFunction(String name) {
        FunctionModel functionModel = installationAPI.getFunctionModel();
        Function f=functionModel.getFunction(name);
        
        if(f!= null) {
			URCapInfo info = f.getProvidingURCapInfo();
			// Only an entry whose providing URCap has this node's SYMBOLICNAME is removed; a
			// same-named function from another URCap is left in place.
			if(info.getSymbolicName().equals(SYMBOLICNAME)) {
				functionModel.removeFunction(f);
			}
		}
    }
    
	Boolean sensor_reachable(String ip) {
		// An empty address counts as unreachable without any request. Otherwise any exception from
		// the GET on /api/v2/system, including timeouts and parse errors, gives false, and the
		// parsed body itself is not used.
		if(!ip.equals("")) {
		try {
			SystemResponseDTO systemResponse = RequestHelper.getResponseAsObject("http://" + ip + "/api/v2/system", "GET",
					SystemResponseDTO.class);
			return true;
		} catch (Exception e) {
			return false;
		}
		}
		else {
			return false;
		}
	}

	private void generateComputeResponseParser(String invalidInputMessage,ScriptWriter writer) {
		// Emits a check of rc_success, which the caller must have assigned just before. A value of
		// 0 passes silently, and -902 shows a popup but lets the program continue. -900, -903,
		// -905, -906 and any other nonzero value show a popup and halt. invalidInputMessage
		// becomes the -903 text, such as the suction size hint used by the itempick triggers.
		writer.ifCondition(prefix + "success != 0");
		writer.ifCondition(prefix + "success == -900");
		writer.appendLine("popup(\"Sensor with given ip is not defined. Are you sure you have added the sensor?\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.appendLine("halt");
		writer.elseIfCondition(prefix + "success == -902");
		writer.appendLine("popup(\"Sensor already in use. The previous service call may not have been finished yet.\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseIfCondition(prefix + "success == -903");
		writer.appendLine("popup(\"" + invalidInputMessage + "\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.appendLine("halt");
		writer.elseIfCondition(prefix + "success == -905");
		writer.appendLine("popup(\"Invalid pose frame argument. Acceptable values are: camera and external\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.appendLine("halt");
		writer.elseIfCondition(prefix + "success == -906");
		writer.appendLine("popup(\"Invalid offset\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.appendLine("halt");
		writer.elseCondition();
		writer.appendLine("popup(\"Grasp computation has failed for unknown reason.\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.appendLine("halt");
		// The first end closes the if/elseif chain and the second closes the outer success != 0
		// test.
		writer.end();
		writer.end();
	}


	private void generateFlangePose(
		List<Sensor> sensors,
		ScriptWriter writer
	){
		// flange_pose stays the zero pose for every sensor not found to be robot-mounted at
		// generation time, and for any sensor_ip that matches none of the emitted branches.
		writer.appendLine("local flange_pose=p[0,0,0,0,0,0]");
		for (Sensor sensor : sensors) {
			// isRobotMounted makes one HTTP request per sensor while the script is generated, so
			// the mounting used at run time is the one read at that moment.
			if(isRobotMounted(sensor.Ip,sensor.Pipeline)) {
				writer.ifCondition("sensor_ip == \""+sensor.Ip+"\"");
				// For a robot-mounted sensor, the generated code halts if the robot is not steady
				// when the trigger runs, before the flange pose is read.
				writer.ifCondition("is_steady()==False");
				writer.appendLine("popup(\"Robot can not move when the grasp computation is triggered if sensor is mounted on the robot.\", \"Grasp computation failure\", False, True, blocking=True)");
				writer.appendLine("halt");
				writer.end();
				writer.appendLine(
					"initial_tcp = get_tcp_offset()"
				);
				// Zeroing the TCP makes the prefixed get_tcp_pose_rpy return the flange pose;
				// initial_tcp is restored right after, so the program's TCP is unchanged.
				writer.appendLine(
					"set_tcp(p[0.,0.,0.,0.,0.,0.])"
				);
				writer.appendLine(
					"flange_pose="+prefix+"get_tcp_pose_rpy()"
				);
				writer.appendLine(
					"set_tcp(initial_tcp)"
				);
				writer.end();
			}
		}
	}


	@Override
	public void generateScript(ScriptWriter writer) {
		// The locale selects the text for the -901 popup, which is the only localized message in
		// the generated script.
		TextResource textResource = new TextResource(apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale());

		// Must come first: every later line and every generated function reaches the daemon
		// through this variable.
		writer.assign(
			XMLRPC_VARIABLE,
			"rpc_factory(\"xmlrpc\", \"http://127.0.0.1:" + PORT + "/RPC2\")"
		);
		
		
		// Only sensors that have an address and answer the system request now are registered with
		// the daemon and passed to generateFlangePose; each check is a blocking HTTP call.
		List<Sensor> sensors = getReachableSensors();
		
		for (Sensor sensor : sensors) {
			// Registers the sensor's address and pipeline with the daemon before any service on it
			// is started.
			writer.appendLine(
				getXMLRPCVariable() + ".add_sensor(\""+sensor.Ip+"\", \""+sensor.Pipeline+"\")"
			);

			try {
				// check licenses
				SystemLicenseResponseDTO licenseResponse = RequestHelper.getResponseAsObject(
					"http://" + sensor.Ip + "/api/v2/system/license",
					"GET",
					SystemLicenseResponseDTO.class
				);
				// Each licensed component gets a start call at program start. With an invalid
				// license, or if this request fails, no service start is written for that sensor,
				// although its add_sensor line already was.
				if (licenseResponse.valid) {
					if (licenseResponse.components.boxpick) {
						writer.appendLine(
							getXMLRPCVariable() + ".trigger_service(\""+sensor.Ip+"\", \""+sensor.Pipeline+"\", \"rc_boxpick\",\"start\")"
						);
					}
					if (licenseResponse.components.itempick) {
						writer.appendLine(
							getXMLRPCVariable() + ".trigger_service(\""+sensor.Ip+"\", \""+sensor.Pipeline+"\", \"rc_itempick\",\"start\")"
						);
					}
					if (licenseResponse.components.april_tag_detection) {
						writer.appendLine(
							getXMLRPCVariable() + ".trigger_service(\""+sensor.Ip+"\", \""+sensor.Pipeline+"\", \"rc_april_tag_detect\",\"start\")"
						);
					}
					if (licenseResponse.components.qr_code_detection) {
						writer.appendLine(
							getXMLRPCVariable() + ".trigger_service(\""+sensor.Ip+"\", \""+sensor.Pipeline+"\", \"rc_qr_code_detect\",\"start\")"
						);
					}
					if (licenseResponse.components.cadmatch) {
						writer.appendLine(
							getXMLRPCVariable() + ".trigger_service(\""+sensor.Ip+"\", \""+sensor.Pipeline+"\", \"rc_cadmatch\",\"start\")"
						);
					}
				}
			} catch (NoRouteToHostException e) {
				view.setFieldsNoConnection();
			} catch (SocketTimeoutException e) {
				view.setFieldsNoConnection();
			} catch (Exception e) {
				System.err.println(e.getMessage());
				System.err.println(e);
			}
		}

		// Defines the shared daemon status check. Codes -900, -901 and -903 to -906 show their
		// popup and halt, -902 only shows a popup, and any other value, 0 included, passes without
		// action.
		writer.appendLine(
			"def "+prefix+"check_daemon_return_status(status):"
		);
		writer.ifCondition("status == -900");
        writer.appendLine("popup(\"Sensor with given ip is not defined. Are you sure you have added the sensor?\", \"Daemon failure\", False, True, blocking=True)");
        writer.appendLine("halt");
		writer.elseIfCondition("status == -901");
        writer.appendLine("popup(\""+textResource.getStringByKey("deviceUnreachable")+"\", \"Daemon failure\", False, True, blocking=True)");
        writer.appendLine("halt");
		writer.elseIfCondition("status == -902");
        writer.appendLine("popup(\"Sensor already in use.\", \"Daemon failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -903");
        writer.appendLine("popup(\"Invalid input\", \"Daemon failure\", False, True, blocking=True)");
        writer.appendLine("halt");
		writer.elseIfCondition("status == -904");
        writer.appendLine("popup(\"Invalid plane estimation method\", \"Daemon failure\", False, True, blocking=True)");
        writer.appendLine("halt");
		writer.elseIfCondition("status == -905");
        writer.appendLine("popup(\"Invalid pose frame argument. Acceptable values are: camera and external\", \"Daemon failure\", False, True, blocking=True)");
        writer.appendLine("halt");
		writer.elseIfCondition("status == -906");
        writer.appendLine("popup(\"Invalid offset\", \"Daemon failure\", False, True, blocking=True)");
        writer.appendLine("halt");
		writer.end();
		writer.end();
		
		// Wraps the daemon call so that a False result shows a popup and the program carries on.
		writer.appendLine(
			"def "+prefix+"set_parameter(sensor_ip, pipeline, node_name, parameter_name, parameter_value):"
		);
		writer.ifCondition(getXMLRPCVariable()+".set_parameter(sensor_ip, pipeline, node_name, parameter_name, parameter_value) == False");
        writer.appendLine("popup(\"Parameter setting failure\", \"Parameter failure\", False, False, blocking=True)");
		writer.appendLine("end");
		writer.appendLine("end");

		writer.appendLine(
			"def "+prefix+"reset_parameters(sensor_ip, pipeline, node_name):"
		);
		writer.ifCondition(getXMLRPCVariable()+".reset_parameters(sensor_ip, pipeline, node_name) == False");
        writer.appendLine("popup(\"Parameter reseting failure\", \"Parameter failure\", False, False, blocking=True)");
		writer.appendLine("end");
		writer.appendLine("end");
	
		
		// Returns the actual TCP pose with the rotation vector in elements 3 to 5 replaced by
		// roll, pitch and yaw, the form sent to the daemon as flange_pose.
		writer.appendLine(
				"def "+prefix+"get_tcp_pose_rpy():"
		);
			writer.assign(
				"local "+prefix+"tcp_pose",
				"get_actual_tcp_pose()"
			);
			writer.assign(
				"local "+prefix+"tcp_rpy",
				"rotvec2rpy(["+prefix+"tcp_pose[3],"+prefix+"tcp_pose[4],"+prefix+"tcp_pose[5]])"
			);
			writer.appendLine(prefix+"tcp_pose[3]="+prefix+"tcp_rpy[0]");
			writer.appendLine(prefix+"tcp_pose[4]="+prefix+"tcp_rpy[1]");
			writer.appendLine(prefix+"tcp_pose[5]="+prefix+"tcp_rpy[2]");
			writer.appendLine("return "+prefix+"tcp_pose");
		writer.end();

		// Reverse of the function above: it turns the roll, pitch and yaw that the daemon returns
		// in elements 3 to 5 into a rotation vector, so the result is an ordinary robot pose. The
		// parameter name is written out as rc_robot_p_angle while the body uses prefix, so the two
		// agree only while prefix is rc_.
		writer.appendLine(
				"def "+prefix+"robot_pose_rpy2angle(rc_robot_p_angle):"
		);
			writer.assign(
				"local "+prefix+"tcp_angle",
				"rpy2rotvec(["+prefix+"robot_p_angle[3],"+prefix+"robot_p_angle[4],"+prefix+"robot_p_angle[5]])"
			);
			writer.appendLine(prefix+"robot_p_angle[3]="+prefix+"tcp_angle[0]");
			writer.appendLine(prefix+"robot_p_angle[4]="+prefix+"tcp_angle[1]");
			writer.appendLine(prefix+"robot_p_angle[5]="+prefix+"tcp_angle[2]");
			writer.appendLine("return "+prefix+"robot_p_angle");
		writer.end();

		// The two projector functions switch the out1 output between ExposureAlternateActive and
		// Low through the prefixed set_parameter, so a failure shows that function's popup.
		writer.appendLine(
		"def "+prefix+"turn_on_projector(sensor_ip, pipeline):"
		);
		writer.appendLine(
		""+prefix+"set_parameter(sensor_ip, pipeline, \"rc_iocontrol\", \"out1_mode\", \"ExposureAlternateActive\")"
		);
		writer.appendLine(
		"end"
		);
		writer.appendLine(
				"def "+prefix+"turn_off_projector(sensor_ip, pipeline):"
		);
		writer.appendLine(
		""+prefix+"set_parameter(sensor_ip, pipeline, \"rc_iocontrol\", \"out1_mode\", \"Low\")"
		);
		writer.appendLine(
		"end"
		);
		// Reads the itempick status from the daemon and passes it to the pick status check, which
		// halts on any negative value.
		writer.appendLine(
				"def "+prefix+"check_ip_computation_status(sensor_ip, pipeline):"
		);
		writer.assign(
			"local rc_ip_stat",
			getXMLRPCVariable() + ".get_ip_grasp_computation_status(sensor_ip, pipeline)"
		);

		writer.appendLine(
			prefix+"check_pick_computation_status("+"rc_ip_stat)"
		);


		writer.end();
		
		// Polls every 0.1 s and, after 150 polls (about 15 s), shows a popup and halts. Once
		// ready, it checks the computation status, so callers reach the daemon getters only after
		// a non-negative status.
		writer.appendLine(
				"def "+prefix+"is_ip_ready(sensor_ip, pipeline):"
		);
		writer.assign("local timeout", "0");
		writer.assign(
			"local rc_ip_ready",
			getXMLRPCVariable() + ".is_ip_ready(sensor_ip, pipeline)"
		);
		writer.whileCondition(
			"rc_ip_ready != True"
		);
		writer.sleep(0.1);

		writer.assign(
			"rc_ip_ready",
			getXMLRPCVariable() + ".is_ip_ready(sensor_ip, pipeline)"
		);

		writer.assign("timeout", "timeout + 1");
		writer.ifCondition("timeout > 150");
		writer.appendLine("popup(\"Grasp computation not ready in 15 seconds. Have you started get_grasp service?\", \"Grasp failure\", False, False, blocking=True)");
		writer.appendLine("halt");
		writer.appendLine("end");
		writer.appendLine("end");
		writer.appendLine(
			prefix+"check_ip_computation_status(sensor_ip, pipeline)"
		);
		writer.end();

		// Each itempick getter first waits through the ready function. Pose results are converted
		// to rotation-vector form, while offsets and the bounding box are returned as the daemon
		// sends them.
		writer.appendLine(
				"def "+prefix+"get_ip_grasp(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_ip_ready(sensor_ip, pipeline)");
			writer.assign("local "+prefix+"pose_varialbe",
			getXMLRPCVariable()+".get_ip_grasp(sensor_ip, pipeline)"
			);
			writer.appendLine("return "+prefix+"robot_pose_rpy2angle("+prefix+"pose_varialbe)");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_ipai_bounding_box(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_ip_ready(sensor_ip, pipeline)");
			writer.assign("local "+prefix+"bounding_box",
			getXMLRPCVariable()+".get_ipai_bounding_box(sensor_ip, pipeline)"
			);
			writer.appendLine("return "+prefix+"bounding_box");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_ip_offset(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_ip_ready(sensor_ip, pipeline)");
		writer.appendLine("return "+getXMLRPCVariable()+".get_ip_pre_grasp_offset(sensor_ip, pipeline)");
		writer.appendLine("end");

		// Waits on the boxpick readiness loop, not the itempick one.
		writer.appendLine(
				"def "+prefix+"get_bp_offset(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_bp_ready(sensor_ip, pipeline)");
		writer.appendLine("return "+getXMLRPCVariable()+".get_bp_pre_grasp_offset(sensor_ip, pipeline)");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_ip_lc_pose(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_ip_ready(sensor_ip, pipeline)");
			writer.assign("local "+prefix+"pose_varialbe",
			getXMLRPCVariable()+".get_ip_lc_pose(sensor_ip, pipeline)"
			);
			writer.appendLine("return "+prefix+"robot_pose_rpy2angle("+prefix+"pose_varialbe)");
		writer.appendLine("end");


		// Starts an itempick computation without gripper or item data: the literals "-1", [] and
		// [] fill the slots that the collision variant below fills with gripper_id, offset and an
		// empty list.
		writer.appendLine(
				"def "+prefix+"trigger_compute_ip(sensor_ip, pipeline, suc_size, load_carrier_id," +
				"region_of_interest_id, pose_frame):"
		);
		// Inserts the per-sensor flange pose blocks, so flange_pose is defined before the trigger
		// call that sends it; every trigger below does the same.
		generateFlangePose(sensors, writer);

		writer.assign(
			"local " + prefix + "success",
			getXMLRPCVariable() + ".trigger_ip_compute_grasps_thread(" +
			"sensor_ip, pipeline, " +
			"suc_size, load_carrier_id," +
			"region_of_interest_id, pose_frame, " +
			"flange_pose, " +
			"\"-1\", [], [])"
		);
		generateComputeResponseParser("Suction surface size should be an array of two elements.",writer);

		writer.end();

		writer.appendLine(
			"def "+prefix+"trigger_ip_col(sensor_ip, pipeline, suc_size, load_carrier_id,region_of_interest_id, gripper_id, offset, pose_frame):"
		);

		generateFlangePose(sensors, writer);

		writer.assign(
			"local " + prefix + "success",
			getXMLRPCVariable() + ".trigger_ip_compute_grasps_thread(" +
			"sensor_ip, pipeline, " +
			"suc_size, load_carrier_id,"  +
			"region_of_interest_id, pose_frame, " +
			"flange_pose, " +
			"gripper_id, offset, [])"
		);
		generateComputeResponseParser("Suction surface size should be an array of two elements.",writer);

		writer.end();


		// Same daemon call as above, but with item_size and type in the last two slots and the
		// pose frame fixed to external.
		writer.appendLine(
			"def "+prefix+"trigger_ip_col_item(sensor_ip, pipeline, suc_size, load_carrier_id,region_of_interest_id, gripper_id, offset, item_size, type):"
		);

		generateFlangePose(sensors, writer);

		writer.assign(
			"local " + prefix + "success",
			getXMLRPCVariable() + ".trigger_ip_compute_grasps_thread(" +
			"sensor_ip, pipeline, " +
			"suc_size, load_carrier_id," +
			"region_of_interest_id, \"external\", " +
			"flange_pose, " +
			"gripper_id, offset, " +
			"item_size, type)"
		);
		generateComputeResponseParser("Suction surface size should be an array of two elements.",writer);

		writer.end();

		// Runs the daemon check first, which halts for most daemon codes. It then shows a popup
		// for the shared codes -1 to -4, -7, -8 and -9 without halting, leaving the halt to each
		// caller.
		writer.appendLine(
			"def "+prefix+"check_shared_error_codes(status):"
		);
		writer.appendLine(prefix+"check_daemon_return_status(status)");
		writer.ifCondition("status == -1");
        writer.appendLine("popup(\"An invalid argument was provided. Check return status in 'Try out' section\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -2");
        writer.appendLine("popup(\"Internal error. Check if Hand-eye is available and heck return status in 'Try out' section.\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -3");
        writer.appendLine("popup(\"Data acquisition took longer than the maximum allowed time of 1.5 seconds\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -4");
        writer.appendLine("popup(\"Sensor timeout\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -8");
        writer.appendLine("popup(\"Request not applicable. Check return status in 'Try out' section.\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -7");
        writer.appendLine("popup(\"IO error\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -9");
   		writer.appendLine("popup(\"Invalid license\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.end();
		writer.end();

		// Every negative status ends in halt. A shared code such as -1 first shows its own popup
		// from the shared check and then, being neither -301 nor -302, the generic failure popup
		// as well.
		writer.appendLine(
			"def "+prefix+"check_pick_computation_status(status):"
		);
		writer.ifCondition("status < 0");
		writer.appendLine(prefix+"check_shared_error_codes(status)");
		writer.ifCondition("status == -301");
		writer.appendLine("popup(\"More than one item model provided to the compute_grasps service, but only one is supported\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -302");
        writer.appendLine("popup(\"More than one load carrier provided to the detect_load_carriers service, but only one is supported\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseCondition();
		writer.appendLine("popup(\"Grasp computation has failed. Program will be terminated.\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.end();
		writer.appendLine("halt");
		writer.end();
		writer.end();

		// Same pattern as the itempick status check, reading the boxpick status instead.
		writer.appendLine(
				"def "+prefix+"check_bp_computation_status(sensor_ip, pipeline):"
		);
		writer.assign(
			"local rc_bp_stat",
			getXMLRPCVariable() + ".get_bp_computation_status(sensor_ip, pipeline)"
		);
		writer.appendLine(prefix+"check_pick_computation_status("+"rc_bp_stat)");
		writer.end();
		
		// Same 0.1 s poll with a 150-poll limit as the itempick wait, but with no status check;
		// the availability function below checks the status separately.
		writer.appendLine(
				"def "+prefix+"is_bp_ready(sensor_ip, pipeline):"
		);
		writer.assign("local timeout", "0");
		writer.assign(
			"local rc_bp_ready",
			getXMLRPCVariable() + ".is_bp_ready(sensor_ip, pipeline)"
		);
		writer.whileCondition(
			"rc_bp_ready != True"
		);
		writer.sleep(0.1);

		writer.assign(
			"rc_bp_ready",
			getXMLRPCVariable() + ".is_bp_ready(sensor_ip, pipeline)"
		);

		writer.assign(
			"timeout",
			"timeout + 1"
		);
		writer.ifCondition("timeout > 150");
		writer.appendLine("popup(\"Grasp computation not ready in 15 seconds. Have you started boxpick computation?\", \"Grasp failure\", False, False, blocking=True)");
		writer.appendLine("halt");
		writer.end();
		writer.end();
		writer.end();

		// Waits for readiness, halts on a negative boxpick status, then asks the daemon whether an
		// item is available and returns that answer.
		writer.appendLine(
				"def "+prefix+"is_bp_item_available(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_bp_ready(sensor_ip, pipeline)");
		writer.appendLine(prefix+"check_bp_computation_status(sensor_ip, pipeline)");
		writer.assign(
			"rc_grasp_available",
			getXMLRPCVariable() + ".is_bp_item_available(sensor_ip, pipeline)"
		);
		writer.appendLine(
			"return rc_grasp_available"
		);
		writer.end();


		// Boxpick trigger; a failed start is reported through generateComputeResponseParser with
		// the four-element rectangle hint.
		writer.appendLine(
			"def "+prefix+"trigger_compute_bp(sensor_ip, pipeline, rectangle_size_m, load_carrier_id, " +
			"region_of_interest_id, gripper_id, offset, pose_frame):"
		);
		generateFlangePose(sensors, writer);
		writer.assign(
			"local " + prefix + "success",
			getXMLRPCVariable() + ".trigger_bp_compute_grasps_thread(" +
			"sensor_ip, pipeline, " +
			"rectangle_size_m, load_carrier_id," +
			"region_of_interest_id, pose_frame, " +
			"flange_pose, " +
			"gripper_id, " +
			"offset)"
		);
		generateComputeResponseParser("Rectangle_size should be an array of four elements.",writer);
		writer.end();

		writer.appendLine(
			"def "+prefix+"trigger_compute_bpmatch(sensor_ip, pipeline, template_id, load_carrier_id, region_of_interest_id, gripper_id, offset, pose_frame):"
		);
		generateFlangePose(sensors, writer);
		writer.assign(
			"local " + prefix + "success",
			getXMLRPCVariable() + ".trigger_bm_compute_grasps_thread(" +
			"sensor_ip, pipeline, " +
			"template_id, load_carrier_id, " +
			"region_of_interest_id, pose_frame, " +
			"flange_pose, " +
			"gripper_id, " +
			"offset)"
		);
		generateComputeResponseParser("Rectangle_size should be an array of four elements.",writer);
		writer.end();

		writer.appendLine(
				"def "+prefix+"trigger_bp_item(sensor_ip, pipeline, rectangle_size_m, load_carrier_id, " +
				"region_of_interest_id, gripper_id, offset, pose_frame):"
		);
		generateFlangePose(sensors, writer);
		writer.assign(
			prefix + "success",
			getXMLRPCVariable() + ".trigger_bp_detect_items_thread(" +
			"sensor_ip, pipeline, " +
			"rectangle_size_m, load_carrier_id,"  +
			"region_of_interest_id, pose_frame, " +
			"flange_pose, " +
			"gripper_id, " +
			"offset)"
		);
		generateComputeResponseParser("Rectangle_size should be an array of four elements.",writer);
		writer.end();

		
	
		// Returns the zero pose p[0,0,0,0,0,0] instead of a grasp when no item is available.
		writer.appendLine(
				"def "+prefix+"get_bp_grasp(sensor_ip, pipeline):"
		);
			writer.ifCondition(prefix+"is_bp_item_available(sensor_ip, pipeline)");
				writer.assign("local "+prefix+"pose_varialbe",
				getXMLRPCVariable()+".get_bp_item_grasp(sensor_ip, pipeline)"
				);
				writer.appendLine("return "+prefix+"robot_pose_rpy2angle("+prefix+"pose_varialbe)");
			writer.elseCondition();
				writer.appendLine("return p[0,0,0,0,0,0]");
			writer.appendLine("end");
		writer.appendLine("end");


		// Returns [0,0] instead of a size when no item is available.
		writer.appendLine(
				"def "+prefix+"get_bp_item_size(sensor_ip, pipeline):"
		);
			writer.ifCondition(prefix+"is_bp_item_available(sensor_ip, pipeline)");
			writer.appendLine("return "+getXMLRPCVariable()+".get_bp_item_size(sensor_ip, pipeline)");
			writer.elseCondition();
				writer.appendLine("return [0,0]");
			writer.appendLine("end");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_bp_lc_pose(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_bp_ready(sensor_ip, pipeline)");
			writer.assign("local "+prefix+"pose_varialbe",
			getXMLRPCVariable()+".get_bp_lc_pose(sensor_ip, pipeline)"
			);
			writer.appendLine("return "+prefix+"robot_pose_rpy2angle("+prefix+"pose_varialbe)");
		writer.end();


		// Halts on any negative status after its popup. Codes -100 to -104 get their own texts,
		// other codes get the generic one, and shared codes show their own popup first.
		writer.appendLine(
				"def "+prefix+"check_silhouette_computation_status(status):"
		);
		writer.ifCondition("status < 0");
		writer.appendLine(prefix+"check_shared_error_codes(status)");
		writer.ifCondition("status == -100");
		writer.appendLine("popup(\"Internal error\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -101");
		writer.appendLine("popup(\"Plane detection failed\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -102");
        writer.appendLine("popup(\"Hand eye calibration changed\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -103");
        writer.appendLine("popup(\"Error during tag pose estimation\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -104");
        writer.appendLine("popup(\"Plane tilt too strong\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.elseCondition();
		writer.appendLine("popup(\"Grasp computation has failed. Program will be terminated.\", \"Grasp computation failure\", False, True, blocking=True)");
		writer.end();
		writer.appendLine("halt");
		writer.end();
		writer.end();

		// Same 150-poll, roughly 15 s limit, but without a status check; the silhouette getters
		// below check the status themselves.
		writer.appendLine(
				"def "+prefix+"is_silhouette_ready(sensor_ip, pipeline):"
		);
		writer.assign("local timeout", "0");
		writer.assign(
			"local rc_silhouette_ready",
			getXMLRPCVariable() + ".is_silhouette_ready(sensor_ip, pipeline)"
		);
		writer.whileCondition(
			"rc_silhouette_ready != True"
		);
		writer.sleep(0.1);

		writer.assign(
			"rc_silhouette_ready",
			getXMLRPCVariable() + ".is_silhouette_ready(sensor_ip, pipeline)"
		);

		writer.assign("timeout", "timeout + 1");
		writer.ifCondition("timeout > 150");
		writer.appendLine("popup(\"Grasp computation not ready in 15 seconds. Have you started get_grasp service?\", \"Grasp failure\", False, False, blocking=True)");
		writer.appendLine("halt");
		writer.appendLine("end");
		writer.appendLine("end");
		writer.end();


		// Waits, reads the ready flag once more, then halts on a negative silhouette status before
		// asking whether a pose is available.
		writer.appendLine(
				"def "+prefix+"is_silhouette_pose_available(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_silhouette_ready(sensor_ip, pipeline)");
		writer.assign(
			"local rc_silhouette_ready",
			getXMLRPCVariable() + ".is_silhouette_ready(sensor_ip, pipeline)"
		);
			writer.assign("rc_success",
			getXMLRPCVariable()+".get_silhouette_computation_status(sensor_ip, pipeline)"
			);
			writer.appendLine(prefix+"check_silhouette_computation_status(rc_success)");
			writer.assign("rc_grasp_available",
						  getXMLRPCVariable()+".is_silhouette_pose_available(sensor_ip, pipeline)"
		);
		writer.appendLine("return rc_grasp_available");
		writer.end();

		writer.appendLine(
				"def "+prefix+"get_sil_lc_pose(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_silhouette_ready(sensor_ip, pipeline)");
		writer.appendLine("return "+prefix+"robot_pose_rpy2angle("+getXMLRPCVariable()+".get_silhouette_lc_pose(sensor_ip, pipeline))");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_sil_grasp_id(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_silhouette_ready(sensor_ip, pipeline)");
		writer.assign("rc_status",
					  getXMLRPCVariable()+".get_silhouette_computation_status(sensor_ip, pipeline)"
		);
		writer.appendLine(prefix+"check_silhouette_computation_status(rc_status)");
		writer.appendLine("return "+getXMLRPCVariable()+".get_silhouette_grasp_id(sensor_ip, pipeline)");
		writer.appendLine("end");

		// Unlike the other silhouette getters, this returns the daemon value without waiting for
		// readiness.
		writer.appendLine(
				"def "+prefix+"get_sil_offset(sensor_ip, pipeline):"
		);
		writer.appendLine("return "+getXMLRPCVariable()+".get_silhouette_pre_grasp_offset(sensor_ip, pipeline)");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_sil_pose(sensor_ip, pipeline):"
		);
			writer.ifCondition(prefix+"is_silhouette_pose_available(sensor_ip, pipeline)");
				writer.assign("local "+prefix+"pose_varialbe",
				getXMLRPCVariable()+".get_silhouette_pose(sensor_ip, pipeline)"
				);
				writer.appendLine("return "+prefix+"robot_pose_rpy2angle("+prefix+"pose_varialbe)");
			writer.elseCondition();
				writer.appendLine("return p[0,0,0,0,0,0]");
			writer.appendLine("end");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_sil_grasp(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_silhouette_ready(sensor_ip, pipeline)");
		writer.assign("rc_status",
					  getXMLRPCVariable()+".get_silhouette_computation_status(sensor_ip, pipeline)"
		);
		writer.appendLine(prefix+"check_silhouette_computation_status(rc_status)");
		writer.assign("local "+prefix+"pose_varialbe",
			getXMLRPCVariable()+".get_silhouette_grasp(sensor_ip, pipeline)"
		);
		writer.appendLine("return "+prefix+"robot_pose_rpy2angle("+prefix+"pose_varialbe)");
		writer.appendLine("end");
		

		// Silhouette triggers pass the daemon's start result directly to the silhouette status
		// check, which halts only on a negative value.
		writer.appendLine(
				"def "+prefix+"trigger_compute_sil_ai_collision(sensor_ip, pipeline, object_id, " +
				"region_of_interest_id, load_carrier_id, gripper_id, pre_grasp_offset, pose_frame):"
		);
		generateFlangePose(sensors, writer);
		writer.assign(
			"local " + prefix + "success",
			getXMLRPCVariable() + ".trigger_silhouette_ai_compute_grasps_thread_collision(" +
			"sensor_ip, pipeline, " +
			"object_id, " +
			"region_of_interest_id, " +
			"load_carrier_id, " +
			"pose_frame, " +
			"flange_pose, " +
			"gripper_id, " +
			"pre_grasp_offset)"
		);
		writer.appendLine(prefix+"check_silhouette_computation_status(rc_success)");
		writer.end();
		
		writer.appendLine(
				"def "+prefix+"trigger_compute_sil_collision(sensor_ip, pipeline, object_id, " +
				"region_of_interest_id, load_carrier_id, offset, gripper_id, pre_grasp_offset, pose_frame):"
		);
		generateFlangePose(sensors, writer);
		writer.assign(
			"local " + prefix + "success",
			getXMLRPCVariable() + ".trigger_silhouette_compute_grasps_thread_collision(" +
			"sensor_ip, pipeline, " +
			"object_id, " +
			"region_of_interest_id, " +
			"load_carrier_id, " +
			"offset, " +
			"pose_frame, " +
			"flange_pose, " +
			"gripper_id, " +
			"pre_grasp_offset)"
		);
		writer.appendLine(prefix+"check_silhouette_computation_status(rc_success)");
		writer.end();

		// Calibrates with the pose frame fixed to external and the flange pose gathered above, and
		// halts on a negative result.
		writer.appendLine(
			"def "+prefix+"silhouette_calibrate(sensor_ip, pipeline, plane_est, roi_id, offset):"
		);
		generateFlangePose(sensors, writer);
		writer.assign(
			"local " + prefix + "success",
			getXMLRPCVariable() + ".silhouette_calibrate(" +
				"sensor_ip, pipeline, " +
				"plane_est, " +
				"roi_id, offset, \"external\", flange_pose)"
			);
		writer.appendLine(prefix+"check_silhouette_computation_status(rc_success)");
		writer.end();



		// A negative result goes through the daemon check, then shows the -100 or the generic
		// popup, then halts; other values return normally.
		writer.appendLine(
				"def "+prefix+"set_preferred_orientation_silhouette(sensor_ip, pipeline, tcp_pose, pose_frame):"
		);

		writer.assign("local "+prefix+"status","" + getXMLRPCVariable()+"" +".set_preferred_orientation(sensor_ip, pipeline, \"rc_silhouettematch\", tcp_pose, pose_frame)");
		writer.ifCondition(prefix+"status < 0");
		writer.appendLine(prefix+"check_daemon_return_status("+prefix+"status)");
		writer.ifCondition(prefix+"status == -100");
		writer.appendLine("popup(\"Internal error.\", \"Silhouette failure\", False, True, blocking=True)");
		writer.elseCondition();
        writer.appendLine("popup(\"Setting preferred orientation failed. Program will be terminated.\", \"Silhouette failure\", False, True, blocking=True)");
		writer.end();
		writer.appendLine("halt");
		writer.end();
		writer.end();
		
		// Codes -101, -102 and -200 get their own texts, and any negative status halts after the
		// shared popups.
		writer.appendLine(
			"def "+prefix+"check_tag_computation_status(status):"
		);
		writer.ifCondition("status < 0");
		writer.appendLine(prefix+"check_shared_error_codes(status)");
		writer.ifCondition("status == -101");
		writer.appendLine("popup(\"Internal error\", \"Tag computation failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -102");
        writer.appendLine("popup(\"There was a backwards jump of system time\", \"Tag computation failure\", False, True, blocking=True)");
		writer.elseIfCondition("status == -200");
    	writer.appendLine("popup(\"A fatal internal error occurred\", \"Tag computation failure\", False, True, blocking=True)");
		writer.end();
		writer.appendLine("halt");
		writer.end();
		writer.end();

		// Any nonzero start result halts. The daemon check runs first, so codes such as -900 halt
		// there with the daemon popup.
		writer.appendLine(
				"def "+prefix+"check_tag_trigger_status(status):"
		);
		writer.ifCondition("status != 0");
		writer.appendLine(prefix+"check_daemon_return_status(status)");
		writer.ifCondition("status == -101");
		writer.appendLine("popup(\"Error during t.\", \"Pose computation failure\", False, True, blocking=True)");
		writer.elseCondition();
		writer.appendLine("popup(\"Pose computation has failed for unknown reason.\", \"Pose computation failure\", False, True, blocking=True)");
		writer.end();
		writer.appendLine("halt");
		writer.end();
		writer.end();


		// Polls is_at_ready every 0.1 s and halts after 100 polls, about 10 s. It then halts on a
		// negative pose status before returning whether a pose is available.
		writer.appendLine(
				"def "+prefix+"is_at_pose_available(sensor_ip, pipeline):"
		);
		writer.assign("local timeout", "0");
		
		writer.assign(
			"local rc_at_ready",
			getXMLRPCVariable() + ".is_at_ready(sensor_ip, pipeline)"
		);
		writer.whileCondition(
			"rc_at_ready != True"
		);
		writer.sleep(0.1);

		writer.assign(
			"rc_at_ready",
			getXMLRPCVariable() + ".is_at_ready(sensor_ip, pipeline)"
		);

		writer.assign(
			"timeout",
			"timeout + 1"
		);

		writer.ifCondition("timeout >  100");
		writer.appendLine("popup(\"Detection not ready in 10 seconds. Have you started detect service?\", \"Grasp failure\", False, False, blocking=True)");
		writer.appendLine("halt");
		writer.appendLine("end");
		writer.appendLine("end");

		writer.assign("local status", "" + getXMLRPCVariable()+"" +".get_at_pose_computation_status(sensor_ip, pipeline)" + "");
		writer.appendLine(prefix+"check_tag_computation_status(status)");
		
		writer.appendLine("return "+getXMLRPCVariable()+".is_at_pose_available(sensor_ip, pipeline)");
		writer.end();

		// Same as the AprilTag version but polls is_qr_ready; 100 polls give the 10 s limit named
		// in the popup.
		writer.appendLine(
				"def "+prefix+"is_qr_pose_available(sensor_ip, pipeline):"
		);
		writer.assign("local timeout", "0");
		writer.assign(
			"local rc_qr_ready",
			getXMLRPCVariable() + ".is_qr_ready(sensor_ip, pipeline)"
		);
		writer.whileCondition(
			"rc_qr_ready != True"
		);
		writer.sleep(0.1);

		writer.assign(
			"rc_qr_ready",
			getXMLRPCVariable() + ".is_qr_ready(sensor_ip, pipeline)"
		);

		writer.assign(
			"timeout",
			"timeout + 1"
		);
		writer.ifCondition("timeout > 100");
		writer.appendLine("popup(\"Detection not ready in 10 seconds. Have you started detect service?\", \"Grasp failure\", False, False, blocking=True)");
		writer.appendLine("halt");
		writer.appendLine("end");
		writer.appendLine("end");


		writer.assign("local status", "" + getXMLRPCVariable()+"" +".get_qr_pose_computation_status(sensor_ip, pipeline)" + "");
		writer.appendLine(prefix+"check_tag_computation_status(status)");
		
		writer.appendLine("return "+getXMLRPCVariable()+".is_qr_pose_available(sensor_ip, pipeline)");
		writer.end();
		
		// Returns the zero pose when no tag pose is available, and the converted pose otherwise.
		writer.appendLine(
				"def "+prefix+"assign_at_pose(sensor_ip, pipeline):"
		);
			writer.ifCondition(prefix+"is_at_pose_available(sensor_ip, pipeline)");
				writer.assign("local "+prefix+"pose_varialbe",
					getXMLRPCVariable()+".get_at_pose(sensor_ip, pipeline)" );
				writer.appendLine("return "+prefix+"robot_pose_rpy2angle("+prefix+"pose_varialbe)");
			writer.elseCondition();
				writer.appendLine("return p[0,0,0,0,0,0]");
			writer.appendLine("end");
		writer.appendLine("end");


		// Tag detection trigger with the pose frame fixed to external and the flange pose
		// attached; any nonzero start result halts through the tag trigger check.
		writer.appendLine(
				"def "+prefix+"trigger_detect_at(sensor_ip, pipeline, tag_id, tag_size):"
		);
		generateFlangePose(sensors, writer);
		writer.assign(
			"local " + prefix + "success",
			getXMLRPCVariable() + ".trigger_at_compute_poses_thread(" +
				"sensor_ip, pipeline, " +
				"tag_id, tag_size, \"external\", flange_pose)"
		);
		writer.appendLine(prefix+"check_tag_trigger_status(rc_success)");
		writer.end();

		writer.appendLine(
				"def "+prefix+"get_at_tag_id(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_at_pose_available(sensor_ip, pipeline)");
		writer.appendLine("return "+getXMLRPCVariable()+".get_at_tag_id(sensor_ip, pipeline)");
		writer.appendLine("end");


		writer.appendLine(
				"def "+prefix+"assign_qr_pose(sensor_ip, pipeline):"
		);
			writer.ifCondition(prefix+"is_qr_pose_available(sensor_ip, pipeline)");
				writer.assign("local "+prefix+"pose_varialbe",
					getXMLRPCVariable()+".get_qr_pose(sensor_ip, pipeline)" );
				writer.appendLine("return "+prefix+"robot_pose_rpy2angle("+prefix+"pose_varialbe)");
			writer.elseCondition();
				writer.appendLine("return p[0,0,0,0,0,0]");
			writer.appendLine("end");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"trigger_detect_qr(sensor_ip, pipeline, tag_id, tag_size):"
		);
		generateFlangePose(sensors, writer);
		writer.assign(
			"local " + prefix + "success",
			getXMLRPCVariable() + ".trigger_qr_compute_poses_thread(" +
			"sensor_ip, pipeline, " +
			"tag_id, tag_size, \"external\", flange_pose)"
		);
		// Passes the success local by prefix, where the AprilTag trigger above writes rc_success
		// literally; both name the same local only while prefix is rc_.
		writer.appendLine(prefix+"check_tag_trigger_status("+prefix+"success)");
		writer.end();
		

		// Halts on any negative cad status after the shared popups; a non-negative status returns
		// without action.
		writer.appendLine(
				"def "+prefix+"check_cad_computation_status(sensor_ip, pipeline):"
		);
		writer.assign("local status", "" + getXMLRPCVariable()+"" +".get_cad_computation_status(sensor_ip, pipeline)" + "");
		writer.ifCondition("status < 0");
		writer.appendLine(prefix+"check_shared_error_codes(status)");
		writer.appendLine("halt");
		writer.end();
		writer.end();
		
		// 300 polls of 0.1 s give the 30 s limit named in the popup.
		writer.appendLine(
				"def "+prefix+"is_cad_ready(sensor_ip, pipeline):"
		);
		writer.assign("local timeout", "0");
		writer.assign(
			"local rc_cad_ready",
			getXMLRPCVariable() + ".is_cad_ready(sensor_ip, pipeline)"
		);
		writer.whileCondition(
			"rc_cad_ready != True"
		);
		writer.sleep(0.1);

		writer.assign(
			"rc_cad_ready",
			getXMLRPCVariable() + ".is_cad_ready(sensor_ip, pipeline)"
		);

		writer.assign(
			"timeout",
			"timeout + 1"
		);
		writer.ifCondition("timeout > 300");
		writer.appendLine("popup(\"Detection not ready in 30 seconds. Have you started detect service?\", \"Detection failure\", False, False, blocking=True)");
		writer.appendLine("halt");
		writer.appendLine("end");
		writer.appendLine("end");
		writer.end();
		
		// Both cad availability checks wait for readiness and halt on a negative cad status before
		// asking the daemon.
		writer.appendLine(
				"def "+prefix+"is_cad_grasp_available(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_cad_ready(sensor_ip, pipeline)" );
		writer.appendLine(prefix+"check_cad_computation_status(sensor_ip, pipeline)");
		writer.appendLine("return "+getXMLRPCVariable()+".is_cad_grasp_available(sensor_ip, pipeline)");
		writer.end();

		writer.appendLine(
				"def "+prefix+"is_cad_match_available(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_cad_ready(sensor_ip, pipeline)" );
		writer.appendLine(prefix+"check_cad_computation_status(sensor_ip, pipeline)");
		writer.appendLine("return "+getXMLRPCVariable()+".is_cad_match_available(sensor_ip, pipeline)");
		writer.end();

		// Returns the zero pose when no match is available.
		writer.appendLine(
				"def "+prefix+"get_cad_pose(sensor_ip, pipeline):"
		);
			writer.ifCondition(prefix+"is_cad_match_available(sensor_ip, pipeline)");
				writer.assign("local "+prefix+"pose_varialbe",
					getXMLRPCVariable()+".get_cad_match_pose(sensor_ip, pipeline)" );
				writer.appendLine("return "+prefix+"robot_pose_rpy2angle("+prefix+"pose_varialbe)");
			writer.elseCondition();
				writer.appendLine("return p[0,0,0,0,0,0]");
			writer.appendLine("end");
		writer.appendLine("end");
			
			writer.appendLine(
				"def "+prefix+"get_cad_grasp_id(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_cad_ready(sensor_ip, pipeline)" );
		writer.appendLine("return "+getXMLRPCVariable()+".get_cad_grasp_id(sensor_ip, pipeline)");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_cad_grasp(sensor_ip, pipeline):"
		);
			writer.ifCondition(prefix+"is_cad_grasp_available(sensor_ip, pipeline)");
				writer.assign("local "+prefix+"pose_varialbe",
					getXMLRPCVariable()+".get_cad_grasp(sensor_ip, pipeline)" );
				writer.appendLine("return "+prefix+"robot_pose_rpy2angle("+prefix+"pose_varialbe)");
			writer.elseCondition();
				writer.appendLine("return p[0,0,0,0,0,0]");
			writer.appendLine("end");
		writer.appendLine("end");

		// Returns the daemon value without waiting for readiness.
		writer.appendLine(
				"def "+prefix+"get_cad_offset(sensor_ip, pipeline):"
		);
		writer.appendLine("return "+getXMLRPCVariable()+".get_cad_pre_grasp_offset(sensor_ip, pipeline)");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_cad_lc_pose(sensor_ip, pipeline):"
		);
			writer.appendLine(prefix+"is_cad_ready(sensor_ip, pipeline)" );
				writer.assign("local "+prefix+"pose_varialbe",
					getXMLRPCVariable()+".get_cad_lc_pose(sensor_ip, pipeline)" );
				writer.appendLine("return "+prefix+"robot_pose_rpy2angle("+prefix+"pose_varialbe)");
		writer.end();

		// Returns the daemon's result unchanged, with no readiness wait and no status check.
		writer.appendLine(
				"def "+prefix+"warmup_cad_template(sensor_ip, pipeline, template_id):"
		);
		writer.appendLine("return "+getXMLRPCVariable()+".warmup_cad_template(sensor_ip, pipeline, template_id)");
		writer.end();


		// The eighth parameter is a pose prior id, sent where other triggers send a pose frame; a
		// nonzero start result is reported with the text Input error.
		writer.appendLine(
				"def "+prefix+"trigger_detect_cad(sensor_ip, pipeline, object_id, load_carrier_id," +
				"region_of_interest_id, gripper_id, offset, pose_prior_id):"
		);
		generateFlangePose(sensors, writer);
		writer.assign(
				"local " + prefix + "success",
				getXMLRPCVariable() + ".trigger_cad_detect_thread(" +
				"sensor_ip, pipeline, " +
				"object_id, load_carrier_id,"  +
				"region_of_interest_id, pose_prior_id, " +
				"flange_pose, " +
				"gripper_id, " +
				"offset)"
			);

		generateComputeResponseParser("Input error",writer);
		writer.end();
		
		

		// Sends the current TCP pose unconverted, still in rotation-vector form, unlike the
		// triggers that send the roll-pitch-yaw flange_pose, and returns the daemon's result
		// directly.
		writer.appendLine(
			"def "+prefix+"trigger_measure_depth(sensor_ip, pipeline, pose_frame, roi2d):"
		);
		writer.appendLine(
			"tcp_pose=get_actual_tcp_pose()");
		writer.appendLine(
			"return "+getXMLRPCVariable()+".trigger_measure_depth(sensor_ip, pipeline, tcp_pose, pose_frame, roi2d)");
		writer.end();


		// A negative status shows the shared popups, then a fixed failure popup, then halts.
		writer.appendLine(
				"def "+prefix+"set_preferred_orientation_cad(sensor_ip, pipeline, tcp_pose, pose_frame):"
		);

		writer.assign("local "+prefix+"status","" + getXMLRPCVariable()+"" +".set_preferred_orientation(sensor_ip, pipeline, \"rc_cadmatch\", tcp_pose, pose_frame)");
		writer.ifCondition(prefix+"status < 0");
		writer.appendLine(prefix+"check_shared_error_codes("+prefix+"status)");
		writer.appendLine("popup(\"Setting preferred orientation failed. Program will be terminated.\", \"CadMatch failure\", False, True, blocking=True)");
		writer.appendLine("halt");
		writer.end();
		writer.end();


		// Each remaining-count getter first waits on its module's ready or availability function,
		// so it inherits that function's timeout and halt.
		writer.appendLine(
				"def "+prefix+"get_ip_remaining_grasps_count(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_ip_ready(sensor_ip, pipeline)");
		writer.appendLine("return "+getXMLRPCVariable()+".get_ip_remaining_grasps_count(sensor_ip, pipeline)");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_bp_remaining_grasps_count(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_bp_ready(sensor_ip, pipeline)");
		writer.appendLine("return "+getXMLRPCVariable()+".get_bp_remaining_grasps_count(sensor_ip, pipeline)");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_silhouette_remaining_grasps_count(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_silhouette_ready(sensor_ip, pipeline)");
		writer.appendLine("return "+getXMLRPCVariable()+".get_silhouette_remaining_grasps_count(sensor_ip, pipeline)");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_cad_remaining_grasps_count(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_cad_ready(sensor_ip, pipeline)");
		writer.appendLine("return "+getXMLRPCVariable()+".get_cad_remaining_grasps_count(sensor_ip, pipeline)");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_silhouette_remaining_items_count(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_silhouette_ready(sensor_ip, pipeline)");
		writer.appendLine("return "+getXMLRPCVariable()+".get_silhouette_remaining_items_count(sensor_ip, pipeline)");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_cad_remaining_matches_count(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_cad_ready(sensor_ip, pipeline)");
		writer.appendLine("return "+getXMLRPCVariable()+".get_cad_remaining_matches_count(sensor_ip, pipeline)");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_qr_remaining_tags_count(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_qr_pose_available(sensor_ip, pipeline)");
		writer.appendLine("return "+getXMLRPCVariable()+".get_qr_remaining_tags_count(sensor_ip, pipeline)");
		writer.appendLine("end");

		writer.appendLine(
				"def "+prefix+"get_at_remaining_tags_count(sensor_ip, pipeline):"
		);
		writer.appendLine(prefix+"is_at_pose_available(sensor_ip, pipeline)");
		writer.appendLine("return "+getXMLRPCVariable()+".get_at_remaining_tags_count(sensor_ip, pipeline)");
		writer.appendLine("end");
		
		// Written only for one Style.CUSTOMER value. It calls the shared error check by its
		// literal rc_ name and halts on a negative status.
		if(Style.CUSTOMER == Style.Versions.SCHUNK) {
			writer.appendLine(
					"def "+prefix+"set_stroke_schunk(sensor_ip, pipeline, gripper_id, strpoke_mm):"
			);
			writer.assign("local rc_status",getXMLRPCVariable()
					+".set_stroke_schunk(sensor_ip, pipeline, gripper_id, strpoke_mm)");
			writer.ifCondition("rc_status < 0");
			writer.appendLine("rc_check_shared_error_codes(rc_status)");
			writer.appendLine("popup(\"Setting stroke failed. Program will be terminated.\", \"CollisionCheck failure\", False, True, blocking=True)");
			writer.appendLine("halt");
			writer.end();
			writer.end();
		}
		
		
		

	}
	public String getPrefix() {
		return this.prefix;
	}
	/**
	 * Reads acquisition_mode from the rc_blaze node for blaze pipelines and from rc_stereomatching
	 * otherwise, choosing by the stored type of the active toggle button. As a side effect, it
	 * disables the acquire button in Continuous mode and enables it otherwise. Any failure returns
	 * false and leaves the button as it was.
	 */
	private boolean isInContinuousMode(String ip,String pipeline) {
		try {
			ParameterResponseDTO acquisitionMode;
			boolean isContinuous=false;
			if(getActiveSensorPipelineType().equals("blaze")){
				acquisitionMode = RequestHelper.getResponseAsObject("http://" + ip + "/api/v2/pipelines/"+pipeline+"/nodes/rc_blaze/parameters/acquisition_mode", "GET", ParameterResponseDTO.class,"");
			} else {
				acquisitionMode = RequestHelper.getResponseAsObject("http://" + ip + "/api/v2/pipelines/"+pipeline+"/nodes/rc_stereomatching/parameters/acquisition_mode", "GET", ParameterResponseDTO.class,"");
			}
			if(acquisitionMode.value.equals("Continuous")) {
				isContinuous=true;
				view.acquireButton.setEnabled(false);
			} else {
				view.acquireButton.setEnabled(true);
			}
			return isContinuous;
		} catch (NoRouteToHostException e) {
		} catch (SocketTimeoutException e) {
		} catch (Exception e) {
			System.err.println("error when checking continuos" + "\n");
			System.err.println(e.getMessage());
			System.err.println(e);
		}
		return false;
	}
	
	private void updateUiImages() {
		final String ip = getActiveSensorIpAddress();
        
		// With no address there is nothing to fetch, so the fields are cleared on every tick until
		// an address is entered.
		if(ip.isEmpty()) {
			view.clearFields();
			return;
		}
        // Each executor has an unbounded queue and at most one thread, which ends once the queue
        // is empty. Submitting only while the queue is empty allows at most one running and one
        // waiting task, so slow sensors cannot pile up requests at one per second.
        if(executorImages.getQueue().size() == 0) {
	        executorImages.execute(new Runnable() {
	        	
	        	// Set when the task is created, so the task fetches from the sensor that was
	        	// active at submission even if the selection changes before it runs.
	        	String ip = getActiveSensorIpAddress();
	        	String pipeline = getActiveSensorPipeline();
	            public void run() {
					BufferedImage rcVisardRectifiedLeftImage = null;
					try {
						// The snapshot is requested at the view's image size; on any failure the
						// image stays null and is passed on as null.
						rcVisardRectifiedLeftImage = RequestHelper.getResponseAsImage(
								"http://" + ip + "/snapshot?topic=/pipeline"+pipeline+"/stereo/left/image_pf&width=" + view.getImageWidth() + "&height=" + view.getImageHeight() + "&default_img_timeout=" + DEFAULT_IMAGE_TIMEOUT);
					} catch (NoRouteToHostException e) {
					} catch (SocketTimeoutException e) {
					} catch (Exception e) {
						System.err.println("error when updating images" + "\n");
						System.err.println(e.getMessage());
						System.err.println(e);
					}
	
					view.setRectifiedLeftImageLabel(ImageHelper.getScaledImage(rcVisardRectifiedLeftImage,
							view.getImageWidth(), view.getImageHeight()));
	
					// Depth images are fetched on every tick only in continuous mode, on this
					// images thread; otherwise they come from getDepthImageSingleShot.
					if (isInContinuousMode(ip, pipeline)) {
						getDepthImage();
					}
	            }
	        });
		}
	}
		private void updateUI() {
			final String ip = getActiveSensorIpAddress();
			if(ip.isEmpty()) {
				view.clearFields();
				return;
			}
			// Same guard as the image refresh: a new task is submitted only while none is waiting.
			if(executor.getQueue().size() == 0) {
				executor.execute(new Runnable() {
		            public void run() {
							// Every label defaults to -, which is what the view shows when the
							// requests fail.
							String rcVisardStatus = "-";
							String rcVisardVersion = "-";
							String rcVisardItemPickLicense = "-";
							String rcVisardBoxPickLicense = "-";
							String rcVisardIoControlLicense = "-";
							String rcVisardSilhouetteLicense = "-";
							String rcVisardSilhouetteAILicense = "-";
							String rcVisardCADLicense = "-";
							Boolean connectionEstablished = false;
		
							final String ip = getActiveSensorIpAddress();
		
							try {
								// System information comes from /api/v1/system and the license
								// from /api/v2; both must succeed before connectionEstablished is
								// set.
								SystemResponseDTO systemResponse = RequestHelper.getResponseAsObject(
										"http://" + ip + "/api/v1/system", "GET", SystemResponseDTO.class);
								SystemLicenseResponseDTO licenseResponse = RequestHelper.getResponseAsObject(
										"http://" + ip + "/api/v2/system/license", "GET", SystemLicenseResponseDTO.class);
								rcVisardVersion = systemResponse.firmware.active_image.image_version;
								rcVisardItemPickLicense = (licenseResponse.valid && licenseResponse.components.itempick) ? "licensed" : "not licensed";
								rcVisardBoxPickLicense = (licenseResponse.valid && licenseResponse.components.boxpick) ? "licensed" : "not licensed";
								rcVisardIoControlLicense = (licenseResponse.valid && licenseResponse.components.iocontrol) ? "licensed" : "not licensed";
								rcVisardSilhouetteLicense = (licenseResponse.valid && licenseResponse.components.silhouettematch) ? "licensed" : "not licensed";
								rcVisardSilhouetteAILicense = (licenseResponse.valid && licenseResponse.components.silhouettematchai) ? "licensed" : "not licensed";
								rcVisardCADLicense = (licenseResponse.valid && licenseResponse.components.cadmatch) ? "licensed" : "not licensed";
								connectionEstablished = true;
								} catch (NoRouteToHostException e) {
									view.setFieldsNoConnection();
								} catch (SocketTimeoutException e) {
									view.setFieldsNoConnection();
								} catch (Exception e) {
									System.err.println("error when checking licenses" + "\n");
									System.err.println(e.getMessage());
									System.err.println(e);
							}
		
							view.setRcVisardImageVersionLabel(rcVisardVersion);
							if (connectionEstablished) {
		
								// Splits into at most three parts: 23.1.0 gives major 23, which
								// passes, while 21.7.2 gives 21 and marks the image as too old. If
								// parsing fails, majorImageVersion stays 0 and is also treated as
								// too old.
								String[] splitedVersion = rcVisardVersion.split("\\.", 3);
								int majorImageVersion = 0;
								int minorImageVersion = 0;
		
								try {
									majorImageVersion = Integer.parseInt(splitedVersion[0]);
									minorImageVersion = Integer.parseInt(splitedVersion[1]);
								} catch (Exception e) {
		
								}
		
								if (majorImageVersion < 22) {
									view.setFieldsImageVersionTooOld();
								} else {
									rcVisardStatus = "connection established";
									view.setFieldsConnectionEstablished();
								}
		
							}
		
							// The status label reads connection established only when both
							// requests succeeded and the major version is at least 22.
							view.setRcVisardStatusLabel(rcVisardStatus);
							view.setItemPickLicenseLabel(rcVisardItemPickLicense);
							view.setBoxPickLicenseLabel(rcVisardBoxPickLicense);
							view.setSilhouetteLicenseLabel(rcVisardSilhouetteLicense);
							view.setCadLicenseLabel(rcVisardCADLicense);
		            }
		        });
			}
	    }
	
	/**
	 * The gripper, object, grasp and TCP setters each write one shared key, and updateSensors
	 * copies the gripper into every Sensor.
	 */
	public void setGripperID(String gripper_id) {
		model.set(GRIPPER_ID, gripper_id);
	}

	public void setTCP(String tcp) {
		model.set(TCP, tcp);
	}
	
	public String getGripper() {
		return model.get(GRIPPER_ID, "");
	}

	/**
	 * Stored under the active sensor's key, for example SENSOR_2_TYPE when the second toggle is
	 * active; isInContinuousMode and getDepthImageSingleShot compare it with blaze.
	 */
	public void savePipelineType(String pipelineType) {
		String pipelineTypeVariableName = view.getActiveSensorToggleButton().sensorVariableName + "_TYPE";
		model.set(pipelineTypeVariableName, pipelineType);
	}
	
	public void setObject(String object_id) {
		model.set(OBJECT_ID, object_id);
	}
	
	/**
	 * Returns the type field from /api/v2/pipelines/<pipeline>; an empty address or any failure
	 * gives an empty string, which callers store as it is.
	 */
	public String getPipelineType() {
		final String ip = getActiveSensorIpAddress();
		String pipeline = getActiveSensorPipeline();
		if(ip.equals(""))
			return "";
		
		String pipelineType = "";
		
		try {
			PipelineResponseDTO pipelineResponse = RequestHelper.getResponseAsObject("http://" + ip + "/api/v2/pipelines/"+pipeline, "GET", PipelineResponseDTO.class);
			pipelineType = pipelineResponse.type;
		} catch (NoRouteToHostException e) {
			view.setFieldsNoConnection();
		} catch (SocketTimeoutException e) {
			view.setFieldsNoConnection();
		} catch (Exception e) {
			System.err.println("error when getting pipeline type" + "\n");
			System.err.println(e.getMessage());
			System.err.println(e);
		}
		
		return pipelineType;
	}
	
	/**
	 * Saves the pipeline, refreshes its type from the sensor, blanks both images at 280 by 210,
	 * then queues a new image fetch at once instead of waiting for the next tick.
	 */
	public void setPipeline(String value) {
		String sensorVariableName = view.getActiveSensorToggleButton().sensorVariableName + "_PIPELINE";
		model.set(sensorVariableName, value);
		savePipelineType(getPipelineType());
		view.setDepthImageLabel(ImageHelper.getScaledImage(null, 280,
				210));
		view.setRectifiedLeftImageLabel(ImageHelper.getScaledImage(null, 280,
				210));
		updateUiImages();
	}

	public String getObject() {
		return model.get(OBJECT_ID, "");
	}
	
	public void setGrasp(String grasp_id) {
		model.set(GRASP_ID, grasp_id);
	}
	
	public String getGrasp() {
		return model.get(GRASP_ID, "");
	}

	
	/**
	 * Copies the current model values into the existing Sensor objects, so a Sensor handed out
	 * earlier also sees the change.
	 */
	private void updateSensors() {
		for (Sensor sensor : sensors) {
			sensor.Ip = model.get(sensor.Prefix+"_IP", "");
			sensor.Name = model.get(sensor.Prefix+"_NAME", "");
			sensor.Pipeline = model.get(sensor.Prefix+"_PIPELINE", "");
			sensor.Type = model.get(sensor.Prefix+"_TYPE", "");
			sensor.Gripper = model.get(GRIPPER_ID, "");
		}
	}
	/**
	 * Builds exactly three entries, SENSOR_1 to SENSOR_3, in that order, with all collision check
	 * flags set to false.
	 */
	private void createSensors() {

		sensors = new ArrayList<Sensor>();
		String[] sensors_variables = {"SENSOR_1", "SENSOR_2", "SENSOR_3"};

		for (String sensor_prefix : sensors_variables) {
			Sensor sensor = new Sensor();
			sensor.Ip = model.get(sensor_prefix+"_IP", "");
			sensor.Name = model.get(sensor_prefix+"_NAME", "");
			sensor.Pipeline = model.get(sensor_prefix+"_PIPELINE", "");
			sensor.Type = model.get(sensor_prefix+"_TYPE", "");
			sensor.Prefix = sensor_prefix;
			sensor.Gripper = model.get(GRIPPER_ID, "");
			sensor.isCollisionCheckBp =false;
			sensor.isCollisionCheckIp =false;
			sensor.isCollisionCheckCad =false;
			sensors.add(sensor);
		}
	}
	
	/**
	 * Returns a new list on each call, but the Sensor objects in it are the shared ones held in
	 * sensors.
	 */
	public List<Sensor> getSensors() {
		updateSensors();
		List<Sensor> definedSensors = new ArrayList<Sensor>();

		for (Sensor sensor : sensors) {
			if (!sensor.Ip.isEmpty()) {
				definedSensors.add(sensor);
			} 
		}
		return definedSensors;
	}
	
	/**
	 * On top of the address filter, makes a blocking HTTP check for each defined sensor; with
	 * three unreachable addresses, this waits through three failed requests.
	 */
	public List<Sensor> getReachableSensors() {
		updateSensors();
		List<Sensor> definedSensors = new ArrayList<Sensor>();

		for (Sensor sensor : sensors) {
			if (!sensor.Ip.isEmpty() && sensor_reachable(sensor.Ip)) {
				definedSensors.add(sensor);
			} 
		}
		return definedSensors;
	}

	/**
	 * Because updateSensors fills the first sensor's name from the same SENSOR_1_NAME key and the
	 * list starts with SENSOR_1, the first entry always matches.
	 */
	public Sensor getSchmalzSensor() {
		updateSensors();
		for (Sensor sensor : sensors) {
			if (sensor.Name.equals(model.get("SENSOR_1_NAME", "")))
				return sensor;
		}
		return null;
	}

	/**
	 * Returns the first sensor whose stored name matches exactly, or null; the name callback keeps
	 * names unique and non-empty.
	 */
	public Sensor getSensorsByName(String name) {
		updateSensors();
		for (Sensor sensor : sensors) {
			if (sensor.Name.equals(name))
				return sensor;
		}
		return null;
	}

	public String getFirstSensIpAddress() {
		return model.get("SENSOR_1_IP", "");
	}
	
	/**
	 * Non-RC styles always use the first sensor; the RC style reads the key of the active toggle
	 * button, such as SENSOR_3_IP.
	 */
	public String getActiveSensorIpAddress() {
		if (Style.CUSTOMER != Style.Versions.RC) {
			return model.get("SENSOR_1_IP", "");
		}
		String sensorVariableName = view.getActiveSensorToggleButton().sensorVariableName + "_IP";
		return model.get(sensorVariableName, "");
	}

	public String getActiveSensorPipeline() {
		if (Style.CUSTOMER != Style.Versions.RC) {
			return model.get("SENSOR_1_PIPELINE", "");
		}
		String sensorVariableName = view.getActiveSensorToggleButton().sensorVariableName + "_PIPELINE";
		return model.get(sensorVariableName, "");
	}
	
	/**
	 * Unlike the two getters above, this always follows the active toggle button and has no style
	 * branch.
	 */
	public String getActiveSensorPipelineType() {
		String sensorVariableName = view.getActiveSensorToggleButton().sensorVariableName + "_TYPE";
		return model.get(sensorVariableName, "");
	}
	
	/**
	 * Stops the refresh, loads the selected sensor's name, address and pipeline into the fields
	 * and refreshes its type; the type lookup reads the view's active toggle button, not the
	 * argument. It then removes waiting tasks, blocks up to 500 ms on each of the two executors,
	 * blanks the fields and images, refreshes once directly and starts a new timer.
	 */
	public void OnSensorToggleButtonChange(CustomToggleButton sensor) {
		if(uiTimer!= null) {
			uiTimer.cancel();
		}
		view.sensorName.setText(model.get(sensor.sensorVariableName +"_NAME"  , ""));
		view.sensorIp.setText(model.get(sensor.sensorVariableName+"_IP", ""));
		view.pipelineField.setSelectedItem(model.get(sensor.sensorVariableName+"_PIPELINE", ""));
		savePipelineType(getPipelineType());
		
		executor.purge();
		executorImages.purge();
		try {
			executor.awaitTermination(500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			executorImages.awaitTermination(500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		view.clearFields();
		view.setDepthImageLabel(ImageHelper.getScaledImage(null, 280,
				210));
		view.setRectifiedLeftImageLabel(ImageHelper.getScaledImage(null, 280,
				210));
		
		updateUI();
		updateUiImages();
		StartNewTimer();
	}
	
	public KeyboardTextInput createStringKeyboardInput() {
		return keyboardInputFactory.createStringKeyboardInput();
	}
	
	/**
	 * Only prepares the keyboard with the active sensor's current name;
	 * getCallbackForSetSensorName checks and saves the value.
	 */
	public KeyboardTextInput setSensorName() {
		CustomToggleButton sensor = view.getActiveSensorToggleButton();
		
		KeyboardTextInput keyboardInput = keyboardInputFactory.createStringKeyboardInput();
		keyboardInput.setInitialValue(model.get(sensor.sensorVariableName + "_NAME", ""));

		return keyboardInput;
	}

	public KeyboardInputCallback<String> getCallbackForSetSensorName() {
		return new KeyboardInputCallback<String>() {
			public void onOk(String value) {
				String sensorVariableName = view.getActiveSensorToggleButton().sensorVariableName + "_NAME";
				
				// Collects the names of the two other sensors for the uniqueness check.
				List<String> sensorNames = new ArrayList<String>();
				
				if(!sensorVariableName.equals("SENSOR_1_NAME")) {
					sensorNames.add(model.get("SENSOR_1_NAME", ""));
				}
				if(!sensorVariableName.equals("SENSOR_2_NAME")) {
					sensorNames.add(model.get("SENSOR_2_NAME", ""));
				}
				if(!sensorVariableName.equals("SENSOR_3_NAME")) {
					sensorNames.add(model.get("SENSOR_3_NAME", ""));
				}
				
				
				// Duplicates are checked before blanks, and the name is stored untrimmed. For
				// example, with rc_visard 1 on the first sensor, entering rc_visard 1 for the
				// second sensor is rejected.
				if(sensorNames.contains(value)) {
					JOptionPane.showMessageDialog(null, "\n"
							+ "Sorry, I cannot accept your input!\n\n"
							+ "The sensor name has to be unique.\n", "Input invalid!", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if(value.trim().isEmpty()) {
					JOptionPane.showMessageDialog(null, "\n"
							+ "Sorry, I cannot accept your input!\n\n"
							+ "The sensor name cannot be empty.\n", "Input invalid!", JOptionPane.ERROR_MESSAGE);
					return;
				}
				model.set(sensorVariableName, value);
				view.sensorName.setText(model.get(sensorVariableName, ""));
				// update toggle button name
				view.getActiveSensorToggleButton().setText(model.get(sensorVariableName, ""));
				
			}
		};
	}
	
	/**
	 * Queues a depth fetch on executorDepth, guarded like the other refreshes. It then sends a PUT
	 * acquisition_trigger on the calling thread, to the rc_blaze node for blaze pipelines or to
	 * rc_stereomatching otherwise; connection errors mark the view as disconnected.
	 */
	public void getDepthImageSingleShot() {
		if(executorDepth.getQueue().size() == 0) {
	        executorDepth.execute(new Runnable() {
	            public void run() {
	            	getDepthImage();
	            }
	        });
		}
		String ip = getActiveSensorIpAddress();
		String pipeline = getActiveSensorPipeline();
		try {
			if(getActiveSensorPipelineType().equals("blaze")){
				RequestHelper.getResponseAsString(
						"http://" + ip + "/api/v2/pipelines/"+pipeline+"/nodes/rc_blaze/services/acquisition_trigger", "PUT");
			}
			else {
				RequestHelper.getResponseAsString(
						"http://" + ip + "/api/v2/pipelines/"+pipeline+"/nodes/rc_stereomatching/services/acquisition_trigger", "PUT");
			}

		} catch (NoRouteToHostException e) {
			view.setFieldsNoConnection();
		} catch (SocketTimeoutException e) {
			view.setFieldsNoConnection();
		} catch (Exception e) {
			System.err.println("error when getting depth single shot" + "\n");
			System.err.println(e.getMessage());
			System.err.println(e);
		}
	}
	
	/**
	 * Fetches the colored disparity snapshot for the active sensor at the view's size and runs on
	 * whichever thread calls it; a failure leaves the image null, and that null is still passed to
	 * the label.
	 */
	public void getDepthImage() {
		BufferedImage rcVisardDepthImage = null;
		String ip = getActiveSensorIpAddress();
		String pipeline = getActiveSensorPipeline();
		try {
			rcVisardDepthImage = 
					RequestHelper.getResponseAsImage("http://" + ip +
							"/snapshot?topic=/pipeline"+pipeline+"/stereo/disparity_color&width=" + view.getImageWidth() +
							"&height=" + view.getImageHeight() + "&default_img_timeout=" + DEFAULT_IMAGE_TIMEOUT);
		} catch (NoRouteToHostException e) {

		} catch (SocketTimeoutException e) {

		} catch (Exception e) {
			System.err.println("error when getting depth image" + "\n");
			System.err.println(e.getMessage());
			System.err.println(e);
		}
		
		view.setDepthImageLabel(ImageHelper.getScaledImage(rcVisardDepthImage, view.getImageWidth(),
					view.getImageHeight()));
		
	}
	
	/**
	 * Prepares the IP keyboard with the stored address, and also refreshes the stored type from
	 * the sensor at that old address before any new one is entered.
	 */
	public KeyboardTextInput setIpAddress() {

		CustomToggleButton sensor = view.getActiveSensorToggleButton();
		
		KeyboardTextInput keyboardInput = keyboardInputFactory.createIPAddressKeyboardInput();
		keyboardInput.setInitialValue(model.get(sensor.sensorVariableName+"_IP", ""));
		savePipelineType(getPipelineType());
		return keyboardInput;
	}
	
	/**
	 * Stores the new address, refreshes the type from it and restarts the timer, whose zero delay
	 * makes the next refresh target the new sensor at once.
	 */
	public KeyboardInputCallback<String> getCallbackForSetIpAddress() {
		return new KeyboardInputCallback<String>() {
			@Override
			public void onOk(String value) {
				String sensorVariableName = view.getActiveSensorToggleButton().sensorVariableName + "_IP";
				model.set(sensorVariableName, value);
				view.sensorIp.setText(model.get(sensorVariableName, ""));
				savePipelineType(getPipelineType());
				uiTimer.cancel();
				StartNewTimer();

			}
		};
	}
	
    /**
     * Runs on its own thread so the constructor does not wait. When enabled, pauseTimer holds
     * refreshes for up to 5 s while the daemon starts, and the finally block clears it even if the
     * wait throws. When disabled, the daemon is stopped.
     */
    private void applyDesiredDaemonStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isDaemonEnabled()) {
                    try {
                    	pauseTimer = true;
                        awaitDaemonRunning(5000);
                    } catch (Exception e) {
                        System.err.println("Could not set the title in the daemon process.");
                    } finally {
                    	pauseTimer = false;
                    }
                } else {
                    daemonService.getDaemon().stop();
                }
            }
        }).start();
    }

    /**
     * Returns once the daemon reports RUNNING and its XML-RPC endpoint answers, or when the time
     * runs out, without saying which happened. 5000 ms becomes 5,000,000,000 ns, and with a check
     * every 100 ms that is about 50 checks at most.
     */
    private void awaitDaemonRunning(long timeOutMilliSeconds) throws InterruptedException {
        daemonService.getDaemon().start();
        long endTime = System.nanoTime() + timeOutMilliSeconds * 1000 * 1000;
        while (System.nanoTime() < endTime
                && (daemonService.getDaemon().getState() != DaemonContribution.State.RUNNING || !xmlRpcDaemonInterface.isReachable())) {
            Thread.sleep(100);
        }
    }

 

    /**
     * The node counts as defined only while the daemon is RUNNING; sensors and addresses play no
     * part.
     */
    public boolean isDefined() {
		if(getDaemonState()== DaemonContribution.State.RUNNING) {
			return true;
		} else {
    		return false;
    	}
    }

    private DaemonContribution.State getDaemonState() {
        return daemonService.getDaemon().getState();
    }
    
    /**
     * An unset enabled key counts as enabled, so a new installation starts the daemon.
     */
    private Boolean isDaemonEnabled() {
        return model.get(ENABLED_KEY, true);
    }
    
    public String getXMLRPCVariable() {
    	return XMLRPC_VARIABLE;
    }

	public XmlRpcRcVisardCommunicationInterface getXmlRpcDaemonInterface() {
		return xmlRpcDaemonInterface;
	}
	
	/**
	 * Sends a PUT to the hand-eye calibration get_calibration service and returns its
	 * robot_mounted flag. Any failure, an unknown host included, gives false, so
	 * generateFlangePose then emits no block for that sensor.
	 */
	public boolean isRobotMounted(String ip,String pipeline) {
		try {
			CalibResponseDTO res = RequestHelper.getResponseAsObject(
					"http://"+ip+"/api/v2/pipelines/"+pipeline+"/nodes/rc_hand_eye_calibration/services/get_calibration",
					"PUT",
					CalibResponseDTO.class
				);
			return res.response.robot_mounted;
		} catch (UnknownHostException e) {
			System.err.printf("Could not connect to sensor %s", ip);
		} catch (NoRouteToHostException e) {
			System.err.printf("Could not connect to sensor %s", ip);
		} catch (Exception e) {
				e.printStackTrace();
		}
		return false;
	}
	
	public InstallationAPIProvider getApiProvider(){
		return this.apiProvider;
	}
	
	/**
	 * Resets the active sensor to no address, pipeline 0 and no type, the same pipeline default
	 * that openView writes for a new sensor.
	 */
	public void clearIp() {
		String sensorVariableName = view.getActiveSensorToggleButton().sensorVariableName + "_IP";
		model.set(sensorVariableName, "");
		model.set(view.getActiveSensorToggleButton().sensorVariableName + "_PIPELINE", "0");
		view.pipelineField.setSelectedItem("0");
		model.set(view.getActiveSensorToggleButton().sensorVariableName + "_TYPE", "");
		// The refresh stays stopped until a new IP is entered, the sensor is switched or the view
		// reopens.
		if(uiTimer!= null) {
			uiTimer.cancel();
		}
	}
	/**
	 * Returns the InstallationAPI typed as its ApplicationAPI parent.
	 */
	public ApplicationAPI getProgramAPI() {
		return installationAPI;
	}
	
	public InstallationAPIProvider getProvider() {
		return apiProvider;
	}

	
}

/*
 * Part of the stand-in of the host program PolyScope: the API that it hands to the plug-in's
 * services, views and nodes.
 */
package polyscope;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.function.FunctionModel;
import com.ur.urcap.api.domain.io.IOModel;
import com.ur.urcap.api.domain.system.Localization;
import com.ur.urcap.api.domain.system.SoftwareVersion;
import com.ur.urcap.api.domain.system.SystemSettings;
import com.ur.urcap.api.domain.tcp.TCPContributionModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.RobotPositionCallback;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.robot.movement.MovementCompleteEvent;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovement;
import com.ur.urcap.api.domain.value.PoseFactory;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;
import com.ur.urcap.api.domain.value.expression.ExpressionBuilder;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.variable.VariableModel;

import java.util.Locale;

/**
 * One instance serves every API provider of one host: the installation's and the program's
 * models are shared by all nodes. The software version comes from -Dpolyscope.version (default
 * 5.11), the locale is the JVM's default.
 */
class HostApi implements ViewAPIProvider, InstallationAPIProvider, ProgramAPIProvider, InstallationAPI,
        ProgramAPI, SystemAPI, SystemSettings, UserInterfaceAPI, UserInteraction, ValueFactoryProvider {
    final Keyboard keyboard = new Keyboard();
    private final FunctionModel functionModel;
    private final TCPContributionModel tcpModel = new Models.Tcps();
    private final IOModel ioModel = Models.ioModel();
    private final Models.Variables variableModel = new Models.Variables();
    private Object installationNode;

    HostApi(String symbolicName) {
        functionModel = new Models.Functions(symbolicName);
    }

    void setInstallationNode(Object installationNode) {
        this.installationNode = installationNode;
    }

    // API providers
    public SystemAPI getSystemAPI() {
        return this;
    }

    public InstallationAPI getInstallationAPI() {
        return this;
    }

    public ProgramAPI getProgramAPI() {
        return this;
    }

    public UserInterfaceAPI getUserInterfaceAPI() {
        return this;
    }

    // InstallationAPI and ProgramAPI
    public IOModel getIOModel() {
        return ioModel;
    }

    public ValueFactoryProvider getValueFactoryProvider() {
        return this;
    }

    public FunctionModel getFunctionModel() {
        return functionModel;
    }

    public TCPContributionModel getTCPContributionModel() {
        return tcpModel;
    }

    public UndoRedoManager getUndoRedoManager() {
        // Each change set runs at once and nothing is recorded, so this stub has no undo, unlike
        // PolyScope, where recordChanges makes the changes one undoable step.
        return changes -> changes.executeChanges();
    }

    public <T> T getInstallationNode(Class<T> installationNodeType) {
        return installationNodeType.isInstance(installationNode) ? installationNodeType.cast(installationNode) : null;
    }

    public VariableModel getVariableModel() {
        return variableModel;
    }

    // SystemAPI
    public SoftwareVersion getSoftwareVersion() {
        String version = System.getProperty("polyscope.version", "5.11");
        return () -> Integer.parseInt(version.split("\\.")[0].trim());
    }

    public SystemSettings getSystemSettings() {
        return this;
    }

    public Localization getLocalization() {
        return Locale::getDefault;
    }

    // UserInterfaceAPI
    public UserInteraction getUserInteraction() {
        return this;
    }

    public KeyboardInputFactory getKeyboardInputFactory() {
        return keyboard;
    }

    public InputValidationFactory getInputValidationFactory() {
        return keyboard;
    }

    /** The stand-in robot moves to the pose at once. */
    public RobotMovement getRobotMovement() {
        return (pose, callback) -> {
            RobotController.setPose(((PoseImpl) pose).toArray());
            callback.onComplete(new MovementCompleteEvent() {
            });
        };
    }

    /** The position the user "teaches" is where the stand-in robot stands. */
    public void getUserDefinedRobotPosition(RobotPositionCallback callback) {
        callback.onOk(new PoseImpl(RobotController.getPose()), new JointPositions() {
        });
    }

    // ValueFactoryProvider
    public PoseFactory getPoseFactory() {
        // Length.Unit has metres only.
        return (x, y, z, rx, ry, rz, lengthUnit, angleUnit) -> angleUnit == Angle.Unit.DEG
                ? new PoseImpl(x, y, z, Math.toRadians(rx), Math.toRadians(ry), Math.toRadians(rz))
                : new PoseImpl(x, y, z, rx, ry, rz);
    }

    public ExpressionBuilder createExpressionBuilder() {
        return Models.expressionBuilder();
    }
}

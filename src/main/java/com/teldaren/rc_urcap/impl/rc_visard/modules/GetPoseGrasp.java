/*
 * Extends the base pose retrieval with grasp-specific settings: an optional pre-grasp pose
 * variable, an optional grasp ID variable, and a choice of how the grasp orientation is combined
 * with the robot's current orientation. The constructor picks the script function names for the
 * module. It also builds the combo boxes, whose listeners write selections into the shared
 * DataModel through the undo/redo manager. renderUISubmodule lays out the widgets and reloads the
 * variable lists. isDefinedSubmodule checks that the chosen variables do not clash. generateScript
 * reads the same model keys to emit the script. ifShowPregrasp decides from the module and the
 * sensor's collision flag whether a pre-grasp pose or an orientation mode applies, and toggles the
 * matching widgets each time it is called.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Commons;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.generic.helpers.GlobalVariableHelper;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.variable.Variable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class GetPoseGrasp extends GetPose{

    public static final String STORE_PRE_POSE_VARIABLE = "STORE_PRE_POSE_VARIABLE";
    public static final String GRASP_ID_VARIABLE = "GRASP_ID_VARIABLE";

    /**
     * Localized text for the first combo entry, which means "leave this variable unset"; an
     * ItemEvent carrying this text removes the model key.
     */
    private String doNotSetLabel = "";

    /**
     * True only for CadMatch, AprilTag and SilhouetteMatch; it controls whether the grasp ID
     * widgets are rendered, validated and reloaded.
     */
    private boolean storeId = false;
    // Prepose
    private JButton renamePreButton;
    private JComboBox<Object> prePoseVariablesComboBox = new JComboBox<Object>();
    //ID
    private JButton renameIdButton;
    private JComboBox<Object> graspIdVariablesComboBox = new JComboBox<Object>();

    private JLabel noPregraspLabel = new JLabel(textResource.getStringByKey("noPregraspLabel"));
    private JLabel noOrientationLabel = new JLabel(textResource.getStringByKey("noOrientationLabel"));

    private GlobalVariableHelper globalVariableHelper;

    private String function_pre_grasp;
    private String function_grasp_id;

    private  JComboBox<String> graspApproachComboBox;
    private static final String BOXPICKZ = "Only z from pick module";
    private static final String LASTPOSE = "Last pose orientation";
    private static final String BOXPICK = "Orientation from pick module";
    private static final String BOXPICKXY = "Z orientation from last pose";
    private static final String GRASP_APPROACH = "grasp_approach";

    /**
     * Maps the localized display text of each orientation choice to the fixed constant stored
     * under GRASP_APPROACH, so saved programs do not depend on the UI language.
     */
    private Map<String, String> graspOrientationDescription = new HashMap<String, String>();

    private String poseRZText = "Only RZ from detected pose";
    private String lastPoseText = "Last waypoint orientation";
    private String poseFullText = "Detected pose orientation";
    private String poseRXRYText = "Only RX, RY from detected pose";

    public GetPoseGrasp(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider, Commons.Modules module){
        super(style, sensor, model, programAPIProvider, module,"graspPoseVarLabel");
        // AprilTag sets no pre-grasp function, and ItemPick and BoxPick set no grasp-ID function;
        // ifShowPregrasp returns false for AprilTag, and the ID combo is rendered only when
        // storeId is set.
        if (module.equals(Commons.Modules.ItemPick)){
            this.function = "rc_get_ip_grasp";
            this.function_pre_grasp = "rc_get_ip_offset";
        }else if(module.equals(Commons.Modules.BoxPick)){
            this.function = "rc_get_bp_grasp";
            this.function_pre_grasp = "rc_get_bp_offset";
        }else if (module.equals(Commons.Modules.CadMatch)){
            storeId = true;
            this.function = "rc_get_cad_grasp";
            this.function_grasp_id = "rc_get_cad_grasp_id";
            this.function_pre_grasp = "rc_get_cad_offset";
        }else if (module.equals(Commons.Modules.AprilTag)){
            storeId = true;
            this.function = "rc_assign_at_pose";
            this.function_grasp_id = "rc_get_at_tag_id";
        }else if (module.equals(Commons.Modules.SilhouetteMatch)){
            storeId = true;
            this.function = "rc_get_sil_grasp";
            this.function_grasp_id = "rc_get_sil_grasp_id";
            this.function_pre_grasp = "rc_get_sil_offset";
        }

        // These assignments replace the English defaults before the display-to-constant map is
        // filled, so the map keys are the localized strings shown in the combo box.
        this.doNotSetLabel = textResource.getStringByKey("doNotSetLabel");
        this.poseRZText = textResource.getStringByKey("poseRZ");
        this.lastPoseText = textResource.getStringByKey("poseLast");
        this.poseFullText = textResource.getStringByKey("poseFull");
        this.poseRXRYText = textResource.getStringByKey("poseRXRY");
        
        
        noOrientationLabel.setForeground(Style.TEXT_YELLOW);
        noOrientationLabel.setVisible(false);

        noPregraspLabel.setForeground(Style.TEXT_YELLOW);
        noPregraspLabel.setVisible(false);

        globalVariableHelper = new GlobalVariableHelper(programAPIProvider, this.model);
        renamePreButton = new JButton(textResource.getStringByKey("rename"));
        renameIdButton = new JButton(textResource.getStringByKey("rename"));

        renamePreButton = createRenameButton(STORE_PRE_POSE_VARIABLE, errorLabel);
        // Entries carrying the "pre_pose_" prefix are passed on when a new variable is created
        // from this combo box.
        addIDComboBoxListener(prePoseVariablesComboBox, STORE_PRE_POSE_VARIABLE, "pre_pose_");

        this.prePoseVariablesComboBox.setFocusable(false);
        this.prePoseVariablesComboBox.setMinimumSize(this.style.getInputfieldSize());
        this.prePoseVariablesComboBox.setPreferredSize(this.style.getInputfieldSize());
        this.prePoseVariablesComboBox.setMaximumSize(this.style.getInputfieldSize());


        this.graspOrientationDescription.put(poseRZText, GetPoseGrasp.BOXPICKZ);
        this.graspOrientationDescription.put(lastPoseText, GetPoseGrasp.LASTPOSE);
        this.graspOrientationDescription.put(poseFullText, GetPoseGrasp.BOXPICK);
        this.graspOrientationDescription.put(poseRXRYText, GetPoseGrasp.BOXPICKXY);



        String[] graspApproaches = new String[]{lastPoseText, poseRZText, poseRXRYText ,poseFullText};
        this.graspApproachComboBox = new JComboBox<String>(graspApproaches);

        this.graspApproachComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only events carrying input modifiers write to the model. Programmatic
                // selections, such as the one at the end of renderUISubmodule, fire with no
                // modifiers and so do not record a change.
                if(e.getModifiers()!=0) {
                    @SuppressWarnings("unchecked") JComboBox<String> combo = (JComboBox<String>) e.getSource();
                    String item = (String) combo.getSelectedItem();
                    // Converts the displayed text back to its stored constant before saving it.
                    setGraspApproachVariable(graspOrientationDescription.get(item));
                }
            }
        });

        this.graspApproachComboBox.setFocusable(false);
        this.graspApproachComboBox.setMinimumSize(this.style.getInputfieldSize());
        this.graspApproachComboBox.setPreferredSize(this.style.getInputfieldSize());
        this.graspApproachComboBox.setMaximumSize(this.style.getInputfieldSize());

        renameIdButton = createRenameButton(GRASP_ID_VARIABLE, errorLabel);
        addIDComboBoxListener(graspIdVariablesComboBox, GRASP_ID_VARIABLE, "id_");
        this.graspIdVariablesComboBox.setFocusable(false);
        this.graspIdVariablesComboBox.setMinimumSize(this.style.getInputfieldSize());
        this.graspIdVariablesComboBox.setPreferredSize(this.style.getInputfieldSize());
        this.graspIdVariablesComboBox.setMaximumSize(this.style.getInputfieldSize());
    }

    /**
     * One listener serves both variable combo boxes. A Variable item is stored under the given
     * key. The create-new entry creates a variable using the prefix and refreshes the lists. The
     * do-not-set entry removes the key. Programmatic setSelectedItem calls in loadGlobalVariables
     * also fire this listener.
     */
    private void addIDComboBoxListener(JComboBox<Object> comboBox, String variable, String prefix) {
        comboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent itemEvent) {

                if(itemEvent.getStateChange() == ItemEvent.SELECTED){
                    if(itemEvent.getItem() instanceof Variable){
                        programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                            @Override
                            public void executeChanges() {
                                model.set(variable,(Variable)itemEvent.getItem());
                            }
                        });
                    }else if(itemEvent.getItem() instanceof String){
                        if(itemEvent.getItem().toString().equals(create_new_var)){
                            globalVariableHelper.createAndStoreNewVariable(variable, prefix, errorLabel);
                            // Rebuilds both combo models so they show the current global variables
                            // and the value now stored under each key.
                            loadGlobalVariables();
                        }else if(itemEvent.getItem().toString().equals(doNotSetLabel)){
                            programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                                @Override
                                public void executeChanges() {
                                    model.remove(variable);
                                }
                            });
                        }
                    }
                }
            }
        });

    }
    /**
     * Stores the value only if it equals one of the four orientation constants; any other string,
     * including an empty one, records an undoable change that leaves the model untouched.
     */
    public void setGraspApproachVariable(final String value){
        programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                if(value.equals(GetPoseGrasp.LASTPOSE)){
                    model.set(GRASP_APPROACH, GetPoseGrasp.LASTPOSE);
                }else if(value.equals(GetPoseGrasp.BOXPICKZ)){
                    model.set(GRASP_APPROACH, GetPoseGrasp.BOXPICKZ);
                }else if(value.equals(GetPoseGrasp.BOXPICK)){
                    model.set(GRASP_APPROACH, GetPoseGrasp.BOXPICK);
                }else if(value.equals(GetPoseGrasp.BOXPICKXY)){
                    model.set(GRASP_APPROACH, GetPoseGrasp.BOXPICKXY);
                }
            }
        });
    }

    @Override
    public void renderUISubmodule(JComponent panel) {
        loadGlobalVariables();
        // AprilTag gets no pre-grasp row, consistent with ifShowPregrasp returning false for that
        // module.
        if(!module.equals(Commons.Modules.AprilTag)){

            String pre_grasp_info = new StringBuilder()
                .append("<html>")
                .append(textResource.getStringByKey("preGraspInfo"))
                .append("</html>")
                .toString(); 
            panel.add(this.style.createDropdownWithInfo(textResource.getStringByKey("preGraspPoseLabel"), this.prePoseVariablesComboBox,this.style.getFirstColumnWidth(), pre_grasp_info));
            panel.add(this.style.createRowWith2Cols(new JLabel(), renamePreButton, this.style.getFirstColumnWidth()));
            panel.add(noPregraspLabel);
        }


        if(this.storeId) {
            renameIdButton.setVisible(true);
            graspIdVariablesComboBox.setVisible(true);

            panel.add(style.createVerticalSpacing());
            
            String id_grasp_info = new StringBuilder()
                .append("<html>")
                .append(textResource.getStringByKey("graspIdInfo"))
                .append("</html>")
                .toString(); 
            panel.add(this.style.createDropdownWithInfo(textResource.getStringByKey("graspIdLabel"), this.graspIdVariablesComboBox, this.style.getFirstColumnWidth(),id_grasp_info));
            panel.add(style.createVerticalSpacing());
            panel.add(style.createRowWith2Cols(new JLabel(), renameIdButton, this.style.getFirstColumnWidth()));
        }
        panel.add(style.createVerticalSpacing());
        panel.add(this.style.createVerticalSpacing());

        // Defaults the orientation mode to the last-waypoint orientation when nothing is stored,
        // so generateScript always has a known mode to branch on.
        if(model.get(GRASP_APPROACH,"").isEmpty()) {
            programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() { model.set(GRASP_APPROACH, GetPoseGrasp.LASTPOSE); }
            });
        }
        setGraspApproachVariable(model.get(GRASP_APPROACH, ""));
        
        
        String pose_orientation_info = new StringBuilder()
                .append("<html>")
                .append(textResource.getStringByKey("poseOrientationInfo"))
                .append("</html>")
                .toString();
        panel.add(this.style.createDropdownWithInfo(textResource.getStringByKey("orientationLabel"), this.graspApproachComboBox, this.style.getFirstColumnWidth(), pose_orientation_info));
        panel.add(noOrientationLabel);
        panel.add(this.style.createVerticalSpacing());
        // Reverse lookup: finds the display text whose constant matches the stored value and
        // selects it. If no entry matches, the combo box keeps its current selection.
        String value = this.model.get(GRASP_APPROACH,"");
        for(Map.Entry<String, String> entry : graspOrientationDescription.entrySet()){
            if(value.equals(entry.getValue())){
                this.graspApproachComboBox.setSelectedItem(entry.getKey());
            }
        }

    }

    @Override
    public boolean isDefinedSubmodule() {
        // Missing variables only raise a warning and still return true. Only a clash between two
        // variables makes the submodule undefined.
        Boolean variableNotSet = false;
        if(isCollisionActive()) {
            // With collision checking on, the pre-grasp pose is computed from the grasp pose, so
            // the two must be different variables.
            if (model.get(STORE_PRE_POSE_VARIABLE, (Variable)null) != null) {
                if (model.get(STORE_PRE_POSE_VARIABLE, (Variable)null).equals(model.get("STORE_POSE_VARIABLE", (Variable)null))) {
                    errorVariablesHelper.showErrorLabel(textResource.getStringByKey("errorDifferentVariables"));
                    return false;
                }
            } else {
                variableNotSet = true;
            }
        }

        if(!model.isSet(GRASP_APPROACH)){
                variableNotSet=true;
        }

        if(this.storeId) {
            if (model.get(GRASP_ID_VARIABLE, (Variable)null) != null) {
                // The ID variable holds a number, so it must differ from both pose variables;
                // otherwise one assignment would overwrite the other in the script.
                if (model.get(GRASP_ID_VARIABLE, (Variable)null).equals(model.get("STORE_POSE_VARIABLE", (Variable)null)) ||
                        model.get(GRASP_ID_VARIABLE, (Variable)null).equals(model.get(STORE_PRE_POSE_VARIABLE,(Variable) null))) {
                    errorVariablesHelper.showErrorLabel(textResource.getStringByKey("errorDifferentVariables"));
                    return false;
                }
            }else{
                variableNotSet=true;
            }

        }
        if (variableNotSet){
            errorVariablesHelper.showWarningLabel(textResource.getStringByKey("warningNotAllSaved"));
        }else{
            errorVariablesHelper.hideErrorLabel();
        }

        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // The ID is assigned before the base script, so it is fetched from the sensor ahead of the
        // pose.
        if(model.isSet(GRASP_ID_VARIABLE)) {
            String id_variable = model.get(GRASP_ID_VARIABLE, (Variable)null).getDisplayName();
            writer.assign(id_variable, this.function_grasp_id+"(\""+this.sensor.Ip+"\", \""+this.sensor.Pipeline+"\")");
        }
        super.generateScriptBase(writer);
        String grasp_var_name = model.get("STORE_POSE_VARIABLE",(Variable) null).getDisplayName();
        // The orientation branches run only when collision checking is off; with it on, the
        // detected grasp orientation is kept and only the pre-grasp offset is applied.
        if(ifShowPregrasp()) {
            if (model.isSet(STORE_PRE_POSE_VARIABLE)) {
                String pre_grasp_var_name = model.get(STORE_PRE_POSE_VARIABLE, (Variable)null).getDisplayName();
                // The pre-grasp pose is the grasp pose transformed by the sensor-reported offset,
                // for example, a pure translation along the tool z axis gives an approach point
                // shifted along that axis.
                writer.assign(pre_grasp_var_name, "pose_trans(" + grasp_var_name + ", "+this.function_pre_grasp+"(\"" + sensor.Ip + "\", \"" + sensor.Pipeline + "\")) ");
            }
        } else if(model.get(GRASP_APPROACH,"").equals(GetPoseGrasp.BOXPICKZ)){
            // An all-zero pose is treated as "no detection", so no orientation is changed.
            writer.ifCondition(grasp_var_name+ "!= p[0,0,0,0,0,0]");
            writer.assign("current_pose","get_forward_kin()");

            // Relative pose of the grasp in the current TCP frame; its rotation-vector components
            // drive the partial rotations below.
            writer.assign("rc_pose_diff","pose_trans(pose_inv(current_pose),"+grasp_var_name+")" );
            writer.assign(grasp_var_name+"[3]", "current_pose[3]" );
            writer.assign(grasp_var_name+"[4]", "current_pose[4]" );
            writer.assign(grasp_var_name+"[5]", "current_pose[5]" );

            // After the rotation is replaced by the current TCP rotation, the grasp frame is
            // rotated about its own z axis by the z component of the relative rotation vector,
            // keeping the robot's tilt and adopting only the detected yaw.
            writer.appendLine(grasp_var_name +" = pose_trans("+grasp_var_name+", p[0,0,0,0,0,rc_pose_diff[5]])");
            writer.end();
        } else if(model.get(GRASP_APPROACH,"").equals(GetPoseGrasp.BOXPICKXY)) {
            writer.ifCondition(grasp_var_name + "!= p[0,0,0,0,0,0]");
            writer.assign("current_pose", "get_forward_kin()");

            writer.assign("rc_pose_diff", "pose_trans(pose_inv(current_pose)," + grasp_var_name + ")");
            writer.assign(grasp_var_name + "[3]", "current_pose[3]");
            writer.assign(grasp_var_name + "[4]", "current_pose[4]");
            writer.assign(grasp_var_name + "[5]", "current_pose[5]");
            // Same as the z-only mode, but applies the x and y components of the relative rotation
            // vector instead, so the detected tilt is kept while the yaw stays that of the current
            // pose.
            writer.appendLine(grasp_var_name + " = pose_trans(" + grasp_var_name + ", p[0,0,0,rc_pose_diff[3],rc_pose_diff[4],0])");
            writer.end();
        } else if(model.get(GRASP_APPROACH,"").equals(GetPoseGrasp.LASTPOSE)){
            // Copies the current TCP rotation over the grasp rotation. For example, grasp
            // p[0.4,0.1,0.2,1,2,3] with current rotation (0,3.14,0) becomes
            // p[0.4,0.1,0.2,0,3.14,0]. The full detected-orientation mode has no branch and leaves
            // the pose unchanged.
            writer.ifCondition(grasp_var_name + "!= p[0,0,0,0,0,0]");
            writer.assign("current_pose", "get_forward_kin()");
            writer.assign(grasp_var_name + "[3]", "current_pose[3]");
            writer.assign(grasp_var_name + "[4]", "current_pose[4]");
            writer.assign(grasp_var_name + "[5]", "current_pose[5]");
            writer.end();
        }
    }

    @Override
    protected void loadGlobalVariables(){
        super.loadGlobalVariables();
        System.out.print("load global variables");
        if(ifShowPregrasp()){
        this.setGraspApproachVariable(GetPoseGrasp.BOXPICK);
        // List layout is fixed: index 0 is the do-not-set entry, index 1 the create-new entry,
        // then the global variables in the helper's order.
        List<Object> items = globalVariableHelper.getGlobalVariablesAsListOfObject();
        Variable selected_var = model.get(STORE_PRE_POSE_VARIABLE, (Variable)null);
        items.add(0, doNotSetLabel);
        items.add(1, create_new_var);
        System.out.print("pre pose var: " + model.get(STORE_PRE_POSE_VARIABLE, (Variable)null));
        this.prePoseVariablesComboBox.setModel(new DefaultComboBoxModel<Object>(items.toArray()));
            // Selecting the stored variable, or the do-not-set entry when nothing is stored, fires
            // the item listener. That listener rewrites the same key or removes an already missing
            // one.
            if (selected_var == null) {
                prePoseVariablesComboBox.setSelectedItem(doNotSetLabel);
            }else {
                prePoseVariablesComboBox.setSelectedItem(selected_var);
            }
        }

        if(this.storeId) {
                List<Object> items = globalVariableHelper.getGlobalVariablesAsListOfObject();
                items.add(0, doNotSetLabel);
                items.add(1, create_new_var);
                graspIdVariablesComboBox.setModel(new DefaultComboBoxModel<Object>(items.toArray()));
                Variable selected_var = model.get(GRASP_ID_VARIABLE, (Variable)null);
                if (selected_var == null) {
                    graspIdVariablesComboBox.setSelectedItem(doNotSetLabel);
                } else {
                    graspIdVariablesComboBox.setSelectedItem(selected_var);
                }
        }

    }


    /**
     * AprilTag and QRCode have no collision flag here and always yield false.
     */
    private Boolean isCollisionActive(){
        if ((this.module == Commons.Modules.ItemPick && sensor.isCollisionCheckIp)||
        (this.module == Commons.Modules.BoxPick && sensor.isCollisionCheckBp) ||
        (this.module == Commons.Modules.CadMatch && sensor.isCollisionCheckCad) ||
        (this.module == Commons.Modules.SilhouetteMatch && sensor.isCollisionCheckSilhouette))
            return true;
        return false;
    } 

    /**
     * Besides returning the decision, this method enables the pre-grasp controls and disables the
     * orientation combo when collision checking is on, and does the reverse when it is off. Each
     * call from loadGlobalVariables or generateScript resynchronizes the widgets with the sensor
     * flags.
     */
    private Boolean ifShowPregrasp(){
        if( this.module.equals(Commons.Modules.AprilTag))
            return false;
        else if(isCollisionActive()){
            this.prePoseVariablesComboBox.setEnabled(true);
            this.renamePreButton.setVisible(true);
            this.noPregraspLabel.setVisible(false);

            this.graspApproachComboBox.setEnabled(false);
            this.noOrientationLabel.setVisible(true);
            return true;
        }else{
            this.prePoseVariablesComboBox.setEnabled(false);
            this.renamePreButton.setVisible(false);
            this.noPregraspLabel.setVisible(true);

            this.graspApproachComboBox.setEnabled(true);
            this.noOrientationLabel.setVisible(false);
            return false;
        }       
    }
}

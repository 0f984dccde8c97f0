/*
 * Abstract base for program-node views. It owns the module and function combo boxes and a sub
 * panel whose content is swapped through renderSub. Subclasses build the UI, load saved values and
 * supply the sensor name. Combo-box action events are passed to the contribution, which reads
 * contribution when an event fires. setContribution therefore has to run before
 * registerActionListeners or updateFunctionComboBox. The function list depends on the selected
 * module and, for SilhouetteMatch, on a license check made against the named sensor.
 */
package com.teldaren.rc_urcap.impl.rc_visard;

import com.teldaren.rc_urcap.impl.RequestHelper;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.dto.SystemLicenseResponseDTO;
import com.teldaren.rc_urcap.impl.generic.Commons.Functions;
import com.teldaren.rc_urcap.impl.generic.Commons.Modules;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.generic.helpers.ReturnMessageHelper;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base template for RcVisardProgramNodeView
 */
public abstract class BaseProgramNodeView implements SwingProgramNodeView<RcVisardProgramNodeContribution> {

    // set constants
    public static final String SCHMALZ_NAME = "Schmalz Gripper";
    public static final String RC_NAME = "rc_reason";

    // Swing UI helpers
    protected final Style style;
    protected JPanel buttonPanel = new JPanel();
    protected JComboBox<String> modulesComboBox;
    protected JComboBox<String> functionsComboBox;
    protected JPanel subPanel;
    protected ReturnMessageHelper errorHelper = new ReturnMessageHelper();

    // reference to program contribution
    protected RcVisardProgramNodeContribution contribution;
    protected TextResource textResource;

    public BaseProgramNodeView(Style style, TextResource textResource) {
        this.style = style;
        this.textResource = textResource;
        //comboboxes
        modulesComboBox = new JComboBox<>();
        functionsComboBox = new JComboBox<>();

        //panel
        subPanel = new JPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.Y_AXIS));
        // The sub panel starts at the large combo-box size but has no maximum, so the layout can
        // stretch it.
        subPanel.setPreferredSize(style.getComboBoxSizeLarge());
        subPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        // Wraps the panel's existing border in a 10-pixel empty margin rather than replacing it.
        subPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 10, 10, 10), subPanel.getBorder()));
        //combo box styling
        modulesComboBox.setPreferredSize(style.getComboBoxSizeLarge());
        // Capping the maximum at the preferred size stops BoxLayout from stretching the combo
        // boxes.
        modulesComboBox.setMaximumSize(modulesComboBox.getPreferredSize());
        functionsComboBox.setPreferredSize(style.getComboBoxSizeLarge());
        functionsComboBox.setMaximumSize(functionsComboBox.getPreferredSize());
    }
    /*
     Load known parameters into menu
     */
    public abstract void load(RcVisardProgramNodeContribution contribution, List<Sensor> sensors, String sensorsComboBoxValue, String modulesComboBoxValue, String functionsComboBoxValue);
    /*
    Load default view from template class
     */
    public abstract void buildUI(JPanel panel, ContributionProvider<RcVisardProgramNodeContribution> contributionProvider);
    /*
    Set contribution context for parent class
     */
    public void setContribution(RcVisardProgramNodeContribution contribution) {
        this.contribution = contribution;
    }
    /*
    Unregister combo box listeners in parent class
     */
    public void unregisterActionListeners() {
        // Removes the same listener instances that registerActionListeners adds. Swing does not
        // skip duplicates, so two register calls in a row would pass each event on twice.
        modulesComboBox.removeActionListener(onModuleChangedActionListener);
        functionsComboBox.removeActionListener(onFunctionChangedActionListener);
    }
    /*
    Register combo box listeners in parent class
     */
    public void registerActionListeners() {
        // Adding an item to an empty JComboBox selects it and fires an action event, so callers
        // refilling the boxes can unregister first to keep those changes from reaching the
        // contribution.
        modulesComboBox.addActionListener(onModuleChangedActionListener);
        functionsComboBox.addActionListener(onFunctionChangedActionListener);
    }
    /*
    Set visibility of functions and modules combo box for parent class
     */
    public void setModulesFunctionsVisible(boolean areVisible) {
        modulesComboBox.setVisible(areVisible);
        functionsComboBox.setVisible(areVisible);
    }
    /*
    Fill the module combo box with strings from modules enum
     */
    public void updateModulesComboBox() {
        modulesComboBox.setVisible(true);
        modulesComboBox.removeAllItems();
        // The "----" placeholder at index 0 comes before the module names, which follow in enum
        // declaration order.
        modulesComboBox.addItem("----");
        for (Modules module : Modules.values()) {
            modulesComboBox.addItem(module.toString());
        }
    }
    /*
    Fill the functions combo box with strings from functions enum
     */
    public void updateFunctionComboBox() {
        final String sensorName = this.getSensorName();
        // If no sensor matches the name, the license check is skipped and DetectAI is not offered.
        final Sensor sensor = this.contribution.getInstallation().getSensorsByName(sensorName);

        boolean has_sil_ai_lic = false;
        if (sensor != null) {
            try {
                final String systemLicenseUrl = "http://" + sensor.Ip + "/api/v2/system/license";
                // check sil match ai license
                SystemLicenseResponseDTO licenseResponse = RequestHelper.getResponseAsObject(systemLicenseUrl, "GET", SystemLicenseResponseDTO.class);
                // Any failure of the GET request or the parsing leaves has_sil_ai_lic false.
                has_sil_ai_lic = licenseResponse.components.silhouettematchai;
            } catch (Exception ex) {
                // do nothing
            }
        }

        functionsComboBox.setVisible(true);
        functionsComboBox.removeAllItems();
        functionsComboBox.addItem("----");

        // Assumes the module box has a selected item, as it does after updateModulesComboBox. With
        // "----" selected, no branch matches and only the placeholder is listed.
        if (modulesComboBox.getSelectedItem().toString().equals(Modules.ItemPick.toString()) || modulesComboBox.getSelectedItem().toString().equals(Modules.BoxPick.toString())) {
            functionsComboBox.addItem(Functions.ComputeGrasp.toString());
            functionsComboBox.addItem(Functions.GetNextGrasp.toString());
            functionsComboBox.addItem(Functions.GetRemainingGraspsCount.toString());
            functionsComboBox.addItem(Functions.GetLCPose.toString());
        } else if (modulesComboBox.getSelectedItem().toString().equals(Modules.SilhouetteMatch.toString()) || modulesComboBox.getSelectedItem().toString().equals(Modules.CadMatch.toString())) {
            // For SilhouetteMatch with the AI license the list is Detect, DetectAI, GetNextGrasp,
            // GetRemainingGraspsCount, GetObjectPose, GetLCPose, SetPreferredOrientation,
            // CalibratePlane and GetRemainingItemsCount. CadMatch drops DetectAI and the last two
            // and adds GetRemainingMatchesCount.
            functionsComboBox.addItem(Functions.Detect.toString());
            if (has_sil_ai_lic && modulesComboBox.getSelectedItem().toString().equals(Modules.SilhouetteMatch.toString())) functionsComboBox.addItem(Functions.DetectAI.toString());
            functionsComboBox.addItem(Functions.GetNextGrasp.toString());
            functionsComboBox.addItem(Functions.GetRemainingGraspsCount.toString());
            functionsComboBox.addItem(Functions.GetObjectPose.toString());
            functionsComboBox.addItem(Functions.GetLCPose.toString());
            functionsComboBox.addItem(Functions.SetPreferredOrientation.toString());
            if (modulesComboBox.getSelectedItem().toString().equals(Modules.SilhouetteMatch.toString())) {
                functionsComboBox.addItem(Functions.CalibratePlane.toString());
                functionsComboBox.addItem(Functions.GetRemainingItemsCount.toString());
            }
            if (modulesComboBox.getSelectedItem().toString().equals(Modules.CadMatch.toString())) {
                functionsComboBox.addItem(Functions.GetRemainingMatchesCount.toString());
            }
        } else if (modulesComboBox.getSelectedItem().toString().equals(Modules.Common.toString())) {
            functionsComboBox.addItem(Functions.SetParameter.toString());
        } else if (modulesComboBox.getSelectedItem().toString().equals(Modules.AprilTag.toString()) || modulesComboBox.getSelectedItem().toString().equals(Modules.QRCode.toString())) {
            functionsComboBox.addItem(Functions.Detect.toString());
            functionsComboBox.addItem(Functions.GetPose.toString());
            functionsComboBox.addItem(Functions.GetRemainingTagsCount.toString());
        }
    }
    /*
    Update sub panel for parent class
     */
    public void renderSub(JComponent subPanelContent) {
        // Old content is always removed first; a null argument therefore leaves the panel empty
        // and hidden.
        subPanel.removeAll();
        /*
        If the sub panel content is not null, we set the current sub panel
         */
        if (subPanelContent != null) {
            subPanel.add(subPanelContent);
            subPanel.setVisible(true);
        } else  /*
        If the sub panel content is null, we set the sub panel invisible
        */ {
            subPanel.setVisible(false);
        }
        /*
         Update and repaint the Swing stuff to reflect the changes
         */
        subPanel.validate();
        subPanel.repaint();
    }
    /*
    Get sensor name from subclass
     */
    public abstract String getSensorName();

    /*
    Invoke method on action from combo box
     */
    ActionListener onModuleChangedActionListener = e -> contribution.OnModulesChanged(e);
    /*
    Invoke method on action from combo box
     */
    ActionListener onFunctionChangedActionListener = e -> contribution.OnFunctionsChanged(e);
}

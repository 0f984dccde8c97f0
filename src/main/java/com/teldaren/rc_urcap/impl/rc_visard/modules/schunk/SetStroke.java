/*
 * Wraps SetStrokeSchunkHelper as a program module that is always switched on. renderUI stacks
 * localized info and warning labels above the helper's controls and a shared error label.
 * isDefined first requires a gripper on the sensor and only then defers to the helper. Script
 * output comes entirely from the helper.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules.schunk;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.Sensor;
import com.teldaren.rc_urcap.impl.generic.helpers.ReturnMessageHelper;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.teldaren.rc_urcap.impl.rc_visard.modules.IModules;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SetStroke implements IModules{
    protected final Style style;
    protected Sensor sensor;
    protected final DataModel model;

    protected final ProgramAPI programAPI;

    /**
     * Owns the error label placed at the bottom of the panel; isDefined shows or hides it each
     * time it is checked.
     */
    protected ReturnMessageHelper errorVariablesHelper = new ReturnMessageHelper();

    protected String function;

    protected KeyboardInputFactory keyboardInputFactory;
    private SetStrokeSchunkHelper strokeHelper;
    private TextResource textResource;

    public SetStroke(Style style, Sensor sensor, DataModel model, ProgramAPIProvider programAPIProvider) {
        this.style = style;
        this.sensor = sensor;
        this.model = model;
        this.programAPI = programAPIProvider.getProgramAPI();
        this.textResource = new TextResource(programAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale());
        this.strokeHelper = new SetStrokeSchunkHelper(this.style, this.sensor, model, programAPIProvider);
        // Activating here stores the auto method in the model when none is set yet, so isDefined
        // and generateScript already see a method before the view is opened.
        this.strokeHelper.setActive(true);
    }

    @Override
    public JComponent renderUI() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(new JLabel(this.textResource.getStringByKey("setStrokeInfo")));
        panel.add(this.style.createVerticalSpacing());
        panel.add(new JLabel(this.textResource.getStringByKey("setStrokeWarning")));
        panel.add(this.style.createVerticalSpacing());
        panel.add(this.style.createVerticalSpacing());
        panel.add(this.strokeHelper.renderUI());
        panel.add(this.style.createVerticalSpacing());
        panel.add(errorVariablesHelper.getErrorLabel());
        return panel;
    }

    @Override
    public Boolean isDefined() {
        // An empty gripper makes the node undefined whatever the helper holds, and the label
        // explains why; otherwise the label is cleared and the helper's checks decide.
        if(sensor.Gripper.isEmpty()) {
            errorVariablesHelper.showErrorLabel(this.textResource.getStringByKey("setStrokeError"));
            return false;
        }
        else {
            errorVariablesHelper.hideErrorLabel();
        }
        return this.strokeHelper.isDefined();
    }

    @Override
    public void closeView() {

    }

    @Override
    public void generateScript(ScriptWriter writer) {
        this.strokeHelper.generateScript(writer);
    }
}

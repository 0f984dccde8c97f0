package com.teldaren.rc_urcap.impl.rc_visard.modules.schmalz;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.teldaren.rc_urcap.impl.rc_visard.modules.IModules;
import com.teldaren.rc_urcap.impl.schmalz.ManualMode;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Program node of the Schmalz vacuum gripper: grips (suction on tool_out[1]) or releases (blow on
 * tool_out[0]). The chosen action is stored under "ACTION" as "Grip" or "Release". The view also
 * holds the manual suction/blow buttons of the installation node.
 */
public class SchmalzControl implements IModules {
    private static final String ACTION = "ACTION";
    private static final String GRIP = "Grip";
    private static final String RELEASE = "Release";

    private final Style style;
    private final DataModel model;
    private final ProgramAPIProvider programAPIProvider;
    private final ProgramAPI programAPI;
    private final ManualMode manualMode;

    /**
     * Lists the actions in the order GRIP, RELEASE, shown with their translated texts.
     */
    private final JComboBox<String> actionComboBox = new JComboBox<String>();
    private final Box actionBox;
    private Timer uiTimer;

    public SchmalzControl(Style style, DataModel model, ProgramAPIProvider programAPIProvider) {
        this.style = style;
        this.model = model;
        this.programAPIProvider = programAPIProvider;
        this.programAPI = programAPIProvider.getProgramAPI();
        TextResource textResource = new TextResource(programAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale());
        this.manualMode = new ManualMode(style, textResource);

        actionComboBox.addItem(textResource.getStringByKey(GRIP.toLowerCase()));
        actionComboBox.addItem(textResource.getStringByKey(RELEASE.toLowerCase()));
        actionComboBox.setPreferredSize(style.getComboBoxSize());
        actionBox = style.createLabelDropdownField(textResource.getStringByKey("schmalzAction") + ":", actionComboBox, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only user selections carry input modifiers. Clearing the selection can carry them
                // too, while a click still runs, so only a chosen action is stored.
                if (e.getModifiers() != 0 && actionComboBox.getSelectedIndex() >= 0) {
                    setAction(actionComboBox.getSelectedIndex() == 0 ? GRIP : RELEASE);
                }
            }
        }, style.getTotalWidth() - style.getInputfieldSize().width);
    }

    private void setAction(final String action) {
        programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(ACTION, action);
            }
        });
        setFieldValues();
    }

    /**
     * No selection while no action is stored.
     */
    private void setFieldValues() {
        String action = model.get(ACTION, "");
        actionComboBox.setSelectedIndex(GRIP.equals(action) ? 0 : RELEASE.equals(action) ? 1 : -1);
    }

    /**
     * Binds the manual buttons to the tool IOs and keeps their icons and the part-present status
     * up to date every 500 ms until closeView.
     */
    @Override
    public JComponent renderUI() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(actionBox);
        panel.add(style.createVerticalSpacing());
        manualMode.InitializeIO(programAPIProvider);
        panel.add(manualMode.createManualModeControl(style));
        setFieldValues();

        // A second render replaces the refresh of the first.
        closeView();
        uiTimer = manualMode.scheduleUpdates();
        return panel;
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // The other output goes off first, so suction and blow are never on together.
        String action = model.get(ACTION, "");
        if (GRIP.equals(action)) {
            writer.appendLine("set_tool_digital_out(0, False)");
            writer.appendLine("set_tool_digital_out(1, True)");
        } else if (RELEASE.equals(action)) {
            writer.appendLine("set_tool_digital_out(1, False)");
            writer.appendLine("set_tool_digital_out(0, True)");
        }
    }

    @Override
    public void closeView() {
        if (uiTimer != null)
            uiTimer.cancel();
    }

    @Override
    public Boolean isDefined() {
        return GRIP.equals(model.get(ACTION, "")) || RELEASE.equals(model.get(ACTION, ""));
    }
}

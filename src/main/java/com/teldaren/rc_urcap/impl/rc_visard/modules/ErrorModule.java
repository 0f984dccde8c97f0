/*
 * Shows a fixed message as red text in place of a module's normal interface, and writes no script.
 */
package com.teldaren.rc_urcap.impl.rc_visard.modules;

import com.teldaren.rc_urcap.impl.Style;
import com.ur.urcap.api.domain.script.ScriptWriter;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ErrorModule implements IModules {

    private String message;

    private JLabel error = new JLabel();

    public ErrorModule(String _message) {
        message = _message;
        error.setText(_message);
        error.setForeground(Style.TEXT_RED);
    }

    @Override
    public JComponent renderUI() {
        return error;
    }

    @Override
    public void closeView() {

    }

    @Override
    public void generateScript(ScriptWriter writer) {
    }

    @Override
    public Boolean isDefined() {
        // Fixed at false whatever the message, so this module never reports itself as defined.
        return false;
    }

}

package com.teldaren.rc_urcap.impl.generic.helpers;

import com.teldaren.rc_urcap.impl.Style;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * One label that shows an error, a warning or a plain message. It starts hidden. Texts may hold
 * HTML fragments such as "<br>"; they are wrapped in <html> unless they already start with it.
 */
public class ReturnMessageHelper {

    private final JLabel label = new JLabel();
    private final Color messageColor;

    public ReturnMessageHelper() {
        messageColor = label.getForeground();
        label.setVisible(false);
    }

    /**
     * @return the same label on every call
     */
    public JLabel getErrorLabel() {
        return label;
    }

    public void showErrorLabel(String message) {
        show(message, Style.TEXT_RED);
    }

    public void showWarningLabel(String message) {
        show(message, Style.TEXT_YELLOW);
    }

    public void showMessageLabel(String message) {
        show(message, messageColor);
    }

    public void hideErrorLabel() {
        label.setText("");
        label.setVisible(false);
    }

    private void show(String message, Color color) {
        String text = message == null ? "" : message;
        if (!text.startsWith("<html>")) {
            text = "<html>" + text + "</html>";
        }
        label.setForeground(color);
        label.setText(text);
        label.setVisible(true);
    }
}

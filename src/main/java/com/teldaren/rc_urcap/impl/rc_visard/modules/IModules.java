package com.teldaren.rc_urcap.impl.rc_visard.modules;

import com.ur.urcap.api.domain.script.ScriptWriter;

import javax.swing.JComponent;

/**
 * Contract for a module view: build its UI, write its script, report whether its configuration is
 * complete, and close.
 */
public interface IModules {
    /**
     * View of the module
    */
    JComponent renderUI();


    /**
     * Generate Script for the module.
     * @param writer script writer to append the module's script to
     */
    void generateScript(ScriptWriter writer);

    /**
     * Closing the view and delete from Memory
     */
    void closeView();


    /**
     * This method can be checked for all configuration complete
     * @return whether the configuration is complete
     */
    public Boolean isDefined();
    
}

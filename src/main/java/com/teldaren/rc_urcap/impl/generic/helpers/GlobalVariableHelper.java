package com.teldaren.rc_urcap.impl.generic.helpers;

import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.util.Filter;
import com.ur.urcap.api.domain.value.expression.ExpressionBuilder;
import com.ur.urcap.api.domain.value.expression.InvalidExpressionException;
import com.ur.urcap.api.domain.variable.GlobalVariable;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.urcap.api.domain.variable.VariableException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

/**
 * Wraps the program variable model. New variables are named from a prefix plus a number and stored
 * in the data model inside one undoable change.
 */
public class GlobalVariableHelper {
    private final ProgramAPI programAPI;
    private DataModel model;

    public GlobalVariableHelper(ProgramAPIProvider programAPIProvider, DataModel model) {
        this.model = model;
        this.programAPI = programAPIProvider.getProgramAPI();
    }


    /**
     * Helper function that gets all global and persisted global variables and adds them to a list
     * @return list of all global and persisted global variables
     */
    protected List<Variable> getGlobalVariablesAsListOfVariables() {
        List<Variable> items = new ArrayList<Variable>();

        // Only GLOBAL and VALUE_PERSISTED variables are kept. Other variable types are never
        // offered or counted.
        items.addAll(programAPI.getVariableModel().get(new Filter<Variable>() {
            public boolean accept(Variable element) {
                if (element.getType().equals(Variable.Type.GLOBAL) || element.getType().equals(Variable.Type.VALUE_PERSISTED)) {
                    return true;
                }
                return false;
            }
        }));

        return items;
    }

    /**
     * Creates and stores a new global variable
     */
    public void createAndStoreNewVariable(final String modelVariableName, final String variablePrefix, final JLabel errorLabel) {
        // Recording the change makes the variable creation and the model update a single undo
        // step.
        programAPI.getUndoRedoManager().recordChanges(new UndoableChanges() {
            public void executeChanges() {
                Integer counter = 1;
                // The counter moves up whenever the current candidate name is seen, and the list
                // is then searched again from its start, so prefix "pose" with "pose2" then
                // "pose1" listed gives "pose3".
                List<Variable> variables = getGlobalVariablesAsListOfVariables();
                for(int i = 0; i < variables.size(); i++){ //while new variable-name already exists
                    if(variables.get(i).getDisplayName().equals(variablePrefix+counter)) {
                        counter++;
                        i = -1;
                    }
                    // The search stops once the counter passes 9999, and the current name is used
                    // anyway.
                    if(counter > 9999)
                        break;
                }
                // If creation fails, null is what gets stored under modelVariableName.
                model.set(modelVariableName, createVariableOrShowError(variablePrefix+counter, errorLabel)); //after finding a new variable-name
            }
        });
    }

    /**
     * Creates a new variable and sends an error if it fails
     * @param variableName  name of new variable
     * @param errorLabel    error message label
     */
    public Variable createVariableOrShowError(String variableName, JLabel errorLabel) {
        try {
            return createGlobalVariable(variableName);
        } catch (VariableException e) {
            // The message is wrapped in HTML so the label can break it onto a second line.
            errorLabel.setText("<html> Error: Could not create variable<br>" + e.getLocalizedMessage() + "</html>");
            errorLabel.setVisible(true);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Helper function that gets all global and persisted global variables and adds them to a list
     * @return list of all global and persisted global variables
     */
    public List<Object> getGlobalVariablesAsListOfObject() {
        // This is the same selection as getGlobalVariablesAsListOfVariables, typed as Object for
        // callers that need that type.
        List<Object> items = new ArrayList<Object>();

        items.addAll(programAPI.getVariableModel().get(new Filter<Variable>() {
            public boolean accept(Variable element) {
                if (element.getType().equals(Variable.Type.GLOBAL) || element.getType().equals(Variable.Type.VALUE_PERSISTED)) {
                    return true;
                }
                return false;
            }
        }));

        return items;
    }


    /**
     * Create a new global variable with the given name.
     */
    protected GlobalVariable createGlobalVariable(String variableName) throws VariableException {
        try {
            return programAPI.getVariableModel().getVariableFactory().createGlobalVariable(variableName);
        } catch (VariableException e) {
            e.printStackTrace();
            // The exception is logged and then rethrown, so the caller decides how to report it.
            throw e;
        }
    }

    /**
     * Assigning values to the GlobalVariable:
     * Create a new global variable with the given name, initialised with the waypoint.
     * If the expression is not valid, the build method will throw an exception.
     */
    protected GlobalVariable setGlobalVariable(String variableName, WaypointNode waypoint)
            throws VariableException, InvalidExpressionException {
        try {
            // The variable's initial value is an expression holding only the given waypoint.
            ExpressionBuilder expressionBuilder = programAPI.getValueFactoryProvider()
                    .createExpressionBuilder();
            expressionBuilder.appendWaypoint(waypoint);
            return programAPI.getVariableModel().getVariableFactory().createGlobalVariable(variableName, expressionBuilder.build());
        } catch (VariableException e) {
            e.printStackTrace();
            throw e;
        } catch (InvalidExpressionException e) {
            e.printStackTrace();
            throw e;
        }
    }

}

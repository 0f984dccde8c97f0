/*
 * Part of the stand-in of the host program PolyScope: builds the robot script text.
 */
package polyscope;

import com.ur.urcap.api.domain.script.ScriptWriter;

/**
 * Indents two spaces per open block. A block opens after a line ending in ":" and closes at
 * "end"; "elif"/"else:" close one and open the next. Plain lines passed to appendLine count too,
 * as the plug-in writes some "def ...:" and "end" lines itself.
 */
public class ScriptWriterImpl implements ScriptWriter {
    private final StringBuilder text = new StringBuilder();
    private int indent = 0;

    public void appendLine(String line) {
        String trimmed = line.trim();
        if (trimmed.equals("end") || trimmed.startsWith("elif ") || trimmed.equals("else:")) {
            indent = Math.max(0, indent - 1);
        }
        for (int i = 0; i < indent; i++) {
            text.append("  ");
        }
        text.append(line).append('\n');
        if (trimmed.endsWith(":")) {
            indent++;
        }
    }

    public void assign(String variableName, String expression) {
        appendLine(variableName + " = " + expression);
    }

    public void ifCondition(String expression) {
        appendLine("if " + expression + ":");
    }

    public void elseIfCondition(String expression) {
        appendLine("elif " + expression + ":");
    }

    public void elseCondition() {
        appendLine("else:");
    }

    public void whileCondition(String expression) {
        appendLine("while " + expression + ":");
    }

    public void sleep(double seconds) {
        appendLine("sleep(" + seconds + ")");
    }

    public void end() {
        appendLine("end");
    }

    /** @return the script text */
    @Override
    public String toString() {
        return text.toString();
    }
}

package com.teldaren.rc_urcap.impl.installation_node;

import com.ur.urcap.api.domain.io.DigitalIO;
import com.ur.urcap.api.domain.io.IOModel;

/**
 * Looks up the robot's digital IOs by name, e.g. "tool_out[0]" or "tool_in[1]".
 */
public class IOHandler {
    private IOModel ioModel;

    public IOHandler(IOModel ioModel) {
        this.ioModel = ioModel;
    }

    /**
     * Returns the digital IO of the IO model with this name, or null if there is none.
     */
    public DigitalIO getDigitalIO(String name) {
        for (DigitalIO io : ioModel.getDigitalIOs()) {
            if (io.getName().equals(name)) {
                return io;
            }
        }
        return null;
    }
}

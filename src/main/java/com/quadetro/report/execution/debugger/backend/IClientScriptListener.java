package com.quadetro.report.execution.debugger.backend;

import com.quadetro.report.execution.debugger.clientserver.AContextData;

/**
 * Receives the context data when the script stops.
 */
public interface IClientScriptListener {
    /**
     * @param debugdata
     */
    void displayContextData(final AContextData debugdata);
}

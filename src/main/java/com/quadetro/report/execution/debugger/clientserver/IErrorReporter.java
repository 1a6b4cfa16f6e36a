package com.quadetro.report.execution.debugger.clientserver;

import org.mozilla.javascript.ErrorReporter;

/**
 * Interface which implements error/warning reporting for parsing source code and 
 * for interactive commands
 */
public interface IErrorReporter extends ErrorReporter
{
	/**
	 * Returns an array with all reported errors
	 */
    public AErrorEntry[]        getErrors();

    /**
     * Returns an array with all reported warnings
     */
    public AErrorEntry[]        getWarnings();
}

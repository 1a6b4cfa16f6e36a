package com.quadetro.report.execution.debugger.backend.logic;

/**
 * Unchecked, so it can cross script engine callbacks that declare no checked exceptions.
 */
public class AJavaScriptStoppedException extends RuntimeException {
	
	/**
	 * Initializes the exception with a "STOP" message.
	 */
	public AJavaScriptStoppedException() {
		// The fixed message "STOP" is the only text this exception carries.
		super("STOP");
	}
}

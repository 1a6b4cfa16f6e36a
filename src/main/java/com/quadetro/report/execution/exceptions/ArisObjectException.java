/*
 * Rhino EvaluatorException built from a message; the protected constructor also attaches a cause
 * through initCause.
 */
package com.quadetro.report.execution.exceptions;

import org.mozilla.javascript.EvaluatorException;

public class ArisObjectException extends EvaluatorException {

	public ArisObjectException(String p_sMessage){
		super(p_sMessage);
	}

	protected ArisObjectException(
		String p_sMessage,
		Throwable p_PredecessorEx
	) {
		super(p_sMessage);
		super.initCause(p_PredecessorEx);
	}
}

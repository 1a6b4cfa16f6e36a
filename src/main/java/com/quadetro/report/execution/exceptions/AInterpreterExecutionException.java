/*
 * Interpreter failure carrying a numeric error code. The superclass message is a localized prefix
 * from the resource bundle plus the raw text, while getMessage and toString use only the raw text.
 * Every constructor prints the stack trace as soon as the exception is built.
 */
package com.quadetro.report.execution.exceptions;

import com.quadetro.utils.resource.IResourceBundle;

/**
 * Some error has occurred during interpretation
 */
public final class AInterpreterExecutionException extends Exception {
    public static final int EX_INTERNAL_ERROR = 0;
    
    private String              m_sMessage;
    private int                 m_iErrCode;
    
    public AInterpreterExecutionException(
    		IResourceBundle res,
            int             p_nErrorCode,
            String          p_sMessage,
            Exception       p_PredecessorEx) {
    	// res must be non-null, because getString is called on it before any field is set.
    	super(res.getString("REPORT.EXECUTE.JSExceptionMessage.STR") + " " + p_sMessage, p_PredecessorEx);
        m_sMessage = p_sMessage;
        m_iErrCode = p_nErrorCode;
        printStackTrace();
    }
    
    public AInterpreterExecutionException(
    		IResourceBundle res,
    		int             p_nErrorCode,
            String          p_sMessage) {
    	super(res.getString("REPORT.EXECUTE.JSExceptionMessage.STR") + " " + p_sMessage);
        m_sMessage = p_sMessage;
        m_iErrCode = p_nErrorCode;
        printStackTrace();
    }

	public AInterpreterExecutionException(
			IResourceBundle res,
			String          p_sMessage,
			Exception       p_PredecessorEx) {
	    // Falls back to EX_INTERNAL_ERROR, which is 0, as the error code.
	    this(res, EX_INTERNAL_ERROR, p_sMessage, p_PredecessorEx);	
	}
	
	public int getErrCode(){return m_iErrCode;}
    
	public String toString(){
		return "report-engine-exception: " + m_sMessage;
	}
	
    public String getMessage() {
        return m_sMessage;
    }
}

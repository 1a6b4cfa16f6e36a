package com.quadetro.report.execution.exceptions;

/**
 * Thrown when the report execution fails.
 * 
 */
public class AReportExecutionException extends Exception {
    /**
     * Stays 0 for constructors that take no error code.
     */
    private long m_errorCode = 0;

    /**
     * Constructor.
     * 
     * @param p_errorCode
     *            error code.
     * @param p_exception
     *            predecessor exception
     */
    public AReportExecutionException(
        long p_errorCode, 
        Throwable p_exception) {
        // With a null cause the message becomes "" instead of null.
        super(p_exception != null ? p_exception.getMessage() : "", p_exception);
        m_errorCode = p_errorCode;
    }

    /**
     * Constructor.
     * 
     * @param p_errorCode
     *            error code.
     * @param sMessage
     * @param p_exception
     *            predecessor exception
     */
    public AReportExecutionException(
        long p_errorCode, 
        String sMessage, 
        Throwable p_exception) {
        super(sMessage, p_exception);
        m_errorCode = p_errorCode;
    }

    /**
     * Constructor.
     * 
     * @param p_errorCode
     *            error code.
     */
    public AReportExecutionException(long p_errorCode) {
        // No message or cause; getMessage returns null.
        m_errorCode = p_errorCode;
    }

    /**
     * Constructor.
     * 
     * @param s
     *            message.
     * @param p_exception
     *            predecessor exception
     */
    public AReportExecutionException(String s, Throwable p_exception) {
        super(s, p_exception);
    }
    
    public AReportExecutionException(String s) {
        super(s);
    }

    /**
     * Constructor.
     * 
     * @param p_exception
     *            predecessor exception
     */
    public AReportExecutionException(Throwable p_exception) {
        super(p_exception != null ? p_exception.getMessage() : "", p_exception);
    }

    /**
     * Constructor.
     * 
     */
    public AReportExecutionException() {
    }

    public AReportExecutionException(long p_errorCode, String sMessage) {
        super(sMessage);
        m_errorCode = p_errorCode;
    }
    
    public long getErrorCode() {
        return m_errorCode;
    }

    /**
     * Throws ClassCastException if the cause is a Throwable that is not an Exception, such as an
     * Error.
     */
    public Exception getPredecessor() {
        return (Exception)getCause();
    }
}

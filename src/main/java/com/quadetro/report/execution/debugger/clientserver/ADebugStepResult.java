/*
 * Outcome of one debugger command: either a stop with context data (DEBUGRESULT_DEBUG) or a
 * finished report (DEBUGRESULT_RESULT). The type tells which one-element array is filled. The
 * no-argument constructor leaves the type at 0 with both arrays empty.
 */
package com.quadetro.report.execution.debugger.clientserver;

import com.quadetro.report.execution.result.logic.AReportResult;

public class ADebugStepResult {
	public static final int DEBUGRESULT_DEBUG  = 1;
	public static final int DEBUGRESULT_RESULT = 2;

	public  int						m_nResultType = 0;
	public  AContextData[]			m_aContextData;
	public  AReportResult[]			m_aReportResult;
	
	public		ADebugStepResult(){
		m_aContextData  = new AContextData[0];
		m_aReportResult = new AReportResult[0];
	}
	
	public		ADebugStepResult(AContextData p_contextData){
		m_nResultType  = DEBUGRESULT_DEBUG;
		m_aContextData = new AContextData[] { p_contextData };
	}
	
	public		ADebugStepResult(AReportResult p_reportData){
		m_nResultType   = DEBUGRESULT_RESULT;
		m_aReportResult = new AReportResult[] { p_reportData };
	}
	
	public int getType(){
		return m_nResultType;
	}
	
	/**
	 * Reads element 0, which exists only after the context-data constructor; the other
	 * constructors leave the array empty or null.
	 */
	public AContextData getDebugData(){
		return m_aContextData[0];
	}
	
	/**
	 * When no report result was set but context data exists, builds an error result from the first
	 * context's errors instead.
	 */
	public AReportResult getReportData(){

		if (
				m_aReportResult == null
			&&  m_aContextData  != null
			&&  m_aContextData.length > 0
		){
			return AReportResult.createError(m_aContextData[0].errors);
		}
		
		return m_aReportResult[0];
	}
	
}

/*
 * Pairs a source info with a line number; AContextData uses it for the stop position and for the
 * loaded files.
 */
package com.quadetro.report.execution.debugger.clientserver;

public class AFunctionPosition {
	public ACommonSourceInfo 	si;
	public int					lineNumber;
	
	public AFunctionPosition(ACommonSourceInfo p_si, int p_lineNumber){
		si          = p_si;
		lineNumber  = p_lineNumber;
	}
	
	public int getLineNumber(){
		return lineNumber;
	}
	
	public ACommonSourceInfo getSourceInfo(){
		return si;
	}
}

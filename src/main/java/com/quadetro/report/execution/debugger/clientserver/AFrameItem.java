/*
 * One call-stack frame: the script URL and the current line within it.
 */
package com.quadetro.report.execution.debugger.clientserver;

public class AFrameItem {
	public String		url;
	public int			lineNumber;
	
	public AFrameItem(int p_lineNumber, String p_url){
		lineNumber = p_lineNumber;
		url        = p_url;
	}
}

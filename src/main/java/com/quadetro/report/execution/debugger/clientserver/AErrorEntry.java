/*
 * One error or warning; the constructors turn null strings into "" so that equals and hashCode can
 * call methods on them. Equality compares line, text and URL but not the exception stack, so
 * entries differing only in stack are equal.
 */
package com.quadetro.report.execution.debugger.clientserver;

/**
 * Contains one error or warning. URL and Line number is optional. 
 * A missing URL or error text becomes "".
 */
public class AErrorEntry {
	public String sURL;
	public int nLine;
	public String sErrorText;
	public String sExceptionStack;

	public AErrorEntry(String p_sUrl, int p_nLine, String p_sErrorMsg){
		sURL       = p_sUrl != null? p_sUrl : "";
		nLine      = p_nLine;
		sErrorText = p_sErrorMsg != null? p_sErrorMsg : "";
		sExceptionStack = "";
	}
	
	public AErrorEntry(String p_sUrl, int p_nLine, String p_sErrorMsg, String p_sExceptionStack) {
		this(p_sUrl, p_nLine, p_sErrorMsg);
		sExceptionStack = p_sExceptionStack == null? "" : p_sExceptionStack;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof AErrorEntry)) {
			return false;
		}
		AErrorEntry cmp = (AErrorEntry)obj;
		return (
				nLine == cmp.nLine 
			&&  sErrorText.compareTo(cmp.sErrorText) == 0
			&&  sURL.compareTo(cmp.sURL) == 0
		);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal entries get equal hashes.
		return (sErrorText + sURL).hashCode() + nLine;
	}
}

package com.quadetro.report.execution.debugger.backend.logic;

import com.quadetro.report.execution.debugger.clientserver.AErrorEntry;
import com.quadetro.report.execution.debugger.clientserver.IErrorReporter;
import com.quadetro.report.execution.properties.AExecutionBundle;
import com.quadetro.utils.resource.IResourceBundle;
import com.quadetro.utils.text.ATextHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import org.mozilla.javascript.EvaluatorException;

/**
 * implements error reporter
 */
public class AErrorReporter implements IErrorReporter {
	/** error list */
	private LinkedList<ErrorEntry> m_lstErrors = new LinkedList<ErrorEntry>();

	/** warning list */
	private LinkedList<ErrorEntry> m_lstWarnings = new LinkedList<ErrorEntry>();

	/** resource string bundle */
	private IResourceBundle m_resource;

	/**
	 * real error entry
	 *
	 *
	 */
	static class ErrorEntry extends AErrorEntry {

		/** constant for warning */
		public static final int WARNING = 0;

		/** constant for error */
		public static final int ERROR   = 1;

		/** constant for runtime */
		public static final int RUNTIME = 2;

		/** error kind */
		public int nErrorKind;

		/** line source */
		public String sLineSource;

		/** line offset */
		public int nLineOffset;

		/**
		 * init error entry
		 * 
		 * @param nKind error/warning/runtime
		 * @param message error message
		 * @param sourceName source name
		 * @param line error line
		 * @param lineSource line text
		 * @param lineOffset line offset
		 */
		public ErrorEntry (int nKind, String message, String sourceName, int line, String lineSource, int lineOffset) {
			// The message is stripped of the class-name prefixes before the base class stores it,
			// so every stored text is already shortened and never null.
			super(sourceName, line, replaceDecoration(message));
			nErrorKind  = nKind;
			sLineSource = lineSource;
			nLineOffset = lineOffset;
		}

		/**
		 * this method removes the encosed aris class name in each exception, to shorten the name
		 * 
		 * @param p_sMessage input/output message
		 * @return message
		 */
		private static String replaceDecoration(String p_sMessage) {

			// A null message becomes the empty string, so sErrorText is never null.
			if (p_sMessage == null)
				 return "";

			// Only the package prefix up to and including the leading "A" is removed, so a class
			// name such as AObjDef is left as ObjDef.
			String sResult = ATextHelper.replace( p_sMessage, "com.quadetro.aris.server.bl.logic.webreport.javascript.logic.context.A", "");
			       sResult = ATextHelper.replace( sResult,    "com.quadetro.aris.server.bl.common.reportobjects.aris.logic.A" , "");

			return sResult;
		}

	}

	/**
	 * init error reporter
	 * 
	 * @param resBundleLocale locale
	 */
	public AErrorReporter(Locale resBundleLocale) {
		// get the resource bundle
		if (resBundleLocale != null) {
			// With a null locale no bundle is loaded, and toString() would then throw on the first
			// stored entry.
			m_resource = AExecutionBundle.getBundle(resBundleLocale);
		}
		else {
			m_resource = null;
		}
	}

	/** clear error list */
	public void clear() {
		// Only errors are cleared; warnings keep growing across calls.
		m_lstErrors.clear();
	}

	/* (non-Javadoc)
	 * @see com.quadetro.report.execution.debugger.clientserver.IErrorReporter#getErrors()
	 */
	public AErrorEntry[] getErrors() {
		// The typed array size matches the list, so toArray fills it in place; an empty list gives
		// an empty array, never null.
		return m_lstErrors.toArray(new AErrorReporter.ErrorEntry[m_lstErrors.size()]);
	}

	/* (non-Javadoc)
	 * @see com.quadetro.report.execution.debugger.clientserver.IErrorReporter#getWarnings()
	 */
	public AErrorEntry[] getWarnings() {
		return m_lstWarnings.toArray(new AErrorReporter.ErrorEntry[m_lstWarnings.size()]);
	}

	/**
	 * return the string of error list
	 * 
	 * @return error list as string
	 */
	public String toString() {
		String sResult = "";
		for (int i=0; i < m_lstErrors.size(); i++) {
			// Only the error list is rendered; warnings are reached through getWarnings() alone.
			ErrorEntry entry = m_lstErrors.get(i);
			switch (entry.nErrorKind) {
				case ErrorEntry.WARNING : 
					sResult += ATextHelper.FormatString(
							m_resource.getString("REPORT.ERROR.JSWarning.STR"), 
							new String[] {   Integer.toString(entry.nLine), Integer.toString(entry.nLineOffset)
											,entry.sErrorText 
											,entry.sLineSource
									     } );                  break;
				case ErrorEntry.ERROR   : 
					sResult += ATextHelper.FormatString(
							m_resource.getString("REPORT.ERROR.JSError.STR"), 
							new String[] {   Integer.toString(entry.nLine), Integer.toString(entry.nLineOffset)
										    ,entry.sErrorText
											,entry.sLineSource
									     } );                  break;
				case ErrorEntry.RUNTIME : 
					sResult += ATextHelper.FormatString(
							m_resource.getString("REPORT.ERROR.JSRuntimeError.STR"), 
							new String[] {   Integer.toString(entry.nLine), Integer.toString(entry.nLineOffset)
											,entry.sErrorText
											,entry.sLineSource
									     } );                  break;
			}
			// Entries are joined by newlines with no trailing one, so two entries give "e1\ne2"
			// and no entries give "".
			if (i+1 < m_lstErrors.size()) {
				sResult += "\n";
			}
		}
		return sResult;
	}

	/**
	 * add a new error message
	 * 
	 * @param p_entry new error
	 */
	private void insertEntry(ErrorEntry p_entry) {
		// Duplicates are rejected through equals(), so a compile error reported twice is kept
		// once; warnings are added without this check.
		boolean bFound = false;
		for (Iterator<ErrorEntry> it = m_lstErrors.iterator(); it.hasNext() ; ) {
			if (it.next().equals(p_entry)) {
				bFound = true;
				break;
			}
		}
		if (!bFound) {
			m_lstErrors.add(p_entry);
		}
	}

	/* (non-Javadoc)
	 * @see com.quadetro.report.execution.debugger.clientserver.IErrorReporter#warning(java.lang.String, java.lang.String, int, java.lang.String, int)
	 */
	public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
		m_lstWarnings.add( new ErrorEntry(ErrorEntry.WARNING, message, sourceName, line, lineSource, lineOffset));
	}

	/* (non-Javadoc)
	 * @see com.quadetro.report.execution.debugger.clientserver.IErrorReporter#error(java.lang.String, java.lang.String, int, java.lang.String, int)
	 */
	public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
		insertEntry( new ErrorEntry(ErrorEntry.ERROR, message, sourceName, line, lineSource, lineOffset));
	}

	/* (non-Javadoc)
	 * @see com.quadetro.report.execution.debugger.clientserver.IErrorReporter#runtimeError(java.lang.String, java.lang.String, int, java.lang.String, int)
	 */
	public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
		// Runtime errors are neither stored nor thrown here; the EvaluatorException goes back to
		// the caller, which is expected to throw it.
		return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
	}

}

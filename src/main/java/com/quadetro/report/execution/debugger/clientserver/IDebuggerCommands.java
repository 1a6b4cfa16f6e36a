package com.quadetro.report.execution.debugger.clientserver;

import com.quadetro.report.execution.result.IDialogStateData;
import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.ISemanticCheckConfiguration;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * Commands of one debug session; stepping commands return either debug context or a final report
 * result, told apart by ADebugStepResult.getType.
 */
public interface IDebuggerCommands{
    /**
     * Check whether the given Javascript code would parse correctly.
	 * Returns true if no syntax error found, false otherwise
     */
	public boolean 				 syntaxCheck(
			String p_source
	);
	
	/**
	 * Parses the given source at the given line and returns the
	 * syntax errors found.
	 */
	public AErrorEntry[] 		syntaxCheck(
			int    p_line, 
			String p_source
	);
	
	/**
	 * Starts the debug session.
	 */
	public AContextData 		   startDebugSession(
				int p_nReportID, 
				String p_sReportName,
				String p_sReportSummary,
				String p_sReportDescription,
				Locale p_locale, 
				ILocaleData[] p_localeData,
		 Map<String, ISemanticCheckConfiguration> p_semanticChkConfigCol
	);


	/**
	 * Run until the given cursor position in the given source is reached.
	 */
	public ADebugStepResult 	   runToCursor(String p_sourceUrl, int p_cursorPos);


	/**
	 * Run (continue script) to either next breakpoint or end of execution
	 */
	public ADebugStepResult 	   go();

	/**
	 * Step to next line 
	 */
	public ADebugStepResult 	   stepOver();

	/**
	 * Step into the current statement, if there is any 
	 */
	public ADebugStepResult 	   stepInto();

	/**
	 * Step out of current function, run until the function ends
	 */
	public ADebugStepResult 	   stepOut();

	/**
	 * Break execution, works similar to step command
	 */
	public AContextData 	       doBreak();

	/**
	 * Exit the debug session.
	 */
	public void                 Exit();

	/**
	 * Updates the breakpoints of the given source.
	 */
	public boolean 				setBreakpoints(
				String p_sourceUrl,
				int    p_breakpoints[]
	);

	/**
	 * Clear all breakpoints
	 */
	public void                 clearAllBreakpoints();

	/**
	 * Make execution stop when an exception is thrown, when a function is entered, or when one
	 * returns.
	 */
	public void                 setBreakOnExceptions(boolean b);
	public void                 setBreakOnEnter(boolean b);
	public void                 setBreakOnReturn(boolean b);

	/**
	 * Evaluates some JavaScript code in execution context and returns the
	 * result.
	 */
	public String                   eval(String expr);

	/**
	 * Switch to new frameItemIndex.
	 */
	public AContextData			contextSwitch( int p_frameItemIndex );
	
	/**
	 * Return hashtable with keys=function names to values=instance number in array
	 */
	public Hashtable 			getFunctionNames();

	/**
	 * continue with the context flow (important for use of keyin, alert, ... )
	 */
	public ADebugStepResult     continueScript(IDialogStateData p_DlgStData);

	/**
	 * call javascript callback function instead of further instructions (important for use of keyin, alert, ... )
	 * @param p_id 				: unique id of function (defined by interface ==> e.g. DIALOGCALLBACK)
	 * @param p_Option1 		: option1 defined by interface ==> e.g. DIALOG(CANCELED,BUTTON)
	 * @param p_Option2			: option2 defined by interface ==> e.g. DIALOG(CANCELED,BUTTON)
	 */
	public ADebugStepResult     callDialogFunc(IDialogStateData p_DlgStData, long p_id, int p_Option1, int p_Option2);

}

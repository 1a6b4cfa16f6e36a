package com.quadetro.report.execution.debugger.clientserver;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Context data sent back to the debugger.
 * Current Stack is shown by frameItems, the data and the source code are related
 * to the top frameItem (=sourceAndPosition)
 */
public class AContextData {
	public long						m_nReportID;
	public AFunctionPosition 		sourceAndPosition; // first position to jump to
	public AFrameItem[]				        frameItems; // frame items
	public ATableData               dataThisContext; // data content of current context
	public ATableData               dataLocalContext; // data content of "local" context
	public AErrorEntry[]                    errors;
	public AFunctionPosition[]              loadedFiles;


	public AContextData(long p_nReportID){
		m_nReportID = p_nReportID;
		sourceAndPosition  = new AFunctionPosition(new ACommonSourceInfo("",""), 0);
		frameItems         = new AFrameItem[0];
		dataThisContext    = new ATableData();
		dataLocalContext   = new ATableData();
		errors             = new AErrorEntry[0];
		loadedFiles        = new AFunctionPosition[0];
	}


	/**
	 * Records the exception with URL "" and line -1, and includes the full stack trace text built
	 * by getPrintStackTrace.
	 */
	public AContextData(long p_nReportID, Exception e){
		m_nReportID = p_nReportID;
		sourceAndPosition  = new AFunctionPosition(new ACommonSourceInfo("",""), 0);
		frameItems         = new AFrameItem[0];
		dataThisContext    = new ATableData();
		dataLocalContext   = new ATableData();
		errors             = new AErrorEntry[1];
		errors[0]          = new AErrorEntry("", -1, e.getLocalizedMessage(), getPrintStackTrace(e));
		loadedFiles        = new AFunctionPosition[0];
	}
	
	/**
	 * Writes getMessage plus a newline, then the printStackTrace output. That output itself begins
	 * with the throwable's toString, so the message usually appears twice; a null message is
	 * written as "null".
	 */
	private static String getPrintStackTrace(Throwable p_ex) {
		StringWriter sw = new StringWriter();
        sw.write(p_ex.getMessage() + "\n");
        PrintWriter wr = new PrintWriter(sw, true);
        p_ex.printStackTrace(wr);
        return sw.toString();
	}

	/**
	 * Builds the error entry without a stack trace, so its sExceptionStack is "". Overload
	 * resolution picks this constructor only when the argument's static type is not Exception or a
	 * subclass, for example an Error.
	 */
	public AContextData(long p_nReportID, Throwable e){
		m_nReportID = p_nReportID;
		sourceAndPosition  = new AFunctionPosition(new ACommonSourceInfo("",""), 0);
		frameItems         = new AFrameItem[0];
		dataThisContext    = new ATableData();
		dataLocalContext   = new ATableData();
		errors             = new AErrorEntry[1];
		errors[0]          = new AErrorEntry("", -1, e.getLocalizedMessage());
		loadedFiles        = new AFunctionPosition[0];
	}
	
	public AContextData(
			ATableData p_DataLocalContext, 
			ATableData p_DataThisContext,
			AErrorEntry[] p_Errors,
			AFrameItem[]  p_FrameItems,
			AFunctionPosition[] p_LoadedFiles,
			long p_ReportID, 
			AFunctionPosition p_SourceAndPosition) {
		
		dataLocalContext   = p_DataLocalContext;
		dataThisContext    = p_DataThisContext;
		errors             = p_Errors;
		frameItems         = p_FrameItems;
		loadedFiles        = p_LoadedFiles;
		m_nReportID 	   = p_ReportID;
		sourceAndPosition  = p_SourceAndPosition;
	}
	
}

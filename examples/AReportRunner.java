/*
 * Reads a script file, runs it once, then prints each line the script wrote through its "report"
 * object, followed by one line per error entry. The script gets an English locale, one string
 * table holding only the TITLE entry, no additional files and a single extension. Without --debug
 * the interpreter runs the script straight through. With --debug a session pauses at the first
 * line and is stepped over repeatedly, printing each stop, until no frame is left.
 */
import com.quadetro.report.execution.AJavaScriptFactory;
import com.quadetro.report.execution.debugger.backend.ASourceAndName;
import com.quadetro.report.execution.debugger.clientserver.AContextData;
import com.quadetro.report.execution.debugger.clientserver.AErrorEntry;
import com.quadetro.report.execution.debugger.clientserver.AFrameItem;
import com.quadetro.report.execution.extensions.IHaveReportExtension;
import com.quadetro.report.execution.extensions.IReportExtension;
import com.quadetro.report.execution.interpreter.AJReportDebugger;
import com.quadetro.report.execution.interpreter.AJReportInterpreter;
import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.ILocaleDataEntry;
import com.quadetro.report.execution.script.implementation.AEmptyLocaleData;
import com.quadetro.report.execution.script.implementation.AScriptWithContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs a report script as a host does: java AReportRunner.java [--debug] script.js
 */
public class AReportRunner
{
	/**
	 * Root object of the "report" extension; the script writes its lines through it.
	 */
	public static class AReportLines implements IReportExtension
	{
		/**
		 * Filled in the order the script calls write. Main reads it only after the run ends, so in
		 * debug mode every stop line prints before any report line.
		 */
		public List<String> m_lstLines = new ArrayList<String>( );

		public void write( String p_sLine )
		{
			m_lstLines.add( p_sLine );
		}
	}

	public static void main( String[] p_args ) throws Exception
	{
		// Only the first argument is checked for the flag, while the script name is always the
		// last one, so "script.js" alone gives bDebug false and runs that file.
		boolean bDebug = p_args[0].equals( "--debug" );
		String sFileName = p_args[p_args.length - 1];
		final AReportLines lines = new AReportLines( );

		AEmptyLocaleData stringTable = new AEmptyLocaleData( );
		stringTable.setStringTable( new ILocaleDataEntry[] { new ILocaleDataEntry( )
		{
			public String getId( )
			{
				return "TITLE";
			}

			public String getValue( )
			{
				return "Report from the string table";
			}
		} } );

		AScriptWithContext swc = new AScriptWithContext( );
		swc.sScript = Files.readString( Path.of( sFileName ));
		swc.sFileName = sFileName;
		swc.m_uiLocale = Locale.ENGLISH;
		swc.m_stringTable = new ILocaleData[] { stringTable };
		swc.m_aAdditionalFiles = new ASourceAndName[0];
		swc.m_aExtensions = new IHaveReportExtension[] { new IHaveReportExtension( )
		{
			public IReportExtension getRootObject( )
			{
				return lines;
			}

			public String getRootObjectName( )
			{
				return "report";
			}

			public void delete( )
			{
			}
		} };

		AErrorEntry[] errors;
		if (bDebug)
		{
			AJReportDebugger debugger = AJavaScriptFactory.createDebugger( swc );
			AContextData data = debugger.startDebugSession( 1, sFileName, sFileName, swc.sScript,
				swc.m_uiLocale, swc.m_stringTable, null );
			// An empty frame list means the session has ended. frameItems[0] is the frame the
			// script is paused in, and stepping over lets called functions run without stopping in
			// them.
			while (data.frameItems.length > 0)
			{
				AFrameItem frame = data.frameItems[0];
				System.out.println( "stop at " + frame.url + ":" + frame.lineNumber );
				data = debugger.stepOver( ).getDebugData( );
			}
			errors = data.errors;
		}
		else
		{
			AJReportInterpreter interpreter = AJavaScriptFactory.createInterpreter( swc );
			interpreter.executeReport( );
			errors = interpreter.getError( );
		}

		for (String sLine : lines.m_lstLines)
		{
			System.out.println( sLine );
		}
		for (AErrorEntry error : errors)
		{
			System.out.println( error.sURL + ":" + error.nLine + " " + error.sErrorText );
		}
	}
}

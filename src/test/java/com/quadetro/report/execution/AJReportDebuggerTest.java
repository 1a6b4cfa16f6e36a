/*
 * Runs a whole report through the debugger with no debug session started, as the interpreter
 * would, and checks the output and the errors.
 */
package com.quadetro.report.execution;

import static com.quadetro.report.execution.ScriptTestSupport.context;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quadetro.report.execution.ScriptTestSupport.AHost;
import com.quadetro.report.execution.debugger.backend.ASourceAndName;
import com.quadetro.report.execution.debugger.clientserver.AErrorEntry;
import com.quadetro.report.execution.interpreter.AJReportDebugger;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AJReportDebuggerTest
{
	@Test
	void runsAReportWithFilesExtensionsAndErrors( ) throws Exception
	{
		AHost host = new AHost( );
		AJReportDebugger debugger = AJavaScriptFactory.createDebugger( context(
			"host.write(base + NLCR + CRLF);\nfunction twice(v) { return v * 2; }\nhost.call(3);\nnowhere();",
			host, new ASourceAndName( "a.js", "var base = 'files ';" )));
		// a dialog function runs in a context of its own, left again by executeFunction
		host.m_callback = arg -> {
			debugger.setInsideDialogFunc( true );
			// twice(3) returns the JavaScript number 6, which reaches Java as the Double 6.0.
			host.write( debugger.executeFunction( "twice", new Object[] { arg } ));
			debugger.setInsideDialogFunc( false );
			return null;
		};
		debugger.executeReport( );

		assertEquals( Arrays.asList( "files \n\r\n\r", 6.0 ), host.m_lstWritten );
		AErrorEntry[] errors = debugger.getError( );
		assertEquals( 1, errors.length );
		assertEquals( "main.js", errors[0].sURL );
		assertEquals( 4, errors[0].nLine );
	}
}

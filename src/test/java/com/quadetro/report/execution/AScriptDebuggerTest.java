/*
 * Drives AScriptDebugger sessions and checks stepping, breakpoints, break flags, breaking into a
 * running loop, frame inspection and syntax checks. Each session is paused after a call and
 * resumed by the next. A finished session shows an empty frame list and isScriptRunning false.
 */
package com.quadetro.report.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quadetro.report.execution.debugger.backend.AScriptDebugger;
import com.quadetro.report.execution.debugger.clientserver.AContextData;
import com.quadetro.report.execution.debugger.clientserver.AErrorEntry;
import com.quadetro.report.execution.debugger.clientserver.ATableData;
import com.quadetro.report.execution.interpreter.AJReportDebugger;
import com.quadetro.report.execution.interpreter.AJReportInterpreter;
import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.implementation.AEmptyLocaleData;

import java.util.HashMap;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;

class AScriptDebuggerTest
{
	private static final String SCRIPT = "var x = 1;\n"
		+ "function add(a, b) {\n"
		+ "  var s = a + b;\n"
		+ "  return s;\n"
		+ "}\n"
		+ "var y = add(x, 2);\n"
		+ "var z = y * 2;\n"
		+ "var w = z + 1;\n"
		+ "missing();\n";

	private AScriptDebugger m_debugger = new AScriptDebugger( null );

	private AContextData start( String p_sCode )
	{
		// a debugger runs one session
		m_debugger = new AScriptDebugger( null );
		return m_debugger.startDebugSession( 1, "id", "t.js", p_sCode, Locale.ENGLISH,
			new ILocaleData[] { new AEmptyLocaleData( ) }, new HashMap<>( ));
	}

	/**
	 * frameItems[0] is the frame the script is paused in; its callers follow it.
	 */
	private static int line( AContextData p_data )
	{
		return p_data.frameItems[0].lineNumber;
	}

	/**
	 * Looks only at direct children and gives null when no child has that name.
	 */
	private static String value( ATableData p_table, String p_sName )
	{
		for (ATableData child : p_table.children)
		{
			if (child.element.getName( ).equals( p_sName ))
				return child.element.getValue( );
		}
		return null;
	}

	@Test
	void stepsThroughASessionToTheEnd( )
	{
		AContextData data = start( SCRIPT );
		assertEquals( 1, line( data ));
		assertEquals( 1, data.frameItems.length );
		assertEquals( "t.js", data.loadedFiles[0].getSourceInfo( ).getUrl( ));

		assertEquals( 6, line( m_debugger.stepOver( ).getDebugData( )));
		data = m_debugger.stepInto( ).getDebugData( );
		assertEquals( 2, data.frameItems.length );
		data = m_debugger.stepInto( ).getDebugData( );
		assertEquals( 3, line( data ));
		assertEquals( "2", value( data.dataLocalContext, "b" ));
		// Step out finishes add and stops on the line after its call.
		assertEquals( 7, line( m_debugger.stepOut( ).getDebugData( )));

		assertTrue( m_debugger.setBreakpoints( "t.js", new int[] { 8 } ));
		assertEquals( 8, line( m_debugger.go( ).getDebugData( )));
		data = m_debugger.go( ).getDebugData( );
		assertEquals( 0, data.frameItems.length );
		assertFalse( m_debugger.isScriptRunning( ));
		assertEquals( 1, data.errors.length );
		assertEquals( 9, data.errors[0].nLine );
	}

	@Test
	void inspectsThePausedScript( ) throws Exception
	{
		start( SCRIPT );
		m_debugger.runToCursor( "t.js", 4 );
		// eval runs in the paused frame and returns its result as a string: s is 1 + 2, so (a + b)
		// * 10 gives 30.
		assertEquals( "3", m_debugger.eval( "s" ));
		assertEquals( "30", m_debugger.eval( "(a + b) * 10" ));

		AContextData inner = m_debugger.contextSwitch( 0 );
		assertEquals( "1", value( inner.dataLocalContext, "a" ));
		assertEquals( "3", value( inner.dataLocalContext, "s" ));
		AContextData outer = m_debugger.contextSwitch( 1 );
		assertEquals( 6, outer.sourceAndPosition.getLineNumber( ));
		assertEquals( "1", value( outer.dataThisContext, "x" ));
		assertEquals( 0, outer.dataLocalContext.children.length );
		// eval follows the frame chosen by contextSwitch, so s from add is not visible here.
		assertEquals( "undefined", m_debugger.eval( "typeof s" ));
		assertTrue( m_debugger.getFunctionNames( ).containsKey( "add" ));
		m_debugger.go( );

		// eval leaves no context on this thread, so later runs here report their own errors
		assertNull( Context.getCurrentContext( ));
		AJReportInterpreter interpreter = AJavaScriptFactory.createInterpreter(
			ScriptTestSupport.context( "noSuch();", new ScriptTestSupport.AHost( )));
		interpreter.executeReport( );
		assertEquals( 1, interpreter.getError( )[0].nLine );
		AJReportDebugger debugger = AJavaScriptFactory.createDebugger(
			ScriptTestSupport.context( "noSuch();", new ScriptTestSupport.AHost( )));
		debugger.executeReport( );
		assertEquals( 1, debugger.getError( )[0].nLine );
	}

	@Test
	void thisTableShowsTwoLevels( )
	{
		start( "var o = { p: 1, q: [3, 4] };\nvar done = true;\n" );
		ATableData thisTable = m_debugger.stepOver( ).getDebugData( ).dataThisContext;
		for (ATableData child : thisTable.children)
		{
			if (child.element.getName( ).equals( "o" ))
			{
				assertEquals( "1", value( child, "p" ));
				assertEquals( "3,4", value( child, "q" ));
				assertEquals( 0, child.children[0].children.length );
			}
		}
		assertEquals( "[object Object]", value( thisTable, "o" ));
		m_debugger.go( );
	}

	@Test
	void breakpointsOnlyOnBreakableLines( )
	{
		start( SCRIPT );
		assertFalse( m_debugger.setBreakpoints( "t.js", new int[] { 5, 7 } ));
		assertFalse( m_debugger.setBreakpoints( "other.js", new int[] { 7 } ));
		assertNull( m_debugger.runToCursor( "t.js", 5 ));
		assertEquals( 7, line( m_debugger.go( ).getDebugData( )));

		m_debugger.clearAllBreakpoints( );
		// An empty list places nothing and reports false, so go runs to the end.
		assertFalse( m_debugger.setBreakpointList( new IBreakpointInformation[0] ));
		assertEquals( 0, m_debugger.go( ).getDebugData( ).frameItems.length );
	}

	@Test
	void stepOverAndOutKeepTheirFrameDepth( )
	{
		String sCode = "function inner() {\n  return 1;\n}\nfunction outer() {\n  var r = inner();\n"
			+ "  return r;\n}\nouter();\nvar end = 1;\n";
		assertEquals( 8, line( start( sCode )));
		assertEquals( 9, line( m_debugger.stepOver( ).getDebugData( )));
		m_debugger.go( );

		start( sCode );
		m_debugger.runToCursor( "t.js", 2 );
		AContextData data = m_debugger.stepOut( ).getDebugData( );
		assertEquals( 2, data.frameItems.length );
		assertEquals( 6, line( data ));
		data = m_debugger.stepOut( ).getDebugData( );
		assertEquals( 9, line( data ));
		// at the outermost frame step out runs on like go
		assertEquals( 0, m_debugger.stepOut( ).getDebugData( ).frameItems.length );
	}

	@Test
	void breaksOnEnterReturnAndExceptions( )
	{
		start( SCRIPT );
		m_debugger.setBreakOnEnter( true );
		AContextData data = m_debugger.go( ).getDebugData( );
		assertEquals( 2, data.frameItems.length );
		m_debugger.setBreakOnEnter( false );
		m_debugger.setBreakOnReturn( true );
		assertEquals( 4, line( m_debugger.go( ).getDebugData( )));
		m_debugger.setBreakOnReturn( false );
		m_debugger.setBreakOnExceptions( true );
		data = m_debugger.go( ).getDebugData( );
		assertEquals( 9, line( data ));
		assertEquals( 0, m_debugger.go( ).getDebugData( ).frameItems.length );
	}

	@Test
	void breaksIntoARunningLoopAndExits( ) throws InterruptedException
	{
		start( "var i = 0;\nwhile (true) {\n  i++;\n}\n" );
		assertTrue( m_debugger.kickGo( ));
		Thread.sleep( 100 );
		AContextData data = m_debugger.doBreak( );
		assertEquals( 1, data.frameItems.length );
		assertTrue( m_debugger.kickStepOver( ));
		int nLine = line( m_debugger.returnWhenFinished( true ));
		assertTrue( nLine == 2 || nLine == 3 );

		// After Exit, the test polls up to 100 times at 20 ms, 2 s in all, for the script to stop.
		m_debugger.Exit( );
		for (int i = 0; i < 100 && m_debugger.isScriptRunning( ); i++)
			Thread.sleep( 20 );
		assertFalse( m_debugger.isScriptRunning( ));
	}

	@Test
	void syntaxCheckReportsBrokenLines( )
	{
		assertTrue( m_debugger.syntaxCheck( "var a = 1;" ));
		assertFalse( m_debugger.syntaxCheck( "function f() {" ));
		assertEquals( 0, m_debugger.syntaxCheck( 0, "var a = 1;\nvar b = 2;" ).length );
		AErrorEntry[] errors = m_debugger.syntaxCheck( 0, "var a = 1;\nvar b = ;\n" );
		assertEquals( 2, errors[0].nLine );
	}
}

/*
 * Runs scripts through AJReportInterpreter and checks what scripts see of the host: additional
 * files, extensions, string tables, configurations, Java values and arrays, the class shutter,
 * calls from Java back into the script, and stopping a running script. Errors are read with
 * getError after each run rather than caught as exceptions.
 */
package com.quadetro.report.execution;

import static com.quadetro.report.execution.ScriptTestSupport.context;
import static com.quadetro.report.execution.ScriptTestSupport.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quadetro.report.execution.ScriptTestSupport.AHost;
import com.quadetro.report.execution.debugger.backend.ASourceAndName;
import com.quadetro.report.execution.debugger.backend.AScriptDebugger;
import com.quadetro.report.execution.debugger.clientserver.AErrorEntry;
import com.quadetro.report.execution.exceptions.AInterpreterExecutionException;
import com.quadetro.report.execution.interpreter.AJReportInterpreter;
import com.quadetro.report.execution.interpreter.IJReportInterpreter;
import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.ISemanticCheckConfiguration;
import com.quadetro.report.execution.script.implementation.AScriptWithContext;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class AJReportInterpreterTest
{
	/**
	 * Errors a script raises are collected by the interpreter and returned here; executeReport is
	 * not expected to throw for them.
	 */
	private static AErrorEntry[] run( AScriptWithContext p_swc ) throws Exception
	{
		AJReportInterpreter interpreter = AJavaScriptFactory.createInterpreter( p_swc );
		interpreter.executeReport( );
		return interpreter.getError( );
	}

	@Test
	void runsFilesExtensionsAndScriptThenReportsErrorsAndStartsFresh( ) throws Exception
	{
		AHost host = new AHost( );
		// a.js sets base to 40 and b.js defines add, both before the main script runs, so
		// add(base) writes 42. typeof mainOnly is read before its var line assigns it.
		AScriptWithContext swc = context(
			"var seen = typeof mainOnly;\nvar mainOnly = 1;\nhost.write(add(base) + NLCR + CRLF);\nnowhere();",
			host, new ASourceAndName( "a.js", "var base = 40;" ),
			new ASourceAndName( "b.js", "function add(n) { return n + 2; }" ));
		AJReportInterpreter interpreter = AJavaScriptFactory.createInterpreter( swc );
		interpreter.executeReport( );

		assertEquals( List.of( "42\n\r\n\r" ), host.m_lstWritten );
		assertEquals( 1, host.m_nDeleted );
		AErrorEntry[] errors = interpreter.getError( );
		assertEquals( 1, errors.length );
		assertEquals( "main.js", errors[0].sURL );
		assertEquals( 4, errors[0].nLine );

		// Reusing the interpreter with a new script starts from a fresh scope. mainOnly from the
		// first run is gone, and the old error is no longer reported.
		interpreter.setScript( "host.write(typeof mainOnly);", "next.js", Locale.ENGLISH,
			swc.m_stringTable, null );
		interpreter.executeReport( );
		assertEquals( "undefined", host.m_lstWritten.get( 1 ));
		assertEquals( 0, interpreter.getError( ).length );
	}

	@Test
	void scriptsReadStringTablesAndConfiguration( ) throws Exception
	{
		AHost host = new AHost( );
		AScriptWithContext swc = context( "host.write(getString('hi'));"
			+ "host.write(getString('hi', 'de'));"
			+ "host.write(getString('hi', java.util.Locale.GERMAN));"
			+ "host.write(getString('hi', 'fr'));"
			+ "host.write(getString('none'));"
			+ "host.write(getConfiguration('check').getIdentifier());\n"
			+ "getString(5);", host );
		// No table exists for French, so both the default lookup and 'fr' fall back to the English
		// text. Both 'de' and Locale.GERMAN pick the German one.
		swc.m_uiLocale = Locale.FRENCH;
		// The table holds a backslash followed by n, which the script receives as a real line
		// break.
		swc.m_stringTable = new ILocaleData[] { table( "en", "hi", "Hello\\nWorld" ),
			table( "de", "hi", "Hallo" ) };
		// The proxy answers every method with "identifier", so getIdentifier on the configuration
		// stored under "check" returns it.
		swc.m_mapScriptConfiguration.put( "check", Proxy.newProxyInstance(
			getClass( ).getClassLoader( ), new Class[] { ISemanticCheckConfiguration.class },
			( proxy, method, args ) -> "identifier" ));
		AErrorEntry[] errors = run( swc );

		assertEquals( List.of( "Hello\nWorld", "Hallo", "Hallo", "Hello\nWorld",
			"String not found: none", "identifier" ), host.m_lstWritten );
		assertEquals( 1, errors.length );
		assertEquals( 2, errors[0].nLine );
		assertTrue( errors[0].sErrorText.contains( "5 is not a string identifier" ));
	}

	@Test
	void javaValuesAndArraysCrossIntoScriptsAndBack( ) throws Exception
	{
		AHost host = new AHost( );
		// A Java array returned to the script tests as a JavaScript Array. Passed back to Java, it
		// arrives typed as String[] again.
		AScriptWithContext swc = context( "var names = host.names();"
			+ "host.write(names instanceof Array);"
			+ "host.write(host.join(names));"
			+ "host.write(host.sum(host.numbers()));"
			+ "var target = {};"
			+ "var mixed = host.call(target);"
			+ "host.write(host.join(mixed));"
			+ "host.write(String(target.added));"
			+ "host.call(target);"
			+ "host.write(typeof target.added);", host );
		final IJReportInterpreter interpreter = AJavaScriptFactory.createInterpreter( swc );
		final boolean[] bAdded = { false };
		host.m_callback = target -> {
			// The first call gives target a property holding a Java StringBuilder, which reads as
			// "java". The second call passes null, after which typeof target.added is "undefined".
			interpreter.addObjectProperty( target, "added", bAdded[0] ? null : new StringBuilder( "java" ));
			bAdded[0] = true;
			// an array element may be null
			return new String[] { "x", null };
		};
		interpreter.executeReport( );

		assertEquals( Arrays.asList( true, "String[]a+b", 6.0, "String[]x+null", "java", "undefined" ),
			host.m_lstWritten );
	}

	@Test
	void classShutterKeepsSystemClassesAwayAndTheGivenOneApplies( ) throws Exception
	{
		// Under the default shutter, System, Runtime, ProcessBuilder and File resolve only as
		// JavaPackage objects and cannot be used as classes, while ArrayList stays a JavaClass.
		String sScript = "host.write(String(java.lang.System));host.write(String(java.lang.Runtime));"
			+ "host.write(String(java.util.ArrayList));host.write(String(java.lang.ProcessBuilder));"
			+ "host.write(String(java.io.File));"
			+ "try { host.call(0); } catch (e) { host.write(String(e.javaException.getMessage())); }";
		AHost host = new AHost( );
		// exceptions of the shut packages still reach the script's catch
		host.m_callback = arg -> {
			throw new java.io.FileNotFoundException( "gone" );
		};
		// The thrown exception is caught by the script, so the run ends with no error entries.
		assertEquals( 0, run( context( sScript, host )).length );
		assertEquals( List.of( "[JavaPackage java.lang.System]", "[JavaPackage java.lang.Runtime]",
			"[JavaClass java.util.ArrayList]", "[JavaPackage java.lang.ProcessBuilder]",
			"[JavaPackage java.io.File]", "gone" ), host.m_lstWritten );

		// a debugger run on the same thread before must not leave its context behind
		AJavaScriptFactory.createDebugger( context( "var x = 1;", new AHost( ))).executeReport( );
		AHost shut = new AHost( );
		AScriptWithContext swc = context( sScript, shut );
		// A shutter set on the context replaces the default one: System becomes reachable, and
		// anything under java.util is refused.
		swc.m_ClassShutter = name -> !name.startsWith( "java.util" );
		run( swc );
		assertEquals( "[JavaClass java.lang.System]", shut.m_lstWritten.get( 0 ));
		assertEquals( "[JavaPackage java.util.ArrayList]", shut.m_lstWritten.get( 2 ));
	}

	@Test
	void javaCodeCallsBackIntoTheRunningScript( ) throws Exception
	{
		AHost host = new AHost( );
		AScriptWithContext swc = context( "function twice(v) { return v * 2; }"
			+ "host.call({ inc: function (v) { return v + 1; } });", host );
		final AJReportInterpreter interpreter = AJavaScriptFactory.createInterpreter( swc );
		host.m_callback = object -> {
			host.write( interpreter.executeFunction( "twice", new Object[] { 5 } ));
			host.write( interpreter.executeFunction( object, "inc", new Object[] { 7 } ));
			// hasFunction looks only at the given object, so the global twice is not found on it.
			host.write( interpreter.hasFunction( object, "inc" ));
			host.write( interpreter.hasFunction( object, "twice" ));
			// The message is the bundle text with the name filled in, so ''{0}'' becomes
			// 'missing'.
			host.write( assertThrows( AInterpreterExecutionException.class,
				( ) -> interpreter.executeFunction( "missing", new Object[0] )).getMessage( ));
			host.write( assertThrows( AInterpreterExecutionException.class,
				( ) -> interpreter.executeFunction( object, "missing", new Object[0] )).getMessage( ));
			// Passing a string where a script object is expected throws.
			assertThrows( Exception.class, ( ) -> interpreter.executeFunction( "text", "inc", new Object[0] ));
			return null;
		};
		interpreter.executeReport( );

		assertEquals( Arrays.asList( 10.0, 8.0, true, false, "The function 'missing' is not defined.",
			"The function 'missing' is not defined." ), host.m_lstWritten );
		// Every exception was caught inside the callback, so none reaches the error list.
		assertEquals( 0, interpreter.getError( ).length );
	}

	@Test
	void stopScriptEndsAnEndlessScriptWithoutAnError( ) throws Exception
	{
		String sScript = "var i = 0;\nwhile (true) {\n  i++;\n}";
		IJReportInterpreter[] interpreters = { AJavaScriptFactory.createInterpreter( context( sScript, new AHost( ))),
			AJavaScriptFactory.createDebugger( context( sScript, new AHost( ))) };
		for (IJReportInterpreter interpreter : interpreters)
		{
			// executeReport never returns by itself here, so it runs on its own thread and
			// stopScript is called from the test thread.
			Thread thread = new Thread( ( ) -> {
				try
				{
					interpreter.executeReport( );
				}
				catch (AInterpreterExecutionException e)
				{
					throw new IllegalStateException( e );
				}
			} );
			// A daemon thread that fails to stop does not keep the JVM alive after the tests.
			thread.setDaemon( true );
			thread.start( );
			Thread.sleep( 200 );
			interpreter.stopScript( );
			thread.join( 5000 );
			assertFalse( thread.isAlive( ));
			assertEquals( 0, interpreter.getError( ).length );
		}
	}

	@Test
	void laterRunsOnTheSameThreadStillReportJavaErrors( ) throws Exception
	{
		// A syntax check runs on this thread first. Both later runs must still turn the Java
		// exception into an error entry carrying its message.
		new AScriptDebugger( null ).syntaxCheck( "var a = 1;" );
		for (int i = 0; i < 2; i++)
		{
			AHost host = new AHost( );
			host.m_callback = arg -> {
				throw new IllegalArgumentException( "from java" );
			};
			AErrorEntry[] errors = run( context( "host.call(1);", host ));
			assertEquals( 1, errors.length );
			assertEquals( "from java", errors[0].sErrorText );
		}
	}
}

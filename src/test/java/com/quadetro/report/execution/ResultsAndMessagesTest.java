/*
 * Checks the value objects around a run: the state flags of AReportResult, step results and error
 * contexts built from debug data or throwables, and the message bundle and exceptions that carry
 * error texts.
 */
package com.quadetro.report.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quadetro.report.execution.debugger.clientserver.AContextData;
import com.quadetro.report.execution.debugger.clientserver.ADebugStepResult;
import com.quadetro.report.execution.debugger.clientserver.AErrorEntry;
import com.quadetro.report.execution.exceptions.AInterpreterExecutionException;
import com.quadetro.report.execution.exceptions.AReportExecutionException;
import com.quadetro.report.execution.properties.AExecutionBundle;
import com.quadetro.report.execution.result.IActionResult;
import com.quadetro.report.execution.result.IDialogStateData;
import com.quadetro.report.execution.result.logic.AFileResult;
import com.quadetro.report.execution.result.logic.AReportResult;
import com.quadetro.report.execution.result.logic.AUserData;
import com.quadetro.utils.resource.IResourceBundle;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class ResultsAndMessagesTest
{
	@Test
	void reportResultsCarryTheirStateFlags( )
	{
		AReportResult result = AReportResult.createFileResult( "r.zip", new byte[] { 1 } );
		assertTrue( result.getResultFiles( ).isValidFileName( ));
		result.setActions( new IActionResult[0] );
		// Setting an empty action list leaves the file flag alone; user data then ORs in its own
		// flag.
		assertEquals( AReportResult.RESULT_FILE, result.getState( ));
		result.setUserData( new AUserData[] { new AUserData( "k", (byte[])null ) } );
		assertEquals( AReportResult.RESULT_FILE | AReportResult.RESULT_USERDATA, result.getState( ));
		// A null byte array is stored as an empty one. Two entries with key "k" but different data
		// compare equal.
		assertEquals( 0, ((byte[])result.getUserDataResult( )[0].m_oData).length );
		assertEquals( new AUserData( "k", "other" ), result.getUserDataResult( )[0] );
		result.setError( "broken" );
		// An error replaces the combined flags with RESULT_ERROR alone, and its log entry has line
		// -1.
		assertEquals( AReportResult.RESULT_ERROR, result.getState( ));
		assertEquals( -1, result.getErrorLog( )[0].nLine );
		result.clearFileResult( );
		assertFalse( result.getResultFiles( ).isValidFileName( ));

		AReportResult shell = AReportResult.createShell( "doc", new byte[] { 1 } );
		assertTrue( shell.isDialog( ));
		assertEquals( "doc", shell.getDialogData( 0 ).getTitle( ));
		// A dialog index past the data gives null rather than an exception.
		assertNull( shell.getDialogData( 1 ));
		assertTrue( AReportResult.createXMLDialogResult( "<d/>" ).isDialog( ));
		AReportResult dialogFunc = AReportResult.createDialogFuncResult( new IDialogStateData[0] );
		assertTrue( dialogFunc.isDialog( ));
		assertNull( dialogFunc.getDialogStateData( 0 ));
		assertFalse( AReportResult.createCancelled( ).isDialog( ));
		assertEquals( AReportResult.RESULT_USERDATA, AReportResult.createUserDataResult( null ).getState( ));
		// The fourth argument of createError becomes the entry's exception stack.
		assertEquals( "s", AReportResult.createError( "a.js", 2, "e", "s" ).getErrorLog( )[0].sExceptionStack );
		// An empty name counts as invalid, as does a cleared file result above.
		assertFalse( new AFileResult( "", new byte[] { 1 } ).isValidFileName( ));
	}

	@Test
	void stepResultsAndErrorContexts( )
	{
		AErrorEntry[] errors = { new AErrorEntry( null, 1, null ) };
		AContextData data = new AContextData( 1L );
		data.errors = errors;
		ADebugStepResult step = new ADebugStepResult( data );
		assertEquals( ADebugStepResult.DEBUGRESULT_DEBUG, step.getType( ));
		// The step result's report data shares the very same errors array, and a non-empty array
		// sets RESULT_ERROR.
		assertSame( errors, step.getReportData( ).getErrorLog( ));
		assertEquals( AReportResult.RESULT_ERROR, step.getReportData( ).getState( ));
		// Null url and text compare equal to empty strings.
		assertEquals( new AErrorEntry( "", 1, "" ), errors[0] );

		AContextData failed = new AContextData( 2L, new IllegalStateException( "bad" ));
		assertEquals( "bad", failed.errors[0].sErrorText );
		// The stack text starts with the message and a line break, then the printed trace of the
		// throwable. For an Error it is left empty.
		assertTrue( failed.errors[0].sExceptionStack.startsWith( "bad\njava.lang.IllegalStateException: bad" ));
		assertEquals( "", new AContextData( 2L, (Throwable)new Error( "e" )).errors[0].sExceptionStack );
	}

	@Test
	void bundleAndExceptionsCarryTheirMessages( )
	{
		IResourceBundle bundle = AExecutionBundle.getBundle( Locale.GERMAN );
		assertEquals( Locale.GERMAN, bundle.getLocale( ));
		// The German bundle still answers this key with English text. The doubled quotes are
		// MessageFormat syntax and format as single quotes.
		assertEquals( "The function ''{0}'' is not defined.", bundle.getString( "REPORT.EXECUTE.FuncNameUndefined.STR" ));

		// the localized prefix is read from the bundle on construction
		Exception cause = new IllegalStateException( "why" );
		AInterpreterExecutionException ex = new AInterpreterExecutionException( bundle, "boom", cause );
		assertEquals( "boom", ex.getMessage( ));
		assertEquals( AInterpreterExecutionException.EX_INTERNAL_ERROR, ex.getErrCode( ));
		assertSame( cause, ex.getCause( ));
		// Even with the German bundle, the prefix reads "report-engine-exception: ".
		assertEquals( "report-engine-exception: boom", ex.toString( ));

		AReportExecutionException report = new AReportExecutionException( 42, cause );
		assertEquals( 42, report.getErrorCode( ));
		// With only a cause, the message is the cause's message; with a null cause it is empty.
		assertEquals( "why", report.getMessage( ));
		assertSame( cause, report.getPredecessor( ));
		assertEquals( "", new AReportExecutionException( 1, (Throwable)null ).getMessage( ));
	}
}

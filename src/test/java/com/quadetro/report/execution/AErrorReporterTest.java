/*
 * Feeds errors and warnings into one AErrorReporter and checks what it keeps and how it renders
 * them.
 */
package com.quadetro.report.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quadetro.report.execution.debugger.backend.logic.AErrorReporter;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class AErrorReporterTest
{
	@Test
	void keepsErrorsOnceApartFromWarningsAndRendersThem( )
	{
		AErrorReporter reporter = new AErrorReporter( Locale.ENGLISH );
		reporter.error( "com.quadetro.aris.server.bl.common.reportobjects.aris.logic.AObjDef failed",
			"a.js", 3, "x();", 2 );
		reporter.error( "ObjDef failed", "a.js", 3, "other source", 7 );
		reporter.error( "second", "a.js", 4, "y();", 0 );
		reporter.warning( "careful", "a.js", 1, "z();", 0 );
		reporter.warning( "careful", "a.js", 1, "z();", 0 );

		assertEquals( 2, reporter.getErrors( ).length );
		assertEquals( "ObjDef failed", reporter.getErrors( )[0].sErrorText );
		assertEquals( 2, reporter.getWarnings( ).length );
		assertEquals( "Error in line 3, column 2: ObjDef failed (x();)\n"
			+ "Error in line 4, column 0: second (y();)", reporter.toString( ));
		// runtimeError hands back the line it was given, and the error count is still 2
		// afterwards.
		assertEquals( 4, reporter.runtimeError( "m", "a.js", 4, "", 0 ).lineNumber( ));
		assertEquals( 2, reporter.getErrors( ).length );
	}
}

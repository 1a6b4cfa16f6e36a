/*
 * Builds a report debugger or a report interpreter from one script-with-context object, setting
 * both up in the same steps. Each gets a message bundle for the context's UI locale and its class
 * shutter when constructed, then the additional files, then the script with its file name, locale,
 * string table and configuration map, and finally the report extensions.
 */
package com.quadetro.report.execution;

import com.quadetro.report.execution.interpreter.AJReportDebugger;
import com.quadetro.report.execution.interpreter.AJReportInterpreter;
import com.quadetro.report.execution.properties.AExecutionBundle;
import com.quadetro.report.execution.script.implementation.AScriptWithContext;

public class AJavaScriptFactory
{
  public static AJReportDebugger createDebugger( AScriptWithContext pSWC )
  {
    AJReportDebugger debugger = new AJReportDebugger( AExecutionBundle.getBundle( pSWC.m_uiLocale ),
        pSWC.m_ClassShutter );
    debugger.addFiles( pSWC.m_aAdditionalFiles );
    debugger.setScript( pSWC.sScript, pSWC.sFileName, pSWC.m_uiLocale, pSWC.m_stringTable,
        pSWC.m_mapScriptConfiguration );
    debugger.registerReportExtensions( pSWC.m_aExtensions );
    return debugger;
  }

  /**
   * Repeats createDebugger step for step, so any change to the setup order belongs in both
   * methods.
   */
  public static AJReportInterpreter createInterpreter( AScriptWithContext pSWC )
  {
    AJReportInterpreter interpreter = new AJReportInterpreter( AExecutionBundle.getBundle( pSWC.m_uiLocale ),
        pSWC.m_ClassShutter );
    interpreter.addFiles( pSWC.m_aAdditionalFiles );
    interpreter.setScript( pSWC.sScript, pSWC.sFileName, pSWC.m_uiLocale, pSWC.m_stringTable,
        pSWC.m_mapScriptConfiguration );
    interpreter.registerReportExtensions( pSWC.m_aExtensions );
    return interpreter;
  }
}

/*
 * Provides one shared static logger for report execution code.
 */
package com.quadetro.report.execution.logging;

import com.quadetro.utils.logging.ALogger;

public class IReportExecutionLogger {

    public static final ALogger Logger = ALogger.getLogger(IReportExecutionLogger.class);

}

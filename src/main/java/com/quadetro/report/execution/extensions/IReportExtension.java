package com.quadetro.report.execution.extensions;

/**
 * base interface to extend a report object.
 */
public interface IReportExtension
{

}

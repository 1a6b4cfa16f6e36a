package com.quadetro.report.execution;

/**
 * Describes breakpoints in one file; each line number in the returned array marks one breakpoint.
 */
public interface IBreakpointInformation
{
  /**
   * Returns the filename where a specific breakpoint was set.
   *
   * @return String containing the data
   */
  String getFileName();


  /**
   * Returns the line numbers where a specific breakpoint was set.
   *
   * @return int array containing the data
   */
  int[] getLineNumbers();
}

package com.quadetro.report.execution.javascript;

import org.mozilla.javascript.ClassShutter;

/**
 * We wrap here the ClassShutter interface and allow direct control over the
 * available Java classes.
 * 
 */
public interface IClassShutter extends ClassShutter
{
}

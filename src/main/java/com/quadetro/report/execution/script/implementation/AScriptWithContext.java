/*
 * Groups a script's source text and file name with what it runs with: report extensions, extra
 * source files, a configuration map, a UI locale, a class shutter and string tables, all as public
 * mutable fields with no logic.
 */
package com.quadetro.report.execution.script.implementation;

import com.quadetro.report.execution.debugger.backend.ASourceAndName;
import com.quadetro.report.execution.extensions.IHaveReportExtension;
import com.quadetro.report.execution.javascript.IClassShutter;
import com.quadetro.report.execution.script.ILocaleData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AScriptWithContext {
    public String                   sScript;
    public  String sFileName;
    public IHaveReportExtension[]   m_aExtensions;
    public ASourceAndName[]         m_aAdditionalFiles;
    /**
     * A raw Map, created empty for each instance so entries can be put without a null check.
     */
    public Map                      m_mapScriptConfiguration = new HashMap();
    public Locale                   m_uiLocale;
    public IClassShutter            m_ClassShutter;
    public ILocaleData[] m_stringTable;

}

/*
 * Holds a compiled Rhino script or function together with the SourceInfo of its url. The first
 * line is not passed to the constructor; it reads as 0 until setFirstLine stores a value.
 */
package com.quadetro.report.execution.debugger.backend.logic;

import org.mozilla.javascript.debug.DebuggableScript;

/**
 * A compiled script or function together with its source and its first line.
 */
public class ScriptItem {

    private DebuggableScript m_script;

    private SourceInfo m_sourceInfo;

    private int m_nFirstLine;

    public ScriptItem(DebuggableScript p_script, SourceInfo p_sourceInfo) {
        m_script = p_script;
        m_sourceInfo = p_sourceInfo;
    }

    public DebuggableScript getScript() {
        return m_script;
    }

    public SourceInfo getSourceInfo() {
        return m_sourceInfo;
    }

    public int getFirstLine() {
        return m_nFirstLine;
    }

    public void setFirstLine(int p_nFirstLine) {
        m_nFirstLine = p_nFirstLine;
    }
}

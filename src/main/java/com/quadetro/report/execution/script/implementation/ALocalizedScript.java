/*
 * Pairs a named script's code, passed up to ASourceAndName, with its locale data and its
 * semantic-check configuration; both are set only in the constructor and read back through
 * getters.
 */
package com.quadetro.report.execution.script.implementation;

import com.quadetro.report.execution.debugger.backend.ASourceAndName;
import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.ISemanticCheckConfiguration;

public class ALocalizedScript extends ASourceAndName {

    /**
     * Stored as passed in, so the getter returns the same array and element changes made by either
     * side are visible to the other.
     */
    private ILocaleData[] m_aLocaleData;
    private ISemanticCheckConfiguration m_iSemCheckConfig;

    public ALocalizedScript(String p_sScriptName, String p_sScriptCode, ILocaleData[] p_aLocaleData, ISemanticCheckConfiguration p_iSemCheckConfig) {
        super(p_sScriptName, p_sScriptCode);

        m_aLocaleData = p_aLocaleData;
        m_iSemCheckConfig = p_iSemCheckConfig;
    }

    public ILocaleData[] getLocaleData() {
        return m_aLocaleData;
    }

    public ISemanticCheckConfiguration getConfiguration() {
        return m_iSemCheckConfig;
    }
}

/*
 * An ILocaleData with no string table entries until setStringTable is called; the setter replaces
 * the array that getStringTableEntries returns.
 */
package com.quadetro.report.execution.script.implementation;

import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.ILocaleDataEntry;

public class AEmptyLocaleData implements ILocaleData {
   
    /**
     * Starts as a zero-length array, so getStringTableEntries can be iterated before any setter
     * call without a null check.
     */
    private ILocaleDataEntry[] m_ILocaleDataEntry = { };
    
    @Override
    public ILocaleDataEntry[] getStringTableEntries() {
        return m_ILocaleDataEntry;
    }

    @Override
    public String getLanguage() {
        return "";
        
    }
    
    public void setStringTable( ILocaleDataEntry[] p_aStringTable ) {
        m_ILocaleDataEntry = p_aStringTable;
    }
}

/*
 * Pairs a string key with either a string or a byte array. Equality and hashing use the key alone,
 * so two entries with the same key but different data are equal.
 */
package com.quadetro.report.execution.result.logic;

/**
 * identifier/data pair, for data only stored in memory
 */
public class AUserData {
    public String m_sIdentifier;
    public Object m_oData;

    public AUserData(String p_sKey, String p_sValue) {
        m_sIdentifier = p_sKey;
        m_oData = p_sValue;
    }

    public AUserData(String p_sKey, byte[] p_aValue) {
        m_sIdentifier = p_sKey;

        // A null byte array is replaced with an empty one, so data from this constructor is never
        // null.
        if (p_aValue == null) {
            m_oData = new byte[0];
        } else {
            m_oData = p_aValue;
        }
    }

    public boolean equals(Object obj) {
        if ( ! (obj instanceof AUserData)) {
            return false;
        }
        return m_sIdentifier.compareTo(((AUserData)obj).m_sIdentifier) == 0;
    }

    public int hashCode() {
        return m_sIdentifier.hashCode();
    }
}

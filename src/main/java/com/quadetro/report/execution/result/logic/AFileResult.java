package com.quadetro.report.execution.result.logic;

/**
 * Class contains files and its metadata which are part of the report's result.
 *
 */
public class AFileResult {
    public String m_sMainFileName;
    public byte[] m_zipFiles;

    public AFileResult(String p_sMainFileName, byte[] p_aZipFile)
    {
        m_sMainFileName = p_sMainFileName;
        m_zipFiles = p_aZipFile;
    }

    /**
     * True only when both the name and the data are non-null and non-empty, so the default ("",
     * empty array) counts as no file.
     */
    public boolean isValidFileName() {
        if ( m_sMainFileName != null && m_zipFiles != null) {
            return m_zipFiles.length > 0 && m_sMainFileName.length() > 0;
        }
        return false;
    }

    public byte[] getZIPData() {
        return m_zipFiles;
    }
}

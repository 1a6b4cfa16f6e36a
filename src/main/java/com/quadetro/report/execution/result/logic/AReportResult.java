/*
 * Holds what a report run hands back: a state bit mask, action results, one file result, user
 * data, error entries, dialog pages, DialogFunc state data and an XML dialog definition. Static
 * factories create a result through the state constructor and then set only the field for that
 * outcome. setActions and setUserData OR their flags into the mask, while setError replaces the
 * mask with RESULT_ERROR. Callers read the outcome with getState or isDialog and fetch pages by
 * index.
 */
package com.quadetro.report.execution.result.logic;

import com.quadetro.report.execution.debugger.clientserver.AErrorEntry;
import com.quadetro.report.execution.result.IActionResult;
import com.quadetro.report.execution.result.IDialogData;
import com.quadetro.report.execution.result.IDialogStateData;

/**
 * Class containing data produced by a report after execution.
 *
 */
public class AReportResult {

    /**
     * Holds RESULT_ flags, which are powers of two so outcomes can be combined, e.g. RESULT_FILE |
     * RESULT_ACTION = 2 | 1 = 3.
     */
    public int m_nResultState;

    public IActionResult[] m_aActionResult;
    public AFileResult m_fileResult;
    public AUserData[] m_aUserData;
    public AErrorEntry[] m_aErrorEntries;

    public IDialogData[] m_aDialogPanels;
    public IDialogStateData[] m_aDialogStateData;
    public String m_xmlDialogData;


    // available result types
    public static final int RESULT_NONE    =  0;
    public static final int RESULT_ACTION  =  1;
    public static final int RESULT_FILE    =  2;
    public static final int RESULT_SHELL   =  4;
    public static final int RESULT_USERDATA   =  8;

    // definition of dialogs
    public static final int RESULT_DIALOG     = 16;
    // modification of dialogs through DialogFunc
    public static final int RESULT_DIALOGFUNC =  32;

    public static final int RESULT_CANCEL  =  256;
    public static final int RESULT_ERROR   =  512;
    public static final int RESULT_SELECTIONPAGE   =  1024;

    /**
     * Only the XML string is set and the page array stays empty, so isDialog is true while
     * getDialogPageCount returns 0.
     */
    public static AReportResult createXMLDialogResult(String p_sXMLDialogDefinition) {
        AReportResult result = new AReportResult(RESULT_DIALOG) ;
        result.m_xmlDialogData = p_sXMLDialogDefinition;
        return result;
    }

    public static AReportResult createDialogFuncResult(IDialogStateData[] p_dlgFuncModifications) {
        AReportResult result = new AReportResult(RESULT_DIALOGFUNC) ;
        result.m_aDialogStateData = p_dlgFuncModifications;
        return result;
    }

    public static  AReportResult createShell(String p_sDocumentName, byte[] p_zipDocumentData) {

        AReportResult result = new AReportResult (RESULT_SHELL);
        result.m_fileResult = new AFileResult(p_sDocumentName, p_zipDocumentData);
        // A shell result also carries one dialog page titled with the document name, so
        // getDialogPageCount returns 1.
        result.m_aDialogPanels = new IDialogData[1];
        result.m_aDialogPanels[0] = new ABaseDialogData(p_sDocumentName);
        return result;
    }

    public static AReportResult createCancelled() {
         AReportResult result = new AReportResult(AReportResult.RESULT_CANCEL);
        return result;
    }

    public static AReportResult createError(String p_sErrorFile, int p_nErrorLine, String p_sError) {
        return createError(p_sErrorFile, p_nErrorLine, p_sError, "");
    }

    public static AReportResult createError(String p_sErrorFile, int p_nErrorLine, String p_sError, String p_strStack) {
        AReportResult result = new AReportResult(RESULT_ERROR) ;
        result.m_aErrorEntries = new AErrorEntry[] { new AErrorEntry(p_sErrorFile, p_nErrorLine, p_sError, p_strStack)};
        return result;
    }

    public static AReportResult createError(AErrorEntry[] p_errors) {
        AReportResult result = new AReportResult(RESULT_ERROR);
        result.m_aErrorEntries = p_errors;
        return result;
    }

    /**
     * Leaves every field null and the state 0, so the arrays must be assigned before calling
     * methods such as getDialogPageCount or setError, which read their length.
     */
    public AReportResult() {

    }

    /**
     * Starts every array empty and the file result with an empty name and no bytes, so getters
     * return non-null values unless a factory or setter later stores null.
     */
    public AReportResult(int p_nResultState) {
        m_nResultState = p_nResultState;
         m_aActionResult = new IActionResult[0];
         m_fileResult = new AFileResult("", new byte[0]);
         m_aUserData = new AUserData[0];
         m_aErrorEntries = new AErrorEntry[0];
         m_aDialogPanels = new IDialogData[0];
         m_aDialogStateData = new IDialogStateData[0];
         m_xmlDialogData = "";
     }

    public void setActions(IActionResult[] p_aActionResult) {
        // A null or empty array changes neither the actions nor the state. Otherwise the ACTION
        // bit is ORed in, e.g. a state of RESULT_FILE (2) becomes 3.
        if (p_aActionResult != null && p_aActionResult.length > 0) {
            m_aActionResult = p_aActionResult;
            m_nResultState |= RESULT_ACTION;
        }
    }

     public static AReportResult createUserDataResult(AUserData[] p_aUserData) {
        AReportResult result = new AReportResult(RESULT_USERDATA) ;
        result.m_aUserData = p_aUserData;
        return result;
    }

    public void setUserData(AUserData[] p_aUserData) {
        // Follows the same rule as setActions: only a non-empty array replaces the data and adds
        // RESULT_USERDATA (8).
        if (p_aUserData != null && p_aUserData.length > 0) {
            m_aUserData = p_aUserData;
            m_nResultState |= RESULT_USERDATA;
        }
    }

    public AUserData[] getUserDataResult() {
        return m_aUserData;
    }

    public IActionResult[] getActionResult() {
        return m_aActionResult;
    }

    public static AReportResult createFileResult(String p_sMainFileName, byte[] p_zipData) {
        AReportResult result = new AReportResult(RESULT_FILE) ;
        result.m_fileResult = new AFileResult(p_sMainFileName, p_zipData);
        return result;
    }

    public static AReportResult createEmptyResult() {
        AReportResult result = new AReportResult(RESULT_NONE) ;
        return result;
    }

    public int getState() {
        return m_nResultState;
    }

    public void setState(int p_nState) {
        m_nResultState = p_nState;
    }

    /**
     * Worked example: a state of RESULT_SHELL | RESULT_ACTION = 5, masked with 16|32|4 = 52, gives
     * 4, so true; RESULT_FILE (2) gives 0, so false.
     */
    public boolean isDialog() {
        // dialog can come as XML dialog definition, DialogFunc modification or as a shell dialog
        return (m_nResultState & (RESULT_DIALOG | RESULT_DIALOGFUNC | RESULT_SHELL)) != 0;
    }

    public void setError(String sErrorMessage) {
        if ( sErrorMessage != null && sErrorMessage.length() > 0) {
            // append the error message
            int nSizeOld = m_aErrorEntries.length;

            // Arrays have a fixed size, so a copy one entry longer is built; with two old entries,
            // they stay at indices 0 and 1 and the message goes to index 2.
            AErrorEntry[] aNew = new AErrorEntry[nSizeOld + 1];

            System.arraycopy(m_aErrorEntries, 0, aNew, 0, nSizeOld);

            // The entry gets an empty file name and line -1, since only the message is known.
            aNew[nSizeOld] = new AErrorEntry("",  -1,  sErrorMessage);
            m_aErrorEntries = aNew;
        }
        // The state is set to RESULT_ERROR even when no message was added, which drops earlier
        // flags such as RESULT_FILE while their data fields stay set.
        m_nResultState = RESULT_ERROR ;
    }

    public AFileResult getResultFiles() {
        return m_fileResult;
    }

    public void clearFileResult() {
        // Resets to an empty file result rather than null, matching the state constructor; the
        // state flags are left unchanged.
        m_fileResult = new AFileResult("", new byte[0]);
    }

    public AErrorEntry[] getErrorLog() {
        return m_aErrorEntries;
    }

    public String getXMLDialogData() {
        return m_xmlDialogData;
    }

    // DialogPage-related methods

    public int getDialogPageCount() {
        return m_aDialogPanels.length;
    }

    public IDialogData getDialogData(int nPage) {
        // An index outside 0 to length-1 returns null instead of throwing, e.g. page 1 of a shell
        // result, which has only one page.
        if (nPage >= 0 && nPage < m_aDialogPanels.length)
            return m_aDialogPanels[nPage];

        return null;
    }

    public IDialogStateData getDialogStateData(int nPage) {
        if (nPage >= 0 && nPage < m_aDialogStateData.length)
            return m_aDialogStateData[nPage];

        return null;
    }
}

package com.quadetro.report.execution.debugger.backend;

/**
 * A Holder for Scriptcode and Scriptname.
 */
public class ASourceAndName
{
	/**
	 * scriptname.
	 */
    private String sScriptName;
    
    /**
     * scriptcode.
     */
    private String sScriptCode;
    
    /**
     * Konstruktor.
     * @param p_sScriptName scriptname
     * @param p_sScriptCode scriptcode
     */
    public ASourceAndName(String p_sScriptName, String p_sScriptCode)
    {
        sScriptCode = p_sScriptCode;
        sScriptName = p_sScriptName;
    }
    
    /**
     * get scriptcode.
     * @return scriptcode
     */
    public String getScriptCode()
    {
        return sScriptCode;
    }
    
    /**
     * get scriptname.
     * @return scriptname
     */
    public String getScriptName()
    {
        return sScriptName;
    }
}

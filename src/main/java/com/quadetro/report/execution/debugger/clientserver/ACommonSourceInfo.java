/*
 * Holds one script source with its URL, plus two per-line arrays indexed directly by line number.
 * breakableLines marks lines where execution may stop, and breakpoints holds a flag byte per line.
 * Lookups past the end of an array, or on a null array, answer false or -1 instead of throwing.
 * setAlreadyTransferredSource replaces the text with "*", and isAlreadyTransferredSource tests for
 * exactly that marker.
 */
package com.quadetro.report.execution.debugger.clientserver;

import java.util.Iterator;
import java.util.LinkedList;

public class ACommonSourceInfo {
	public String       sourceUrl;
	public String        source;
    public int              endLine;
    public boolean[]        breakableLines;
    protected static final byte     BREAK_FLAG =  1;
    /**
     * Only bytes equal to BREAK_FLAG count in getBreakpoints and hasBreakpoint, so an entry
     * holding OLD_BREAK_FLAG is skipped by both.
     */
    protected static final byte OLD_BREAK_FLAG =  2;
    public byte[]           breakpoints;

    public ACommonSourceInfo(
    		String p_sourceUrl,
    		String p_source) {
        sourceUrl = p_sourceUrl;
        source    = p_source;
    }

    /**
     * Scans breakpoints and returns, in ascending order, the indexes whose byte is BREAK_FLAG; for
     * example {0,1,2,1} yields {1,3}. A null array yields an empty array.
     */
    public int[] getBreakpoints() {
        if (breakpoints == null) {
            return new int[0];
        }

        LinkedList llInteger = new LinkedList();
        for (int i = 0; i < breakpoints.length; ++i) {
            if (breakpoints[i] == ACommonSourceInfo.BREAK_FLAG) {
                llInteger.add(new Integer(i));
            }
        }

        int[] aBreakpoints = new int[llInteger.size()];
        int i = 0;
        Iterator it = llInteger.iterator();
        while (it.hasNext()) {
            aBreakpoints[i] = ((Integer)it.next()).intValue();
            ++i;
        }

        return aBreakpoints;
    }
    /**
     * Keeps the text after the last '/', and falls back to '\\' only when there is no '/'. For
     * example "a/b\\c.js" gives "b\\c.js", and "dir/" is returned unchanged because nothing
     * follows the separator.
     */
    public static String getShortName(String url) {
        int lastSlash = url.lastIndexOf('/');
        if (lastSlash < 0) {
            lastSlash = url.lastIndexOf('\\');
        }
        String shortName = url;
        if (lastSlash >= 0 && lastSlash + 1 < url.length()) {
            shortName = url.substring(lastSlash + 1);
        }
        return shortName;
    }
    public String getUrl(){
        return sourceUrl;
    }
    public String getSource(){
        return source;
    }
    public void setSource(String p_source) {
        source = p_source;
    }
    public void setAlreadyTransferredSource(){
        source = "*";
    }
    public boolean isAlreadyTransferredSource(){
        return source.compareTo("*") == 0;
    }
    public boolean breakableLine(int line) {
        if(breakableLines != null && line < breakableLines.length){
            return breakableLines[line];
        }
        return false;
    }
    /**
     * Returns next breakable line at or after given line,
     * or -1 if none was found.
     */
    public int getNextBreakableLine(int line) {
        boolean[] sb = breakableLines;
        // Advances the parameter itself from the given line onward; with breakableLines
        // {false,false,true}, a start of 0 returns 2.
        for(;sb != null && line < sb.length; line++){
            if(sb[line]){
                return line;
            }
        }
        return -1;
    }

    public boolean hasBreakpoint(int line) {
        if(breakpoints != null && line < breakpoints.length){
            return breakpoints[line] == BREAK_FLAG;
        }
        return false;
    }

}

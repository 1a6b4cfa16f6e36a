package com.quadetro.report.execution.debugger.backend.logic;

import com.quadetro.report.execution.debugger.clientserver.ACommonSourceInfo;

import java.util.Arrays;

/**
 * Source of one script url with its breakable lines and breakpoints, both indexed by line number.
 */
public class SourceInfo extends ACommonSourceInfo {

    /**
     * @param p_sourceUrl normalized url of the script
     * @param p_source script code
     */
    public SourceInfo(String p_sourceUrl, String p_source) {
        super(p_sourceUrl, p_source);
    }

    /**
     * Marks the given lines breakable; both arrays grow together and keep the breakpoints
     * already placed.
     *
     * @param p_aLines line numbers of a compiled script or function
     * @return the smallest line given, or -1 for none
     */
    public int updateLineInfo(int[] p_aLines) {
        // -1 means "none seen yet". An empty array returns -1, and if no arrays exist yet, both
        // get length 0.
        int nFirstLine = -1;
        int nLastLine = -1;
        for (int i = 0; i < p_aLines.length; i++) {
            if (nFirstLine < 0 || p_aLines[i] < nFirstLine)
                nFirstLine = p_aLines[i];
            if (p_aLines[i] > nLastLine)
                nLastLine = p_aLines[i];
        }
        // The arrays grow only when the highest line does not fit. They get length nLastLine + 1
        // so that line can be indexed; lines {3, 7} give length 8.
        if (breakableLines == null || nLastLine >= breakableLines.length) {
            boolean[] aBreakableLines = new boolean[nLastLine + 1];
            byte[] aBreakpoints = new byte[nLastLine + 1];
            // Copying keeps the breakable lines and breakpoints of scripts marked earlier. Both
            // arrays are replaced together here and share one length.
            if (breakableLines != null) {
                System.arraycopy(breakableLines, 0, aBreakableLines, 0, breakableLines.length);
                System.arraycopy(breakpoints, 0, aBreakpoints, 0, breakpoints.length);
            }
            breakableLines = aBreakableLines;
            breakpoints = aBreakpoints;
        }
        for (int i = 0; i < p_aLines.length; i++) {
            breakableLines[p_aLines[i]] = true;
        }
        return nFirstLine;
    }

    /**
     * @param line line number
     * @return true if the line is breakable and holds the breakpoint now
     */
    public boolean placeBreakpoint(int line) {
        // Lines never reported as breakable are refused and leave the breakpoints as they are.
        if (!breakableLine(line))
            return false;
        breakpoints[line] = BREAK_FLAG;
        return true;
    }

    public void removeAllBreakpoints() {
        // Before any line info exists there is nothing to clear.
        if (breakpoints != null)
            Arrays.fill(breakpoints, (byte) 0);
    }
}

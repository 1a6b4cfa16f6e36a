package com.quadetro.report.execution.debugger.backend.logic;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ObjArray;

/**
 * Use this class to enable debugging feature for
 * org.mozilla.javascript.Context. Also used to store current Dim
 * state for associated Context.
 */
public class ContextData
{
	/**
	 * get context data for context
	 * 
	 * @param cx current context
	 * @return context data associated with context
	 */
	public static ContextData get(Context cx)
	{
		// Returns whatever object was attached to the context as debugger data; the cast fails if
		// it is not a ContextData.
		return (ContextData)cx.getDebuggerContextData();
	}

	/**
	 * get the number of actual script frames
	 * 
	 * @return frame count
	 */
	public int getFrameCount()
	{
		return frameStack.size();
	}

	/**
	 * get helper frame
	 * 
	 * @param frameNumber frame number
	 * @return helper frame
	 */
	public FrameHelper getFrame(int frameNumber)
	{
		// Frame 0 is the innermost (top) frame; with 3 frames, number 0 maps to index 2 and number
		// 2 to index 0.
		return (FrameHelper)frameStack.get(frameStack.size() - frameNumber -1);
	}

	/**
	 * set flag to break next line (step over)
	 * 
	 * @param bBreak true if next line, otherwise false
	 */
	public void setBreakNextLine(boolean bBreak) {
		breakNextLine = bBreak;
	}

	/**
	 * check if we must break at the next line
	 * 
	 * @return true if we must break, otherwise false
	 */
	public boolean isBreakNextLine() {
		return breakNextLine;
	}

	/**
	 * push a new frame on stack
	 * 
	 * @param frame new frame
	 */
	void pushFrame(FrameHelper frame)
	{
		frameStack.push(frame);
	}

	/**
	 * remove current frame from stack
	 */
	void popFrame()
	{
		frameStack.pop();
	}

    /**
     * return current stop at frame deep
     * 
     * @return stop at frame deep
     */
    public int getStopAtFrameDepth() {
        return stopAtFrameDepth;
    }

    /**
     * sets the break frame deep (step out of)
     * 
     * @param p_nStopAtFrameDepth
     */
    public void setStopAtFrameDepth(int p_nStopAtFrameDepth) {
        stopAtFrameDepth = p_nStopAtFrameDepth;
    }

	/** frame stack */
    ObjArray frameStack = new ObjArray();

    /** current frame deep */
    int stopAtFrameDepth = -1;

    /** flag true, if next line */
	private boolean breakNextLine;
}

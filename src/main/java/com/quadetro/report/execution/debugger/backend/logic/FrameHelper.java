package com.quadetro.report.execution.debugger.backend.logic;

import com.quadetro.report.execution.debugger.backend.AScriptDebugger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;

	public class FrameHelper implements DebugFrame {

        /** the debugger */
        private ADebugger dim;
        
        /** context data */
        private ContextData contextData;
        
        /** current scope */
        private Scriptable scope;
        
        /** current this object */
        private Scriptable thisObj;
        
        /** current script */
        private DebuggableScript fnOrScript;
        
        /** source info */
        private SourceInfo sourceInfo;
        
        /** current line number */
        private int m_lineNumber;
        
        /**
         * creates a new frame
         * 
         * @param cx current context
         * @param db debugger
         * @param fnOrScript function or script
         */
        public FrameHelper(Context cx, ADebugger db, DebuggableScript fnOrScript)
        {
            this.dim = db;
            // The context must already carry its ContextData, or pushFrame below fails.
            this.contextData = ContextData.get(cx);
            this.fnOrScript = fnOrScript;
            ScriptItem item = db.getScriptItem(fnOrScript);
            if (item != null) {
                sourceInfo = item.getSourceInfo();
                // Until the first line change, the line number reports the script's first line;
                // with no script item it stays 0 and sourceInfo stays null.
                m_lineNumber = item.getFirstLine();
            }
            // The frame registers itself on construction, so every new FrameHelper must be matched
            // by onExit to pop it.
            this.contextData.pushFrame(this);
        }

        /* (non-Javadoc)
         * @see org.mozilla.javascript.debug.DebugFrame#onEnter(org.mozilla.javascript.Context, org.mozilla.javascript.Scriptable, org.mozilla.javascript.Scriptable, java.lang.Object[])
         */
        public void onEnter(Context cx, Scriptable scope,
                            Scriptable thisObj, Object[] args)
        {
            this.scope = scope;
            this.thisObj = thisObj;
            if (dim.isBreakOnEnter()) {
                dim.handleBreakpointHit(cx, false);
            }
        }

        /* (non-Javadoc)
         * @see org.mozilla.javascript.debug.DebugFrame#onLineChange(org.mozilla.javascript.Context, int)
         */
        public void onLineChange(Context cx, int lineNumber)
        {
        	// The line is recorded even for frames without source info, so getLineNumber stays
        	// current there too.
        	m_lineNumber = lineNumber;
        	
            if (sourceInfo == null)
                return;

            // Manage stoppable errors/exceptions
            ErrorReporter errorReporter = cx.getErrorReporter();
            // Events from a context whose error reporter is not the debugger's are ignored, so
            // only the debugged run can stop here.
            if (dim instanceof AScriptDebugger &&	 
            		errorReporter != ((AScriptDebugger)dim).getErrorReporter()) {
            	// if the error reporter of the debugger differs from the error
            	// reporter of the context do not handle the event
            	return;
            }
            
            // 1. If there is breakpoint set at this line, stop there.
            // 2. if breakNextLine is true AND
            //    the stopAtFrameDepth is less than zero, then stop here.
            // 3. if breakNextLine is true AND
            //    the stopAtFrameDepth stores the current frameDepth, stop here.
            
            if (sourceInfo.hasBreakpoint(lineNumber)) {
                // A breakpoint stops regardless of step state and leaves the step flags untouched.
                dim.handleBreakpointHit(cx, true);
                return;
            }
            // When breakFlag is set, the step checks are skipped and the hit below happens
            // unconditionally.
            if (!dim.breakFlag) {
                boolean lineBreak = contextData.isBreakNextLine();
                if (lineBreak && contextData.stopAtFrameDepth >= 0) {
                    // Step over or out: with stopAtFrameDepth 2, stopping happens only once the
                    // stack has 2 frames or fewer, so deeper calls run through.
                    lineBreak = (contextData.getFrameCount() <=
                                 contextData.stopAtFrameDepth);
                }
                if (!lineBreak)
                    return;
                // The step request is consumed, so the next line does not break again unless the
                // step is re-armed.
                contextData.stopAtFrameDepth = -1;
                contextData.setBreakNextLine(false);
            }
            dim.handleBreakpointHit(cx, false);
        }

        /* (non-Javadoc)
         * @see org.mozilla.javascript.debug.DebugFrame#onExceptionThrown(org.mozilla.javascript.Context, java.lang.Throwable)
         */
        public void onExceptionThrown(Context cx, Throwable ex)
        {
            dim.handleExceptionThrown(cx, ex, this);
        }

        /* (non-Javadoc)
         * @see org.mozilla.javascript.debug.DebugFrame#onExit(org.mozilla.javascript.Context, boolean, java.lang.Object)
         */
        public void onExit(Context cx, boolean byThrow,
                           Object resultOrException)
        {
            // Returns caused by a throw do not trigger the return break.
            if (dim.isBreakOnReturn() && !byThrow) {
                dim.handleBreakpointHit(cx, false);
            }
            contextData.popFrame();
            // When the outermost frame exits normally, the stack is empty and the script run is
            // reported as finished; after a throw the caller records the error first and then
            // reports the end.
            if (contextData.getFrameCount() == 0 && !byThrow) {
                dim.handleExitScript();
            }
        }

        /**
         * get source info of the frame
         * 
         * @return source info
         */
        public SourceInfo getSourceInfo()
        {
            return sourceInfo;
        }

        /**
         * get current variable object
         * 
         * @return scope
         */
        public Scriptable getVariableObject()
        {
            return scope;
        }

        /** 
         * return current scope
         * 
         * @return scope
         */
        Scriptable scope()
        {
            return scope;
        }
        
        /**
         * return this object
         * 
         * @return this object
         */
        Scriptable thisObj()
        {
            return thisObj;
        }
        
        /** 
         * return url
         * 
         * @return url
         */
        public String getUrl()
        {
            // Frames without source info fall back to the debugger's normalized URL for the
            // script.
            return sourceInfo != null
                   ? sourceInfo.getUrl()
                   : dim.getNormalizedUrl(fnOrScript);
        }

        /**
         * get current line
         * 
         * @return line number
         */
        public int getLineNumber()
        {
            return m_lineNumber;
        }

        /**
         * get current script
         * 
         * @return current script
         */
        DebuggableScript getScript()
        {
            return fnOrScript;
        }
        
    }

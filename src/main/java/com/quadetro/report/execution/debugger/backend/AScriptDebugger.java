/*
 * Runs a Rhino script on a separate thread and lets a client drive it with debugger commands.
 * startDebugSession resets the session, marks it BUSY and starts a thread running startScript,
 * then blocks in returnWhenFinished until the state leaves BUSY. The script thread enters a
 * context, installs the extension objects, loads the additional files and executes the main
 * script, pausing in interrupted, where it sets READY and polls m_returnValue under monitor. The
 * execute* methods store a command, wake that wait and block until the next pause or the end; the
 * kick* methods only store and wake. The state (EXIT_MONITOR, BUSY_MONITOR, READY_MONITOR) changes
 * only through setState under stateMonitor, and startScript's finally block always sets it back to
 * EXIT_MONITOR.
 */
package com.quadetro.report.execution.debugger.backend;

import com.quadetro.report.execution.IBreakpointInformation;
import com.quadetro.report.execution.debugger.backend.logic.ADebugger;
import com.quadetro.report.execution.debugger.backend.logic.AErrorReporter;
import com.quadetro.report.execution.debugger.backend.logic.AJavaScriptStoppedException;
import com.quadetro.report.execution.debugger.backend.logic.ContextData;
import com.quadetro.report.execution.debugger.backend.logic.FrameHelper;
import com.quadetro.report.execution.debugger.backend.logic.SourceInfo;
import com.quadetro.report.execution.debugger.clientserver.AContextData;
import com.quadetro.report.execution.debugger.clientserver.ADebugStepResult;
import com.quadetro.report.execution.debugger.clientserver.AErrorEntry;
import com.quadetro.report.execution.debugger.clientserver.AFrameItem;
import com.quadetro.report.execution.debugger.clientserver.AFunctionPosition;
import com.quadetro.report.execution.debugger.clientserver.IDebuggerCommands;
import com.quadetro.report.execution.debugger.clientserver.IErrorReporter;
import com.quadetro.report.execution.javascript.AScriptContextFactory;
import com.quadetro.report.execution.javascript.IClassShutter;
import com.quadetro.report.execution.javascript.ScriptStoppedError;
import com.quadetro.report.execution.logging.IReportExecutionLogger;
import com.quadetro.report.execution.result.IDialogStateData;
import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.ISemanticCheckConfiguration;
import com.quadetro.report.execution.script.implementation.AEmptyLocaleData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;

/**
 * Debugger that runs a script in its own thread and steps it on command.
 */
public class AScriptDebugger extends ADebugger implements IDebuggerCommands {

    /**
     * True only while startDebug loads the additional files, so handleExitScript ignores the end
     * of each preloaded file and does not mark the session as finished.
     */
    protected boolean m_bLoadingUsedFiles;
	
	/**
	 * The thread that runs startScript; handleExitScript compares it with the current thread, and
	 * startScript's finally block sets it back to null.
	 */
	protected Thread m_scriptThread;

    /**
     * Collects every error and warning of a session; returnWhenFinished copies them into each
     * result, and setErrorReporter can replace it.
     */
    protected IErrorReporter m_errorReporter = new AErrorReporter(null);

	/**
	 * @param p_ClassShutter
	 */
	public AScriptDebugger(IClassShutter p_ClassShutter) {
        super(p_ClassShutter);
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.quadetro.report.execution.debugger.backend.logic.ADebugger#reset()
	 */
	protected void reset() {
	    // Clears the context, compiled script, state and loading flag so a new session does not
	    // see leftovers of the previous one; startDebugSession calls it first.
	    super.reset();
        m_mainContext = null;
        m_mainScript = null;
    	m_nResultState = EXIT_MONITOR;
        m_bLoadingUsedFiles = false;
	}
    
    /**
     * ASourceAndName entries, loaded in the order they were added, before the main script is
     * compiled.
     */
    protected LinkedList m_lstAdditionalFiles = new LinkedList();
    
    /**
     * Maps a global name to a Java object; prepareExecution exposes each entry as a global
     * variable, and adding the same name again replaces the earlier object.
     */
    protected HashMap m_mapLanguageExtensions = new HashMap();
    /**
     * Entered by the script thread in startScript and re-entered by the restart path of
     * executeCommand; it must be set before prepareExecution runs, which installs its error
     * reporter.
     */
    protected AScriptContextFactory.AContext m_mainContext;
	/**
	 * Kept after a run ends so executeCommand can execute the same compiled script again while the
	 * state is EXIT_MONITOR.
	 */
	private Script m_mainScript;
    
    /**
     * @param p_additionalFile the additional file that is loaded before the script.
     */
    public void addAdditionalFile(ASourceAndName p_additionalFile)
    {
        m_lstAdditionalFiles.add(p_additionalFile);
    }
    
    /**
     * @param sObjectName name under which the object is put into the scope
     * @param p_extensionObject the extension object
     */
    public void addExtension(String sObjectName, Object p_extensionObject)
    {
        // A null name or object is ignored without any report.
        if(sObjectName != null && p_extensionObject != null)
        {
            m_mapLanguageExtensions.put(sObjectName, p_extensionObject);
        }
    }
    
    public void setErrorReporter(IErrorReporter p_errorReporter)
    {
        m_errorReporter = p_errorReporter;
    }
    
    public IErrorReporter getErrorReporter()
    {
        return m_errorReporter;
    }
    
    private void prepareExecution()
    {
        // Called on the script thread from startScript, so this records the thread that
        // handleExitScript later checks for the end of the outermost script.
        m_scriptThread = Thread.currentThread();

        // Context.call runs the action with a Rhino context bound to the current thread.
        Context.call(new ContextAction () {

			@Override
			public Object run(Context cx) {
		        Iterator itExtension = m_mapLanguageExtensions.entrySet().iterator();
		        while(itExtension.hasNext())
		        {
		            Map.Entry entry = (Map.Entry)itExtension.next();
		            
		            try
	                {
	                    // Wraps the Java object as a Scriptable and stores it under the entry's
	                    // key in the global scope, so scripts can use it by that name.
	                    Scriptable jsArgs = AScriptContextFactory.AContext.toObject(entry.getValue(), getScope());
	                    getScope().put(entry.getKey().toString(), getScope(), jsArgs);
	                }
	                catch(Exception e)
	                {
	                    // A failed extension is reported with its name as the source and a line
	                    // argument of 0, and the loop goes on with the remaining entries.
	                    if (m_errorReporter != null) {
	                        m_errorReporter.error(e.getLocalizedMessage(), entry.getKey().toString(), 0, entry.getKey().toString(), 0);
	                    }
	                }
		        }
		        // Gives the main context the same reporter, so compile and runtime errors end up
		        // in the list that returnWhenFinished hands out.
		        if (m_errorReporter != null) {
		            m_mainContext.setErrorReporter(m_errorReporter);
		        }
		        return null;
			}
        	
		});
    }

    /*
     * (non-Javadoc)
     * @see com.quadetro.report.execution.debugger.backend.logic.ADebugger#startDebug(java.lang.String, java.lang.String, org.mozilla.javascript.Context)
     */
    protected Script startDebug(String sCode, String sName, Context context)
    {
        // Set for the duration of the loop below, so exit notifications caused by these files do
        // not end the session.
        m_bLoadingUsedFiles = true;
        
        Iterator itAddFile = m_lstAdditionalFiles.iterator();
        while(itAddFile.hasNext())
        {
            ASourceAndName scriptFileEntry = (ASourceAndName)itAddFile.next();
            loadInternal(scriptFileEntry.getScriptName(), scriptFileEntry.getScriptCode(), false);
        }
        
        m_bLoadingUsedFiles = false;

        // The inherited startDebug compiles the main code and may return null, which startScript
        // checks before executing it.
        return super.startDebug(sCode, sName, context);
    }

    /**
     * 
     * @param sURL
     * @param sCode
     */
    protected void startScript(String sURL, String sCode
    		, Locale p_uiLocale, ILocaleData[] p_scriptResources
    		, Map<String, ISemanticCheckConfiguration> p_mapScriptConfiguration)
    {
        // The outer finally tears down the session whatever escapes; the inner catches turn each
        // kind of failure into a reporter entry.
        try {
        	try
        	{
        		// The string table is set before the context is entered, so it is in place when
        		// the script runs.
        		m_globalScope.setStringTable(p_uiLocale, p_scriptResources, p_mapScriptConfiguration);

                // enter the Context
                m_mainContext = m_globalScope.enterContext();
                // Optimization level -1 below puts Rhino in interpreted mode, which its debugger
                // callbacks require.
                m_mainContext.setDebugger(this, new ContextData());
                m_mainContext.setOptimizationLevel(-1);
                
                prepareExecution();
                        
                ContextData contextData = ContextData.get(m_mainContext);
                // If no ContextData is attached to the context, the debugger is attached again
                // with a new one.
                if(contextData == null)
                {
                    m_mainContext.setDebugger(this, new ContextData());
                    contextData = ContextData.get(m_mainContext);
                }

                // STEP_INTO together with setBreakNextLine makes the script pause at its first
                // line, so the client gets control before any statement runs.
                m_returnValue = STEP_INTO;
                if (contextData != null) {
                    contextData.setBreakNextLine(true);
                }
                m_mainScript = startDebug(sCode, sURL, m_mainContext);
                if (m_mainScript != null) {
	                // Runs on this thread and blocks inside interrupted while the script is
	                // paused.
	                m_mainScript.exec(m_mainContext, getScope());
                }
            }
            catch (JavaScriptException e)
            {
                m_errorReporter.error(e.getMessage(), e.sourceName(), e.lineNumber(), e.lineSource(), e.columnNumber());
            }
            catch (AJavaScriptStoppedException se)
            {
                // Thrown from interrupted when EXIT arrives while frames are still on the stack;
                // stopping the context here ends the run without reporting an error.
                m_mainContext.stop();
            }
        	catch (NoClassDefFoundError ncdf)
        	{
        		// Only the first line of the stack trace is kept, the error's own description, and
        		// it is reported with a line argument of -1.
        		StringWriter stringWriter = new StringWriter();
        		PrintWriter traceWriter = new PrintWriter(stringWriter);
        		ncdf.printStackTrace(traceWriter);
        		String sStack = stringWriter.toString();
        		int nFirstLine = sStack.indexOf('\n');
        		if (nFirstLine > 0) {
        			sStack = sStack.substring(0, nFirstLine);
        		}
                m_errorReporter.error(sStack, sURL, -1, sURL, 0);
        	}
            catch (EcmaError e)
            {
                // EcmaError, WrappedException and JavaScriptException extend RhinoException, so
                // their catches must come before the RhinoException catch or Java rejects them as
                // unreachable.
                m_errorReporter.error(e.getMessage(), e.sourceName(), e.lineNumber(), e.lineSource(), e.columnNumber());
            }
            catch (WrappedException e)
            {
                // Errors raised while the session is being stopped are not reported.
                if (m_returnValue != EXIT)
                {
                    // If the wrapped exception has no message, its cause chain is walked to the
                    // first non-null localized message; the check that a cause is not itself stops
                    // a self-referencing cause from looping. Example: a wrapped exception with a
                    // null message whose cause says "disk full" reports "disk full".
                    String sMessage = e.getWrappedException().getMessage();
                    if (sMessage == null)
                    {
                        Throwable t = e.getWrappedException();
                        while (t != null && t.getLocalizedMessage() == null && t.getCause() != t) {
                        	t = t.getCause();
                        	if (t != null) {
                        		sMessage = t.getLocalizedMessage();
                        	}
                        }
                        // Falls back to the WrappedException's own message when no cause had one.
                        if (sMessage == null) {
                            sMessage = e.getLocalizedMessage();
                        }
                    }
                    m_errorReporter.error(sMessage, e.sourceName(), e.lineNumber(), e.lineSource(), e.columnNumber());
                }
            }
            catch (RhinoException e)
            {
                m_errorReporter.error(e.getMessage(), e.sourceName(), e.lineNumber(), e.lineSource(), e.columnNumber());
            }
            catch (ScriptStoppedError e)
            {
                // A stop requested by the user is reported as a warning, not as an error.
                m_errorReporter.warning("user pressed STOP", sURL, 0, sURL, 0);
            }
            catch (Error e)
            {
                // The message falls back to toString when the error has no localized message; the
                // Throwable catch below does the same for everything else.
                String msg = e.getLocalizedMessage();
                if (msg == null) {
                    msg = e.toString();
                }
                m_errorReporter.error(msg, sURL, 0, sURL, 0);
            }
        	catch (Throwable e)
        	{
        		String msg = e.getLocalizedMessage();
        		if (msg == null) {
        			msg = e.toString();
        		}
        		m_errorReporter.error(msg, sURL, 0, sURL, 0);
        	}
        }
        finally
        {
            // EXIT_MONITOR wakes any thread in waitForCompletition, and EXIT makes later calls to
            // interrupted return at once.
            setState(EXIT_MONITOR);
            m_returnValue = EXIT;
            m_globalScope.getContextFactory().removeListener(this);
            m_scriptThread = null;
            // AContext.exit runs only when a context was entered, so a failure before entering
            // does not exit a context that was never entered.
            if (m_mainContext != null)
                AScriptContextFactory.AContext.exit();
            m_mainContext = null;
            // manually cleanup all resources
            m_globalScope = null;
            
        }
    }

	/**
	 * Starts the script in its own thread and waits until it stops or ends.
	 */
	public AContextData startDebugSession(int nComponentID
			, String sScriptID, final String sURL, final String sCode
			, final Locale p_uiLocale, final ILocaleData[] p_scriptResources
			, final Map<String, ISemanticCheckConfiguration> p_mapScriptConfiguration
	)
    {
        // The state is set to BUSY before the thread starts; if it were still EXIT_MONITOR,
        // waitForCompletition would return before the script had run at all.
        reset();
        setState(BUSY_MONITOR);
        Thread thread = new Thread(
        	new Runnable() {
	            public void run() {
	                startScript(sURL, sCode, p_uiLocale, p_scriptResources, p_mapScriptConfiguration);
	            }
	        }
        	, "runscript"
        );
     	// The new thread runs startScript, which pauses at the first line because of STEP_INTO.
     	thread.start();
    	// Blocks until that first pause (READY) or the end of the script (EXIT), then returns the
    	// context data.
    	return returnWhenFinished(true);
    }

	/**
	 * Only a paused session (READY) accepts a command, and -1 is refused because interrupted reads
	 * it as no command; the method returns without waiting for the script.
	 */
	protected boolean kickCommand(final int nValue) {
    	if (getState() == READY_MONITOR && nValue != -1) {
    		synchronized (monitor) {
    			setState(BUSY_MONITOR);
	            m_returnValue = nValue;
	            // Wakes the wait loop in interrupted; BUSY is set first so the caller sees the
	            // script as running at once.
	            monitor.notify();
    		}
    		return true;
    	}
    	return false;
    }
    
	/**
	 * While READY it sends the command like kickCommand and waits for the next pause or the end;
	 * while EXIT_MONITOR it re-runs the kept script on a new thread; while BUSY, or for -1, it
	 * returns null.
	 */
	protected ADebugStepResult executeCommand(final int nValue) {
		if (getState() == READY_MONITOR) {
		    if (nValue != -1) {
	    		synchronized (monitor) {
	    			setState(BUSY_MONITOR);
		            m_returnValue = nValue;
		            monitor.notify();
	    		}
		    	return new ADebugStepResult(returnWhenFinished(true));
		    }
	    }
		else if (getState() == EXIT_MONITOR) {
    		setState(BUSY_MONITOR);
	        Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        if (m_mainScript != null && m_globalScope != null)
                        {
                            m_mainContext = m_globalScope.enterContext();
                            ContextData contextData = ContextData.get(m_mainContext);
                            // Only STEP_INTO requests a pause at the first line; other commands
                            // run until a breakpoint or the end.
                            if (nValue == STEP_INTO)
                            {
                                contextData.setBreakNextLine(true);
                            }
        	                m_mainScript.exec(m_mainContext, getScope());
        	                AScriptContextFactory.AContext.exit();
                        }
                    }
    	            catch (JavaScriptException e) {
    	            	IReportExecutionLogger.Logger.warning(e, "ExecuteCommand command!");
		    	    }
    	            finally {
    	                // The state always returns to EXIT_MONITOR, so the caller in
    	                // returnWhenFinished is released even when the run fails.
    	                setState(EXIT_MONITOR);
    	            }
                }
            }
	            , "runscript2"
	        );
	     	thread.start();
	    	return new ADebugStepResult(returnWhenFinished(true));
		}
    	return null;
    }
	
	/**
	 * @param p_expr
	 * @return
	 */
	public boolean syntaxCheck(String p_expr) {
		// Delegates to the inherited check whether the text compiles as a complete unit.
		return stringIsCompilableUnit(p_expr);
	}
	
	/**
	 * @param p_expr
	 * @return
	 */
	public AErrorEntry[] syntaxCheck(
			int p_nComponentID
			, String p_expr) {
	
		// Stays an empty array when no errors are reported, or when an unexpected Throwable is
		// only logged.
		AErrorEntry[] result = new AErrorEntry[0];
		
		// A separate debugger instance is used, with its own scope, reporter and empty list of
		// additional files.
		AScriptDebugger debugger = new AScriptDebugger(m_ClassShutter);
		debugger.setBreakOnExceptions(true);
		
		try {
			// A fixed English locale and empty locale data give the check the same string table
			// every time.
			debugger.m_globalScope.setStringTable(
					new Locale("en")
					, new ILocaleData[] { new AEmptyLocaleData() }
					, new HashMap<String, ISemanticCheckConfiguration>());
			
		    // Context.enter binds a context to this thread; the finally block's Context.exit
		    // releases it even when compilation throws.
		    Context cx = Context.enter();
	        ContextData contextData = new ContextData();
	        cx.setDebugger(debugger, contextData);
	        cx.setGeneratingDebug(true);
	        cx.setOptimizationLevel(-1);
	        
	        cx.setErrorReporter(debugger.m_errorReporter);
	
	        // The returned Script is not executed; only the errors gathered while compiling are
	        // used.
	        debugger.startDebug(p_expr, "SyntaxCheck", cx);
	        
	        result = debugger.m_errorReporter.getErrors();
		}
		catch (RhinoException e) {
	        debugger.m_errorReporter.error(e.getMessage(), e.sourceName(), e.lineNumber(), e.lineSource(), e.columnNumber());
	        result = debugger.m_errorReporter.getErrors();
	    }
    	catch (Throwable e) {
    		logException(e, "SyntaxCheck");
        }
		finally {
			Context.exit();
		}
		
    	// The temporary debugger's scope is cleared and released once its errors have been read.
    	debugger.m_globalScope.clear();
    	debugger.m_globalScope = null;
    	
		return result;
	}

    /*
     * (non-Javadoc)
     * @see com.quadetro.report.execution.debugger.backend.logic.ADebugger#setBreakOnEnter(boolean)
     */
    public void setBreakOnEnter(boolean value)
    {
    	super.setBreakOnEnter(value);
    }

    /*
     * (non-Javadoc)
     * @see com.quadetro.report.execution.debugger.backend.logic.ADebugger#setBreakOnExceptions(boolean)
     */
    public void setBreakOnExceptions(boolean value)
    {
    	super.setBreakOnExceptions(value);
    }
    
    /*
     * (non-Javadoc)
     * @see com.quadetro.report.execution.debugger.backend.logic.ADebugger#setBreakOnReturn(boolean)
     */
    public void setBreakOnReturn(boolean value)
    {
    	super.setBreakOnReturn(value);
    }
    
    /**
     * Replaces all breakpoints in the source with the given fileName
     * by breakpoints at the given line numbers.
     *
     * @param fileName The name of the file that contains the breakpoints
     * @param lineNumbers the line numbers of the breakpoints
     */
    public boolean setBreakpoints(String fileName, int[] lineNumbers)
    {
        // Sources are looked up by their exact name; an unknown name changes nothing and returns
        // false.
        SourceInfo si = (SourceInfo)m_sourceNames.get(fileName);
        if (si != null)
        {
        	boolean result = true;
        	// Existing breakpoints are removed first, so an empty array clears every breakpoint of
        	// the file.
        	si.removeAllBreakpoints();
        	for (int i = 0; i < lineNumbers.length; i++) {
                // The non-short-circuit &= still places every line but makes the result false if
                // any one of them is refused.
                result &= si.placeBreakpoint(lineNumbers[i]);
        	}
        	return result;
        }
        return false;
    }

    /*
	 * (non-Javadoc)
	 * @see com.quadetro.report.execution.debugger.clientserver.IDebuggerCommands#setBreakpointList(com.quadetro.report.execution.IBreakpointInformation[])
	 */
	public boolean setBreakpointList(IBreakpointInformation[] p_aBreakpointInformations) {
    	// An empty array returns false; otherwise the result is true only when every file is known
    	// and all of its lines are placed. Example: two entries whose second file is unknown give
    	// false, while the first file's breakpoints are still replaced.
    	boolean result = false;
    	for (int i = 0; i < p_aBreakpointInformations.length; i++) {
    		if (i == 0) {
    			result = true;
    		}
    		result &= setBreakpoints(p_aBreakpointInformations[i].getFileName(), p_aBreakpointInformations[i].getLineNumbers());
    	}
    	return result;
    }

    public void clearAllBreakpoints()
    {
        super.clearAllBreakpoints();
    }
    
    /**
     * @param fileName
     * @param lineNumber
     * @return
     */
    public ADebugStepResult runToCursor(String fileName, int lineNumber) {
        // An unknown source is printed to standard output and gives null, as does a line where no
        // breakpoint can be placed.
        SourceInfo si = (SourceInfo) m_sourceNames.get(fileName);
        if (si == null ) {
            System.out.println("debugger error: Couldn't find source: " + fileName);
        }
        else if (si.breakableLine(lineNumber)) {
        	// The target is stored before the command is sent, because interrupted compares each
        	// paused position against it.
        	m_runToCursorData = new AFrameItem(lineNumber, fileName);
            return executeCommand(RUN_TO_CURSOR);
        }
        return null;
    }
    
    public ADebugStepResult go()
    {
        return executeCommand(GO);
    }

    public ADebugStepResult stepInto()
    {
        return executeCommand(STEP_INTO);
    }
    
    public ADebugStepResult stepOut()
    {
        return executeCommand(STEP_OUT);
    }

    public ADebugStepResult stepOver()
    {
        return executeCommand(STEP_OVER);
    }

    private boolean internalRunToCursor(final String fileName, final int lineNumber)
    {
        // When the last frame (index frameCount - 1) is already at the target line of that file,
        // compared without regard to case, true is returned without sending a command.
        ContextData data = ContextData.get(getCurrentContext());
        if (data != null)
        {
            FrameHelper frame = data.getFrame(data.getFrameCount() - 1);
            if (frame.getLineNumber() == lineNumber && frame.getUrl().equalsIgnoreCase(fileName))
            {
                return true;
            }
        }
        m_runToCursorData = new AFrameItem(lineNumber, fileName);
        return kickCommand(RUN_TO_CURSOR);
    }

    /**
     * @param fileName
     * @param lineNumber
     * @return
     */
    public boolean kickRunToCursor(String fileName, int lineNumber) {
        SourceInfo si = (SourceInfo) m_sourceNames.get(fileName);
        if (si == null ) {
            System.out.println("debugger error: Couldn't find source: " + fileName);
            return false;
        }
        else
        {
	        if (si.breakableLine(lineNumber)) {
	            return internalRunToCursor(fileName, lineNumber);
	        }
	        else
	        {
	            lineNumber = si.getNextBreakableLine(lineNumber);
	            if(lineNumber >= 0)
	            {
	                return internalRunToCursor(fileName, lineNumber);
	            }
	        }
        }
        return false;
    }
    
    public boolean kickGo()
    {
    	return kickCommand(GO);
    }

    public boolean kickStepInto()
    {
        return kickCommand(STEP_INTO);
    }
    
    public boolean kickStepOut()
    {
        return kickCommand(STEP_OUT);
    }

    public boolean kickStepOver()
    {
        return kickCommand(STEP_OVER);
    }

    public void Exit()
    {
        super.Exit();
    }
    
    /**
     * @param expr
     * @return
     */
    public String eval(String expr) {
        return super.eval(expr);
    }
    
    /**
     * @param frameIndex
     * @return
     */
    public AContextData contextSwitch(int frameIndex) {
    	return super.contextSwitch(frameIndex);
    }
    
    public Hashtable getFunctionNames() {
    	return super.getFunctionNames();
    }
    
    public void handleExitScript() 
    {
    	// Exits seen while the additional files load are ignored.
    	if(!m_bLoadingUsedFiles)
    	{
	        try
	        {
		        Context cx = getCurrentContext();
	            if (cx != null)
	            {
			        // Only the end of the outermost frame on the script thread ends the session,
			        // so functions returning inside a running script keep it BUSY or READY.
			        if (((ContextData) cx.getDebuggerContextData()).getFrameCount() == 0 && m_scriptThread == Thread.currentThread()) {
                        setState(EXIT_MONITOR);
			        }
	            }
	            else
	            {
	                // Without a current context there is nothing left to run, so the session ends.
	                setState(EXIT_MONITOR);
	            }
	        }
	    	catch (Throwable e) {
	    		// Failures are only logged, so the script thread keeps going.
	    		IReportExecutionLogger.Logger.warning(e, "HandleExitScript command!");
	        }
    	}
    }

    /**
     * Lock for every state change and for the timed waits in waitForCompletition.
     */
    private Object stateMonitor = new Object();
	/**
	 * EXIT_MONITOR means no script is running, BUSY_MONITOR means it is running, and READY_MONITOR
	 * means it is paused waiting for a command.
	 */
	private int m_nResultState;
	private static final int BUSY_MONITOR = 1;
	private static final int READY_MONITOR = 2;
	private static final int EXIT_MONITOR = 0;
	/**
	 * Gets a fresh snapshot when interrupted is entered while the session is already READY with no
	 * command pending.
	 */
	private IClientScriptListener m_clientScriptListener;
    /**
     * @return
     */
    public boolean isScriptRunning() {
    	return m_nResultState != EXIT_MONITOR;
    }
    
    public boolean isBusy() {
    	return m_nResultState == BUSY_MONITOR;
    }

    public void setBusy() {
    	setState(BUSY_MONITOR);
    }
    
    private int getState()
    {
    	return m_nResultState;
    }
    
    //synchronized, so that the caller thread and the script thread don't modify the state at the same time
    private synchronized void setState(int nState)
    {
    	// Only a real change of state notifies waiters; holding both this object's lock and
    	// stateMonitor keeps the script thread and the caller from changing the state at the same
    	// moment.
    	if (nState != m_nResultState) {
	        synchronized (stateMonitor)
	        {
		    	m_nResultState = nState;
	        	stateMonitor.notifyAll();
	    	}
    	}
    }

    private void waitForCompletition() {
        synchronized (stateMonitor) {
        	// The wait is timed at 20 ms and the state is checked again each time, so a missed
        	// notify delays the caller by at most that long; an interrupt is logged and waiting
        	// goes on.
        	while(m_nResultState == BUSY_MONITOR) {
	            try
	            {
	                // wait for completition
	            	stateMonitor.wait(20L);
	            }
	            catch (InterruptedException e)
	            {
	            	IReportExecutionLogger.Logger.warning(e, "WaitForCompletition command!");
	            }
        	}
        }
    }

    /**
     * @param bWait
     * @return
     */
    public AContextData returnWhenFinished(boolean bWait) {
     	// With false the method returns a snapshot at once; interrupted and doBreak use that when
     	// they must not block.
     	if(bWait) {
     		waitForCompletition();
     	}
         
        AContextData result = null;
    	// A finished session gives an AContextData built from -1L with no frames; otherwise frame
    	// 0's data is taken and the stack is copied in frame order.
    	if (getState() == EXIT_MONITOR) {
        	result = new AContextData(-1L);
        }
    	else {
    	    try {
    	    	result = contextSwitch(0);
        	}
    	    catch (Throwable e)
    	    {
    	    	e.printStackTrace();
        	}
    	    
            ContextData cxData = ContextData.get(getCurrentContext());
            if (cxData != null) {
	            int nFrames = cxData.getFrameCount();
	            result.frameItems = new AFrameItem[nFrames];
	            
	            for (int i = 0; i < nFrames; i++)
	            {
	                FrameHelper iFrame = cxData.getFrame(i);
	                result.frameItems[i] = new AFrameItem(iFrame.getLineNumber(), iFrame.getUrl());
	            }
            }
    	}
        
        // The map is cleared after copying, so each loaded file is reported in exactly one result.
        result.loadedFiles = (AFunctionPosition[])m_mapLoadedFiles.values().toArray(new AFunctionPosition[m_mapLoadedFiles.size()]);
        m_mapLoadedFiles.clear();

        result.errors = m_errorReporter.getErrors();
        return result;
    }

    /**
     * external interrupt
     * @return
     */
    public AContextData doBreak()
    {
	    // A break is requested only while the script runs; after waking the monitor this waits for
	    // the resulting pause or for the end, and otherwise returns the current state at once.
	    if (getState() == BUSY_MONITOR)
	    {
			doBreakInternal();
	    	synchronized (monitor) {
				monitor.notifyAll();
	        }
			return returnWhenFinished(true);
        }
    	return returnWhenFinished(false);
    }

	public ADebugStepResult continueScript(IDialogStateData p_stateData)
	{
		return null;
	}
	
	public ADebugStepResult callDialogFunc(IDialogStateData p_dialogStateData
			, long p_dlgItemID, int p_action, int p_suppValue)
	{
		return null;
	}
	
    private boolean isBreakpointInSource(final String url, int lineNumber)
    {
        SourceInfo si = (SourceInfo)m_sourceNames.get(url);
        if (si != null)
            return si.hasBreakpoint(lineNumber);
        return false;
    }

	/**
	 * @param p_clientScriptListener
	 */
	public void setClientScriptListener(IClientScriptListener p_clientScriptListener) {
		m_clientScriptListener = p_clientScriptListener;
	}

	public void setInsideDialogFunc(boolean p_bInDialogFunc) {
		m_bInsideDialogFunc = p_bInDialogFunc;
	}

	/**
	 * Set through setInsideDialogFunc; while true, interrupted returns at once and the script does
	 * not pause.
	 */
	private boolean m_bInsideDialogFunc = false;
	/**
     * this function is called when we are at a breakpoint or have to
     * step. It waits until the next command (step into, step over, ...)
     * arrives.
     */
	protected void interrupted(Context cx, boolean p_bIsBreakpoint) {
        // Once the session is marked finished, pause requests are ignored.
        if (getState() == EXIT_MONITOR)
        {
            return;
        }
        if (m_bInsideDialogFunc) {
        	return;
        }
        // Checked under swingMonitor so a session marked as finished is never paused again.
        synchronized (swingMonitor) {
        	// Checking EXIT and setting isInterrupted in one block keeps a session that has just
        	// been marked finished from pausing again.
        	if (m_returnValue == EXIT) {
        		return;
        	}
		    isInterrupted = true;
        }
	    setCurrentContext(cx);
	    ContextData contextData = ContextData.get(cx);
	    
	    int stopAtFrameDepth = contextData.getStopAtFrameDepth();
        if(!p_bIsBreakpoint)
        {
            if(m_runToCursorData != null)
            {
                int frameCount = contextData.getFrameCount();
                if(frameCount > 0)
                {
	                FrameHelper frame = contextData.getFrame(0);
	                String url = frame.getUrl();
	                if(url != null) {
		            	if(!url.equals(m_runToCursorData.url))
		            	{
		                    breakFlag = true;
		                    return;
		                }
		            	
		            	int lineNumber = frame.getLineNumber();
		                if (lineNumber != m_runToCursorData.lineNumber)
		                {
		                    breakFlag = true;
		                    return;
		                }
		            	
		                // -1 keeps the depth check below from skipping the pause at the reached
		                // target.
		                stopAtFrameDepth = -1;
		            	m_runToCursorData = null;
	                }
                }
            }
            // During step over or step out, lines run deeper than the recorded depth without
            // pausing. Example: step over at depth 2 records 2, so the lines of a called function
            // at depth 3 run through.
            if(stopAtFrameDepth > 0 && contextData.getFrameCount() > stopAtFrameDepth) {
                // Just step, do not interrupt
        	    synchronized (swingMonitor) {
	            	isInterrupted = false;
	    		    swingMonitor.notifyAll();
        	    }
                return;
            }
        }
        else
            m_runToCursorData = null;

        int frameCount = contextData.getFrameCount();
        // The top frame becomes the selected frame; with no frames the command wait below is
        // skipped.
        m_frameIndex = frameCount - 1;
        if (frameCount != 0)
        {
	        // Cleared so the script breaks on a later line only if the next command asks for it.
	        contextData.setBreakNextLine(false);

	        // With no command pending and the state already READY, the listener gets a snapshot
	        // and the method returns without waiting a second time.
	        if (m_returnValue == -1) {
	        	if (getState() == READY_MONITOR) {
	        		if (m_clientScriptListener != null) {
	    	        	AContextData debugdata = returnWhenFinished(false);
	                	m_clientScriptListener.displayContextData(debugdata);
	    			}
		        	return;
	        	}
	        	setState(READY_MONITOR);
	        }

	        // stays -1 (no command) when the wait is interrupted or the script is stopped without frames
	        int returnValue = -1;
	        
            synchronized (monitor)
	        {
	            // Reset before waiting so that an older command does not end this wait;
	            // kickCommand and executeCommand set it and notify.
	            m_returnValue = -1; 
	        
		        try
		        {
		        	while(m_returnValue == -1)
		        	{
			        	// READY is restored on each 5 ms poll, which releases a caller waiting in
			        	// waitForCompletition.
			        	setState(READY_MONITOR);
			            monitor.wait(5);
		        	}

			        // EXIT means the session is ending; with frames still on the stack the script is
			        // unwound by throwing, since returning would let it continue.
			        if (m_returnValue != EXIT) {
			        	// Any other command is copied out and applied after the lock is released.
			        	returnValue = m_returnValue;
			        }
			        else if(contextData.getFrameCount() > 0) {
			            // Crude but effective way of stopping scripts:
			        	throw new AJavaScriptStoppedException();
			        }
		        }
		        catch (InterruptedException exc)
		        {
		        }
	        }

	        // Turns the command into break flags: STEP_INTO and RUN_TO_CURSOR break on the next
	        // line at any depth (run to cursor filters by position above), STEP_OVER at the
	        // current depth or shallower, and GO or no command sets nothing, so the script runs to
	        // the next breakpoint.
	        switch (returnValue)
	        {
	        case STEP_INTO:
	            contextData.setBreakNextLine(true);
	            contextData.setStopAtFrameDepth(-1);
	            break;
	
	        case STEP_OUT:
	            // Example: with 3 frames the script stops back at depth 2; with a single frame the
	            // depth is 0, no break is set, and the script runs on as with GO.
	            stopAtFrameDepth = contextData.getFrameCount() - 1;
	            if (stopAtFrameDepth > 0)
	            {
	                contextData.setBreakNextLine(true);
	                contextData.setStopAtFrameDepth(contextData.getFrameCount() - 1);
	            }
	            break;
	
	        case STEP_OVER:
	            contextData.setBreakNextLine(true);
	            contextData.setStopAtFrameDepth(contextData.getFrameCount());
	            break;
	
	        case RUN_TO_CURSOR:
	            contextData.setBreakNextLine(true);
	            contextData.setStopAtFrameDepth(-1);
	            break;
	
	        default: // GO!
		        break;
	        }
        }
            
	    // Clears the flag and wakes threads waiting on swingMonitor, because the script now
	    // continues.
	    synchronized (swingMonitor) {
        	isInterrupted = false;
		    swingMonitor.notifyAll();
	    }
	}
}

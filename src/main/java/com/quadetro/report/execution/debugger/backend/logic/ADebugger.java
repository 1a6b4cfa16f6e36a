/*
 * Implements Rhino's Debugger and ContextFactory.Listener as the shared core of a script debugger
 * that subclasses adapt by implementing interrupted. The constructor builds an
 * AScriptContextFactory with the class shutter, registers itself as its listener and wraps it in
 * an AGlobalScope whose global scope serves as the main scope. Each context that factory creates
 * gets this debugger attached, with debug info on and interpreted mode. Compiled scripts and
 * functions are recorded in tables keyed by normalized URL, script object and function name. While
 * execution is paused, contextSwitch selects a frame of m_currentContext, and eval runs
 * expressions in that frame.
 */
package com.quadetro.report.execution.debugger.backend.logic;

import com.quadetro.report.execution.debugger.backend.logic.variables.AServerTableData;
import com.quadetro.report.execution.debugger.backend.logic.variables.VariableNode;
import com.quadetro.report.execution.debugger.clientserver.AContextData;
import com.quadetro.report.execution.debugger.clientserver.AFrameItem;
import com.quadetro.report.execution.debugger.clientserver.AFunctionPosition;
import com.quadetro.report.execution.javascript.AGlobalScope;
import com.quadetro.report.execution.javascript.AScriptContextFactory;
import com.quadetro.report.execution.javascript.IClassShutter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeCall;
import org.mozilla.javascript.ObjToIntMap;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

/**
 * Basic debugger class, can be extended for several JavaScript environments.
 *
 */
public abstract class ADebugger implements Debugger, ContextFactory.Listener {
    /**
     * Built from the debugger's own context factory; the scope provider reads the main scope from
     * it, and the load methods enter contexts through it.
     */
    protected AGlobalScope m_globalScope;

    /**
     * Command codes. Exit stores EXIT in m_returnValue, and reset puts back -1, meaning no command
     * has been given yet.
     */
    protected static final int STEP_OVER = 0;
    protected static final int STEP_INTO = 1;
    protected static final int STEP_OUT = 2;
    protected static final int GO = 3;
    protected static final int BREAK = 4;
    protected static final int RUN_TO_CURSOR = 5;
    protected static final int EXIT = 6;

    /**
     * Maps each DebuggableScript to its ScriptItem; filled by registerScript and consulted first
     * by getScriptItem.
     */
    protected Hashtable m_scriptItems = new Hashtable();
    /**
     * Maps a normalized source URL to its SourceInfo. registerSource keeps one entry per URL and,
     * on recompilation, only replaces that entry's source text.
     */
    protected Hashtable m_sourceNames = new Hashtable();
    /**
     * Keyed by function name; a later function compiled with the same name overwrites the earlier
     * position.
     */
    protected Hashtable m_functionNames = new Hashtable(); // contains AFunctionPosition objects
    /**
     * Keyed by source URL; loadedFile keeps only the first position recorded for each URL.
     */
    protected HashMap m_mapLoadedFiles = new HashMap(); // contains AFunctionPosition objects
    /**
     * Set by doBreakInternal so that contexts created afterwards also start with a pending break;
     * cleared when a breakpoint is hit.
     */
    protected boolean breakFlag = false;

    /**
     * Holds the contexts that entered with this debugger attached, each with the value 1; only the
     * keys matter. The map also serves as the lock for all context bookkeeping.
     */
    ObjToIntMap contexts = new ObjToIntMap();

    /**
     * Contexts created on this thread start with a break on their next line; constructor and reset
     * set it to the calling thread.
     */
    Thread mainThread;

    //main scope provider
    private ScopeProvider scopeProvider;

    protected boolean isInterrupted = false;
    protected Object monitor = new Object();

    protected Object swingMonitor = new Object();

    /**
     * Last command code; -1 until Exit stores EXIT.
     */
    protected int m_returnValue = -1;

    /**
     * When set, handleExceptionThrown calls interrupted after reporting the exception.
     */
    protected boolean breakOnExceptions;
    protected boolean breakOnEnter;
    protected boolean breakOnReturn;
    protected AFrameItem m_runToCursorData = null;
    protected IClassShutter m_ClassShutter = null;
    
    /**
     * The factory must have this listener before any context is created, otherwise contextCreated
     * would never attach the debugger to that context.
     */
    public ADebugger(IClassShutter shutter) {
        mainThread = Thread.currentThread();
        m_ClassShutter = shutter;

        AScriptContextFactory factory = new AScriptContextFactory(true, shutter);

        factory.addListener(this);

        m_globalScope = new AGlobalScope(factory);

        //Setup a scope provider
        this.setScopeProvider(new ScopeProvider() {
                // The global scope is read on each call rather than captured once, so getScope
                // returns whatever AGlobalScope holds at that moment.
                public Scriptable getScope() {
                    return m_globalScope.getGlobalScope();
                }
            });
    }

    /**
     * Returns the tables, flags and command state to their initial values for a new run, without
     * rebuilding the factory or scope. The calling thread becomes the main thread. The scope
     * provider, class shutter, current context and selected frame index are kept.
     */
    protected void reset() {
        mainThread = Thread.currentThread();
        m_scriptItems.clear();
        m_sourceNames.clear();
        m_functionNames.clear();
        m_mapLoadedFiles.clear();
        breakFlag = false;
        contexts = new ObjToIntMap();

        m_returnValue = -1;

        breakOnExceptions = false;
        breakOnEnter = false;
        breakOnReturn = false;

        isInterrupted = false;
        m_runToCursorData = null;
    }

    /**
     * Rhino asks for a frame on every script or function call; each call gets a new FrameHelper
     * bound to this debugger.
     */
    public DebugFrame getFrame(Context cx, DebuggableScript fnOrScript) {
        return new FrameHelper(cx, this, fnOrScript);
    }

    /**
     * The source must be registered before the script, because registerScript feeds the script's
     * line numbers into that SourceInfo. loadedFile then records the URL if it was not already
     * recorded.
     */
    public void handleCompilationDone(Context cx, DebuggableScript fnOrScript, String source) {
        String sourceUrl = getNormalizedUrl(fnOrScript);
        SourceInfo si = registerSource(sourceUrl, source);
        ScriptItem item = registerScript(si, fnOrScript);
        loadedFile(si, item.getFirstLine());
	}

    /**
     * Optimization level -1 puts Rhino in interpreted mode, which its debugger callbacks require.
     * The new context breaks on its first line when a break was requested or when it runs on the
     * main thread.
     */
    public void contextCreated(Context cx) {
        synchronized (contexts) {
            ContextData contextData = new ContextData();
            cx.setDebugger(this, contextData);
            cx.setGeneratingDebug(true);
            cx.setOptimizationLevel(-1);

            if (breakFlag || Thread.currentThread() == mainThread ) {
                contextData.setBreakNextLine(true);
            }
        }
    }

    public void contextEntered(Context cx) {
        synchronized (contexts) {
            // The has check makes a repeated enter a no-op. Contexts run under a different
            // debugger are not tracked.
            if (!contexts.has(cx)) {
                if (cx.getDebugger() == this)
                    contexts.put(cx, 1);
            }
        }
    }

    public void contextExited(Context cx) {
    }

    /**
     * Removing the context here keeps doBreakInternal from flagging contexts that are no longer in
     * use.
     */
    public void contextReleased(Context cx) {
        synchronized (contexts) {
            contexts.remove(cx);
        }
    }

    /**
     * Normalize evals and JS-defined functions
     * to their parent url.
     */
    public String getNormalizedUrl(DebuggableScript fnOrScript) {
        // Each '#' followed by one or more digits and "(eval)" collapses to "(eval)". For example,
        // "a.js#12(eval)" becomes "a.js(eval)", and "a.js#3(eval)#7(eval)" becomes
        // "a.js(eval)(eval)".
        String url = fnOrScript.getSourceName();
        if (url == null) {
            // A script without a source name is filed under "<stdin>".
            url = "<stdin>";
        } else {
            char evalSeparator = '#';
            StringBuffer sb = null;
            int urlLength = url.length();
            int cursor = 0;
            for (;;) {
                int searchStart = url.indexOf(evalSeparator, cursor);
                if (searchStart < 0) {
                    break;
                }

                String replace = null;
                int i = searchStart + 1;
                while (i != urlLength) {
                    int c = url.charAt(i);
                    if (!(('0' <= c && c <= '9'))) {
                        break;
                    }
                    ++i;
                }
                // At least one digit is required, so "#(eval)" or "#12x" ends the normalization at
                // that '#'.
                if (i != searchStart + 1) {
                    if ("(eval)".regionMatches(0, url, i, 6)) {
                        cursor = i + 6;
                        replace = "(eval)";
                    }
                }
                // At the first '#' that does not match, the loop stops; the text from cursor
                // onward is copied unchanged below.
                if (replace == null) {
                    break;
                }
                // The buffer is created lazily, so a URL with no match is returned unchanged.
                if (sb == null) {
                    sb = new StringBuffer();
                    sb.append(url.substring(0, searchStart));
                }
                sb.append(replace);
            }
            if (sb != null) {
                if (cursor != urlLength) {
                    sb.append(url.substring(cursor));
                }
                url = sb.toString();
            }
        }
        return url;
    }

    /**
     * Requests a break on the next line in the current and all known contexts.
     */
    public void doBreakInternal() {
        // The flag reaches contexts that do not exist yet, through contextCreated; the loop below
        // covers those already tracked.
        breakFlag = true;
        synchronized (contexts) {
            // m_currentContext is flagged separately from the tracked contexts, by way of
            // setCurrentContext.
            ContextData.get(m_currentContext).setBreakNextLine(true);

            ObjToIntMap.Iterator iter = contexts.newIterator();
            for (iter.start(); !iter.done(); iter.next()) {
                Context cx = (Context) iter.getKey();
                ContextData.get(cx).setBreakNextLine(true);
            }
        }
    }

    public void handleBreakpointHit(Context cx, boolean bMarkLine) {
        // Cleared before handing control to the subclass, so contexts created afterwards do not
        // inherit the already served break request.
        breakFlag = false;
        interrupted(cx, bMarkLine);
    }

    private SourceInfo registerSource(String sourceUrl, String source) {
        SourceInfo si = null;

        // Locked because compile callbacks can arrive from contexts on different threads.
        synchronized(m_sourceNames) {
            si = (SourceInfo)m_sourceNames.get(sourceUrl);
            if (si == null) {
                si = new SourceInfo(sourceUrl, source);
                m_sourceNames.put(sourceUrl, si);
            } else {
                si.setSource(source);
            }
        }
        return si;
    }

    /**
     * Builds a ScriptItem, gives its line numbers to the SourceInfo and stores it under the script
     * object. A negative first line returned by updateLineInfo leaves the item's first line as it
     * was.
     */
    private ScriptItem registerScript(SourceInfo si, DebuggableScript fnOrScript) {
        ScriptItem item = new ScriptItem(fnOrScript, si);

            int[] lines = item.getScript().getLineNumbers();
            int nFirstLine = si.updateLineInfo(lines);
            if (nFirstLine >= 0)
                item.setFirstLine(nFirstLine);

            m_scriptItems.put(fnOrScript, item);
            //register function names, skip anonymous ones
            String name = fnOrScript.getFunctionName();
            // Unnamed functions and those named "anonymous" get no entry, so only named functions
            // can be looked up by name.
            if (name != null && name.length() > 0) {
                if (!name.equals("anonymous"))
                    m_functionNames.put(name, new AFunctionPosition(item.getSourceInfo(), item.getFirstLine()));
            }

        return item;
    }

    /**
     * Returns the live table, so entries added later show through to callers.
     */
    public Hashtable getFunctionNames() {
        return m_functionNames;
    }

    /**
     * Falls back when handleCompilationDone never recorded the script. It uses the SourceInfo for
     * the normalized URL, or else reads the source from a file or URL. The result is null when no
     * source is found.
     */
    public ScriptItem getScriptItem(DebuggableScript fnOrScript) {
        //Item will be returned
        ScriptItem item = (ScriptItem)m_scriptItems.get(fnOrScript);

        //If item is null, we need to load source and create a new Script Item
        if (item == null) {
            String url = getNormalizedUrl(fnOrScript);
            SourceInfo si = (SourceInfo)m_sourceNames.get(url);
            // Generated scripts, such as eval or Function code, have no file of their own to read.
            if ((si == null) && !fnOrScript.isGeneratedScript()) {
                String source = null;
                try {
                    InputStream is = openSource(url);

                    try {
                        source = readSource(is);
                    } finally {
                        is.close();
                    }
                } catch (IOException ex) {
                    // A failed read is only logged, so the item stays null.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed to load source from " + url + ": " + ex);
                }

                if (source != null)
                    si = registerSource(url, source);
            }

            if (si != null) {
                item = registerScript(si, fnOrScript);
                loadedFile(si, item.getFirstLine());
            }
        }
        return item;
    }

    private static InputStream openSource(String sourceUrl) throws IOException {
        int hash = sourceUrl.indexOf('#');
        if (hash >= 0) {
            sourceUrl = sourceUrl.substring(0, hash);
        }
        if (sourceUrl.indexOf(':') < 0) {
            try {
                if (sourceUrl.startsWith("~/")) {
                    String home = System.getProperty("user.home");
                    if (home != null) {
                        String pathFromHome = sourceUrl.substring(2);
                        File f = new File(new File(home), pathFromHome);
                        if (f.exists())
                            return new FileInputStream(f);
                    }
                }

                File f = new File(sourceUrl);
                if (f.exists())
                    return new FileInputStream(f);

            } catch (SecurityException ex) { }

            if (sourceUrl.startsWith("//")) {
                sourceUrl = "http:"+sourceUrl;
            } else if (sourceUrl.startsWith("/")) {
                sourceUrl = "http://127.0.0.1"+sourceUrl;
            } else {
                sourceUrl = "http://"+sourceUrl;
            }
        }
        return new URL(sourceUrl).openStream();
    }

    /**
     * Reads to end of stream into a 4 KB buffer that doubles whenever it fills, then decodes the
     * bytes with the platform default charset.
     */
    private static String readSource(InputStream is) throws IOException {
        byte[] buffer = new byte[4 * 1024];
        int offset = 0;
        for (;;) {
            int n = is.read(buffer, offset, buffer.length - offset);
            if (n < 0)
                break;

            offset += n;

            // Growing exactly when the buffer is full keeps the next read from being asked for
            // zero bytes, which would return 0 forever.
            if (offset == buffer.length) {
                byte[] tmp = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, tmp, 0, offset);
                buffer = tmp;
            }
        }
        return new String(buffer, 0, offset);
    }

    /**
     * Returns "" for undefined, the string form of the value otherwise, and the exception message
     * on failure, or "null" when that message is null.
     */
    private static String do_eval(Context cx, FrameHelper frame, String expr) {
        // evaluate the expression in the specified frame with debugging
        // of the evaluated code turned off; the previous debugger state
        // is restored afterwards.

        Debugger saved_debugger = cx.getDebugger();
        Object saved_data = cx.getDebuggerContextData();
        int saved_level = cx.getOptimizationLevel();
        ErrorReporter savedErrorReporter = cx.getErrorReporter();
        // With no debugger attached, compiling and running the expression triggers no
        // handleCompilationDone or getFrame callbacks.
        cx.setDebugger(null, null);
        cx.setOptimizationLevel(-1);
        cx.setGeneratingDebug(false);
        cx.setErrorReporter(new AErrorReporter(null));

        String resultString;

        try {
            Scriptable scope = frame.scope();
            // Entering on the same thread reuses cx and raises its enter count; the Context.exit
            // in finally balances it.
            Context.enter();
            Callable script = (Callable)cx.compileString(expr, "", 0, null);
            Object result = script.call(cx, scope,
                                        frame.thisObj(), ScriptRuntime.emptyArgs);
            if (result == Undefined.instance) {
                resultString = "";
            } else {
                resultString = ScriptRuntime.toString(result);
            }
        }
        catch (Exception exc) {
            resultString = exc.getMessage();
        }
        finally {
            Context.exit();
            cx.setGeneratingDebug(true);
            cx.setOptimizationLevel(saved_level);
            cx.setDebugger(saved_debugger, saved_data);
            cx.setErrorReporter(savedErrorReporter);
        }

        if (resultString == null) {
            resultString = "null";
        }
        return resultString;
    }

    /**
     * Evaluates in frame m_frameIndex of the current context, as chosen by contextSwitch. It
     * returns "undefined" when there is no expression, no context or no such frame, and returns
     * "error" for anything thrown.
     */
    public String eval(String expr) {
        try {
            String result = "undefined";

            if (expr == null)
                return result;

            Context cx = getCurrentContext();
            if (cx == null)
                return result;

            ContextData contextData = ContextData.get(cx);

            if (m_frameIndex >= contextData.getFrameCount())
                return result;

            // Saved and restored around do_eval, so the paused context's stepping state is the
            // same afterwards.
            boolean savedBreakNextLine = contextData.isBreakNextLine();
            contextData.setBreakNextLine(false);

            FrameHelper frame = contextData.getFrame(m_frameIndex);
            String resultString = do_eval(cx, frame, expr);

            contextData.setBreakNextLine(savedBreakNextLine);

            return resultString;
        } catch (Throwable e) {
            return "error";
        }
    }

    /**
     * Subclass pause hook, reached from handleBreakpointHit with its bMarkLine, and from
     * handleExceptionThrown with false.
     */
    protected abstract void interrupted(Context cx, boolean bMarkLine);

    public void handleExitScript() {
    }

    /**
     * Reports the exception to the context's error reporter according to its type, then pauses if
     * breakOnExceptions is set. Non-Rhino exceptions also end the run through Exit.
     */
    public void handleExceptionThrown(Context cx, Throwable ex, FrameHelper frame) {
        String url = frame.getUrl();
        int lineNumber = frame.getLineNumber();
        String msg = exceptionString(ex);

           if (cx.getErrorReporter() != null)
           {
                // JavaScriptException and EcmaError are reported with their own location data.
                if (ex instanceof JavaScriptException) {
                    JavaScriptException e = (JavaScriptException) ex;
                    cx.getErrorReporter().warning(e.getMessage(), e.sourceName(), e.lineNumber(), e.lineSource(), e.columnNumber());
                }
                // Casting assumes cx came from AScriptContextFactory. The context is stopped and
                // the debugger exits.
                if (ex instanceof AJavaScriptStoppedException) {
                    ((AScriptContextFactory.AContext)cx).stop();
                    Exit();
                }
                if (ex instanceof EcmaError ) {
                    EcmaError e = (EcmaError)ex;
                    cx.getErrorReporter().warning(e.getMessage(), e.sourceName(), e.lineNumber(),e.lineSource(), e.columnNumber());
                }
                // A WrappedException is reported with its cause's message. Other Rhino exceptions
                // use their own location data; the two kinds above are reported already.
                if (ex instanceof WrappedException) {
                    WrappedException wrappedEx = (WrappedException) ex;
                    cx.getErrorReporter().warning(wrappedEx.sourceName()+":"+wrappedEx.getCause().getMessage(), wrappedEx.sourceName(), wrappedEx.lineNumber(),wrappedEx.lineSource(), wrappedEx.columnNumber());
                } else if (ex instanceof RhinoException) {
                    RhinoException ecmaEx = (RhinoException)ex;
                    if (!(ex instanceof JavaScriptException) && !(ex instanceof EcmaError))
                        cx.getErrorReporter().warning(ecmaEx.getMessage(), ecmaEx.sourceName(), ecmaEx.lineNumber(),ecmaEx.lineSource(), ecmaEx.columnNumber());
                }
                else {
                    // The stopped-exception case is not reported again as an error, but Exit still
                    // runs.
                    if (!(ex instanceof AJavaScriptStoppedException))
                        cx.getErrorReporter().error(msg, url, lineNumber, url, 0);

                    Exit();
                }
            }

            // The pause happens even when the context has no error reporter.
            if (breakOnExceptions)
                interrupted(cx, false);
        }
        
    /**
     * A JavaScriptException gives the thrown script value as a string. A WrappedException is
     * unwrapped to its Java cause. An empty toString falls back to the class name.
     */
    private static String exceptionString(Throwable ex) {

        if (ex instanceof JavaScriptException) {
            JavaScriptException jse = (JavaScriptException) ex;
            return ScriptRuntime.toString(jse.getValue());
        }

        if (ex instanceof EcmaError)
            // if it's an EcmaError, it already includes the source file/line #
            return ex.toString();

        if (ex instanceof WrappedException) {
            Throwable wrapped = ((WrappedException) ex).getWrappedException();

            if (wrapped != null)
                ex = wrapped;
        }

        String msg = ex.toString();

        if(msg == null || msg.length() == 0)
            msg = ex.getClass().toString();

        return msg;
    }

    /**
     * For Rhino exceptions, details and location come from the exception, and the line source
     * falls back to the file name. Context.reportError passes to the current context's error
     * reporter, or throws an EvaluatorException if no context is entered.
     */
    protected void logException(Throwable ex, String sFile) {
        String msg = ex.getMessage();
        int lineNumber = 0;
        int nColumn = 0;
        String sLineSource = "";

        if (ex instanceof RhinoException) {
            RhinoException err = (RhinoException) ex;
            msg = err.details();
            sFile = err.sourceName();
            lineNumber = err.lineNumber();
            nColumn = err.columnNumber();
            sLineSource = err.lineSource();

            if (sLineSource == null)
                sLineSource = sFile;
        }

        if (sFile == null)
            sFile = "";

        Context.reportError(msg, sFile, lineNumber, sLineSource, nColumn);
    }

    protected void loadInternal(String sURL, boolean bBreakAtBeginning) {
        Scriptable scope = getScope();
        if (scope == null)
            Context.reportError("Can't load scripts: no scope available", sURL, 0, sURL, 0);

        else if (sURL != null) {
            Context cx = m_globalScope.enterContext();
            ContextData contextData = ContextData.get(cx);
            contextData.setBreakNextLine(bBreakAtBeginning);

            try (FileReader reader = new FileReader(sURL)) {
                cx.evaluateReader(scope, reader, sURL, 1, null);
            } catch (Exception exc) {
                logException(exc, sURL);
            } finally {
                    Context.exit();
            }
        }
    }

    /**
     * Like the file variant, but evaluates the given text; sURL only names the source.
     */
    protected void loadInternal(String sURL, String script, boolean bBreakAtBeginning) {
        Scriptable scope = getScope();
        if (scope == null)
            Context.reportError("Can't load scripts: no scope available", sURL, 0, sURL, 0);

        else if (sURL != null) {
            Context cx = m_globalScope.enterContext();
            ContextData contextData = ContextData.get(cx);
            contextData.setBreakNextLine(bBreakAtBeginning);
            try {
                cx.evaluateString(scope,script, sURL, 1, null);
            } catch (Exception exc) {
                logException(exc, sURL);
            } finally {
                    Context.exit();
            }
        }
    }
    
    /**
     * Only compiles; the result is null when there is no scope, code or name, or when compiling
     * fails. Setting break-next-line on the given context's data makes that context stop on the
     * next line it executes.
     */
    protected Script startDebug(String sCode, String sName, Context context) {
         Script result = null;

         Scriptable scope = getScope();
         if (scope == null)
            Context.reportError("Can't load scripts: no scope available", sName, 0, sName, 0);

         else if ((sCode != null) && (sName != null)) {
            Context cx = Context.enter(context);
            ContextData contextData = ContextData.get(cx);
            contextData.setBreakNextLine(true);
            try {
                result = cx.compileString(sCode, sName, 1, null);
            } catch (Throwable exc) {
                logException(exc, sName);
            } finally {
                Context.exit();
            }
         }
         return result;
     }

    public void setBreakOnExceptions(boolean value)
    {
        breakOnExceptions = value;
    }

    public void setBreakOnEnter(boolean value)
    {
        breakOnEnter = value;
    }

    public void setBreakOnReturn(boolean value)
    {
        breakOnReturn = value;
    }

    /**
     * Goes over every registered source, including those filled lazily by getScriptItem.
     */
    public void clearAllBreakpoints()
    {
        Enumeration e = m_sourceNames.elements();
        while (e.hasMoreElements()) {
            SourceInfo si = (SourceInfo)e.nextElement();
            si.removeAllBreakpoints();
        }
    }

    public boolean isBreakOnEnter()
    {
        return breakOnEnter;
    }

    public boolean isBreakOnReturn()
    {
        return breakOnReturn;
    }

    private void loadedFile(SourceInfo si, int nFirstline) {
        if (!m_mapLoadedFiles.containsKey(si.getUrl()))
            m_mapLoadedFiles.put(si.getUrl(), new AFunctionPosition(si, nFirstline));
    }

    /**
     * Removing the listener means contexts created later are not attached to this debugger; then
     * the running script is stopped.
     */
    public void Exit() {
        if (m_globalScope != null) {
            if (m_globalScope.getContextFactory() != null)
                m_globalScope.getContextFactory().removeListener(this);

            m_globalScope.stopScript();
        }

        m_returnValue = EXIT;
    }

    /**
     * Returns false for incomplete input such as "function f() {". The global factory is replaced
     * only when it is not already an AScriptContextFactory; the context itself comes from the
     * debugger's own factory.
     */
    public boolean stringIsCompilableUnit(String str) {
        if (!(ContextFactory.getGlobal() instanceof AScriptContextFactory))
            ContextFactory.initGlobal(this.m_globalScope.getContextFactory());

        Context cx = this.m_globalScope.enterContext();

        boolean result = cx.stringIsCompilableUnit(str);

        Context.exit();

        return result;
    }

    /**
     * Provides access to the main scope.
     *
     */
    public Scriptable getScope() { return (scopeProvider != null ? scopeProvider.getScope() : null); }

    /**
     * Provides the main scope to the debugger.
     *
     */
    public interface ScopeProvider {
        public Scriptable getScope();
    }

    void setScopeProvider(ScopeProvider provider) {
        scopeProvider = provider;
    }

    /**
     * Selected frame within the current context, -1 until contextSwitch succeeds; eval reads it.
     */
    protected int m_frameIndex = -1;
    /**
     * Set from outside through setCurrentContext; doBreakInternal, eval and contextSwitch work on
     * it.
     */
    private Context m_currentContext = null;

    public Context getCurrentContext() { return m_currentContext; }

    public void setCurrentContext(Context cx) { m_currentContext = cx; }

    /**
     * Selects a frame and builds a snapshot of its variables and position. In a function frame the
     * scope is a NativeCall activation, so locals come from it and "this" from thisObj. A
     * top-level frame shows its scope as "this" and has an empty locals table.
     */
    public AContextData contextSwitch(int frameIndex)
    {
        Context cx = getCurrentContext();
        ContextData contextData = ContextData.get(cx);

        if (cx != null) {
            int frameCount = contextData.getFrameCount();
            // With 3 frames, indexes 0 to 2 are accepted; 3 or -1 returns null and leaves
            // m_frameIndex unchanged.
            if (frameIndex >= 0 && frameIndex < frameCount) {
                m_frameIndex = frameIndex;
                FrameHelper frame = contextData.getFrame(frameIndex);
                String sourceName = frame.getUrl();
                int lineNumber = frame.getLineNumber();

                m_frameIndex = frameIndex;
                Scriptable obj = frame.scope();
                SourceInfo si = frame.getSourceInfo();
                NativeCall call = null;
                if (obj instanceof NativeCall) {
                    call = (NativeCall) obj;
                    obj = frame.thisObj();
                }

                AContextData result = new AContextData(-1L);
                result.dataThisContext = new AServerTableData(new VariableNode(obj, "this"), 2);
                if (call != null)
                    result.dataLocalContext = new AServerTableData(new VariableNode(call, "this"), 2);
                else
                    result.dataLocalContext = new AServerTableData(null, 0);

                // Position is set only when the frame has a source name.
                if (sourceName != null)
                    result.sourceAndPosition = new AFunctionPosition(si, lineNumber);

                return result;
            }
        }
        return null;
    }

    public static class ADebugThreadState 
    {    
        /**
         * Starts at -1.
         */
        public int stopAtFrameDepth = -1;

        public ADebugThreadState() {
        }
    }

}

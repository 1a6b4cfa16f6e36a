package com.quadetro.report.execution.interpreter;

import com.quadetro.report.execution.debugger.backend.ASourceAndName;
import com.quadetro.report.execution.debugger.backend.logic.AErrorReporter;
import com.quadetro.report.execution.debugger.backend.logic.AJavaScriptStoppedException;
import com.quadetro.report.execution.debugger.clientserver.AErrorEntry;
import com.quadetro.report.execution.exceptions.AInterpreterExecutionException;
import com.quadetro.report.execution.extensions.IHaveReportExtension;
import com.quadetro.report.execution.javascript.AGlobalScope;
import com.quadetro.report.execution.javascript.AScriptContextFactory;
import com.quadetro.report.execution.javascript.IClassShutter;
import com.quadetro.report.execution.javascript.ScriptStoppedError;
import com.quadetro.report.execution.logging.IReportExecutionLogger;
import com.quadetro.report.execution.properties.AExecutionBundle;
import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.ISemanticCheckConfiguration;
import com.quadetro.utils.resource.IResourceBundle;
import com.quadetro.utils.text.ATextHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

/**
 * Implementation of the interpreter.
 */
public final class AJReportInterpreter implements IJReportInterpreter
{
	/**
	 * Env. scope.
	 */
	private AGlobalScope m_globalScope;

	/**
	 * Script to execute.
	 */
	private String m_sScript;

	/**
	 * URL reference to execute with the script.
	 */
	private String m_sURL;

	/**
	 * resource bundle for messages and exceptions.
	 */
	private IResourceBundle m_resBundle;

	/**
	 * Javascript specific error reporter, to log all errors.
	 */
	private AErrorReporter m_errorReporter;

	/**
	 * List of additional file objects used by scripts.
	 */
	private LinkedList m_lstAdditionalFiles = new LinkedList( );

	/**
	 * Locale of this interpreter.
	 */
	private Locale m_uiLocale;

	/**
	 * language resources.
	 */
	private ILocaleData[] m_scriptResources;

	/**
	 * semantik check config.
	 */
	private Map<String, ISemanticCheckConfiguration> m_mapScriptConfiguration;

	/**
	 * the class shutter for class access from scripts.
	 */
	private IClassShutter m_ClassShutter;

	/**
	 * Ctor. This ctor can be used to change the locale dynamically.
	 * 
	 * @param p_resourceLocale locale.
	 * @param p_ClassShutter the class shutter.
	 */
	public AJReportInterpreter( Locale p_resourceLocale, IClassShutter p_ClassShutter )
	{
		m_resBundle = AExecutionBundle.getBundle( p_resourceLocale );
		m_uiLocale = p_resourceLocale;
		m_ClassShutter = p_ClassShutter;
	}

	/**
	 * Ctor.
	 * 
	 * @param p_resBundle resourcebundle.
	 * @param p_ClassShutter the class shutter.
	 */
	public AJReportInterpreter( IResourceBundle p_resBundle, IClassShutter p_ClassShutter )
	{
		this.m_resBundle = p_resBundle;
		m_ClassShutter = p_ClassShutter;
	}

	/**
	 * get the global scope, creating it together with the error reporter on first use.
	 * 
	 * @return global scope.
	 */
	private AGlobalScope getGlobalScope( )
	{
		if (m_globalScope == null)
		{
			// The scope is built lazily on first use, so the class shutter given to the
			// constructor governs every script run.
			AScriptContextFactory factory = new AScriptContextFactory( m_ClassShutter );
			m_globalScope = new AGlobalScope( factory );

			// The context is only entered long enough to attach the error reporter and build the
			// top-level scope.
			Context cx = m_globalScope.enterContext( );

			// The reporter exists only after the first scope use, so getError and error reporting
			// before that would throw on null.
			m_errorReporter = new AErrorReporter( this.m_resBundle.getLocale( ));

			// use error reporter
			cx.setErrorReporter( m_errorReporter );

			// setup top level scope.
			m_globalScope.getGlobalScope( );

			// exit context =====================
			Context.exit( );

			// set the translation tables
			regObject( "\n\r", "NLCR" );
			// Both names map to the same line-break string; they are re-registered whenever a new
			// scope is built, and executeReport drops the scope at the end.
			regObject( "\n\r", "CRLF" );
		}

		return m_globalScope;
	}

	/**
	 * register a java object to the env.
	 * 
	 * @param p_regObj object to register.
	 * @param p_sScriptObjName name of the corresponding java script object.
	 */
	private void regObject( Object p_regObj, String p_sScriptObjName )
	{
		// A null object or name skips registration silently.
		if (p_regObj != null && p_sScriptObjName != null)
		{
			// Calling getGlobalScope here may build the scope, which calls this method again;
			// the nested call finds the scope set and does not recurse further. The object is
			// converted in a context entered for it, so it can be registered outside a run too.
			getGlobalScope( ).enterContext( );
			try
			{
				Scriptable scope = getGlobalScope( ).getGlobalScope( );

				Scriptable jsArgs = Context.toObject( p_regObj, scope );
				scope.put( p_sScriptObjName, scope, jsArgs );

			}
			catch (Exception e)
			{
				// Failures are recorded against the script object's name and are not thrown.
				m_errorReporter.error( e.getLocalizedMessage( ), p_sScriptObjName, 0, "", 0 );
			}
			finally
			{
				Context.exit( );
			}
		}
	}

	/**
	 * register a rule.
	 * 
	 * @param p_ExtensionObject the rule
	 */
	public void regObject( IHaveReportExtension p_ExtensionObject )
	{
		if (p_ExtensionObject != null)
		{
			// This registers into the scope right away; the list from registerReportExtensions is
			// only registered inside executeReport.
			regObject( p_ExtensionObject.getRootObject( ), p_ExtensionObject.getRootObjectName( ));
		}
	}

	/**
	 * add a new property to the object.
	 * 
	 * @see com.quadetro.report.execution.interpreter.IJReportInterpreter#addObjectProperty(java.lang.Object,
	 *      java.lang.String, java.lang.Object)
	 */
	public void addObjectProperty( Object p_javaScriptObject, String p_sPropertyName,
		Object p_javaObjectAsPropertyValue )
	{
		// A null target or name does nothing, with no error reported.
		if (p_javaScriptObject != null && p_sPropertyName != null)
		{
			try
			{
				if (p_javaObjectAsPropertyValue != null)
				{
					// convert the object

					Scriptable jsObject = Context.toObject( p_javaObjectAsPropertyValue,
						(Scriptable)p_javaScriptObject );

					ScriptableObject.putProperty( (Scriptable)p_javaScriptObject, p_sPropertyName, jsObject );
				}
				else
				{
					// A null value removes the property instead of storing null.
					ScriptableObject.deleteProperty( (Scriptable)p_javaScriptObject, p_sPropertyName );
				}
			}
			catch (Exception e)
			{
				// Bad targets, including non-Scriptable ones, end up here as reported errors.
				m_errorReporter.error( e.getLocalizedMessage( ), p_sPropertyName, 0, "", 0 );
			}
		}
	}

	/**
	 * Remove a rule.
	 * 
	 * @param p_ExtensionObject the rule.
	 */
	public void removeObject( IHaveReportExtension p_ExtensionObject )
	{
	}

	/**
	 * add all files to the interpreter.
	 * 
	 * @param p_aAdditionalFiles the modules - or file objects.
	 */
	public void addFiles( ASourceAndName[] p_aAdditionalFiles )
	{
		// add all files
		for (int i = 0; i < p_aAdditionalFiles.length; i++)
		{
			// Files pile up across calls and are never cleared, so every executeReport runs all
			// files added so far; a null array throws.
			m_lstAdditionalFiles.add( p_aAdditionalFiles[i] );
		}
	}

	/**
	 * all extensions for the interpreter.
	 */
	private IHaveReportExtension[] m_aReportExtensions = new IHaveReportExtension[0];

	/**
	 * register all report extensions - framework.
	 * 
	 * @param p_arReportExtensions extensions to register.
	 */
	public void registerReportExtensions( IHaveReportExtension[] p_arReportExtensions )
	{
		// The array is kept by reference and not copied; executeReport reads it later and calls
		// delete on each entry.
		m_aReportExtensions = p_arReportExtensions;
	}

	/**
	 * set the script code.
	 * 
	 * @param p_sScript script code.
	 * @param p_sURL the url from where the script was loaded
	 * @param p_uiLocale user interface locale
	 * @param p_mapScriptConfiguration semantic check configuration
	 */
	public void setScript( final String p_sScript, final String p_sURL, final Locale p_uiLocale,
		final ILocaleData[] p_scriptResources,
		final Map<String, ISemanticCheckConfiguration> p_mapScriptConfiguration )
	{
		m_sScript = p_sScript;
		m_sURL = p_sURL;
		m_uiLocale = p_uiLocale;
		m_scriptResources = p_scriptResources;
		m_mapScriptConfiguration = p_mapScriptConfiguration;
	}

	/**
	 * get current script.
	 */
	public String getScript( )
	{
		return m_sScript;
	}

	/**
	 * @see com.quadetro.report.execution.interpreter.IJReportInterpreter#getError()
	 */
	public AErrorEntry[] getError( )
	{

		return m_errorReporter.getErrors( );
	}

	/**
	 * Internal method. Evaluates the code of an additional file.
	 * 
	 * @param p_context the context to use.
	 * @param p_additionalFile the file to load
	 * @throws AInterpreterExecutionException if an error occurs.
	 */
	private void loadInternal( Context p_context, ASourceAndName p_additionalFile )
		throws AInterpreterExecutionException
	{
		if (p_additionalFile != null)
		{
			try
			{
				// Each file runs in the shared global scope starting at line 1, so its definitions
				// are visible to later files and the main script.
				p_context.evaluateString( getGlobalScope( ).getGlobalScope( ),
					p_additionalFile.getScriptCode( ), p_additionalFile.getScriptName( ), 1, null );
			}
			catch (Exception e)
			{
				// Any failure in a file stops the run, and the message names the cause.
				throw new AInterpreterExecutionException( m_resBundle,
					AInterpreterExecutionException.EX_INTERNAL_ERROR,
					m_resBundle.getString( "REPORT.EXECUTE.JSCannotExecuteReason.STR" ) + e.getMessage( ),
					e );
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quadetro.report.execution.interpreter.IJReportInterpreter#stopScript()
	 */
	public void stopScript( )
	{
		// The run context is stopped first so running script code halts, then the scope is told to
		// stop.
		// The fields are read once, since executeReport may clear them meanwhile on its thread.
		AScriptContextFactory.AContext runContext = m_runContext;
		if (runContext != null)
		{
			runContext.stop( );
		}

		// thread is executing JS engine
		AGlobalScope globalScope = m_globalScope;
		if (globalScope != null)
		{
			globalScope.stopScript( );
		}
	}

	/**
	 * context to run the script.
	 */
	private AScriptContextFactory.AContext m_runContext = null;

	/**
	 * flag to signal if script is loading used files.
	 */
	private boolean m_bLoadingUsedFiles = false;

	/**
	 * mark is the interpreter is loading all additional files.
	 * 
	 * @return true if additional files are loaded, otherwise false.
	 */
	public boolean isExecutingImports( )
	{
		return m_bLoadingUsedFiles;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quadetro.report.execution.interpreter.IInterpreter#setInsideDialogFunc(boolean)
	 */
	public void setInsideDialogFunc( boolean p_bInDialogFunc )
	{
		// This only enters a context; it never exits here, so callers must balance it.
		if (p_bInDialogFunc)
		{
			Context.enter( );
		}
	}

	/**
	 * execute the script. In details it works like this: - setup a javascript interpreter -
	 * register all extensions - evaluate all additional files - start the report
	 * 
	 * @throws AInterpreterExecutionException if an error occurs.
	 */
	public void executeReport( ) throws AInterpreterExecutionException
	{
		try
		{

			// The scope is built before the string table is set so labels go into the same scope
			// the script runs in.
			AGlobalScope scope = getGlobalScope( );
			// setup all labels in global scope
			scope.setStringTable( m_uiLocale, m_scriptResources, m_mapScriptConfiguration );

			// create and enter execution context.
			m_runContext = scope.enterContext( );

			// register all extensions.
			for (int i = 0; i < m_aReportExtensions.length; i++)
			{
				// Null entries are skipped here, but the delete loop in finally is not
				// null-guarded.
				if (m_aReportExtensions[i] != null)
				{
					regObject( m_aReportExtensions[i].getRootObject( ), m_aReportExtensions[i]
						.getRootObjectName( ));
				}
			}

			// Execute each file as JavaScript
			m_bLoadingUsedFiles = true;
			// Files run in the order they were added, before the main script, while
			// isExecutingImports reports true.
			Iterator itAddFile = m_lstAdditionalFiles.iterator( );
			while (itAddFile.hasNext( ))
			{
				loadInternal( m_runContext, (ASourceAndName)itAddFile.next( ));
			}
			// If a file throws, the finally below resets it.
			m_bLoadingUsedFiles = false;

			m_runContext.evaluateString( getGlobalScope( ).getGlobalScope( ), m_sScript, m_sURL, 1,
				null );

			// Catch and report any exceptions generated during execution
		}
		catch (JavaScriptException e)
		{
			m_errorReporter.error( e.getMessage( ), e.sourceName( ), e.lineNumber( ), e.lineSource( ),
				e.columnNumber( ));
			m_runContext.stop( );

		}
		catch (AJavaScriptStoppedException se)
		{
			// script was stopped, no error to report
			m_runContext.stop( );
		}
		catch (ScriptStoppedError se)
		{
			// ignore thread stopped error
		}
		catch (Error se)
		{
			// Any Error other than a stopped script, such as running out of memory, is reported
			// with line -1 so the entry is not tied to a line.
			m_errorReporter.error( se.getMessage( ), m_sURL, -1, "", 0 );
			m_runContext.stop( );
		}
		catch (EcmaError e)
		{
			m_errorReporter.error( e.getMessage( ), e.sourceName( ), e.lineNumber( ), e.lineSource( ),
				e.columnNumber( ));
			m_runContext.stop( );
		}
		catch (WrappedException e)
		{
			// A wrapped Java exception is ignored when the context was already stopped, since
			// stopping the run can itself cause one.
			if (!m_runContext.isStopped( ))
			{
				m_errorReporter.error( e.getWrappedException( ).getMessage( ), e.sourceName( ),
					e.lineNumber( ), e.lineSource( ), e.columnNumber( ));
				m_runContext.stop( );
			}
		}
		catch (RhinoException e)
		{
			m_errorReporter.error( e.getMessage( ), e.sourceName( ), e.lineNumber( ), e.lineSource( ),
				e.columnNumber( ));
			m_runContext.stop( );
		}
		catch (Throwable e)
		{
			// The run context is still null if setup fails before entry, so report through the
			// error reporter if one exists.
			if (m_runContext != null)
			{
				m_errorReporter.error( e.getMessage( ), m_sURL, -1, "", 0 );
				if (!m_runContext.isStopped( ))
				{
					m_runContext.stop( );
				}
			}
			else if (m_errorReporter != null)
			{
				m_errorReporter.error( e.getMessage( ), m_sURL, -1, "", 0 );
			}
		}
		finally
		{
			m_bLoadingUsedFiles = false;
			// =====================================
			// IMPORTANT: always exit context
			// =====================================
			if (m_runContext != null)
			{
				// The context is exited only if it was entered, since exiting an unentered context
				// would be unbalanced.
				AScriptContextFactory.AContext.exit( );
			}

			// remove the report object.
			for (int i = 0; i < m_aReportExtensions.length; i++)
			{
				try
				{
					// Extensions are deleted after every run, even failed ones; one failure is
					// logged and the rest still run.
					m_aReportExtensions[i].delete( );
				}
				catch (Exception e)
				{
					IReportExecutionLogger.Logger.severe( e, e.getLocalizedMessage( ));
				}
			}
		}
		// Clearing the scope makes the next run build a fresh one, so nothing defined in this run
		// leaks into the next.
		m_runContext = null;
		if (m_globalScope != null)
		{
			m_globalScope.clear( );
			m_globalScope = null;
		}
	}

	/**
	 * Executes a JavaScript function.
	 * 
	 * @param p_sFunctionName Name of the function
	 * @param p_functionArgs Function arguments. Must not be null.
	 * @return Return value of the JavaScript function.
	 * @throws Exception If the function name is invalid or the call fails.
	 * @see com.quadetro.report.execution.interpreter.IInterpreter#executeFunction(java.lang.String,
	 *      java.lang.Object[])
	 */
	public Object executeFunction( String p_sFunctionName, Object[] p_functionArgs )
		throws Exception
	{
		Scriptable globalScope = getGlobalScope( ).getGlobalScope( );
		// This context is null outside executeReport unless a dialog call entered one; unlike the
		// debugger, no exit happens here.
		Context cx = m_runContext;
		Object fObj = null;
		try
		{
			fObj = globalScope.get( p_sFunctionName, globalScope );
		}
		catch (ScriptStoppedError e)
		{
			return null;
		}

		if (!(fObj instanceof Function))
		{
			String sError = ATextHelper.FormatString(
				m_resBundle.getString( "REPORT.EXECUTE.FuncNameUndefined.STR" ),
				new String[]
				{ p_sFunctionName } );

			throw new AInterpreterExecutionException( m_resBundle,
				AInterpreterExecutionException.EX_INTERNAL_ERROR, sError );
		}
		Function f = (Function)fObj;

		// Execute the function with the supplied arguments.
		// The result of the function execution is stored in
		// the local variable 'result' which is returned.

		Object result = null;
		try
		{
			// The global scope is both scope and this, so the function runs as a top-level call.
			result = f.call( cx, globalScope, globalScope, p_functionArgs );
		}
		catch (JavaScriptException e)
		{
			// The function has thrown a JavaScript exception.
			throw new AInterpreterExecutionException( m_resBundle,
				AInterpreterExecutionException.EX_INTERNAL_ERROR,
				m_resBundle.getString( "REPORT.EXECUTE.JSCannotExecuteReason.STR" ) + e.getMessage( ),
				e );
		}
		catch (ScriptStoppedError e)
		{
			// ignore this exception.
		}

		return (result);
	}

	/**
	 * Executes a JavaScript function that is part of a JavaScript object.
	 * 
	 * @param oJSObject The JavaScript object that contains the function.
	 * @param p_sFunctionName Name of the function
	 * @param p_functionArgs Function arguments. Must not be null.
	 * @return Return value of the JavaScript function.
	 * @throws Exception If the function name is invalid or the call fails.
	 * @see com.quadetro.report.execution.interpreter.IInterpreter#executeFunction(java.lang.Object,
	 *      java.lang.String, java.lang.Object[])
	 */
	public Object executeFunction( Object oJSObject, String p_sFunctionName, Object[] p_functionArgs )
		throws Exception
	{
		if (!(oJSObject instanceof NativeObject))
		{
			throw new Exception( "paramter oJSObject is not a JavaScript object!" );
		}

		Object oFun = null;
		NativeObject theObject = (NativeObject)oJSObject;
		try
		{

			// Both a lookup on a stopped script and a missing function end here; only the stopped
			// case returns null.
			oFun = theObject.get( p_sFunctionName, theObject );
			if (!(oFun instanceof Function))
			{
				String sError = ATextHelper.FormatString(
					m_resBundle.getString( "REPORT.EXECUTE.FuncNameUndefined.STR" ),
					new String[]
					{ p_sFunctionName } );

				throw new AInterpreterExecutionException( m_resBundle,
					AInterpreterExecutionException.EX_INTERNAL_ERROR, sError );
			}
		}
		catch (ScriptStoppedError e)
		{
			return null;
		}

		try
		{
			Function f = (Function)oFun;

			// The object's parent scope resolves free names and the object itself is this.
			return (f.call( m_runContext, theObject.getParentScope( ), theObject, p_functionArgs ));
		}
		catch (JavaScriptException e)
		{
			// The function has thrown a JavaScript exception.
			throw new AInterpreterExecutionException( m_resBundle,
				AInterpreterExecutionException.EX_INTERNAL_ERROR,
				m_resBundle.getString( "REPORT.EXECUTE.JSCannotExecuteReason.STR" ) + e.getMessage( ),
				e );
		}
		catch (ScriptStoppedError e)
		{
			return null;
		}
	}

	/**
	 * check if JavaScript object has a function.
	 * 
	 * @param oJSObject java script object.
	 * @param p_sFunctionName function name.
	 * @return true if a function exists
	 * @see com.quadetro.report.execution.interpreter.IInterpreter#hasFunction(java.lang.Object,
	 *      java.lang.String)
	 */
	public boolean hasFunction( Object oJSObject, String p_sFunctionName )
	{
		// Non-objects and a stopped script both give false.
		if (oJSObject instanceof NativeObject)
		{
			try
			{
				NativeObject theObject = (NativeObject)oJSObject;

				Object oFun = theObject.get( p_sFunctionName, theObject );

				return oFun instanceof Function;
			}
			catch (ScriptStoppedError e)
			{
				return false;
			}
		}

		return false;
	}
}

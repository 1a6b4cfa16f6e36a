package com.quadetro.report.execution.interpreter;

import com.quadetro.report.execution.debugger.backend.AScriptDebugger;
import com.quadetro.report.execution.debugger.backend.ASourceAndName;
import com.quadetro.report.execution.debugger.backend.logic.AErrorReporter;
import com.quadetro.report.execution.debugger.clientserver.AErrorEntry;
import com.quadetro.report.execution.exceptions.AInterpreterExecutionException;
import com.quadetro.report.execution.extensions.IHaveReportExtension;
import com.quadetro.report.execution.javascript.AGlobalScope;
import com.quadetro.report.execution.javascript.IClassShutter;
import com.quadetro.report.execution.javascript.ScriptStoppedError;
import com.quadetro.report.execution.properties.AExecutionBundle;
import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.ISemanticCheckConfiguration;
import com.quadetro.utils.resource.IResourceBundle;
import com.quadetro.utils.text.ATextHelper;

import java.util.Locale;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The debugger for script execution. To execute a script in the debugger you have to do
 * following:
 * <ul>
 * <li>
 * <code>AJReportDebugger oDebugger = new AJReportDebugger(&lt;locale&gt;, &lt;classShutter&gt;);</code>
 * creates a new debugger.</li>
 * <li><code>oDebugger.setScript(&lt;script&gt;, &lt;url&gt;, &lt;locale&gt;, &lt;resources&gt;, &lt;configuration&gt;);</code></li>
 * <li>
 * <code>oDebugger.registerReportExtensions( new IHaveReportExtension[] {oJFWReport});</code> if
 * you want to register report extensions</li>
 * <li><code>oDebugger.executeReport();</code> runs the script in the context of the debugger.</li>
 * </ul>
 */
public class AJReportDebugger extends AScriptDebugger implements IJReportInterpreter
{

	/**
	 * Ctor. This ctor can be used to change the locale dynamically.
	 * 
	 * @param p_resourceLocale locale.
	 * @param p_ClassShutter class shutter
	 */
	public AJReportDebugger( Locale p_resourceLocale, IClassShutter p_ClassShutter )
	{
		// The class shutter goes to the base debugger, which controls what Java classes scripts
		// can reach.
		super( p_ClassShutter );
		m_resBundle = AExecutionBundle.getBundle( p_resourceLocale );
		m_uiLocale = p_resourceLocale;

		// The error reporter uses the bundle's locale, so messages follow the resource locale
		// rather than the script's UI locale.
		setErrorReporter( new AErrorReporter( this.m_resBundle.getLocale( )));

	}

	/**
	 * resource bundle for exception class.
	 */
	private IResourceBundle m_resBundle;

	/**
	 * Ctor.
	 * 
	 * @param p_resBundle resource bundle.
	 * @param p_ClassShutter class shutter
	 */
	public AJReportDebugger( IResourceBundle p_resBundle, IClassShutter p_ClassShutter )
	{
		super( p_ClassShutter );
		m_resBundle = p_resBundle;

		// Here the UI locale stays unset until setScript supplies one; executeReport passes it
		// through as it stands.
		setErrorReporter( new AErrorReporter( this.m_resBundle.getLocale( )));
		// set the translation tables
		addExtension( "NLCR", "\n\r" );
		// Both script names map to the same line-break string, so scripts may use either one.
		addExtension( "CRLF", "\n\r" );
	}

	/**
	 * add files to the interpreter.
	 * 
	 * @param p_aAdditionalFiles files to add.
	 */
	public void addFiles( ASourceAndName[] p_aAdditionalFiles )
	{
		// add all files
		for (int i = 0; i < p_aAdditionalFiles.length; i++)
		{
			// A null array throws; each entry is handed on as given, without a null check.
			addAdditionalFile( p_aAdditionalFiles[i] );
		}
	}

	/**
	 * register all report extensions.
	 * 
	 * @param p_arReportExtensions array which contains all report extensions.
	 */
	public void registerReportExtensions( IHaveReportExtension[] p_arReportExtensions )
	{
		// A null array throws here; only null entries are skipped.
		for (int i = 0; i < p_arReportExtensions.length; i++)
		{
			if (p_arReportExtensions[i] != null)
			{
				regObject( p_arReportExtensions[i] );
			}
		}
	}

	/**
	 * register a report extension.
	 * 
	 * @param p_ExtensionObject the extension.
	 */
	public void regObject( IHaveReportExtension p_ExtensionObject )
	{
		// Unlike the interpreter, neither the extension nor its root name is checked for null
		// before registering.
		addExtension( p_ExtensionObject.getRootObjectName( ), p_ExtensionObject.getRootObject( ));
	}

	/**
	 * add a new property to a given java script object.
	 * 
	 * @param p_javaScriptObject the java script object
	 * @param p_sPropertyName the name of the new property
	 * @param p_javaObjectAsPropertyValue the value of the property
	 */
	public void addObjectProperty( Object p_javaScriptObject, String p_sPropertyName,
		Object p_javaObjectAsPropertyValue )
	{
		// A null target or name does nothing at all, with no error reported.
		if (p_javaScriptObject != null && p_sPropertyName != null)
		{
			try
			{
				if (p_javaObjectAsPropertyValue != null)
				{
					// The Java value is wrapped in the target's scope so scripts see it as a
					// script object.
					Scriptable jsObject = Context.toObject( p_javaObjectAsPropertyValue,
						(Scriptable)p_javaScriptObject );

					ScriptableObject.putProperty( (Scriptable)p_javaScriptObject, p_sPropertyName, jsObject );
				}
				else
				{
					// A null value removes the property instead of storing null, so a later read
					// finds it absent.
					ScriptableObject.deleteProperty( (Scriptable)p_javaScriptObject, p_sPropertyName );
				}
			}
			catch (Exception e)
			{
				// Failures, including a target that is not Scriptable, are recorded as script
				// errors keyed by property name and are not thrown.
				m_errorReporter.error( e.getLocalizedMessage( ), p_sPropertyName, 0, "", 0 );
			}
		}
	}

	/**
	 * the script which shall be debugged.
	 */
	private String m_sScript;

	/**
	 * url or any other information about this script.
	 */
	private String m_sURL;

	/**
	 * Locale of this interpreter.
	 */
	private Locale m_uiLocale;

	/**
	 * language resources.
	 */
	private ILocaleData[] m_scriptResources;

	/**
	 * semantik check configuration.
	 * 
	 */
	private Map<String, ISemanticCheckConfiguration> m_mapScriptConfiguration;

	/**
	 * execute the previously configured script.
	 * 
	 * @throws AInterpreterExecutionException if an error occurs.
	 */
	public void executeReport( ) throws AInterpreterExecutionException
	{
		// run the script in the context of the debugger.
		startScript( m_sURL, m_sScript, m_uiLocale, m_scriptResources, m_mapScriptConfiguration );
	}

	/**
	 * Only the global scope is told to stop; when no script has started this does nothing.
	 */
	public void stopScript( )
	{
		// The field is read once, since the script thread clears it when the run ends.
		AGlobalScope globalScope = m_globalScope;
		if (globalScope != null)
		{
			globalScope.stopScript( );
		}
	}

	/**
	 * Executes a JavaScript function.
	 * 
	 * @param p_sFunctionName Name of the function
	 * @param p_functionArgs Function arguments. Must not be null.
	 * @return Return value of the JavaScript function.
	 * @throws Exception If the function name is invalid or the call fails.
	 */
	public Object executeFunction( String p_sFunctionName, Object[] p_functionArgs )
		throws Exception
	{
		Object fObj = null;
		try
		{

			// A stopped script makes the lookup throw; that case leaves the context and returns null
			// instead of an error.
			fObj = getScope( ).get( p_sFunctionName, getScope( ));
		}
		catch (ScriptStoppedError e)
		{
			Context.exit( );
			return null;
		}

		if (!(fObj instanceof Function))
		{
			String sError = ATextHelper.FormatString(
				m_resBundle.getString( "REPORT.EXECUTE.FuncNameUndefined.STR" ),
				new String[]
				{ p_sFunctionName } );

			// The context is exited before throwing, matching the finally below, so an unknown
			// name still leaves the context.
			Context.exit( );
			throw new AInterpreterExecutionException( m_resBundle,
				AInterpreterExecutionException.EX_INTERNAL_ERROR, sError );
		}
		Function f = (Function)fObj;

		Object result = null;
		try
		{
			// The global scope serves as both scope and this, so the function runs as a top-level
			// call.
			result = f.call( m_mainContext, getScope( ), getScope( ), p_functionArgs );

		}
		catch (JavaScriptException e)
		{
			throw new AInterpreterExecutionException( m_resBundle,
				AInterpreterExecutionException.EX_INTERNAL_ERROR,
				m_resBundle.getString( "REPORT.EXECUTE.JSCannotExecuteReason.STR" ) + e.getMessage( ),
				e );
		}
		catch (ScriptStoppedError e)
		{
			//empty
		}
		finally
		{
			// Every path past the lookup exits the context once, balancing the enter done by
			// setInsideDialogFunc.
			Context.exit( );
		}

		return (result);
	}

	/**
	 * Executes a JavaScript function.
	 * 
	 * @param oJSObject The JavaScript object that contains the function.
	 * @param p_sFunctionName Name of the function
	 * @param p_functionArgs Function arguments. Must not be null.
	 * @return Return value of the JavaScript function.
	 * @throws Exception If the function name is invalid or the call fails.
	 */
	public Object executeFunction( Object oJSObject, String p_sFunctionName, Object[] p_functionArgs )
		throws Exception
	{
		// Only plain script objects are accepted; functions, arrays and Java wrappers are
		// rejected.
		if (!(oJSObject instanceof NativeObject))
		{
			throw new Exception( "paramter oJSObject is not a JavaScript object!" );
		}

		Object oFun;
		NativeObject theObject = (NativeObject)oJSObject;
		try
		{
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
		Function f = (Function)oFun;

		try
		{
			// The object's parent scope resolves free names and the object itself is this. This
			// overload never exits the context.
			return (f.call( m_mainContext, theObject.getParentScope( ), theObject, p_functionArgs ));
		}
		catch (JavaScriptException e)
		{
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
	 * check if object has a function.
	 * 
	 * @param oJSObject java script object.
	 * @param p_sFunctionName function name.
	 * @return true if a function exists
	 */
	public boolean hasFunction( Object oJSObject, String p_sFunctionName )
	{
		// Non-objects and a stopped script both give false, so callers cannot tell them apart.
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

	/**
	 * mark whether a dialog function is executed; enters a context when it is.
	 * 
	 * @param p_bInDialogFunc flag
	 */
	@Override
	public void setInsideDialogFunc( boolean p_bInDialogFunc )
	{
		if (p_bInDialogFunc)
		{
			// The context is entered before the base class is told, so dialog code runs inside it;
			// the executeFunction by name pairs this with its exit.
			Context.enter( );
		}
		super.setInsideDialogFunc( p_bInDialogFunc );
	}

	/**
	 * set the script code.
	 * 
	 * @param p_sScript script code.
	 * @param p_sURL the url from where the script was loaded
	 * @param p_uiLocale user interface locale
	 * @param p_mapScriptConfiguration semantik check configuration.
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
	 * @see com.quadetro.report.execution.interpreter.IJReportInterpreter#isExecutingImports()
	 */
	public boolean isExecutingImports( )
	{
		return m_bLoadingUsedFiles;
	}

}

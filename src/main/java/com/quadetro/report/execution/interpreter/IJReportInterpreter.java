package com.quadetro.report.execution.interpreter;

import com.quadetro.report.execution.debugger.backend.ASourceAndName;
import com.quadetro.report.execution.debugger.clientserver.AErrorEntry;
import com.quadetro.report.execution.exceptions.AInterpreterExecutionException;
import com.quadetro.report.execution.extensions.IHaveReportExtension;
import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.ISemanticCheckConfiguration;

import java.util.Locale;
import java.util.Map;

/**
 * This interface is used by the connection between a validator and a debugger or framework and an
 * interpreter. The script engine logic is hidden behind it.
 */
public interface IJReportInterpreter extends IInterpreter
{
	/**
	 * register a rule.
	 * 
	 * @param p_ExtensionObject extension to register.
	 */
	void regObject( IHaveReportExtension p_ExtensionObject );

	/**
	 * add a new property to the object.
	 * 
	 * @param p_javaScriptObject object to be used.
	 * @param p_sPropertyName new property name.
	 * @param p_javaObjectAsPropertyValue the value of the property.
	 */
	void addObjectProperty( Object p_javaScriptObject, String p_sPropertyName,
		Object p_javaObjectAsPropertyValue );

	/**
	 * set the script code. the script code will be interpreted by executeReport().
	 * 
	 * @param p_sScript script code.
	 * @param p_sURL the url from where the script was loaded
	 * @param p_uiLocale user interface locale
	 * @param p_scriptResources language resources.
	 * @param p_mapScriptConfiguration semantic check configuration.
	 */
	void setScript( String p_sScript, String p_sURL, Locale p_uiLocale,
		ILocaleData[] p_scriptResources,
		Map<String, ISemanticCheckConfiguration> p_mapScriptConfiguration );

	/**
	 * get the script code.
	 * 
	 * @return the script code. this code will be interpreted by executeReport().
	 */
	String getScript( );

	/**
	 * get all errors of latest report execution.
	 * 
	 * @return all errors.
	 */
	AErrorEntry[] getError( );

	/**
	 * check is the interpreter is loading all additional files.
	 * 
	 * @return true if all additional files are loaded.
	 */
	boolean isExecutingImports( );

	/**
	 * register all report extensions.
	 * 
	 * @param p_arReportExtensions extensions to register.
	 */
	void registerReportExtensions( IHaveReportExtension[] p_arReportExtensions );

	/**
	 * add all files which must be executed before the report script is running.
	 * 
	 * @param p_aAdditionalFiles files to register.
	 */
	void addFiles( ASourceAndName[] p_aAdditionalFiles );

	/**
	 * execute the interpreted script.
	 * 
	 * @throws AInterpreterExecutionException if an error occurs.
	 */
	void executeReport( ) throws AInterpreterExecutionException;

	/**
	 * stops the script if it is running.
	 */
	void stopScript( );

}

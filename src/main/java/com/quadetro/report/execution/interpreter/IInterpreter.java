package com.quadetro.report.execution.interpreter;

/**
 * Interface (abstraction) of an interpreter.
 */
public interface IInterpreter
{
	/**
	 * Executes a javascript function.
	 * 
	 * @param p_sFunctionName Name of the function
	 * @param p_functionArgs Function arguments. Must not be null.
	 * @return Return value of the JavaScript function.
	 * @throws Exception If the function name is invalid or the call fails.
	 */
	Object executeFunction( String p_sFunctionName, Object[] p_functionArgs ) throws Exception;

	/**
	 * Executes a JavaScript function that is part of a JavaScript object.
	 * 
	 * @param oJSObject The JavaScript object that contains the function.
	 * @param p_sFunctionName Name of the function
	 * @param p_functionArgs Function arguments. Must not be null.
	 * @return Return value of the JavaScript function.
	 * @throws Exception If the function name is invalid or the call fails.
	 */
	Object executeFunction( Object oJSObject, String p_sFunctionName, Object[] p_functionArgs )
		throws Exception;

	/**
	 * Creates a JavaScript context for running scripts in a dialog box.
	 * 
	 * @param p_bInDialogFunc true if inside a dialog function.
	 */
	void setInsideDialogFunc( boolean p_bInDialogFunc );

	/**
	 * check if the object has a specified function name.
	 * 
	 * @param oJSObject java script object
	 * @param p_sFunctionName function name to search for.
	 * @return true if the java scirpt object has a specifed function.
	 */
	boolean hasFunction( Object oJSObject, String p_sFunctionName );
}

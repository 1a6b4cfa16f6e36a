package com.quadetro.report.execution.javascript;

/**
 * By default we protect the script of executing well-known system functions.
 * 
 */
public class AClassShutter implements IClassShutter
{

	public boolean visibleToScripts(String s)
	{
		if (s.compareTo("java.lang.System") == 0)
			return false;

		if (s.compareTo("java.lang.Runtime") == 0)
			return false;

		return true;
	}

}

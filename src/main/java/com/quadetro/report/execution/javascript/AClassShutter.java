package com.quadetro.report.execution.javascript;

/**
 * By default we protect the script of executing well-known system functions: the system and
 * runtime classes, process creation, reflection and class loading, files and URLs.
 * 
 */
public class AClassShutter implements IClassShutter
{

	/**
	 * Returns false to hide a fully qualified class name from scripts. The prefix tests also catch
	 * longer names such as ClassLoader, FileInputStream and URLConnection.
	 */
	public boolean visibleToScripts(String s)
	{
		if (s.compareTo("java.lang.System") == 0)
			return false;

		if (s.compareTo("java.lang.Runtime") == 0)
			return false;

		// Exceptions and errors stay visible, so scripts can still catch what Java code throws.
		if ((s.startsWith("java.lang.Process") || s.startsWith("java.lang.Class") || s.startsWith("java.lang.reflect.")
			|| s.startsWith("java.lang.invoke.") || s.startsWith("java.io.File") || s.equals("java.io.RandomAccessFile")
			|| s.startsWith("java.nio.file.") || s.startsWith("java.net.URL"))
			&& !s.endsWith("Exception") && !s.endsWith("Error"))
			return false;

		// Any class not matched above stays visible.
		return true;
	}

}

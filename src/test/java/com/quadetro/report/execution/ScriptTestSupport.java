/*
 * Builds script contexts for tests and a host object that scripts reach as the extension "host".
 * context() fills in the script text, the file name "main.js", an English UI locale, an empty
 * string table and any extra files, and wraps the given AHost in a single extension. AHost records
 * written values, forwards call() to a callback the test sets, and counts deletions of its
 * extension. table() builds a string table with one entry for one language.
 */
package com.quadetro.report.execution;

import com.quadetro.report.execution.debugger.backend.ASourceAndName;
import com.quadetro.report.execution.extensions.IHaveReportExtension;
import com.quadetro.report.execution.extensions.IReportExtension;
import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.ILocaleDataEntry;
import com.quadetro.report.execution.script.implementation.AEmptyLocaleData;
import com.quadetro.report.execution.script.implementation.AScriptWithContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Script contexts as a host fills them, with one extension named "host".
 */
public class ScriptTestSupport
{
	/**
	 * Java code that a script calls back into.
	 */
	public interface ICallback
	{
		Object apply( Object p_arg ) throws Exception;
	}

	/**
	 * Root object of the "host" extension.
	 */
	public static class AHost implements IReportExtension
	{
		public final List<Object> m_lstWritten = new ArrayList<Object>( );
		/**
		 * Must be set before a script calls call(), which dereferences it.
		 */
		public ICallback m_callback;
		/**
		 * Raised by the extension's delete() in context(), so a test can check how often the
		 * extension was deleted.
		 */
		public int m_nDeleted;

		public void write( Object p_value )
		{
			m_lstWritten.add( p_value );
		}

		public Object call( Object p_arg ) throws Exception
		{
			return m_callback.apply( p_arg );
		}

		public String[] names( )
		{
			return new String[] { "a", "b" };
		}

		public String join( String[] p_aNames )
		{
			// The array's class name goes first, so {"a","b"} gives "String[]a+b" and shows a real
			// String array arrived.
			return p_aNames.getClass( ).getSimpleName( ) + String.join( "+", p_aNames );
		}

		public int[] numbers( )
		{
			return new int[] { 1, 2, 3 };
		}

		public int sum( int[] p_aNumbers )
		{
			int nSum = 0;
			// For the {1, 2, 3} from numbers() the result is 6.
			for (int n : p_aNumbers)
				nSum += n;
			return nSum;
		}
	}

	public static AScriptWithContext context( String p_sScript, final AHost p_host,
		ASourceAndName... p_aFiles )
	{
		AScriptWithContext swc = new AScriptWithContext( );
		swc.sScript = p_sScript;
		swc.sFileName = "main.js";
		swc.m_uiLocale = Locale.ENGLISH;
		swc.m_stringTable = new ILocaleData[] { new AEmptyLocaleData( ) };
		swc.m_aAdditionalFiles = p_aFiles;
		swc.m_aExtensions = new IHaveReportExtension[] { new IHaveReportExtension( )
		{
			public IReportExtension getRootObject( )
			{
				return p_host;
			}

			public String getRootObjectName( )
			{
				return "host";
			}

			public void delete( )
			{
				p_host.m_nDeleted++;
			}
		} };
		return swc;
	}

	public static ILocaleData table( final String p_sLanguage, final String p_sId,
		final String p_sValue )
	{
		// Only the language is overridden; the entries come from setStringTable below.
		AEmptyLocaleData data = new AEmptyLocaleData( )
		{
			public String getLanguage( )
			{
				return p_sLanguage;
			}
		};
		data.setStringTable( new ILocaleDataEntry[] { new ILocaleDataEntry( )
		{
			public String getId( )
			{
				return p_sId;
			}

			public String getValue( )
			{
				return p_sValue;
			}
		} } );
		return data;
	}
}

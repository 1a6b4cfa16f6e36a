package com.quadetro.utils.text;

import java.text.MessageFormat;

/**
 * Stand-in for the maker's utility library (not available): string helpers.
 */
public class ATextHelper
{
	/**
	 * Replaces every literal occurrence of p_sSearch in p_sText.
	 */
	public static String replace( String p_sText, String p_sSearch, String p_sReplacement )
	{
		return p_sText.replace( p_sSearch, p_sReplacement );
	}

	/**
	 * Fills the placeholders {0}, {1}, ... of the pattern with the arguments.
	 */
	public static String FormatString( String p_sPattern, String[] p_aArgs )
	{
		return MessageFormat.format( p_sPattern, (Object[])p_aArgs );
	}
}

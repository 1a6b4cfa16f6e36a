package com.quadetro.utils.resource;

import java.util.Locale;

/**
 * Stand-in for the maker's utility library (not available): a localized string table.
 */
public interface IResourceBundle
{
	String getString( String p_sKey );

	Locale getLocale( );
}

package com.quadetro.utils.resource;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the maker's utility library (not available): loads the properties file named by
 * the provider from the provider's own package through java.util.ResourceBundle.
 */
public class AResourceBundleFactory
{
	public static IResourceBundle getBundle( final Locale p_locale,
		IResourceBundleProvider p_provider )
	{
		String sBaseName = p_provider.getClass( ).getPackage( ).getName( ) + "."
			+ p_provider.getFileName( );
		final ResourceBundle bundle = ResourceBundle.getBundle( sBaseName, p_locale,
			p_provider.getClass( ).getClassLoader( ));
		return new IResourceBundle( )
		{
			public String getString( String p_sKey )
			{
				return bundle.getString( p_sKey );
			}

			public Locale getLocale( )
			{
				return p_locale;
			}
		};
	}
}

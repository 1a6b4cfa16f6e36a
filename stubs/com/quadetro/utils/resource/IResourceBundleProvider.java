package com.quadetro.utils.resource;

/**
 * Stand-in for the maker's utility library (not available): names the properties file of a
 * bundle, which lies in the provider's own package.
 */
public interface IResourceBundleProvider
{
	String getFileName( );
}

package com.quadetro.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the maker's utility library (not available): a logger that hands on to
 * java.util.logging.
 */
public class ALogger
{
	private final Logger m_logger;

	private ALogger( Logger p_logger )
	{
		m_logger = p_logger;
	}

	public static ALogger getLogger( Class p_class )
	{
		return new ALogger( Logger.getLogger( p_class.getName( )));
	}

	public void severe( Throwable p_throwable, String p_sMessage )
	{
		m_logger.log( Level.SEVERE, p_sMessage, p_throwable );
	}

	public void warning( Throwable p_throwable, String p_sMessage )
	{
		m_logger.log( Level.WARNING, p_sMessage, p_throwable );
	}
}

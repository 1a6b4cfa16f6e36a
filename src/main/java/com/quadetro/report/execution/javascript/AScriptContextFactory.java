package com.quadetro.report.execution.javascript;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.DefiningClassLoader;
import org.mozilla.javascript.GeneratedClassLoader;
import org.mozilla.javascript.Scriptable;

/**
 * Creates AContext instances carrying the class shutter, the shared wrap factory and stop support.
 */
public class AScriptContextFactory extends ContextFactory
{

	public AScriptContextFactory(boolean p_bInterpreterMode, IClassShutter p_ClassShutter)
	{
		m_classShutter = p_ClassShutter;

		if (m_classShutter == null)
			m_classShutter = new AClassShutter();

		// A null shutter falls back to AClassShutter, which hides system, process, reflection,
		// file and URL classes.
		addListener(new AStopContextListener());
		initStopMode(p_bInterpreterMode);
	}

	public AScriptContextFactory(IClassShutter p_ClassShutter)
	{
		m_classShutter = p_ClassShutter;

		if (m_classShutter == null)
			m_classShutter = new AClassShutter();
		addListener(new AStopContextListener());
		initStopMode(false);
	}

	/**
	 * Only interpreter mode enables the instruction observer, so stop() takes effect only there.
	 */
	private void initStopMode(boolean p_bInterpreterMode)
	{
		m_bInterpreterMode = p_bInterpreterMode;
	}

	/**
	 * The stop flag is polled by observeInstructionCount and checked when the context is created.
	 */
	public static class AContext extends Context
	{

		public void stop()
		{
			m_bStopped = true;
		}

		public boolean isStopped()
		{
			return m_bStopped;
		}

		@Override
		public GeneratedClassLoader createClassLoader(ClassLoader parent)
		{
			return new AJavaScriptClassLoader(parent);
		}

		private static class AJavaScriptClassLoader extends DefiningClassLoader
		{

			public AJavaScriptClassLoader(ClassLoader parentLoader)
			{
				super(parentLoader);
			}

			@Override
			public Class defineClass(String name, byte[] data)
			{
				// Generated script classes get this loader's protection domain.
				return super.defineClass(name, data, 0, data.length, this.getClass().getProtectionDomain());
			}

		}

		boolean m_bStopped = false;
	}

	private static class AStopContextListener implements Listener
	{

		/**
		 * Assumes every context is an AContext. Entering an already stopped context fails
		 * immediately.
		 */
		public void contextCreated(Context p_context)
		{
			AContext acx = (AContext) p_context;
			if (acx.m_bStopped)
			{
				throw new Error();
			}
		}

		public void contextReleased(Context p_context)
		{
			// A stopped context is released at the end of every stopped or failed run, which
			// must end normally.
		}

	}

	protected Context makeContext()
	{
		AContext cx = new AContext();
		cx.setWrapFactory(m_wrapFactory);
		if (m_bInterpreterMode)
		{
			// Level -1 forces interpretation. observeInstructionCount then runs about every 10000
			// instructions.
			cx.setOptimizationLevel(-1);
			cx.setInstructionObserverThreshold(10000);
		}
		if (m_classShutter == null)
			m_classShutter = new AClassShutter();
		cx.setClassShutter(m_classShutter);
		return cx;
	}

	@Override
	public boolean hasFeature(Context cx, int featureIndex)
	{
		switch (featureIndex)
		{
			case Context.FEATURE_NON_ECMA_GET_YEAR:
				/*
				 * Return true so that Date.getYear() behaves like
				 * java.util.Date.
				 */
				return true;

			case Context.FEATURE_MEMBER_EXPR_AS_FUNCTION_NAME:
				/*
				 * Return true to allow member expressions as function names.
				 */
				return true;

			case Context.FEATURE_RESERVED_KEYWORD_AS_IDENTIFIER:
				/*
				 * Return true if Rhino should allow reserved words to be used
				 * as identifiers in property accessor expressions, such as the
				 * "delete" expression in: foo.delete and foo['delete'].
				 */
				return true;

			case Context.FEATURE_PARENT_PROTO_PROPERTIES:
				/*
				 * Return false so that scripts do not see the special
				 * __proto__ and __parent__ properties.
				 */
				return false;
		}
		return super.hasFeature(cx, featureIndex);
	}

	/**
	 * A plain Error unwinds the running script. It fires only in interpreter mode.
	 */
	@Override
	protected void observeInstructionCount(Context cx, int instructionCount)
	{
		AContext acx = (AContext) cx;
		if (acx.m_bStopped)
			throw new Error();
	}

	@Override
	protected Object doTopCall(Callable p_callable, Context p_context, Scriptable p_scriptable, Scriptable p_scriptable1, Object[] p_objects)
	{
		return super.doTopCall(p_callable, p_context, p_scriptable, p_scriptable1, p_objects);
	}

	private IClassShutter m_classShutter;
	private boolean m_bInterpreterMode = true;
	private AWrapFactory m_wrapFactory = new AWrapFactory();
}

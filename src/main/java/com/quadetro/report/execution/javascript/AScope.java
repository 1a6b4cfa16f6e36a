/*
 * Implements the JavaScript class "GlobalScope" that serves as the scripts' global object. It
 * exposes getString and getConfiguration as id-based prototype functions that delegate to an
 * AScriptAccess. Rhino resolves these names through findPrototypeId, which also checks the stop
 * flag and notifies the IScriptCallback on each lookup, so stopScript and the callback take effect
 * while a script runs. execIdCall handles calls tagged with GLOBALSCOPE_TAG and passes all others
 * to the base class.
 */
package com.quadetro.report.execution.javascript;

import com.quadetro.report.execution.script.ILocaleData;
import com.quadetro.report.execution.script.ISemanticCheckConfiguration;

import java.util.Locale;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

class AScope extends IdScriptableObject
{

	AScope(AScriptAccess p_scriptAccess)
	{
		m_scriptAccess = p_scriptAccess;
	}

	public String getClassName()
	{
		return "GlobalScope";
	}

	void setStringTable(Locale p_uiLocale, ILocaleData[] p_scriptResources)
	{
		m_scriptAccess.setStringTable(p_uiLocale, p_scriptResources);
	}

	void setScriptConfiguration(Map<String, ISemanticCheckConfiguration> p_mapScriptConfiguration)
	{
		m_scriptAccess.setScriptConfiguration(p_mapScriptConfiguration);
	}

	public static void init(AScriptAccess p_scriptAccess, Context cx, Scriptable scope, boolean sealed)
	{
		AScope obj = new AScope(p_scriptAccess);
		obj.exportAsJSClass(MAX_PROTOTYPE_ID, scope, sealed);
	}

	public ScriptableObject initStandardObjects(Context cx, boolean sealed)
	{
		// The standard objects go into this instance itself, which makes it the global object. Its
		// own functions are then exported onto it, and the "constructor" property is removed so
		// scripts cannot reach it by that name.
		ScriptableObject result = cx.initStandardObjects(this, sealed);
		IdFunctionObject ctor = exportAsJSClass(MAX_PROTOTYPE_ID, this, false);
		if (sealed)
			ctor.sealObject();
		delete("constructor");
		return result;
	}

	protected void initPrototypeId(int id)
	{
		int arity;
		String name;
		switch (id)
		{
			case Id_constructor:
				arity = 1;
				name = "constructor";
				break;
			case Id_getString:
				arity = 1;
				name = "getString";
				break;
			case Id_getConfiguration:
				arity = 1;
				name = "getConfiguration";
				break;
			default:
				// exportAsJSClass asks for every id from 1 to MAX_PROTOTYPE_ID, so any id outside
				// that range is an error.
				throw new IllegalArgumentException(String.valueOf(id));
		}
		initPrototypeMethod(GLOBALSCOPE_TAG, id, name, arity);
	}

	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		if (!f.hasTag(GLOBALSCOPE_TAG))
		{
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		int id = f.methodId();
		switch (id)
		{
			case Id_getString:
				return js_getString(args);
			case Id_getConfiguration:
				return js_getConfiguration(args);
			// Id_constructor also lands here, since no constructor call is handled.
			default:
				throw new IllegalArgumentException(String.valueOf(id));
		}
	}

	private Object js_getString(Object[] args)
	{
		// One argument uses the default UI language. Two arguments name the language either as a
		// String such as "de" or as a Locale. Any other count returns undefined.
		if (args.length == 1)
		{
			Object arg = args[0];
			if (!(arg instanceof String))
				throw Context.reportRuntimeError(String.valueOf(arg) + " is not a string identifier.");
			return m_scriptAccess.getString((String) arg);
		}

		if (args.length == 2)
		{
			Object arg0 = args[0];
			if (!(arg0 instanceof String))
				throw Context.reportRuntimeError(String.valueOf(arg0) + " is not a string identifier.");

			Object arg1 = args[1];
			// a Locale from a script arrives wrapped as a Java object
			if (arg1 instanceof Wrapper)
				arg1 = ((Wrapper) arg1).unwrap();
			if (arg1 instanceof String)
				return m_scriptAccess.getString((String) arg0, (String) arg1);
			else if (arg1 instanceof Locale)
				return m_scriptAccess.getString((String) arg0, (Locale) arg1);
			else
				throw Context.reportRuntimeError(String.valueOf(arg1) + " is not a String or Locale identifier.");
		}

		return Undefined.instance;
	}

	private Object js_getConfiguration(Object[] args)
	{
		// Only the first argument is used, and extra arguments are ignored.
		if (args.length != 0)
		{
			Object arg = args[0];
			if (!(arg instanceof String))
				throw Context.reportRuntimeError(String.valueOf(arg) + " is not a string identifier.");
			return Context.javaToJS(m_scriptAccess.getConfiguration((String) arg), this);
		}
		return Undefined.instance;
	}

	protected int findPrototypeId(String name)
	{
		// This runs on each lookup of a GlobalScope property, so a stop request ends the script at
		// its next name resolution, and the callback sees one call per lookup.
		if (m_bStopped)
			throw new ScriptStoppedError();
		if (m_scriptCallback != null)
			m_scriptCallback.executeInstruction();

		int id = 0;
		String X = null;
		L0: do
		{
			// The length picks a single candidate name, and the full comparison below confirms it.
			// For example, "getStrinG" has length 9, selects getString, fails equals and yields 0,
			// meaning no such prototype member.
			switch (name.length())
			{
				case 11:
					X = "constructor";
					id = Id_constructor;
					break L0;
				case 9:
					X = "getString";
					id = Id_getString;
					break L0;
				case 16:
					X = "getConfiguration";
					id = Id_getConfiguration;
					break L0;
			}
			X = null;
			id = 0;
		}
		while (false);
		// The identity test skips equals when the same String instance is passed.
		if (X != null && X != name && !X.equals(name))
			id = 0;

		return id;
	}

	/**
	 * Set by stopScript and never reset, so this scope stays stopped.
	 */
	private boolean m_bStopped = false;

	void stopScript()
	{
		m_bStopped = true;
	}

	void setScriptCallback(IScriptCallback scriptCallback)
	{
		m_scriptCallback = scriptCallback;
	}

	private IScriptCallback m_scriptCallback = null;

	private static final Object GLOBALSCOPE_TAG = new Object();
	private AScriptAccess m_scriptAccess;

	private static final int Id_constructor = 1, Id_getString = 2, Id_getConfiguration = 3,

	MAX_PROTOTYPE_ID = 3;
}

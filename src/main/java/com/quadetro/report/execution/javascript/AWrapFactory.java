/*
 * Decides how Java values become JavaScript values in contexts created by AScriptContextFactory.
 * wrap passes primitives, strings and Scriptables through and maps a char to its numeric code. It
 * keeps Java primitive arrays as NativeJavaArray and turns Java object arrays into
 * AJavaScriptArray instances whose elements are converted to JS objects. Everything else goes to
 * the standard Java-object wrapper. wrapNewObject handles objects created by scripts in a similar
 * way, but without converting array elements.
 */
package com.quadetro.report.execution.javascript;

import java.lang.reflect.Array;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrapFactory;

public class AWrapFactory extends WrapFactory
{

	@SuppressWarnings("unchecked")
	public Object wrap(Context cx, Scriptable scope, Object obj, Class staticType)
	{
		if (obj == null)
			return obj;
		// A char returned as a primitive type becomes its code, so 'A' gives 65. Void results
		// become undefined, and other boxed primitives pass through unchanged.
		if (staticType != null && staticType.isPrimitive())
		{
			if (staticType == Void.TYPE)
				return Undefined.instance;
			if (staticType == Character.TYPE)
			{
				return new Integer(((Character) obj).charValue());
			}
			return obj;
		}
		if (obj instanceof Scriptable)
		{
			return obj;
		}
		
		// Only when primitive wrapping is switched off do String, Number and Boolean stay plain JS
		// values. A Character then becomes a one-character string, unlike the primitive char case
		// above.
		if(!isJavaPrimitiveWrap())
		{
			if (obj instanceof String || obj instanceof Number || obj instanceof Boolean)
			{
				return obj;
			}
			else if (obj instanceof Character)
			{
				return String.valueOf(((Character) obj).charValue());
			}
		}
		Class cls = obj.getClass();
		if (cls.isArray())
		{
			Class componentType = cls.getComponentType();
			// Primitive arrays stay Java-backed, so scripts read and write the original array.
			if (componentType.isPrimitive())// primitive array
			{
				return NativeJavaArray.wrap(scope, obj);
			}
			else
			{
				// The component type is kept so that unwrap can rebuild, for example, a String[]
				// when the array goes back to Java. Taking the prototype and parent from scope
				// gives it the standard Array methods.
				NativeArray result = new AJavaScriptArray(convert2JSObjects(cx, scope, (Object[]) obj), componentType);
				ScriptRuntime.setObjectProtoAndParent(result, scope);
				return result;
			}
		}
		return wrapAsJavaObject(cx, scope, obj, staticType);

	}

	private Object[] convert2JSObjects(Context cx, Scriptable scope, Object[] p_aObjects)
	{
		Object[] aResult = new Object[p_aObjects.length];
		for (int i = 0; i < aResult.length; i++)
		{
			// Null elements stay null; all others go through Context.toObject, so a String "a"
			// becomes a JS String object.
			aResult[i] = p_aObjects[i] == null ? null : Context.toObject(p_aObjects[i], scope);
		}
		return aResult;
	}

	private Object[] objectifyPrimitiveType(Object oArray, Class componentType)
	{
		byte[] aBytes;
		int i, length = Array.getLength(oArray);
		Object[] aWrapper = new Object[length];
		if (componentType == Boolean.TYPE)
		{
			boolean[] aTyped;
			aTyped = ((boolean[]) oArray);
			for (i = 0; i < length; ++i)
			{
				aWrapper[i] = aTyped[i];
			}
		}
		else if (componentType == Byte.TYPE)
		{
			aBytes = ((byte[]) oArray);
			for (i = 0; i < length; i++)
			{
				aWrapper[i] = new Byte(aBytes[i]);
			}
		}
		else if (componentType == Character.TYPE)
		{
			char[] aChars;
			aChars = ((char[]) oArray);
			for (i = 0; i < length; i++)
			{
				aWrapper[i] = new Character(aChars[i]);
			}
		}
		else if (componentType == Short.TYPE)
		{
			short[] aTyped;
			aTyped = ((short[]) oArray);
			for (i = 0; i < length; i++)
			{
				aWrapper[i] = new Short(aTyped[i]);
			}
		}
		else if (componentType == Integer.TYPE)
		{
			int[] aTyped;
			aTyped = ((int[]) oArray);
			for (i = 0; i < length; i++)
			{
				aWrapper[i] = new Integer(aTyped[i]);
			}
		}
		else if (componentType == Long.TYPE)
		{
			long[] aTyped;
			aTyped = ((long[]) oArray);
			for (i = 0; i < length; i++)
			{
				aWrapper[i] = new Long(aTyped[i]);
			}
		}
		else if (componentType == Float.TYPE)
		{
			float[] aTyped;
			aTyped = ((float[]) oArray);
			for (i = 0; i < length; i++)
			{
				aWrapper[i] = new Float(aTyped[i]);
			}
		}
		else if (componentType == Double.TYPE)
		{
			double[] aTyped;
			aTyped = ((double[]) oArray);
			for (i = 0; i < length; i++)
			{
				aWrapper[i] = new Double(aTyped[i]);
			}
		}
		return aWrapper;
	}

	@Override
	public Scriptable wrapNewObject(Context cx, Scriptable scope, Object obj)
	{
		if (obj instanceof Scriptable)
		{
			return (Scriptable) obj;
		}
		Class<?> cls = obj.getClass();
		// Here the elements are taken as they are, without the per-element conversion that wrap
		// applies.
		if (cls.isArray())
		{
			NativeArray result = new AJavaScriptArray((Object[]) obj, cls.getComponentType());
			ScriptRuntime.setObjectProtoAndParent(result, scope);
			return result;
		}
		return wrapAsJavaObject(cx, scope, obj, null);
	}

}

/*
 * A JavaScript array that also acts as a Rhino Wrapper. When a script passes it to Java, unwrap
 * rebuilds a Java array of the recorded component type from the current elements. AWrapFactory
 * creates it for Java object arrays. The primitive flag makes unwrap use element-by-element
 * primitive setters instead of building an Object[] result.
 */
package com.quadetro.report.execution.javascript;

import java.lang.reflect.Array;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Wrapper;

public class AJavaScriptArray extends NativeArray implements Wrapper
{

	public AJavaScriptArray(long length)
	{
		super(length);
	}

	public AJavaScriptArray(Object[] p_objects, Class p_componentType)
	{
		this(p_objects, p_componentType, false);
	}

	public AJavaScriptArray(Object[] p_objects, Class p_componentType, boolean p_bPrimitiveType)
	{
		super(p_objects);
		m_bIsPrimitive = p_bPrimitiveType;
		m_javaType = p_componentType;
	}

	public Object unwrap()
	{
		int nLength = (int) getLength();
		if (m_bIsPrimitive)
			return unwrapPrimitiveType(nLength);
		// Each element is converted with Context.toType; for example, a JS string "x" in an array
		// whose component type is String becomes "x" in a String[].
		Object[] result = (Object[]) Array.newInstance(m_javaType, nLength);
		for (int i = 0; i != nLength; ++i)
			result[i] = Context.toType(get(i, this), m_javaType);
		return result;
	}

	private Object unwrapPrimitiveType(int p_nLength)
	{
		Object result = Array.newInstance(m_javaType, p_nLength);
		for (int i = 0; i != p_nLength; ++i)
		{
			// coerceType returns a boxed value for the primitive type; for example, the JS number
			// 3 with Integer.TYPE gives Integer 3, which Array.setInt stores unboxed. A type that
			// matches none of the branches leaves the slot at its default.
			Object obj = NativeJavaObject.coerceType(m_javaType, get(i, this));
			if (m_javaType == Boolean.TYPE)
				Array.setBoolean(result, i, (Boolean) obj);
			else if (m_javaType == Byte.TYPE)
				Array.setByte(result, i, (Byte) obj);
			else if (m_javaType == Character.TYPE)
				Array.setChar(result, i, (Character) obj);
			else if (m_javaType == Short.TYPE)
				Array.setShort(result, i, (Short) obj);
			else if (m_javaType == Integer.TYPE)
				Array.setInt(result, i, (Integer) obj);
			else if (m_javaType == Long.TYPE)
				Array.setLong(result, i, (Long) obj);
			else if (m_javaType == Float.TYPE)
				Array.setFloat(result, i, (Float) obj);
			else if (m_javaType == Double.TYPE)
				Array.setDouble(result, i, (Double) obj);
		}
		return result;
	}

	/**
	 * The length-only constructor keeps these defaults, so such an array unwraps to an Object[].
	 */
	private Class m_javaType = Object.class;
	private boolean m_bIsPrimitive = false;

}

package com.quadetro.report.execution.debugger.backend.logic.variables;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * One variable of a script object: the "this" object itself, or a property of its parent object
 * by name or, for array elements, by index.
 */
public class VariableNode {

    /** property name, null for an array element */
    public String name;

    /** element index, used when name is null */
    public int index;

    /** "this" object, or the object holding the property */
    private Object m_object;

    public VariableNode(Object p_object, String p_sName) {
        m_object = p_object;
        name = p_sName;
    }

    /**
     * Only getChildren creates index nodes. name stays null, so getObject reads by index.
     */
    private VariableNode(Object p_object, int p_nIndex) {
        m_object = p_object;
        index = p_nIndex;
    }

    /**
     * Callers may hold no context; reading a Java field needs one, so it is entered here.
     *
     * @return value of the variable
     */
    public Object getObject() {
        // A "this" node holds the value itself, so no lookup and no context are needed.
        if ("this".equals(name))
            return m_object;
        // exit runs in finally, so the thread's context nesting is restored even when the lookup
        // throws.
        Context.enter();
        try {
            Scriptable parent = (Scriptable) m_object;
            // A missing property yields Scriptable.NOT_FOUND, not null.
            return name != null ? ScriptableObject.getProperty(parent, name)
                                : ScriptableObject.getProperty(parent, index);
        }
        finally {
            Context.exit();
        }
    }

    /**
     * @return one node per property id of the value, or null if the value has no properties
     */
    public VariableNode[] getChildren() {
        // Children hold the value read now, so a later change of the parent property does not
        // reach them.
        Object value = getObject();
        // Non-scriptable values, including null, give null rather than an empty array.
        if (!(value instanceof Scriptable))
            return null;
        Object[] ids = ((Scriptable) value).getIds();
        VariableNode[] children = new VariableNode[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Ids are String property names or Integer array indexes.
            if (ids[i] instanceof String)
                children[i] = new VariableNode(value, (String) ids[i]);
            else
                children[i] = new VariableNode(value, ((Integer) ids[i]).intValue());
        }
        return children;
    }
}

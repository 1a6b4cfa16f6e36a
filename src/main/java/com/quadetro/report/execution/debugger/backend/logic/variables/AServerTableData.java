/*
 * Builds a tree of name and value strings from variable nodes for a debugger table, going down a
 * limited number of levels. The constructor reads each node's name and display value through
 * getValueAt, which wraps each read in a Rhino Context and turns the value into printable text. It
 * then recurses into the node's children with one level fewer. Children whose display value is
 * exactly "Function" are left out of the tree.
 */
package com.quadetro.report.execution.debugger.backend.logic.variables;

import com.quadetro.report.execution.debugger.clientserver.ATableData;
import com.quadetro.report.execution.logging.IReportExecutionLogger;

import java.util.LinkedList;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeCall;
import org.mozilla.javascript.NativeJavaMethod;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * fill table model with server data
 */
public class AServerTableData extends ATableData {
	
	/**
	 * nSubLevels is how many levels below this node are still expanded: 0 gives no children, 1
	 * gives direct children only, and 2 also gives grandchildren.
	 */
	public  AServerTableData(Object oCurrentLine, int nSubLevels)
	{
		// A null node becomes an entry with an empty name and value and no children.
		if (oCurrentLine == null) {
			element  = new ATableEntry("", "");
			children = new AServerTableData[0];
		}
		else {
			getObject(oCurrentLine);
			// Column 0 gives the name, and column 1 gives the display text of the value.
			element = new ATableEntry(
					getValueAt(oCurrentLine, 0).toString(), 
					getValueAt(oCurrentLine, 1).toString());
			if (nSubLevels > 0) {
				Object[]           aRootChildren = getChildren(oCurrentLine);
				AServerTableData   data;
				// A null child array from the node is treated like an empty one.
				if (aRootChildren != null) {
					LinkedList llChildren = new LinkedList();
					for (int i = 0; i < aRootChildren.length; i++)
					{
						// Each child is built fully, with its own subtree, before the filter on
						// its value text is applied.
						data = new AServerTableData(aRootChildren[i], nSubLevels - 1);
						// the children with this values should be removed from the client side node!
						if (!data.element.getValue().equals("Function"))
						{
							llChildren.add(data);
						}
					}
					// The typed array argument lets the cast to AServerTableData[] succeed.
					children = (AServerTableData[])llChildren.toArray(new AServerTableData[llChildren.size()]);
				}
				else {
					children = new AServerTableData[0];
				}
			}
			else {
				children = new AServerTableData[0];
			}
		}
	}

	private static Object getObject(Object node) {
        VariableNode varNode = (VariableNode )node;
        if (varNode == null)
            return null;
        return varNode.getObject();
	}
	
	private static Object[] getChildren(Object node) {
        VariableNode varNode = (VariableNode )node;
        return varNode.getChildren();
	}

	/**
	 * Each call pairs Context.enter with Context.exit in the finally block, so the thread's
	 * context is released on every return path.
	 */
	private  Object getValueAt(Object node, int column) {
        
        // enter the thread context
        Context cx = Context.enter();
        try {
            // return the data
            try {
                switch (column) {
                case 0:
                    // An unnamed node, such as an array element, is shown by its index, for
                    // example "[3]".
                    VariableNode varNode = (VariableNode )node;
                    if (varNode.name != null)
                        return varNode.name;
                    else 
                        return "[" + varNode.index + "]";
                case 1:
                    Object value = null;
                    try {
                        value = getObject(node);
                        // An exception while reading the object breaks out of the switch, and the
                        // method then returns "undefined".
                        if (   value == Undefined.instance 
                            || value == ScriptableObject.NOT_FOUND)
                            return "undefined";
                    } catch (Exception e) {
                    	break;
                    }
                    if (value == null) {
                        return "null";
                    }
                    else if (value instanceof NativeCall) {
                        return "[object Call]";
                    }
                    else {
                    	String result;
                        try {
                            // For script functions only the header before the first brace is kept,
                            // so "function f(a) {...}" becomes "function f(a) ". A brace at
                            // position 0 leaves the text whole.
                            if (value instanceof BaseFunction) {
                                if (value instanceof NativeJavaMethod) {
                                    result = "function " + value.toString();
                                } else {
                                    // decompile the function and keep only its header
                                    result = cx.decompileFunction((BaseFunction )value, 0);
                                    // cut off deep formatting
                                    int nPos = result.indexOf('{');
                                    if (nPos > 0)
                                    	result = result.substring(0,nPos);
                                }
                            }
                            else {
                                result = Context.toString(value);
                            }
                        }
                        catch (RuntimeException exc) {
                            // A conversion failure shows the exception message, or the empty string
                            // when it has none.
                            result = exc.getMessage();
                            if (result == null)
                                result = "";
                        }

                        // Replace non-printable characters
                        // just blanks
                        StringBuffer buf = new StringBuffer();
                        // Control characters such as newlines and tabs become spaces, which keeps
                        // the value on one table line.
                        for (int i = 0, len = result.length(); i < len; ++i) {
                            char ch = result.charAt(i);
                            if (Character.isISOControl(ch))
                                ch = ' ';
                            buf.append(ch);
                        }
                        return buf.toString();
                    }
                default:
                    return null;
                }
                // the value could not be read
                return "undefined";
            }
            catch (Exception exc) {
                // Any other failure is logged, and the method then returns null.
                IReportExecutionLogger.Logger.warning(exc,"GetValueAt command!");
            }

            return null;
        }
        finally {
            Context.exit();
        }
	}
	
}

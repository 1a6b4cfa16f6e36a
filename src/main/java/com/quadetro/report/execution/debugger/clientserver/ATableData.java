package com.quadetro.report.execution.debugger.clientserver;

/**
 * A tree node: element holds the name and value, children the nested entries, and leaves have an
 * empty array.
 */
public class ATableData {
	
	
	/**
	 * One element of a ATableData  
	 * This can be or an item of a hash, or an element of a array, an local 
	 * variable or a ,,this'' member
	 */
	public static class ATableEntry {
		public String	m_name;
		public String	m_value;
		
		public ATableEntry(String p_sName, String p_sValue){
			m_name  = p_sName;
			m_value = p_sValue;
		}
		
		public String 	getName(){
			return m_name;
		}
		
		public String	getValue(){
			return m_value;
		}
	}
	
	public ATableEntry      element;
	public ATableData[]  children;
	
	public ATableData(){
		element  = new ATableEntry("","");
		children = new
		ATableData[0];
	}
	
	
	/**
	 * Shows only the name, for display in tree views.
	 */
	public String toString(){
		return element.m_name;
	}
}

package com.quadetro.report.execution.extensions;

/**
 * extension of a report object to handle assigned objects.
 */
public interface IHaveReportExtension
{
	/**
	 * get root object. this object can be used to store all data which belongs to parent report
	 * object.
	 * 
	 * @return root Object.
	 */
	IReportExtension getRootObject( );

	/**
	 * get the name of the root object, can be null if no root object is available.
	 * 
	 * @return name or null;
	 */
	String getRootObjectName( );

	/**
	 * delete all assigned objects.
	 */
	void delete( );
}

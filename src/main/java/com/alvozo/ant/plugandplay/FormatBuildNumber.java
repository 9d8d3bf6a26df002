/*
 * Ant task that copies a project property into another property as a fixed-width string made of
 * its last count characters, left-padded with zeros.
 */
package com.alvozo.ant.plugandplay;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class FormatBuildNumber extends Task
{
	private String source = "build.number";
	private String destination = "wincor.build.number";
	private int length = 4;

	public void setSource(String value)
	{
		source = value;
	}

	public void setDestination(String value)
	{
		destination = value;
	}

	public void setCount(int value)
	{
		length = value;
	}

	public void execute() throws BuildException
	{
		String result = "";
		String property = "";
		int count = 0;

		if (length <= 0)
		{
			throw new BuildException("count cannot be smaller/equal 0");
		}

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < length; i++)
		{
			buf.append("0");
		}
		result += buf.toString();

		property = getProject().getProperty(source);
		if (property != null && property.length() > 0)
		{
			count = property.length();
			result += property;
			// Prepending count zeros and then dropping as many leading characters as the value has
			// keeps exactly the last count characters: with count 4, "12" becomes "0012", "123456"
			// becomes "3456", and a missing source gives "0000".
			result = result.substring(count);
		}

		getProject().setProperty(destination, result);
	}
}

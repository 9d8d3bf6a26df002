/*
 * Runs FormatBuildNumber on a Project where build.number is either set or absent and reads the
 * result property. The expected values show that only the last count digits are kept, padded on
 * the left with zeros, and that an absent number counts as zero.
 */
package com.alvozo.ant.plugandplay;

import static org.junit.Assert.assertEquals;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Test;

public class FormatBuildNumberTest
{
	private String format(String value, int count)
	{
		Project project = new Project();
		if (value != null)
			project.setProperty("build.number", value);
		FormatBuildNumber task = new FormatBuildNumber();
		task.setProject(project);
		task.setCount(count);
		task.execute();
		return project.getProperty("wincor.build.number");
	}

	@Test
	public void keepsLastCountDigitsPaddedWithZeros()
	{
		assertEquals("0012", format("12", 4));
		assertEquals("3456", format("123456", 4));
		assertEquals("0000", format(null, 4));
	}

	@Test(expected = BuildException.class)
	public void countZeroFails()
	{
		format("12", 0);
	}
}

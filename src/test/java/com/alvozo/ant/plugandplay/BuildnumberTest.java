/*
 * Runs the Buildnumber task on a fresh Project and checks both the property it sets and the value
 * it writes back to the number file. run optionally writes a stored value and the width properties
 * before execute, and stored reads the file back through Properties. The widths are static, so the
 * After method puts them back between tests.
 */
package com.alvozo.ant.plugandplay;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuildnumberTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void resetWidths()
	{
		// setLengths changes the static widths for the whole JVM
		Buildnumber.PREFIX_LENGTH = 6;
		Buildnumber.SUFFIX_LENGTH = 2;
	}

	private Project run(File file, String stored, String prefixLength, String suffixLength) throws Exception
	{
		if (stored != null)
			Files.write(file.toPath(), ("build.number=" + stored + "\n").getBytes("ISO-8859-1"));
		Project project = new Project();
		project.setBaseDir(temp.getRoot());
		if (prefixLength != null)
			project.setProperty("build.number.prefix.length", prefixLength);
		if (suffixLength != null)
			project.setProperty("build.number.suffix.length", suffixLength);
		Buildnumber task = new Buildnumber();
		task.setProject(project);
		if (file != null)
			task.setFile(file);
		task.execute();
		return project;
	}

	private String stored(File file) throws Exception
	{
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(file);
		props.load(in);
		in.close();
		return props.getProperty("build.number");
	}

	@Test
	public void createsMissingFileAndCountsUp() throws Exception
	{
		// without a file attribute the task uses build.number in the base directory
		assertEquals("0", run(null, null, null, null).getProperty("build.number"));
		File file = new File(temp.getRoot(), "build.number");
		assertEquals("000001", stored(file));

		// The property holds the value read from the file, and the file gets the incremented one:
		// 000001 is read here and 000002 is stored.
		assertEquals("000001", run(file, null, null, null).getProperty("build.number"));
		assertEquals("000002", stored(file));
	}

	@Test
	public void countsUpTheSubNumberOfWordMainSub() throws Exception
	{
		File file = temp.newFile();
		// Only the part after the underscore counts up, and it keeps its two digits.
		assertEquals("v1_07", run(file, "v1_07", null, null).getProperty("build.number"));
		assertEquals("v1_08", stored(file));
	}

	@Test
	public void lengthPropertiesChangeWidths() throws Exception
	{
		File file = temp.newFile();
		// A prefix width of 3 stores 5 as 006, and a suffix width of 3 then stores v1_7 as v1_008,
		// padding the part that counts up.
		run(file, "5", "3", null);
		assertEquals("006", stored(file));
		run(file, "v1_7", null, "3");
		assertEquals("v1_008", stored(file));
	}

	@Test(expected = BuildException.class)
	public void nonNumericStoredValueFails() throws Exception
	{
		run(temp.newFile(), "12x", null, null);
	}
}

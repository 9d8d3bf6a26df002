/*
 * Runs the version task on a Project and checks the six version properties it sets when the build
 * number comes from the attribute, from the buildnumber property, or from neither.
 */
package com.alvozo.ant.plugandplay;

import static org.junit.Assert.assertEquals;

import org.apache.tools.ant.Project;
import org.junit.Test;

public class GetWincorVersionTest
{
	private Project project = new Project();

	private void run(String buildnumber)
	{
		GetWincorVersion task = new GetWincorVersion();
		task.setProject(project);
		if (buildnumber != null)
			task.setBuildnumber(buildnumber);
		task.execute();
	}

	private void assertVersion(String major, String minor, String build, String formatted, String buildnumber, String version)
	{
		assertEquals(major, project.getProperty("wincor.version.major"));
		assertEquals(minor, project.getProperty("wincor.version.minor"));
		assertEquals(build, project.getProperty("wincor.version.build"));
		assertEquals(formatted, project.getProperty("wincor.version.formatted"));
		assertEquals(buildnumber, project.getProperty("wincor.version.buildnumber"));
		assertEquals(version, project.getProperty("wincor.version.version"));
	}

	@Test
	public void fourPartForm()
	{
		run("1.4.2.15");
		assertVersion("14", "02", "0015", "V1.4/02 (Build 0015)", "14.02.0015", "1.4.02.15");
	}

	@Test
	public void vForm()
	{
		run("v4.2.02.0015");
		assertVersion("42", "02", "0015", "V4.2/02 (Build 0015)", "42.02.0015", "4.2.02.15");
	}

	@Test
	public void developAndPreVersion()
	{
		run("develop");
		// develop and pre.version are fixed names that map to all nines and all eights.
		assertVersion("99", "99", "9999", "V9.9/99 (Build 9999)", "99.99.9999", "9.9.99.9999");
		run("pre.version");
		assertVersion("88", "88", "8888", "V8.8/88 (Build 8888)", "88.88.8888", "8.8.88.8888");
	}

	@Test
	public void fallsBackToBuildnumberPropertyThenToZeros()
	{
		run(null);
		assertVersion("00", "00", "0000", "V0.0/00 (Build 0000)", "00.00.0000", "0.0.0.0");
		project.setProperty("buildnumber", "14.02.0015");
		run(null);
		assertVersion("14", "02", "0015", "V1.4/02 (Build 0015)", "14.02.0015", "1.4.02.15");
	}

	@Test
	public void padsSingleCharacterFirstPart()
	{
		project.setProperty("buildnumber", "1.02.0015");
		run(null);
		// The one-digit first part 1 is padded to 01, which the formatted and version forms then
		// split into 0 and 1.
		assertVersion("01", "02", "0015", "V0.1/02 (Build 0015)", "01.02.0015", "0.1.02.15");
	}

	@Test
	public void capsLastVersionPart()
	{
		run("1.4.2.123456");
		assertEquals("123456", project.getProperty("wincor.version.build"));
		// A build above 65534 stays whole in the build property but is capped at 65534 in the
		// version.
		assertEquals("1.4.02.65534", project.getProperty("wincor.version.version"));
	}
}

/*
 * Checks the Tail task in two ways. Inside a real build file, nested tasks append to the watched
 * log, and each appended line must appear in the logger output. Built by hand with a failing
 * nested task, its reading thread must have stopped by the time the exception reaches the caller.
 */
package com.alvozo.ant.plugandplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.taskdefs.Exit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TailTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void logsLinesAppendedByNestedTasks() throws Exception
	{
		File buildFile = temp.newFile("build.xml");
		// The echo appends one line ending in a newline (&#10;), and the sleep keeps the nested
		// tasks running while tail reads the file.
		Files.write(buildFile.toPath(), ("<project default=\"run\">"
			+ "<taskdef name=\"tail\" classname=\"com.alvozo.ant.plugandplay.Tail\"/>"
			+ "<target name=\"run\"><tail file=\"${log}\" latency=\"50\">"
			+ "<echo file=\"${log}\" append=\"true\" message=\"appended line&#10;\"/>"
			+ "<sleep milliseconds=\"500\"/>"
			+ "</tail></target></project>").getBytes("UTF-8"));
		File log = temp.newFile("watched.log");

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DefaultLogger logger = new DefaultLogger();
		logger.setMessageOutputLevel(Project.MSG_INFO);
		logger.setOutputPrintStream(new PrintStream(output, true));
		logger.setErrorPrintStream(new PrintStream(output, true));

		Project project = new Project();
		project.addBuildListener(logger);
		// Set as a user property, so ${log} in the build file resolves to the temporary log path.
		project.setUserProperty("log", log.getPath());
		project.init();
		ProjectHelper.configureProject(project, buildFile);
		project.executeTarget("run");

		assertTrue(output.toString(), output.toString().contains("[tail] appended line"));
	}

	@Test
	public void stopsReadingWhenANestedTaskFails() throws Exception
	{
		Project project = new Project();
		Tail tail = new Tail();
		tail.setProject(project);
		tail.setFile(temp.newFile("failing.log").getPath());
		// An Exit task with no condition or message fails the build as soon as it runs.
		Exit failing = new Exit();
		failing.setProject(project);
		tail.addTask(failing);
		try
		{
			tail.execute();
			fail("no BuildException");
		}
		catch (BuildException e)
		{
			assertFalse(tail.runnerThread_.isAlive());
		}
	}
}

/*
 * Runs the CreatePceInventory task on inventory text files made of key=value header lines followed
 * by [delivery] blocks. run sets a fresh Project, the source and the destination on the task, and
 * write and read move UTF-8 text in and out of the temporary folder. The tests expect a missing
 * destination to get a copy of the source and an existing one to gain only the deliveries it
 * lacks.
 */
package com.alvozo.ant.plugandplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreatePceInventoryTest
{
	private static final String HEADER = "name=Product\nproductVersion=1.0\nbuildNumber=7\nvendor=Vendor\n"
		+ "modificationDate=5\ninstallationDirectory=C:\\product\n";
	private static final String A = "[delivery]\nA 1.0\na.dll\n";
	private static final String B = "[delivery]\nB 1.0\nb.dll\n";
	private static final String C = "[delivery]\nC 1.0\nc.dll\n";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private void run(String source, String destination)
	{
		CreatePceInventory task = new CreatePceInventory();
		task.setProject(new Project());
		task.setSource(source);
		task.setDestination(destination);
		task.execute();
	}

	private File write(String name, String text) throws Exception
	{
		File file = new File(temp.getRoot(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void copiesSourceToMissingDestination() throws Exception
	{
		File source = write("source.txt", HEADER + A + B);
		File destination = new File(temp.getRoot(), "inventory.txt");
		run(source.getPath(), destination.getPath());
		assertEquals(HEADER + A + B, read(destination));
	}

	@Test
	public void mergesDeliveriesWithoutDuplicates() throws Exception
	{
		// The source header differs (name=Update), yet the destination keeps its own header, and
		// only C, which the destination lacks, is appended after A and B.
		File source = write("source.txt", "name=Update\n" + B + C);
		File destination = write("inventory.txt", HEADER + A + B);

		run(source.getPath(), destination.getPath());
		assertEquals(HEADER + A + B + C, read(destination));
		// No file named like the destination with Copy appended may be left over after the merge.
		assertFalse(new File(destination.getPath() + "Copy").exists());

		// A second run with the same source must change nothing, since B and C are already
		// present.
		run(source.getPath(), destination.getPath());
		assertEquals(HEADER + A + B + C, read(destination));
	}

	@Test
	public void emptyOrMissingSourceDoesNothing() throws Exception
	{
		File destination = new File(temp.getRoot(), "inventory.txt");
		// an empty source returns before the destination is checked
		run("", "");
		run(new File(temp.getRoot(), "missing.txt").getPath(), destination.getPath());
		assertFalse(destination.exists());
	}

	@Test(expected = BuildException.class)
	public void emptyDestinationFails() throws Exception
	{
		run(write("source.txt", HEADER + A).getPath(), "");
	}
}

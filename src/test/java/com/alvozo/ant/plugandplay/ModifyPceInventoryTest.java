/*
 * Runs ModifyPceInventory with a fixed product version and build number and checks the inventory
 * text it writes. The expected text has the six header lines in order, a modification date taken
 * from the clock, a fixed vendor and installation directory, and the deliveries of an existing
 * file kept after the header.
 */
package com.alvozo.ant.plugandplay;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModifyPceInventoryTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private String run(File destination, String name) throws Exception
	{
		ModifyPceInventory task = new ModifyPceInventory();
		task.setProject(new Project());
		task.setDestination(destination.getPath());
		task.setProdName(name);
		task.setProdVersion("1.4");
		task.setProdBuildNumber("000042");
		task.execute();
		return new String(Files.readAllBytes(destination.toPath()), "UTF-8");
	}

	@Test
	public void writesProductInformationIntoNewInventory() throws Exception
	{
		// The date must lie between clock readings taken before and after the run, so it is a
		// millisecond timestamp from during the run.
		long before = System.currentTimeMillis();
		String text = run(new File(temp.getRoot(), "inventory.txt"), "Product");
		long after = System.currentTimeMillis();

		assertTrue(text, text.startsWith("name=Product\nproductVersion=1.4\nbuildNumber=000042\n"
			+ "vendor=Example Vendor\nmodificationDate="));
		assertTrue(text, text.endsWith("\ninstallationDirectory=%PCE_HOME%\n"));
		Matcher m = Pattern.compile("modificationDate=(\\d+)").matcher(text);
		assertTrue(m.find());
		long date = Long.parseLong(m.group(1));
		assertTrue(date >= before && date <= after);
	}

	@Test
	public void existingInventoryKeepsItsDeliveries() throws Exception
	{
		File destination = temp.newFile();
		String deliveries = "[delivery]\nBase 1.0\nbase.dll\n[delivery]\nTools 2.1\ntools.exe\n";
		// Every old header value gets replaced, while both delivery blocks must follow the new
		// header unchanged and in their order.
		Files.write(destination.toPath(), ("name=Old\nproductVersion=0.9\nbuildNumber=1\nvendor=Other\n"
			+ "modificationDate=5\ninstallationDirectory=C:\\old\n" + deliveries).getBytes("UTF-8"));

		String text = run(destination, "New");

		assertTrue(text, text.startsWith("name=New\nproductVersion=1.4\nbuildNumber=000042\nvendor=Example Vendor\n"));
		assertTrue(text, text.endsWith("\ninstallationDirectory=%PCE_HOME%\n" + deliveries));
	}

	@Test
	public void emptyDestinationOrNameFails() throws Exception
	{
		// new File("") has an empty path and is paired with a valid name, and the second case
		// pairs a real file with an empty name.
		File[] destinations = { new File(""), temp.newFile() };
		String[] names = { "Product", "" };
		for (int i = 0; i < names.length; i++)
		{
			try
			{
				run(destinations[i], names[i]);
				fail("no BuildException in case " + i);
			}
			catch (BuildException e)
			{
				// expected
			}
		}
	}
}

/*
 * Runs the CreateWixFilesWxs task over a small tree (a.txt, bin/b.txt, bin/sub/c.txt) and checks
 * the .wxs XML it writes and the GUID list it keeps. makeTree rebuilds the tree and the output
 * paths before each test, and run executes the task and returns the XML as text. The tests cover
 * folder nesting, one component per file, GUIDs that persist across runs, escaping and the failing
 * inputs.
 */
package com.alvozo.ant.plugandplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CreateWixFilesWxsTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File tree;
	private File wxs;
	private File guids;

	@Before
	public void makeTree() throws Exception
	{
		tree = temp.newFolder("tree");
		new File(tree, "bin/sub").mkdirs();
		new File(tree, "a.txt").createNewFile();
		new File(tree, "bin/b.txt").createNewFile();
		new File(tree, "bin/sub/c.txt").createNewFile();
		// The out folder is never created here, so the task itself must create the parent folder
		// of both outputs.
		wxs = new File(temp.getRoot(), "out/files.wxs");
		guids = new File(temp.getRoot(), "out/files.guid");
	}

	private String run(String file, String guid, String dir) throws Exception
	{
		CreateWixFilesWxs task = new CreateWixFilesWxs();
		task.setProject(new Project());
		task.setFile(file);
		task.setGuid(guid);
		task.setDir(dir);
		task.execute();
		return new String(Files.readAllBytes(wxs.toPath()), "UTF-8");
	}

	private void assertComponent(String text, String directory, String name)
	{
		// Matches a Directory attribute followed, after optional whitespace, by a File element
		// whose Source ends with the name, which ties each file to its folder.
		assertTrue(name + " in " + directory, Pattern.compile("Directory=\"" + directory
			+ "\">\\s*<File [^>]*Source=\"[^\"]*" + name + "\"").matcher(text).find());
	}

	@Test
	public void writesDirectoriesAndOneComponentPerFile() throws Exception
	{
		String text = run(wxs.getPath(), guids.getPath(), tree.getPath());

		// The expected ids add each folder name with a capital first letter: bin gives
		// InstFolderBin and bin/sub gives InstFolderBinSub.
		assertTrue(text.contains("<DirectoryRef Id=\"InstFolder\">\n"
			+ "      <Directory Id=\"InstFolderBin\" Name=\"bin\">\n"
			+ "        <Directory Id=\"InstFolderBinSub\" Name=\"sub\" />\n"
			+ "      </Directory>\n"
			+ "    </DirectoryRef>"));
		assertEquals(3, text.split("<ComponentRef ").length - 1);
		assertEquals(3, text.split("<Component ").length - 1);
		assertComponent(text, "InstFolder", "a.txt");
		assertComponent(text, "InstFolderBin", "b.txt");
		assertComponent(text, "InstFolderBinSub", "c.txt");
	}

	@Test
	public void keepsGuidsAcrossRuns() throws Exception
	{
		run(wxs.getPath(), guids.getPath(), tree.getPath());
		List<String> first = Files.readAllLines(guids.toPath());
		// The GUID file holds one line per file: a braced GUID, a space and the file name, as the
		// last check of this test shows.
		assertEquals(3, first.size());

		new File(tree, "d.txt").createNewFile();
		String text = run(wxs.getPath(), guids.getPath(), tree.getPath());
		List<String> second = Files.readAllLines(guids.toPath());
		assertEquals(4, second.size());
		assertTrue(second.containsAll(first));
		for (String line : first)
		{
			// Each GUID from the first run, taken from its line up to the first space, must appear
			// again in the second XML.
			assertTrue(text.contains("Guid=\"" + line.substring(0, line.indexOf(' ')) + "\""));
		}
		second.removeAll(first);
		// Once the old lines are removed, the only line left is the one for the new file d.txt.
		assertTrue(second.get(0).matches("\\{[0-9A-F-]{36}\\} d\\.txt"));
	}

	@Test
	public void writesPlainFileNamesIntoTheWorkingDirectory() throws Exception
	{
		// Bare file names resolve against the working directory, so the finally block deletes
		// them.
		wxs = new File("plain-test.wxs");
		guids = new File("plain-test.guid");
		try
		{
			String text = run(wxs.getPath(), guids.getPath(), tree.getPath());
			assertEquals(3, text.split("<Component ").length - 1);
			assertEquals(3, Files.readAllLines(guids.toPath()).size());
		}
		finally
		{
			wxs.delete();
			guids.delete();
		}
	}

	@Test
	public void escapesNamesInXmlAttributes() throws Exception
	{
		// A folder name holding &, ', <, quotes and > reads back unchanged only if the task
		// escapes attribute values.
		File odd = new File(temp.newFolder("odd"), "R&D's <\"x\">");
		odd.mkdir();
		File file = new File(odd, "a&b.txt");
		file.createNewFile();
		run(wxs.getPath(), guids.getPath(), odd.getParent());

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(wxs);
		assertEquals(odd.getName(), ((Element) doc.getElementsByTagName("Directory").item(0)).getAttribute("Name"));
		assertEquals(file.getCanonicalPath(), ((Element) doc.getElementsByTagName("File").item(0)).getAttribute("Source"));
	}

	@Test
	public void missingFileGuidOrDirFails() throws Exception
	{
		String[][] cases = {
			{ "", guids.getPath(), tree.getPath() },
			{ wxs.getPath(), null, tree.getPath() },
			{ wxs.getPath(), guids.getPath(), new File(temp.getRoot(), "missing").getPath() } };
		for (int i = 0; i < cases.length; i++)
		{
			try
			{
				run(cases[i][0], cases[i][1], cases[i][2]);
				fail("no BuildException in case " + i);
			}
			catch (BuildException e)
			{
				// expected
			}
		}
	}
}

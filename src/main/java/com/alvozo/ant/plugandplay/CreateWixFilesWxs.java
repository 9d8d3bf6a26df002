/*
 * Ant task that walks a directory tree and writes a WiX source file with a Directory element per
 * folder and one component per file, gathered in the "Files" component group under "InstFolder".
 * Component GUIDs are kept in a separate text file keyed by path relative to the root, so they
 * stay the same across runs. execute reads that file first, getFiles fills the three element lists
 * and adds GUIDs for new files, the GUID file is written back, and the WiX file is assembled last
 * from the lists.
 */
package com.alvozo.ant.plugandplay;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.util.DOMElementWriter;

public class CreateWixFilesWxs extends Task
{
	private String file = null;
	private String guid = null;
	private String dir = null;
	/**
	 * Maps a path relative to dir to its braced component GUID; loaded by readGuidFile, extended
	 * by getGuid and saved by writeGuidFile.
	 */
	private HashMap<String, String> guidFiles = new HashMap<String, String>();
	/**
	 * Lines for the nested Directory elements, in walk order and already indented by depth.
	 */
	private Vector<String> wxsDirectory = new Vector<String>();
	private Vector<String> wxsComponentRef = new Vector<String>();
	/**
	 * Complete per-file Fragment blocks, five lines each.
	 */
	private Vector<String> wxsFiles = new Vector<String>();
	/**
	 * Escapes folder and file names for the XML attributes they are written into.
	 */
	private DOMElementWriter xmlEncoder = new DOMElementWriter();

	private final char[] HEX_DIGITS = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};

	public void setFile(String value)
	{
		file = value;
	}

	public void setGuid(String value)
	{
		guid = value;
	}

	public void setDir(String value)
	{
		dir = value;
	}

	public void execute() throws BuildException
	{
		if (file == null || file.equals(""))
		{
			throw new BuildException("'file' is not set.");
		}

		if (guid == null || guid.equals(""))
		{
			throw new BuildException("'guid' is not set.");
		}

		if (dir == null || ! new File(dir).isDirectory())
		{
			throw new BuildException("'dir' is not valid.");
		}

		try
		{
			readGuidFile(new File(guid));
		}
		catch (IOException ioe)
		{
			throw new BuildException("'guid' cannot be read.");
		}

		try
		{
			getFiles(new File(dir), new File(dir), "InstFolder", "");
		}
		catch (Exception ioe)
		{
			throw new BuildException("'dir' cannot be analyzed.");
		}

		try
		{
			writeGuidFile(new File(guid));
		}
		catch (IOException ioe)
		{
			throw new BuildException("'guid' cannot be written.");
		}

		try
		{
			writeWxsFile(new File(file));
		}
		catch (IOException ioe)
		{
			throw new BuildException("'file' cannot be written.");
		}
	}

	private String convertByteArrayToHexString(byte[] arrayBytes)
	{
		StringBuffer stringBuffer = new StringBuffer(arrayBytes.length * 2);
		// Each byte gives two hex characters, 32 for an MD5 digest. Masking the high nibble
		// before the shift keeps negative bytes in range, so the byte 0xF3 gives 'f' then '3'.
		for(int i = 0; i < arrayBytes.length; i++)
		{
			byte b = arrayBytes[i];
			stringBuffer.append(HEX_DIGITS[(b & 0xf0) >> 4]);
			stringBuffer.append(HEX_DIGITS[b & 0xf]);
		}
		return stringBuffer.toString();
	}
	
	private String generateIdentifier(String prefix, String stringData) throws NoSuchAlgorithmException
	{
		// getBytes uses the platform default charset.
		byte[] bytesOfStringData = stringData.getBytes();
		// identifier is the prefix followed by the MD5 hash of the data
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		md.update(bytesOfStringData);
//		Byte array length == 16
		byte[] digest = md.digest();

		// The result is the prefix plus 32 uppercase hex digits, for example "cmp" followed by 32
		// characters, and it is the same whenever the input string is the same.
		return prefix + convertByteArrayToHexString(digest).toUpperCase();
	}


	private boolean hasSubDirectory(File root)
	{
		File[] files = root.listFiles();

		if (files != null)
		{
			for (int i=0; i<files.length; i++)
			{
				File file = files[i];

				if (file.isDirectory())
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private String getGuid(String filename)
	{
		String guid = guidFiles.get(filename);
		if (guid == null)
		{
			// generate new GUID
			guid = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
			guidFiles.put(filename, guid);
		}
		return guid;
	}

	private void readGuidFile(File filePro) throws IOException
	{

		BufferedReader in;
		String str = "";
		String guid = "";
		String filename = "";

		if (filePro.exists())
		{
			in = new BufferedReader(new InputStreamReader(new FileInputStream(filePro)));
			try
			{
				while ((str = in.readLine()) != null)
				{
					// Each line is "{GUID} filename": the GUID runs through the closing brace and the
					// name starts after the single space that follows it, matching what writeGuidFile
					// emits.
					guid = str.substring(0, str.indexOf("}") + 1);
					filename = str.substring(str.indexOf("}") + 2);
					guidFiles.put(filename, guid);
				}
			}
			finally
			{
				in.close();
			}
		}
	}

	private void writeGuidFile(File filePro) throws IOException
	{
		filePro.getAbsoluteFile().getParentFile().mkdirs();
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePro)));

		List<String> filenames = new ArrayList<String>(guidFiles.keySet());
		// Sorting by name keeps the GUID file in a stable order from run to run.
		Collections.sort(filenames);

		for (String filename : filenames)
		{
			String guid = guidFiles.get(filename);
			String s = guid + " " + filename;
			out.write(s);
			out.newLine();
		}
		out.flush();
		out.close();
	}

	private void writeWxsFile(File fileXml) throws IOException
	{
		fileXml.getAbsoluteFile().getParentFile().mkdirs();
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileXml), "UTF-8"));

		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.newLine();
		out.write("<Wix xmlns=\"http://schemas.microsoft.com/wix/2006/wi\">");
		out.newLine();
		out.write("  <Fragment>");
		out.newLine();
		out.write("    <DirectoryRef Id=\"InstFolder\">");
		out.newLine();

		// Directory lines go inside the DirectoryRef for InstFolder and component references go
		// into the group; the file fragments follow as siblings at the Wix level.
		for (String s : wxsDirectory)
		{
			out.write("      " + s);
			out.newLine();
		}

		out.write("    </DirectoryRef>");
		out.newLine();
		out.write("");
		out.newLine();
		out.write("    <ComponentGroup Id=\"Files\">");
		out.newLine();

		for (String s : wxsComponentRef)
		{
			out.write("      " + s);
			out.newLine();
		}

		out.write("    </ComponentGroup>");
		out.newLine();
		out.write("  </Fragment>");
		out.newLine();
		out.write("");
		out.newLine();


		for (String s : wxsFiles)
		{
			out.write("  " + s);
			out.newLine();
		}

		out.write("</Wix>");
		out.newLine();
		out.flush();
		out.close();
	}

	private void getFiles(File root, File files, String id, String space) throws Exception
	{
		if (!files.exists())
		{
			return;
		}

		File[] list = files.listFiles();

		if (list != null)
			for (int i=0; i<list.length; i++)
			{
				File file = list[i];

				if(file.isDirectory())
				{
					String dir = file.getName().toLowerCase();
					// Lower-cases the name and capitalises its first letter, so "BIN" and "bin"
					// both become "Bin"; this form is used only for the ID, while Name keeps the
					// real folder name.
					dir = new StringBuilder("" + Character.toUpperCase(dir.charAt(0))).append(dir.substring(1)).toString();

					String id2 = id;
					// below InstFolder: append the allowed characters of the name; use a hash if too long for a WIX ID
					if (id.startsWith("InstFolder"))
					{
						for (int j = 0; j < dir.length(); j++)
						{
							String ch = dir.substring(j, j + 1);
							if (ch.matches("[a-zA-Z0-9_\\.]"))
							{
								id2 += ch;
							}
						}
						if (id2.length() > 72)
						{
							id2 = generateIdentifier("dir", file.getCanonicalPath());
						}
					}
					else
					{
						id2 = generateIdentifier("dir", file.getCanonicalPath());
					}

					boolean hasSubDir = hasSubDirectory(file);
					// A folder without subfolders is written as a self-closing element; the
					// recursive call still runs so its files are collected, and those refer to the
					// folder through the Directory attribute instead of being nested.
					if (hasSubDir)
					{
						wxsDirectory.add(space + "<Directory Id=\"" + id2 + "\" Name=\"" + xmlEncoder.encodeAttributeValue(file.getName()) + "\">");
					}
					else
					{
						wxsDirectory.add(space + "<Directory Id=\"" + id2 + "\" Name=\"" + xmlEncoder.encodeAttributeValue(file.getName()) + "\" />");
					}
					getFiles(root, file, id2, space + "  ");
					if (hasSubDir)
					{
						wxsDirectory.add(space + "</Directory>");
					}
				}
				else if (file.isFile())
				{
					// get name starting at root
					String filename = file.getCanonicalPath().substring(root.getCanonicalPath().length() + 1);

					String idComponent = generateIdentifier("cmp", filename);
					String idFile = generateIdentifier("fil", filename);
					String componentGuid = getGuid(filename);

					wxsComponentRef.add("<ComponentRef Id=\"" + idComponent + "\" />");

					wxsFiles.add("<Fragment>");
					// Directory is the ID of the containing folder, which is "InstFolder" for
					// files directly in the root.
					wxsFiles.add( " <Component Id=\"" + idComponent + "\" Guid=\"" + componentGuid + "\" Directory=\"" + id + "\">");
					wxsFiles.add("  <File Id=\"" + idFile + "\" KeyPath=\"yes\" Source=\"" + xmlEncoder.encodeAttributeValue(file.getCanonicalPath()) + "\" />");
					wxsFiles.add(" </Component>");
					wxsFiles.add("</Fragment>");
				}
			}
	}
}

/*
 * Ant task that keeps a build counter in a properties file. Each run reads the stored
 * "build.number", publishes that value as a project property and writes the next value back to the
 * file. execute first validates or creates the file, then loads it, lets BuildNr compute the
 * successor and stores it, and only then sets the property. The padding widths are static fields
 * read by BuildNr, optionally overridden from project properties before each computation.
 */
package com.alvozo.ant.plugandplay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.util.FileUtils;

public class Buildnumber extends Task
{
	/**
	 * Default property name for the build number.
	 */
	private final static String DEFAULT_PROPERTY_NAME = "build.number";

	/**
	 * Default file name where the build number is stored.
	 */
	private final static String DEFAULT_FILENAME = "build.number";

	/**
	 * Filename of the build.number-file; Defaults to "build.number".
	 */
	private File m_file;
	
	/**
	 * Static and shared with BuildNr; once setLengths changes them they stay changed for later
	 * runs in the same JVM.
	 */
	static int PREFIX_LENGTH = 6;
	static int SUFFIX_LENGTH = 2;
	
	public void setFile(File value)
	{
		m_file = value;
	}
	
	private void setLengths()
	{
		// An absent or empty property leaves the current width; a non-numeric value throws
		// NumberFormatException out of execute.
		String s = getProject().getProperty("build.number.prefix.length");
		
		if(s != null && !"".equals(s))
			PREFIX_LENGTH = Integer.parseInt(s);
		
		s = getProject().getProperty("build.number.suffix.length");

		if(s != null && !"".equals(s))
			SUFFIX_LENGTH = Integer.parseInt(s);
	}	

	/**
	 * Executes the task.
	 *
	 * @exception org.apache.tools.ant.BuildException
	 *     Thrown in unrecoverable error.
	 */
	public void execute() throws BuildException
	{
		setLengths();
		// validate may replace a null m_file with the default file; saving the old value and
		// restoring it in the finally block keeps that resolution from sticking to the task
		// object.
		File oldFile = m_file;
		validate();
		Properties props = loadProperties();
		BuildNr bn = getBuildNumber(props);
		// The file receives the successor while the project property below gets the value just
		// read, so the build uses the current number and the next run starts from the stored one.
		props.put(DEFAULT_PROPERTY_NAME, bn.getNextBuildNumber());

		FileOutputStream output = null;
		try
		{
			output = new FileOutputStream(m_file);
			props.store(output, null);
		}
		catch (IOException ioe)
		{
			StringBuffer message = new StringBuffer()
				.append("Error while writing ")
				.append(m_file);
			throw new BuildException(message.toString(), ioe);
		}
		finally
		{
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (IOException _ioe)
				{
					// Ignored
				}
			}
			
			m_file = oldFile;
		}
		// setNewProperty leaves an already defined "build.number" property unchanged.
		getProject().setNewProperty(
			DEFAULT_PROPERTY_NAME,
			bn.getBuildNumber());
	}

	private BuildNr getBuildNumber(Properties props) throws BuildException 
	{
		// An absent key, as in a newly created empty file, counts as "0", whose successor is
		// "000001" with the default width.
		String buildnum = props.getProperty(DEFAULT_PROPERTY_NAME, "0").trim();
		try
		{
			return new BuildNr(buildnum);
		}
		catch (NumberFormatException e)
		{
			 e.printStackTrace();
			String message = m_file + " contains a non integer build number: " + buildnum;
			throw new BuildException(message, e);
		}
	}

	private Properties loadProperties() throws BuildException
	{
		FileInputStream input = null;
		try
		{
			Properties props = new Properties();
			input = new FileInputStream(m_file);
			props.load(input);
			return props;
		}
		catch (IOException ioe)
		{
			throw new BuildException(ioe);
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException ioe)
				{
					// Ignored
				}
			}
		}
	}

	/**
	 * Ensures the validity of <code>m_file</code>
	 *
	 * @exception org.apache.tools.ant.BuildException if the file does not
	 * exist and cannot be created, or cannot be read from/written to.
	 */
	private void validate() throws BuildException
	{
		if (m_file == null)
		{
			m_file = getProject().resolveFile(DEFAULT_FILENAME);
		}

		if (!m_file.exists())
		{
			try
			{
				// Creating the file here lets loadProperties open it without failing on a first
				// run.
				FileUtils.newFileUtils().createNewFile(m_file);
			}
			catch (IOException ioe)
			{
				String message = 
					m_file 
					+ " doesn't exist and new file can't be created.";
				throw new BuildException(message, ioe);
			}
		}

		if (!m_file.canRead())
		{
			StringBuffer message = new StringBuffer()
				.append("Unable to read from ")
				.append(m_file)
				.append(".");
			throw new BuildException(message.toString());
		}

		if (!m_file.canWrite())
		{
			StringBuffer message = new StringBuffer()
				.append("Unable to write to ")
				.append(m_file)
				.append(".");
			throw new BuildException(message.toString());
		}
	}
}

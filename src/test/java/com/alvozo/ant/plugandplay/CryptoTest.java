/*
 * Runs the Crypto task in encode and decode modes over temporary files and checks both the round
 * trip and the inputs that must fail.
 */
package com.alvozo.ant.plugandplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CryptoTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private void run(String mode, File source, File destination)
	{
		Crypto task = new Crypto();
		task.setProject(new Project());
		task.setMode(mode);
		task.setSource(source.getPath());
		task.setDestination(destination.getPath());
		task.execute();
	}

	@Test
	public void decodeRestoresEncodedFile() throws Exception
	{
		// larger than the 64 KiB buffer, so the data passes through it more than once
		byte[] original = new byte[100000];
		// Seed 1 gives the same random input on every run.
		new Random(1).nextBytes(original);
		File source = temp.newFile();
		Files.write(source.toPath(), original);
		File encoded = temp.newFile();
		File decoded = temp.newFile();

		run("encode", source, encoded);
		// The upper-case DECODE expects the mode to be matched regardless of case.
		run("DECODE", encoded, decoded);

		// The encoded bytes must differ from the input, and decoding them must give the input back
		// byte for byte.
		assertFalse(Arrays.equals(original, Files.readAllBytes(encoded.toPath())));
		assertArrayEquals(original, Files.readAllBytes(decoded.toPath()));
	}

	@Test
	public void unknownModeOrMissingSourceFails() throws Exception
	{
		File source = temp.newFile();
		File missing = new File(temp.getRoot(), "missing");
		// Paired with sources by index: an unknown mode with an existing source, then a valid mode
		// with a missing source, and each must throw.
		String[] modes = { "compress", "encode" };
		File[] sources = { source, missing };
		for (int i = 0; i < modes.length; i++)
		{
			try
			{
				run(modes[i], sources[i], temp.newFile());
				fail("no BuildException in case " + i);
			}
			catch (BuildException e)
			{
				// expected
			}
		}
	}
}

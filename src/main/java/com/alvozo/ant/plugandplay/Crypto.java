/*
 * Ant task that encrypts or decrypts one file into another with a Blowfish cipher, taking the
 * direction from the mode "encode" or "decode", compared without regard to case. The key is built
 * from the bytes of a fixed string in the code, so decode mode restores a file written in encode
 * mode. Data is streamed through a 64 KiB buffer, with the cipher wrapped around the output when
 * encoding and around the input when decoding.
 */
package com.alvozo.ant.plugandplay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class Crypto extends Task
{
	private String mode = "encode";
	private String source = "";
	private String destination = "";

	public void setMode(String value)
	{
		mode = value;
	}

	public void setSource(String value)
	{
		source = value;
	}

	public void setDestination(String value)
	{
		destination = value;
	}

	public void execute() throws BuildException
	{
		if (mode.length() == 0)
		{
			throw new BuildException("'mode' has to be defined.");
		}
		if ((mode.compareToIgnoreCase("encode") != 0) && (mode.compareToIgnoreCase("decode") != 0))
		{
			throw new BuildException("'mode' not valid.");
		}
		if (source.length() == 0)
		{
			throw new BuildException("'source' has to be defined.");
		}
		if (destination.length() == 0)
		{
			throw new BuildException("'destination' has to be defined.");
		}
		if (!new File(source).exists())
		{
			throw new BuildException("'source' cannot be found.");
		}

		try
		{
			// Only the algorithm name is given, so block mode and padding are the provider's
			// defaults, and both directions rely on the same defaults.
			Cipher c = Cipher.getInstance("Blowfish");
			Key k = new SecretKeySpec("PLACEHOLDER".getBytes(), "Blowfish");

			byte[] buffer = new byte[0xffff];
			int nbytes = 0;

			if (mode.compareToIgnoreCase("encode") == 0)
			{
				c.init(Cipher.ENCRYPT_MODE, k);
				OutputStream out = new FileOutputStream(destination);
				CipherOutputStream cos = new CipherOutputStream(out, c);
				InputStream in = new FileInputStream(source);
				try
				{
					while ((nbytes = in.read(buffer)) != -1)
					{
						cos.write(buffer, 0, nbytes);
					}
				}
				finally
				{
					in.close();
					// Closing the cipher stream finishes the cipher and writes the last padded block;
					// the output is incomplete until then.
					cos.close();
				}
			}
			else
			{
				c.init(Cipher.DECRYPT_MODE, k);
				OutputStream out = new FileOutputStream(destination);
				InputStream in = new FileInputStream(source);
				CipherInputStream cis = new CipherInputStream(in, c);
				try
				{
					// Reading through the cipher stream yields decrypted bytes, and the final block's
					// padding is removed when the stream reaches its end.
					while ((nbytes = cis.read(buffer)) != -1)
					{
						out.write(buffer, 0, nbytes);
					}
				}
				finally
				{
					out.close();
					cis.close();
				}
			}
		}
		catch (IOException ioe)
		{
			// All four failure types map to one message, and the cause is not attached.
			throw new BuildException("Cannot encode/decode file.");
		}
		catch (NoSuchPaddingException nspe)
		{
			throw new BuildException("Cannot encode/decode file.");
		}
		catch (InvalidKeyException ike)
		{
			throw new BuildException("Cannot encode/decode file.");
		}
		catch (NoSuchAlgorithmException nsae)
		{
			throw new BuildException("Cannot encode/decode file.");
		}
	}
}

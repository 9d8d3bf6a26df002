/*
 * Stand-in for the host system's inventory library, which no registry serves: reads and writes a
 * ProductData as plain UTF-8 text. The file holds one "key=value" line per product field, then
 * each delivery as a "[delivery]" line followed by the delivery's lines.
 */
package com.myproclassic.client.inventory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class InventoryFileUtils
{
	private static final String DELIVERY = "[delivery]";
	private static final String UTF8 = "UTF-8";

	/**
	 * Replaces everything pd holds with what the file says.
	 */
	public static void readFile(File file, ProductData pd) throws IOException
	{
		pd.name = "";
		pd.productVersion = "";
		pd.buildNumber = "";
		pd.vendor = "";
		pd.modificationDate = 0;
		pd.installationDirectory = "";
		pd.deliveries.clear();

		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
		try
		{
			StringBuffer delivery = null;
			String line;
			while ((line = in.readLine()) != null)
			{
				if (line.equals(DELIVERY))
				{
					if (delivery != null)
						pd.deliveries.add(delivery.toString());
					delivery = new StringBuffer();
				}
				else if (delivery != null)
				{
					delivery.append(line).append('\n');
				}
				else
				{
					readField(pd, line);
				}
			}
			if (delivery != null)
				pd.deliveries.add(delivery.toString());
		}
		finally
		{
			in.close();
		}
	}

	private static void readField(ProductData pd, String line)
	{
		int pos = line.indexOf('=');
		if (pos < 0)
			return;

		String key = line.substring(0, pos);
		String value = line.substring(pos + 1);

		if (key.equals("name"))
			pd.name = value;
		else if (key.equals("productVersion"))
			pd.productVersion = value;
		else if (key.equals("buildNumber"))
			pd.buildNumber = value;
		else if (key.equals("vendor"))
			pd.vendor = value;
		else if (key.equals("modificationDate"))
			pd.modificationDate = Long.parseLong(value);
		else if (key.equals("installationDirectory"))
			pd.installationDirectory = value;
	}

	public static void writeFile(ProductData pd, File file) throws IOException
	{
		Writer out = new OutputStreamWriter(new FileOutputStream(file), UTF8);
		try
		{
			out.write("name=" + pd.name + "\n");
			out.write("productVersion=" + pd.productVersion + "\n");
			out.write("buildNumber=" + pd.buildNumber + "\n");
			out.write("vendor=" + pd.vendor + "\n");
			out.write("modificationDate=" + pd.modificationDate + "\n");
			out.write("installationDirectory=" + pd.installationDirectory + "\n");

			for (Object delivery : pd.deliveries)
			{
				String text = delivery.toString();
				out.write(DELIVERY + "\n" + text);
				if (!text.endsWith("\n"))
					out.write("\n");
			}
		}
		finally
		{
			out.close();
		}
	}
}

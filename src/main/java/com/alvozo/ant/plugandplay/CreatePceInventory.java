/*
 * Ant task that merges the deliveries of one inventory file into another using InventoryFileUtils
 * and ProductData. If the destination does not exist, the source is simply read and written to it.
 * Otherwise all source deliveries are appended and the result is written, followed by a pass that
 * removes duplicates. Two deliveries count as the same when the first line of their toString text
 * is equal. A "<destination>Copy" file holds the merged data during that pass and is deleted
 * afterwards.
 */
package com.alvozo.ant.plugandplay;

import com.myproclassic.client.inventory.InventoryFileUtils;
import com.myproclassic.client.inventory.ProductData;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class CreatePceInventory extends Task
{
	private String source = "";
	private String destination = "";
	private String helpFile = "";
	private String deliveryNameSource = "";
	private String deliveryNameDestin = "";
	private int pos;
	private int counter = 0;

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
		// An empty source, or one that is not an existing file, makes the task a silent no-op; the
		// empty check runs before destination is checked.
		if (source.length() == 0)
		{
			return;
		}

		if (destination.length() == 0)
		{
			throw new BuildException("'destination' has to be defined.");
		}

		if (!new File(source).isFile())
		{
			return;
		}

		try
		{
			ProductData pd = new ProductData();
			ProductData id = new ProductData();
			
			if (new File(destination).exists())
			{

				InventoryFileUtils.readFile(new File(source), pd);
				InventoryFileUtils.readFile(new File(destination), id);
				
//				Add every found delivery into the existing inventory file
				Iterator itSource = pd.getDeliveries().iterator();
				while (itSource.hasNext())
				{
					id.getDeliveries().add(itSource.next());
				}
				InventoryFileUtils.writeFile(id, new File(destination));
				itSource = null;
				
//				Now: Search for multiple deliverycontainer and remove them
				helpFile = (destination + "Copy");
				// Round-tripping through the copy fills pd from the merged data, so the loop below
				// walks pd while removing entries only from id.
				InventoryFileUtils.writeFile(id, new File(helpFile));
				InventoryFileUtils.readFile(new File(helpFile), pd);
				InventoryFileUtils.readFile(new File(destination), id);

				itSource = pd.getDeliveries().iterator();
				while (itSource.hasNext())
				{
					deliveryNameSource = itSource.next().toString();
					// Each delivery's text must contain a newline; otherwise substring(0, -1)
					// throws, and the catch below turns that into a BuildException.
					pos = deliveryNameSource.indexOf("\n");
					deliveryNameSource = deliveryNameSource.substring(0, pos);

					counter = 0;
					Iterator itDestin = id.getDeliveries().iterator();
					while (itDestin.hasNext())
					{
						deliveryNameDestin = itDestin.next().toString();
						pos = deliveryNameDestin.indexOf("\n");
						deliveryNameDestin = deliveryNameDestin.substring(0, pos);
						if (deliveryNameSource.equals(deliveryNameDestin) == true)
						{
							counter++;
							// The first delivery with a given name is kept and every later one is
							// removed through the iterator; resetting to 1 keeps that rule for
							// further matches, so names A, B, A, A leave A, B.
							if(counter > 1)
							{
								itDestin.remove();
								counter = 1;
							}
						}
					}
					itDestin = null;
				}
				InventoryFileUtils.writeFile(id, new File(destination));
				
				File helpFileFile = new File(helpFile);
				if (helpFileFile.exists() && !helpFileFile.delete())
				{
					throw new IOException("Cannot delete file '" + helpFileFile.getCanonicalPath() + "'.");
				}
			}
			else
			{
				InventoryFileUtils.readFile(new File(source), pd);
				InventoryFileUtils.writeFile(pd, new File(destination));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(e);
			// Every failure, including the IOException from the delete, ends in this same message;
			// the cause is printed but not attached.
			throw new BuildException("Cannot create inventory.");
		}

	}
}

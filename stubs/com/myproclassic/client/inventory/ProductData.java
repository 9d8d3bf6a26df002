/*
 * Stand-in for the host system's inventory library, which no registry serves: the product fields
 * and deliveries of one inventory file, with only the members that the Ant tasks call. A delivery
 * is its block of text, whose first line is its name.
 */
package com.myproclassic.client.inventory;

import java.util.ArrayList;
import java.util.List;

public class ProductData
{
	String name = "";
	String productVersion = "";
	String buildNumber = "";
	String vendor = "";
	long modificationDate = 0;
	String installationDirectory = "";
	List<Object> deliveries = new ArrayList<Object>();

	public List<Object> getDeliveries()
	{
		return deliveries;
	}

	public void setName(String value)
	{
		name = value;
	}

	public void setProductVersion(String value)
	{
		productVersion = value;
	}

	public void setBuildNumber(String value)
	{
		buildNumber = value;
	}

	public void setVendor(String value)
	{
		vendor = value;
	}

	public void setModificationDate(long value)
	{
		modificationDate = value;
	}

	public void setInstallationDirectory(String value)
	{
		installationDirectory = value;
	}
}

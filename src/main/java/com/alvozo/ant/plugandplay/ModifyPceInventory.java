/*
 * Ant task that writes product details into the inventory file at destination. execute checks the
 * two required attributes and loads the file into a ProductData record if the file exists. It then
 * sets the name, version, build number, vendor, modification time and installation directory, and
 * writes the record back to the same path.
 */
package com.alvozo.ant.plugandplay;

import com.myproclassic.client.inventory.InventoryFileUtils;
import com.myproclassic.client.inventory.ProductData;

import java.io.File;
import java.util.Date;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

//******************************

public class ModifyPceInventory extends Task
{
    //------------------------------------

    // Eingangsparameter
    String destination = "";
    String ProdName = "";
    String ProdVersion = "";
    String ProdBuildNumber = "";

	/**
	 * Vendor and InstallationDirectory have no setters, so these values are always written; the
	 * directory is the literal text %PCE_HOME%.
	 */
	String Vendor = "Example Vendor";
	String InstallationDirectory = "%PCE_HOME%";

	long ModificationDate = 0;


    //----------------
    public void setDestination (String destination)
    {
    	this.destination = destination;
    }
    //----------------
    public void setProdName (String ProdName)
    {
    	this.ProdName = ProdName;
    }
    //----------------
    public void setProdVersion (String ProdVersion)
    {
    	this.ProdVersion = ProdVersion;
    }
    //----------------
    public void setProdBuildNumber (String ProdBuildNumber)
    {
    	this.ProdBuildNumber = ProdBuildNumber;
    }
    //----------------
    @Override
    public void execute() throws BuildException
    {
    	// Only destination and ProdName are required; an empty ProdVersion or ProdBuildNumber is
    	// written as it is.
    	if (destination.length() == 0)
    	     throw new BuildException ("'destination' has to be defined.");

    	if (ProdName.length() == 0)
   	         throw new BuildException ("'ProdName' has to be defined.");

		try {

    		ProductData pd = new ProductData ();

    		if (new File (destination).exists())
    		{
    			InventoryFileUtils.readFile (new File (destination), pd);
    		}

			// Milliseconds since the epoch at the moment execute runs.
			ModificationDate = (new Date()).getTime();

			pd.setName (ProdName);
			pd.setProductVersion (ProdVersion);
			pd.setBuildNumber (ProdBuildNumber);
			pd.setVendor (Vendor);
			pd.setModificationDate (ModificationDate);
			pd.setInstallationDirectory (InstallationDirectory);

			InventoryFileUtils.writeFile (pd, new File (destination));

		}
		catch (Exception e)
		{
		    // Any failure while reading or writing ends the build with this one message.
		    throw new BuildException ("Cannot add product information to the inventory.");
		}

    }
}
//*****************************

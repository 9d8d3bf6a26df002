/*
 * Ant task that turns a build number string into six project properties named prefix plus .major,
 * .minor, .build, .formatted, .buildnumber and .version. execute first rewrites the buildnumber
 * attribute into a major.minor.build form. It accepts four dotted parts, a leading v, or the
 * keywords develop and pre.version, and uses the project property buildnumber when the attribute
 * is empty. It then splits that form on dots to fill the values, or uses zeros when nothing is
 * given.
 */
package com.alvozo.ant.plugandplay;

import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

//******************************

public class GetWincorVersion extends Task {

	//----------------
    // optionale Parameter
	private String buildnumber = "";
	private String prefix = "wincor.version";
	/**
	 * Number of digits in the build part: it sets the all-zero default, the padding of four-part
	 * input and how many characters are taken from v input.
	 */
	private int buildCount = 4;

	//-----------------------
	public void setBuildnumber(String buildnumber) {
		this.buildnumber = buildnumber;
	}
	//-----------------------
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	//-----------------------
	public void setBuildcount(int buildCount) {
		this.buildCount = buildCount;
	}
	//-----------------------
	@Override
	public void execute() throws BuildException
	{
		// {0}  Major
		// {1}  Minor
		// {2}  Build
		// {3}  Formatted
		// {4}  BuildNumber
		// {5}  Version

		String   VerObj[] = { "00", "00", "", "", "", "" };

		//-----------------------

        for (int i=0;i < buildCount;i++) VerObj[2] = VerObj[2] + "0";

        //-----------------------
		// four-part version, e.g. 1.4.2.15
        //-----------------------

		StringTokenizer st = new StringTokenizer (buildnumber, ".");

		if (st.countTokens() == 4 && !buildnumber.toLowerCase().startsWith ("v"))
		{
		   String major = st.nextToken();
		   String minor = st.nextToken();
		   String service = st.nextToken();
		   String qualifier = st.nextToken();

		   VerObj[0] = major.substring (0,1) + minor.substring (0,1);
		   VerObj[1] = service;

		   if (VerObj[1].length() == 1) VerObj[1] = "0" + VerObj[1];

		   VerObj [2]  = qualifier;

		   while (VerObj [2].startsWith ("0")) VerObj [2] = VerObj[2].substring (1);

		   while (VerObj [2].length() < this.buildCount) VerObj [2] = "0" + VerObj[2];
		   buildnumber = VerObj[0] + "." + VerObj[1] + "." + VerObj [2];
		}

		//  Ant format, e.g. v4.2.02.0015
		else if (buildnumber.length() > 0 && buildnumber.substring(0,1).compareToIgnoreCase("v") == 0) {

			String acc = buildnumber;
			// Uses fixed positions, so the input needs at least 8 + buildCount characters;
			// v4.2.02.0015 gives 42.02.0015.
			buildnumber =  acc.substring(1,2) +
						   acc.substring(3,4) +
						   "." +
						   acc.substring(5,7) +
						   "." +
						   acc.substring(8,8+this.buildCount);
		}

		//===========
		/* Regard the special arguments for buildnumber  */

		else if (buildnumber.compareTo("develop") == 0) {

			// With buildCount 4 this gives 99.99.9999, which later becomes V9.9/99 (Build 9999)
			// and version 9.9.99.9999.
			buildnumber = "99.99.";

			for (int i=0;i < this.buildCount;i++) buildnumber += "9";
		}
		else if (buildnumber.compareTo("pre.version") == 0) {

			buildnumber = "88.88.";

			for (int i=0;i < this.buildCount;i++) buildnumber += "8";
		}

		// fall back to the buildnumber project property
		if (buildnumber.length () == 0) {
			buildnumber = getProject().getProperty("buildnumber");
		}

		// Missing parts leave major, minor and build at their initial zeros, while formatted,
		// buildnumber and version hold only the parts present; input 5 gives version 0.5.
		if (buildnumber != null && buildnumber.length() > 0)
		{
			StringTokenizer t = new StringTokenizer (buildnumber, ".");

			String major = t.nextToken();

			// A single-character first part is padded like the service part, e.g. "1" becomes "01".
			if (major.length() == 1) major = "0" + major;

			VerObj[0] =  major;
			// The first part has at least two characters here, e.g. "14.02.0015" gives "V1.4/02
			// (Build 0015)".
			VerObj[3] =  "V" + major.substring (0,1) + "." + major.substring (1,2);
			VerObj[4] =  major;
			VerObj[5] =  major.substring (0,1) + "." + major.substring (1,2);

			if (t.hasMoreTokens())
			{
				String minor = t.nextToken();

				VerObj[1] =  minor;
				VerObj[3] +=  "/" + minor;
				VerObj[4] +=  "." + minor;
				VerObj[5] +=  "." + minor;
			}

			if (t.hasMoreTokens())
			{
				String build = t.nextToken();

				if (build.startsWith ("BN"))
				{
					build = build.substring (2);
				}

				Integer bc = null;

				try {

					// Only the first character is tested, and a non-digit there is dropped, so
					// a0015 gives 0015.
					bc = Integer.valueOf (build.substring (0,1));

					if (bc == null) build = "";
				}
				catch (java.lang.NumberFormatException e)
				{
					build = build.substring (1);
				}

				VerObj[2] = build;
				VerObj[3] += " (Build " + VerObj[2] + ")";
				VerObj[4] += "." + VerObj[2];

				// Numeric value for the version property: 0015 gives 15, and an all-zero build
				// becomes empty, fails to parse and ends up as 0 below.
				String digits = VerObj[2];

				while (digits.startsWith ("0")) digits = digits.substring(1);

				bc = 0;

				try {
					bc = Integer.valueOf (digits);
				}
				catch (java.lang.NumberFormatException e)  // try to eliminate the non-digit
				{
					String acc = "";

					// Keeps only the digits, so 15b gives 15.
					for (int i=0;i < digits.length();i++) {
						char ch = digits.charAt (i);
						if (Character.isDigit (ch)) acc += ch;
					}

					if (acc.length() > 0) bc = Integer.valueOf (acc);
					else bc = 0;
				}

				// Caps the version component at 65534.
				if (bc > 0xfffe)
				{
					bc = 0xfffe;
				}

				VerObj[5] += "." + bc.toString ();

			}
		}
		else  // no buildnumber
		{
			// With buildCount 4 this gives the formatted value V0.0/00 (Build 0000) and the build
			// number 00.00.0000.
			VerObj[0] = "00";
			VerObj[1] = VerObj[0];

			VerObj[3] = "V0.0/00 (Build " + VerObj[2] + ")";

			VerObj[4] =  VerObj[0] + "." + VerObj[1] + "." + VerObj[2];
			VerObj[5] =  "0.0.0.0";
		}

		getProject().setProperty (prefix + ".major", VerObj [0]);
   	    getProject().setProperty (prefix + ".minor", VerObj [1]);
		getProject().setProperty (prefix + ".build", VerObj [2]);
		getProject().setProperty (prefix + ".formatted", VerObj [3]);
		getProject().setProperty (prefix + ".buildnumber", VerObj [4]);
		getProject().setProperty (prefix + ".version", VerObj [5]);

	}
}


//=======  The End of the class .. ===========

/*
 * Derives the next build number from a current one given as text, computing it once in the
 * constructor so the getters only return stored strings. A leading run of non-digit characters is
 * kept as is. The rest is either a plain counter or a "main_sub" pair where only the part after
 * the last underscore is incremented, and the new value is left-padded with zeros to the widths
 * held in Buildnumber's static fields.
 */
package com.alvozo.ant.plugandplay;

class BuildNr
{
	String nr = null;
	String next = null;
	
	BuildNr(String s)
	{
		this.nr = s;
		go();
	}

	void go() 
	{
		StringBuffer sb = null;
		StringBuffer sbNext = null;
		
		String prefix = getPreWord(nr);

		// nr must be non-null here; an empty or non-numeric remainder makes Integer.parseInt throw
		// NumberFormatException out of the constructor.
		sb = new StringBuffer(nr.substring(prefix.length()));

		sbNext = new StringBuffer(prefix);

		if (sb.toString().lastIndexOf("_") >= 0) //if there is a "_", its the "main.sub"-version
		{
			// get main version-number
			prefix = sb.substring(0, sb.toString().lastIndexOf("_"));
			System.out.println("Prefix: " + prefix);
			// get sub version-number
			String suffix = sb.substring(sb.toString().lastIndexOf("_") + 1);
			System.out.println("Suffix: " + suffix);
			int iSuffix = Integer.parseInt(suffix);
			iSuffix++;
			// prepend zeroes to get a constant length
			suffix = prependZeros(String.valueOf(iSuffix), Buildnumber.SUFFIX_LENGTH);
			// For "v1_07" the word is "v", the main part "1" and the suffix 07 becomes 8, padded
			// to "08", giving "v1_08"; the main part is never parsed, so "1_2_07" keeps "1_2".
			sbNext.append(prefix).append("_").append(suffix);
		}
		else	// else simple counter, suffix not used
		{
			// read build-version-number
			prefix = sb.toString();
			int iPrefix = Integer.parseInt(prefix);
			iPrefix++;
			// prepend zeroes to get a constant length
			prefix = prependZeros(String.valueOf(iPrefix), Buildnumber.PREFIX_LENGTH);
			sbNext.append(prefix);
		}

		next = sbNext.toString();
	}

	public String prependZeros(String sValue, int length)
	{
		StringBuffer sb = new StringBuffer(sValue);
		
		while(sb.length() < length)
			sb.insert(0, '0');
		
		return sb.toString();
	}
	
	public String getBuildNumber()
	{
		return nr;
	}
	
	public String getNextBuildNumber()
	{
		return next;
	}	

	// Returns the leading non-digit characters of the build number
	private String getPreWord(String bn) 
	{
		if(bn == null)
			return "";

		StringBuffer sb = new StringBuffer();

		// Stops at the first character that parses as a digit: "ab12" yields "ab", and an
		// all-digit string yields "".
		for(int i=0;i<bn.length();i++)
		{
			char[] c = { bn.charAt(i) };
			try
			{
				Integer.parseInt(new String(c));
			}
			catch(NumberFormatException e)
			{
				sb.append(bn.charAt(i));
				continue;
			}
			break;
		}

		return sb.toString();
	}
	
}

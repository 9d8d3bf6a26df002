/*
 * Ant task container that copies the growing content of a file into the build log while its nested
 * tasks run. execute starts a Runner thread, logs a header and performs each nested task in order.
 * It then clears continueRunning_, interrupts the thread and waits for it to end. The two threads
 * share continueRunning_, file_, bufferSize_, latency_ and startingPoint_. setFile must be called
 * before execute.
 */
package com.alvozo.ant.plugandplay;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

public class Tail extends Task implements TaskContainer
{
    protected int bufferSize_ = 32 * 1024;  // 32k
    protected int latency_ = 1000;          // millisecond

    protected File   file_;
    protected boolean continueRunning_;
    protected Thread runnerThread_;

    /**
     * -1 means no offset has been chosen yet; the first runAction sets it once.
     */
    protected long startingPoint_ = -1;


    public void setFile (String file)
    {
		file_ = new File(file);
    }
    
    public void setBuffersize (int buffersize)
    {
		bufferSize_ = buffersize;
    }
    
    public void setLatency (int latency)
    {
		latency_ = latency;
    }

    //********************************
    private Vector<Task> nestedTasks = new Vector<Task> ();
 
	//----------------
	@Override
	public void maybeConfigure () throws BuildException 
	{
		// Once the task is valid, this configures only its own attributes (the children flag is
		// false).
		if (isInvalid()) super.maybeConfigure();
		else this.getRuntimeConfigurableWrapper().maybeConfigure (getProject(), false);
	}

	//----------------
	public void addTask (Task nestedTask) 
	{
		nestedTasks.addElement (nestedTask);
	}

	//*******************************************
	//   execute()
	@Override
	public void execute() throws BuildException
	{
        continueRunning_ = true;

		// background thread which reads the file itself
		runnerThread_ = new Thread (new Runner (), file_.getName());
		runnerThread_.start();

		try 
		{
			String fileName = file_.getCanonicalPath(); 
			log ("Content of file "+ fileName +" :");
			String line = "==================";
			// The underline is 18 characters plus one per path character, the same length as the
			// header text.
			for (int i = 0; i < fileName.length(); i++) 
			{
				line = line.concat("=");
			}
			log (line);
			log ("");
		}
		catch (Exception e)
		{}
		
		//--------------	
		try
		{
			Enumeration<Task> e = nestedTasks.elements();
			while (e.hasMoreElements()) 
			{
				Task nestedTask = e.nextElement();
				nestedTask.perform();
			}
			//-----------------	
			log("");
		}
		finally
		{
			// Clearing the flag ends the read loop and the interrupt cuts a pending sleep short;
			// waiting until the thread dies lets its last output appear before execute returns,
			// also when a nested task fails.
			continueRunning_ = false;
			runnerThread_.interrupt();
			while (runnerThread_.isAlive()) 
			{
		    	Thread.yield();
			}
		}
	
	}   //  the  end of execute()


    //************************************
    //************************************

	class Runner implements Runnable 
	  {
		//--------------
		public void run() 
		{
			// If runAction ends through an IOException, for example because the file does not
			// exist yet, the file is opened again while the flag stays set.
			while (continueRunning_) 
			{
				runAction();
			}
		}
		//--------------------
		protected void runAction () 
		{
			try {
				int numBytesRead;
				boolean dataWasFound;
				boolean noDataLeft;
				long fileSize = file_.length();
				byte[] byteArray = new byte [bufferSize_];
				FileInputStream fis = new FileInputStream (file_);
				
				if (startingPoint_ == -1)
				{
					// Starts at most bufferSize_ bytes before the end, so a 100000-byte file with
					// the 32768 default starts at 67232; the offset is kept, so a reopen starts
					// there again.
					if (fileSize > bufferSize_) 
					{
						startingPoint_ = fileSize - bufferSize_;
					} 
					else 
						startingPoint_ = 0;
					
				} 
	
				fis.skip (startingPoint_);
				BufferedInputStream bis = new BufferedInputStream (fis);
				
				while (continueRunning_) 
				{
					numBytesRead = bis.read (byteArray, 0, byteArray.length);
					
					dataWasFound = (numBytesRead > 0);
					if (dataWasFound) 
					{
						// Each block is one log message decoded in the platform charset, so a line
						// can be split across two messages.
						log (new String (byteArray, 0, numBytesRead));
					}
				
					// A short read, which includes -1 at end of file, leads to a wait of latency_
					// milliseconds; a full buffer is read again at once.
					noDataLeft = (numBytesRead < byteArray.length);
					if (noDataLeft)
					{
						try {
							Thread.sleep (latency_);
						} catch (InterruptedException ignore) {}
					} 
					
				} // while continueRunning_
				
				bis.close();
				fis.close();
			}  // try
			catch (IOException e) {}			
			
		}	
		//-------------------
	}   // the End of Runner

	//================================

}

package com.zenvinor.util;

import java.io.IOException;
import java.io.InputStream;

public class RunCommand
{
	private RunCommand()
	{
		// Don't allow anyone to create an instance.
	}
	
	// Runs the command, given as its program and arguments, collecting its standard and error
	// output in sb; returns the exit code
	public static int processCommandLine(String[] cmdline, java.lang.StringBuffer sb) throws IOException
	{
		// Stays Integer.MAX_VALUE if the wait is interrupted, so callers can tell no exit code was
		// read.
		int exitCode = Integer.MAX_VALUE;

		// create a process for the command
		Process process = Runtime.getRuntime().exec( cmdline );
		
		
		try
		{
			// obtain the input stream
			Thread osThread = new Thread( new InputReader( process.getInputStream(),sb ) );
			// Both readers append to the same StringBuffer, so standard and error text may
			// interleave in arrival order.
			Thread errorThread = new Thread( new InputReader( process.getErrorStream(),sb ) );
			osThread.start();
			errorThread.start();

			osThread.join();
			errorThread.join();
			
			exitCode = process.waitFor();	
						
		}
		catch (InterruptedException ex)
		{
		}
		return exitCode;
	}

	static class InputReader implements Runnable
	{
		private InputStream iStream;
		private StringBuffer sb;

		public InputReader(InputStream is, StringBuffer sb)
		{
			iStream = is;
			this.sb = sb;
		}

		public void run()
		{
			try
			{
				System.out.println("Running!");
				boolean go = true;
				byte buff[] = new byte[2048];

				while(go)
				{
					int count = iStream.read(buff);
					if(count != -1)
					{
						// Bytes are decoded per 2048-byte chunk with the default charset, so a
						// multi-byte character split across reads can be garbled.
						String str = new String(buff,0,count);
						sb.append(str);
						System.out.print( str );
					}
					else
					{
						go = false;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}

package com.zenvinor.lms.integration.lot.aicc;

import com.zenvinor.lms.integration.lot.AICCInformation;
import com.zenvinor.lms.integration.lot.FileUtil;
import com.zenvinor.lms.integration.lot.ListOfAUDetails;
import com.zenvinor.lms.integration.lot.ListOfCSTDetails;
import com.zenvinor.lms.integration.lot.ListOfDESDetails;

import java.io.File;
import java.util.Vector;

public class ListFactory
{
	/**
	 * Convert an array of File objects into an array of AICC information
	 * objects (e.g. ListOfCSTDetails). Paths must end in .AU, .CST or
	 * .DES. Other paths are ignored.
	 * 
	 * @param paths
	 * @return the AICC information of the files that could be loaded
	 */
	public static AICCInformation[] createLists(File[] paths)
	{
		AICCInformation list;
		
		Vector results = new Vector();
		
		for (int i = 0; i < paths.length; i++)
		{
			// Unreadable or unsupported files give null and are left out, so the result can be
			// shorter than paths.
			list = createList(paths[i]);
			if (list != null)
			{
				results.addElement(list);
			}
		}
		
		AICCInformation[] infomations = new AICCInformation[results.size()];
		for (int i = 0; i < infomations.length; i++)
			infomations[i] = (AICCInformation)results.elementAt(i);
		
		return infomations;
	}
	
	/**
	 * Convert the given File into AICC information (e.g.
	 * ListOfCSTDetails). The file must end in .AU, .CST or .DES.
	 * 
	 * @param path
	 * @return the AICC information, or null if the file is not supported or cannot be loaded
	 */
	public static AICCInformation createList(File path)
	{
		AICCInformation result = null;
		// Lower-cased, so the extension check ignores case, and this lower-cased absolute path is
		// also the filename stored in the list.
		String filename = path.getAbsolutePath().toLowerCase();

			if (filename.endsWith(".au"))
			{
				try
				{
					result = new ListOfAUDetails(FileUtil.loadFileToVector(path),filename);
				}
				catch (Exception exc)
				{
					System.out.println("**");
					System.out.println("Error: unable to load AU file " + filename);
					System.out.println("**");
				}
			}
			
			if (filename.endsWith(".cst"))
			{
				try
				{
					result = new ListOfCSTDetails(FileUtil.loadFileToVector(path),filename);
				}
				catch (Exception exc)
				{
					System.out.println("**");
					System.out.println("Error: unable to load CST file " + filename);
					System.out.println("**");
				}
			}
			
			if (filename.endsWith(".des"))
			{
				try
				{
					result = new ListOfDESDetails(FileUtil.loadFileToVector(path),filename);
				}
				catch (Exception exc)
				{
					System.out.println("**");
					System.out.println("Error: unable to load DES file " + filename);
					System.out.println("**");
				}
			}

		return result;
	}
}

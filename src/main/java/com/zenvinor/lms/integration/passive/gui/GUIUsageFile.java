package com.zenvinor.lms.integration.passive.gui;

import com.zenvinor.lms.integration.ConversionException;
import com.zenvinor.lms.integration.passive.FileUtilities;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

//***********************************************************************************************************************
//*
//* This class represents a datafile containing contents of the JFrame window. These properties specify traits of the last
//* session.
//*
//************************************************************************************************************************

public class GUIUsageFile
{
   //***************************************************************************************
   //* Property names used in data file.
   //***************************************************************************************

   public final String INI_SOURE_DIR_NAME = "last source dir";
   public final String INI_DEST_DIR_NAME = "last dest dir";

   //***************************************************************************************
   //* Private memebers.
   //***************************************************************************************

   private HashMap m_hashProps = null;

   //*****************************************************************************************************
   //* This method reads in the specified GUI config file and returns its contents in an instantiated
   //* GUIUsageFile object. Pass in a handle to the file. Returns NULL if the file does not exist.
   //*****************************************************************************************************

   static public GUIUsageFile readFile(String strFileHandle) throws ConversionException
   {
	  	GUIUsageFile cGuiFile = null;
	   
      File objFileHandle = new File(strFileHandle);
      // The resolved path is printed to standard output on every read.
      System.out.println(objFileHandle.getAbsolutePath());
      
      // A missing file is not an error here; the caller receives null and can use newFile instead.
      if(objFileHandle.exists())
      {
	      // read in the data file
	
	      byte [] rgbytInputFileData = FileUtilities.readWindowsUTF8File(objFileHandle);
	      // A null byte array is also reported as a null object rather than an exception.
	      if (rgbytInputFileData != null)
	      {
		      Vector vctInputFileLines = FileUtilities.readByteArrayAsLines(rgbytInputFileData);
		
		      // create a HashMap for storing file properties
		
		      HashMap hashProps = new HashMap();
		      int nNumFileLines = vctInputFileLines.size();
		
		      // read in the non-comment file properties, assuming the format used - "propertyname = value"
		
		      for (int i=0; i<nNumFileLines; i++)
		      {
		         processFileLine((String)vctInputFileLines.get(i), hashProps); // parse and store line
		      }
		
		      cGuiFile = new GUIUsageFile(hashProps);
	      }
      }
      
      return(cGuiFile);
   }

   //*****************************************************************************************************
   //* This method returns a new, empty GUIUsageFile instance.
   //*****************************************************************************************************

   static public GUIUsageFile newFile() throws ConversionException
   {
     // Starts with no properties, so both getters return null until the matching setters are
     // called.
     HashMap hashProps = new HashMap();

     return(new GUIUsageFile(hashProps));
   }

   //*****************************************************************************************************
   //* This method takes a non-comment and non-blank line from the data file, parse and stores it in the
   //* table.
   //* @param strFileLine - A line from the properties file.
   //*****************************************************************************************************

   static private void processFileLine(String strFileLine, HashMap hashProps) throws ConversionException
   {
      String strPropName = null;
      String strPropValue = null;

      // attempt to parse the line

      int nLineLength = strFileLine.length();     // cache line length
      int nEqualSignPos = strFileLine.indexOf("=");

      if (nEqualSignPos != -1)
      {
         strPropName = strFileLine.substring(0, nEqualSignPos).trim();  // get name from before equal sign
         strPropValue = strFileLine.substring(nEqualSignPos+1);         // get property value

         // As with the course data file, a repeated trimmed name rejects the whole GUI file with
         // an exception.
         if (hashProps.containsKey(strPropName))
         {
            throw new ConversionException("Cannot read GUI config file: repeated properties (" + strPropName + ")");
         }

         hashProps.put(strPropName.trim(), strPropValue.trim()); // store hashmapped version of property
      }
   }

   //*****************************************************************************************************
   //* This is the class's private constructor, sothe calling code is guaranteed that a fully initialized
   //* object is always provided by the static method (no way of creating an unititialized object
   //* otherwise).
   //*****************************************************************************************************

   private GUIUsageFile(HashMap hashProps)
   {
      m_hashProps = hashProps;
   }

   //*****************************************************************************************************
   //* Returns the last source directory accessed by the application
   //*****************************************************************************************************

   public String getSourceDirLastAccess()
   {
      return((String)m_hashProps.get(INI_SOURE_DIR_NAME));
   }

   //*****************************************************************************************************
   //* Sets the last source directory accessed by the application
   //*****************************************************************************************************

   public void setSourceDirLastAccess(String strValue)
   {
      // The value is stored untrimmed; on the next read it will be trimmed.
      m_hashProps.put(INI_SOURE_DIR_NAME, strValue);
   }

   //*****************************************************************************************************
   //* Returns the last destination directory accessed by the application
   //*****************************************************************************************************

   public String getDestinationDirLastAccess()
   {
      return((String)m_hashProps.get(INI_DEST_DIR_NAME));
   }

   //*****************************************************************************************************
   //* Sets the last destination directory accessed by the application
   //*****************************************************************************************************

   public void setDestinationDirLastAccess(String strValue)
   {
      m_hashProps.put(INI_DEST_DIR_NAME, strValue);
   }

   //*****************************************************************************************************
   //* This method writes out the contents of the GUIUsageFile object to the filesystem.
   //* @param strDataFileHandle - A handle to the properties file that will be used for output.
   //*****************************************************************************************************

   public void writeDataFile(String strDataFileHandle) throws ConversionException
   {
     // Writes whatever keys are present, so a file created by newFile with no setters produces an
     // empty property file.
     FileUtilities.writeHashMapAsPropertyFile(m_hashProps, strDataFileHandle);
   }
}

package com.zenvinor.lms.integration.passive;

import com.zenvinor.lms.integration.ConversionException;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

//**************************************************************************************************************/
//*
//* This class represents a course data file created upon importing a passive package. The data file contains
//* key course info such as the player version, content file location, course title, etc. which is needed
//* by other components of the framework.
//*
//**************************************************************************************************************/
public class PassiveDataFile
{
   //***************************************************************************************
   //* Property names used in data file.
   //***************************************************************************************

   public final String INI_TITLE_NAME = "title";
   /**
    * Property names are instance constants, so a key can only be named through an object; the same
    * strings key both reading and writing, so renaming one makes older data files lose that
    * property.
    */
   public final String INI_DESC_NAME = "desc";
   public final String INI_PASSIVE_ROOT_DIR_NAME = "passive dir";
   public final String INI_PASSIVE_ROOT_FILE_NAME = "passive file";
   public final String INI_COURSE_CODE_NAME = "course code";
   public final String INI_COURSE_VER_NAME = "course version";
   public final String INI_PLAYER_VER_NAME = "player version";
   public final String INI_EXTERNAL_FLAG_NAME = "external flag";
   public final String INI_DURATION_NAME = "duration in mins";
   public final String INI_VENDOR_NAME = "vendor name";
   public final String INI_LANG_CODE_NAME = "lang code";
   public final String INI_WINDOW_WIDTH = "window width";
   public final String INI_WINDOW_HEIGHT = "window height";
   public final String INI_WINDOW_SCROLLBARS_FLAG = "scrollbars flag";
   public final String INI_WINDOW_RESIZABLE_FLAG = "resizable flag";
   
   //***************************************************************************************
   //* Private memebers.
   //***************************************************************************************

   private HashMap m_hashProps = null;

   // the source directory containing the course data file, is used to create the absolute path of
   // of the root-course file

   private String m_strSourceDir = null;

   //*****************************************************************************************************
   //* This method reads in the specified passive data file and returns its contents in an instantiated
   //* PassiveDataFile object. Pass in a handle to the file.
   //* @param strFileHandle - The fully-qualified filename (handle) of the data file:
   //*                   <conversion folder>\<imsmanifest.xml-relative folder>\ims.properties
   //* @return PassiveDataFile
   //*****************************************************************************************************

   static public PassiveDataFile readFile(String strFileHandle) throws ConversionException
   {
      // The data file's parent directory becomes the base for every relative path this object
      // returns, so the handle must name a file inside a directory.
      File objFileHandle = new File(strFileHandle);

      // read in the data file

      byte [] rgbytInputFileData = FileUtilities.readWindowsUTF8File(objFileHandle);

      // Each element is treated as a String line; lines without an equal sign are skipped by
      // processFileLine, which is how comments and blank lines are ignored.
      Vector vctInputFileLines = FileUtilities.readByteArrayAsLines(rgbytInputFileData);

      // create a HashMap for storing file properties

      int nNumFileLines = 0;
      HashMap hashProps = new HashMap();

      // read in the non-comment file properties, assuming the format used - "propertyname = value"

      nNumFileLines = vctInputFileLines.size();
      // Lines are processed in file order, and a second line with the same name aborts the whole
      // read instead of overwriting the first.
      for (int i=0; i<nNumFileLines; i++)
      {
         processFileLine((String)vctInputFileLines.get(i), hashProps); // parse and store line
      }

      // create an instance of PassiveDataFile

      PassiveDataFile cDataFile = new PassiveDataFile(hashProps);

      // save the source directory, used to create the absolute path of the root-course file

      String strDirHandle = objFileHandle.getParent();
      // A bare filename with no directory part has no parent, so it is rejected rather than
      // leaving the source directory null and producing paths starting with "null".
      if (strDirHandle != null)
      {
          cDataFile.m_strSourceDir = FileUtilities.removeTrailingSlashIfAny(strDirHandle);
      }
      else
      {
         throw new ConversionException("Error: no parent directory for course data file");
      }

      return(cDataFile);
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
      // Only the first equal sign splits the line, so "a = b=c" stores name "a" and value "b=c".
      int nEqualSignPos = strFileLine.indexOf("=");

      if (nEqualSignPos != -1)
      {
         strPropName = strFileLine.substring(0, nEqualSignPos).trim();  // get name from before equal sign
         strPropValue = strFileLine.substring(nEqualSignPos+1);         // get property value

         // The duplicate check uses the trimmed name, so "title" and " title " count as the same
         // property and raise an error.
         if (hashProps.containsKey(strPropName))
         {
            throw new ConversionException("Cannot read passive data file: repeated properties (" + strPropName + ")");
         }

         // The value is trimmed on storage, so leading and trailing spaces never survive a read;
         // an empty value after the sign is stored as an empty string.
         hashProps.put(strPropName.trim(), strPropValue.trim()); // store hashmapped version of property
      }
   }

   //*****************************************************************************************************
   //* This is the class's private constructor, sothe calling code is guaranteed that a fully initialized
   //* object is always provided by the static method (no way of creating an unititialized object
   //* otherwise).
   //*****************************************************************************************************

   private PassiveDataFile(HashMap hashProps)
   {
      m_hashProps = hashProps;
   }

   //*****************************************************************************************************
   //* Returns TRUE if the passive content being specified by the data file contains external refs., FALSE
   //* otherwise.
   //*****************************************************************************************************

   public boolean getExternalContentFlag()
   {
      // An absent or non-"y" value reads as false, so a missing flag means no external content.
      return(getFlagValue((String)m_hashProps.get(INI_EXTERNAL_FLAG_NAME)));
   }

   //*****************************************************************************************************
   //* Returns the absolute path of the content file of the passive package.
   //*****************************************************************************************************

   public String getContentFilename()
   {
      // get the filename

      String strFilename = (String)m_hashProps.get(INI_PASSIVE_ROOT_FILE_NAME);

      // create the absolute filename path

      return(m_strSourceDir + File.separator + strFilename);
   }

   //*****************************************************************************************************
   //* Returns the local content directory containing multimedia support files under the imsmanifest.xml
   //* directory. Return NULL if not found.
   //*****************************************************************************************************

   public String getContentDir()
   {
      // Three cases: a missing property gives null, "." means the data file's own directory, and
      // any other non-empty value is appended to it, e.g. dir "C:\conv" and value "media" give
      // "C:\conv\media".
      String strResourcesDir = null;

      // get the content tree directory

      strResourcesDir = (String)m_hashProps.get(INI_PASSIVE_ROOT_DIR_NAME);

      // create the absolute path of the content tree directory

      if (strResourcesDir != null)
      {
         // An empty value passes through unchanged as an empty string, not as null and not as the
         // source directory.
         if (".".equals(strResourcesDir))
         {
            strResourcesDir = m_strSourceDir;
         }
         else if (strResourcesDir.length() > 0)
         {
            strResourcesDir = m_strSourceDir + File.separator + strResourcesDir;
         }
      }

      return(strResourcesDir);
   }

   //*****************************************************************************************************
   //* Returns the title of the passive package. Return NULL if not found.
   //*****************************************************************************************************

   public String getTitle()
   {
      return((String)m_hashProps.get(INI_TITLE_NAME));
   }

   //*****************************************************************************************************
   //* Returns the description of the passive package. Return NULL if not found.
   //*****************************************************************************************************

   public String getDesc()
   {
      return((String)m_hashProps.get(INI_DESC_NAME));
   }

   //*****************************************************************************************************
   //* Returns the course code of the passive package. Return NULL if not found.
   //*****************************************************************************************************

   public String getCourseCode()
   {
      return((String)m_hashProps.get(INI_COURSE_CODE_NAME));
   }

   //*****************************************************************************************************
   //* Returns the course version number. If one is not present, return 1.0.
   //*****************************************************************************************************

   public String getCourseVersion()
   {
      // Only a missing property falls back to "1.0"; an empty value is returned as an empty
      // string.
      String strVer = (String)m_hashProps.get(INI_COURSE_VER_NAME);
      
      if(strVer == null)
      {
          strVer = "1.0";
      }
      
      return(strVer);
   }
   
   //*****************************************************************************************************
   //* Sets the course version number
   //*****************************************************************************************************
   public void setCourseVersion(String version)
   {
	   // This changes only the in-memory table; writeDataFile must be called to persist it.
	   m_hashProps.put(INI_COURSE_VER_NAME, version);
   }
   
   //*****************************************************************************************************
   //* Returns the player version. Can be NULL if not present.
   //*****************************************************************************************************

   public String getPlayerVersion()
   {
      return((String)m_hashProps.get(INI_PLAYER_VER_NAME));
   }

   //*****************************************************************************************************
   //* Returns the course lang. code. Return NULL if not found.
   //* <conversion folder>\<imsmanifest.xml-relative folder>\ims.properties
   //*****************************************************************************************************

   public String getLangCode()
   {
      return((String)m_hashProps.get(INI_LANG_CODE_NAME));
   }

   //*****************************************************************************************************
   //* Returns the vendor name. Return NULL if not found - <conversion folder>\<imsmanifest.xml-relative folder>\ims.properties
   //*****************************************************************************************************

   public String getVendor()
   {
      return((String)m_hashProps.get(INI_VENDOR_NAME));
   }

   //*****************************************************************************************************
   //* Returns the course duration in minutes (a string). Return NULL if not found.
   //* <conversion folder>\<imsmanifest.xml-relative folder>\ims.properties
   //*****************************************************************************************************

   public String getDuration()
   {
      return((String)m_hashProps.get(INI_DURATION_NAME));
   }

   //*****************************************************************************************************
   //* Returns the course window width, in percent or pixels. Return NULL if not present.
   //*****************************************************************************************************

   public String getWindowWidth()
   {
      return((String)m_hashProps.get(INI_WINDOW_WIDTH));
   }

   //*****************************************************************************************************
   //* Returns the course window height, in percent or pixels. Return NULL if not present.
   //*****************************************************************************************************

   public String getWindowHeight()
   {
      return((String)m_hashProps.get(INI_WINDOW_HEIGHT));
   }

   //*****************************************************************************************************
   //* Returns whether or not the new player browser window should have scrollbars showing. If the
   //* string representation does not begin with either an upper or lower "y", false is returned.
   //*****************************************************************************************************

   public boolean getWindowScrollbarFlag()
   {
      return(getFlagValue((String)m_hashProps.get(INI_WINDOW_SCROLLBARS_FLAG)));
   }

   //*****************************************************************************************************
   //* Returns whether or not the new player browser window is resizable. If the string representation
   //* does not begin with either an upper or lower "y", false is returned.
   //*****************************************************************************************************

   public boolean getWindowResizeFlag()
   {
      return(getFlagValue((String)m_hashProps.get(INI_WINDOW_RESIZABLE_FLAG)));
   }

   //*****************************************************************************************************
   //* This method writes out the contents of the PassiveDataFile object to the filesystem.
   //* @param strDataFileHandle - A handle to the properties file that will be used for output.
   //*****************************************************************************************************

   public void writeDataFile(String strDataFileHandle) throws ConversionException
   {
      // Every property read in is written back, including names this class defines no constant
      // for.
      FileUtilities.writeHashMapAsPropertyFile(m_hashProps, strDataFileHandle);
   }

   //**************************************************************************************************
   //* This method is used to return a boolean when provided with a string representation of of that
   //* boolean. The rules used reside in the code.
   //* @param an string representation of a boolean value.
   //* @return boolean value
   //***************************************************************************************************

   private boolean getFlagValue(String strValue)
   {
      // default is false

      boolean bFlagValue = false;

      // if the string represnttion starts with a "y" (no case specified), set to true

      if (strValue != null)
      {
         // Any value starting with y or Y is true, e.g. "yes", "Y" or "yellow"; "true" and "1"
         // give false.
         if (strValue.toLowerCase().startsWith("y"))
         {
            bFlagValue = true;
         }
      }

      return(bFlagValue);
   } // private boolean getFlagValue(String strValue)
} // public class PassiveDataFile

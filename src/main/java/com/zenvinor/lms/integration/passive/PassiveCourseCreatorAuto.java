package com.zenvinor.lms.integration.passive;

import com.zenvinor.lms.integration.ConversionException;

import java.io.File;

/**
 * This class creates a passive course from the source files in a
 * content directory.
 *
 */

public class PassiveCourseCreatorAuto
{
	/**
	 * Not instantiable; every entry point is static.
	 */
	private PassiveCourseCreatorAuto() 
	{
	}

	public static void main(String[] args)
	{

		try
		{

		  // Reads a data file, writes it back out and reads the copy again, printing title and
		  // description.
		  PassiveDataFile pdf = PassiveDataFile.readFile("C:\\jdoe\\projects\\passive\\passiveGUI\\passive.txt");
		  System.out.println("title: " + pdf.getTitle() + ", desc:" + pdf.getDesc() );
		  pdf.writeDataFile("C:\\jdoe\\projects\\passive\\passiveGUI\\passive2.txt");
		  PassiveDataFile pdf2 = PassiveDataFile.readFile("C:\\jdoe\\projects\\passive\\passiveGUI\\passive2.txt");
		  System.out.println("2> title: " + pdf.getTitle() + ", desc:" + pdf.getDesc() );
    }
		catch(Exception e)
		{
      System.out.println("EXCEPTION:" + e.getMessage());
    }
	}

  /**
   * An empty version tells doWork to keep the course version found in the data file.
   */
  private static final String DONT_UPDATE_COURSE_VERSION = "";

  /**
   * creates a passive course using default settings, including default course version
   * number. The course data is read from the default data file within
   * <code>contentDir</code>.
   *
   * @param contentDir the passive content source directory (all the files for
   * the course [including its XML file] must be conatined around here)
   * @param courseDir the base folder of the new passive course.
   */
  public static void createPassiveCourse(
      String contentDir, 
      String courseDir
  ) throws ConversionException
  {
    // Passes a null option string, so the course is built without extra options.
    createPassiveCourseFullOptions(contentDir, courseDir, DATA_FILENAME_DEFAULT, DONT_UPDATE_COURSE_VERSION, null);
  }


  /**
   * creates a passive course using default settings, given the content version number.
   *
   * @param contentDir the passive content source directory (all the files for
   * the course [including its XML file] must be conatined around here)
   * @param courseDir the base folder of the new passive course.
   * @param courseVersion the version number to be allocated to this publish
   */
  public static void createPassiveCourseGivenCourseVersion(
      String contentDir, 
      String courseDir,
      String courseVersion,
      String cl
  ) throws ConversionException
  {

    // An empty courseVersion leaves the version from the data file in place.
    createPassiveCourseFullOptions(contentDir, courseDir, DATA_FILENAME_DEFAULT, courseVersion, cl);
  }


  /**
   * the default file containing the passive course data
   */
  private static final String DATA_FILENAME_DEFAULT = "expressguide.txt";

  
  /**
   * loads the passive course data from the default file containing the passive course data, given
   * the directory
   */
  public static PassiveDataFile loadDataFile(String contentDir) throws ConversionException
  {
    File sourceFileDI = null;
    boolean isSourceDirectory = false;
    
    // A null directory is treated the same as a path that is not a directory.
    if ( contentDir != null )
    {
      isSourceDirectory =  FileUtilities.isDirectory( contentDir );
    }
    
    if ( !isSourceDirectory )
    {
      throw new ConversionException("Cannot load data file: the given directory is not a directory");
    }

    // Removing a trailing slash first avoids a doubled separator before the file name.
    return( PassiveDataFile.readFile( FileUtilities.removeTrailingSlashIfAny( contentDir ) + File.separator + DATA_FILENAME_DEFAULT));
  }

  /**
   * converts the passive content, reading the course data from <code>dataFilename</code>
   * within <code>contentDir</code>. Raises a ConversionException if either directory
   * argument is missing or is not a directory.
   *
   * @param contentDir the passive content source directory (all the files for
   * 	the course [including its XML file] must be conatined around here)
   * @param courseDir the base folder of the new passive course.
   */
  private static void createPassiveCourseFullOptions(
      String contentDir, 
      String courseDir, 
      String dataFilename,
      String courseVersion,
      String cl
  ) throws ConversionException
  {
    boolean isDirectory = false;
    
    // Both paths must be non-null and existing directories; otherwise nothing is read or written.
    if ( contentDir != null && courseDir != null )
    {
      isDirectory =  FileUtilities.isDirectory( contentDir ) && FileUtilities.isDirectory( courseDir );
    }
    
    if ( !isDirectory )
    {
      throw new ConversionException("Cannot create passive course: arguments are empty or do not specify directories");
    }

    // do the actual work
    doWork( contentDir, courseDir, dataFilename, courseVersion, cl);

  }

  /**
   * the main logic of & entry point into the conversion process.
   */
  private static void doWork(
      String contentDir, 
      String courseDir, 
      String dataFilename,
      String courseVersion, 
      String cl
  ) throws ConversionException
  {
    // The data file is read from contentDir; its version is overridden only when a non-empty
    // courseVersion is given.
    PassiveDataFile pdf = PassiveDataFile.readFile( FileUtilities.removeTrailingSlashIfAny( contentDir ) + File.separator + dataFilename );

    if ( courseVersion != null && courseVersion.length() > 0 )
    {
      pdf.setCourseVersion( courseVersion );
    }
    PassiveCourseCreator converter = new PassiveCourseCreator();
    converter.createPassiveCourse( courseDir, pdf, cl );
  }

  // end of doWork

}

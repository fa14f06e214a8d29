/*
 * Builds a student guide summary as three HTML frame files from a course folder's manifest.csv.
 * createStudentGuidePage reads the CSV into a tag table with readManifest, turns its rows into
 * HTML fragments with buildHtmlContent, then fills the left, right and top frame templates through
 * generate. generate hands each template to the inherited TemplateFile processing, where every key
 * in the table, such as ##Title##, is replaced in the template by its value.
 */
package com.zenvinor.lms.integration.passive.template;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SGPage extends HTMLPage {
    private static final String COURSE_TITLE = "##Title##";

	private static final String COURSE_LEFT_CONTENT = "##LeftContent##";
	private static final String COURSE_RIGHT_CONTENT = "##RightContent##";
	private static final String COURSE_HEADER = "##HeaderContent##";

	private static final String COURSE_INFOR_MODEM = "Modem";

	private static final String COURSE_INFOR_HIGH_SPEED = "High Speed";

	/**
	 * Key under which readManifest stores the Vector of padded rows; buildHtmlContent reads and
	 * then removes it.
	 */
	private static final String COURSE_HTML = "HTML";

	private static final String MANIFEST = "manifest.csv";

	private static final String SUMMARY_PAGE = "toc.htm";

	public static final String ERROR = "error";

	public static final String TEMPLATE = "Template";

	public static final String FRAMESET_FOLDER = "frameset"; 

	public static final String LEFT_FRAME = "left_frame.htm"; 

	public static final String RIGHT_FRAME = "right_frame.htm"; 

	public static final String TOP_FRAME = "top_frame.htm"; 
	
	public SGPage()
	{
		
	}
	
	/**
     * Test package
     * 
     */
    public static void main(String[] args) throws Exception {
    	File file = new File("D:\\Temp\\snrs_20_00_nfw\\snrs_20_full_nfw.pdf");
    	System.out.println(file.length()/1048576);
    	System.out.println("Done");
    	
    	
    }
    
    /**
     * Create Student Guide Summary page
     * 
     * @param courseDir
     * @param templateDir
     * @return path of the summary page, or null on failure
     */
    public String createStudentGuidePage(File courseDir, String templateDir) {
    	String absolutePath = courseDir.getAbsolutePath();
    	
    	//Generate Summary page
		try {
			String csvFile = absolutePath + File.separator + MANIFEST;

			File file = new File(csvFile);
			if(!file.exists())
			{
				System.out.println(file.getAbsolutePath()+"does not exist. Missing information for creating Summary Page");
				return null;
			}
			
			// The tag table is built once and shared by all three frames; buildHtmlContent adds
			// the left, right and header fragments to it.
			Hashtable tags = readManifest(file);
			buildHtmlContent(tags);

			String templateFile = templateDir + "/" +FRAMESET_FOLDER+ "/" +LEFT_FRAME;
			String leftOutputFile = absolutePath + "/"+ FRAMESET_FOLDER+ "/" + LEFT_FRAME;
			generate(tags, leftOutputFile, templateFile);

			// Left content is removed before the right frame is filled, and right content before
			// the top one, so each later template gets a smaller tag set and an earlier
			// placeholder appearing in it is left as written.
			tags.remove(COURSE_LEFT_CONTENT);
			templateFile = templateDir + "/" +FRAMESET_FOLDER+ "/" + RIGHT_FRAME;
			String rightOutputFile = absolutePath + "/"+ FRAMESET_FOLDER+ "/" + RIGHT_FRAME;
			generate(tags, rightOutputFile, templateFile);

			tags.remove(COURSE_RIGHT_CONTENT);
			templateFile = templateDir + "/" +FRAMESET_FOLDER+ "/" + TOP_FRAME;
			String topOutputFile = absolutePath + "/"+ FRAMESET_FOLDER+ "/" + TOP_FRAME;
			generate(tags, topOutputFile, templateFile);

		} catch (Exception e ) {
			// Any failure, including a missing template, is printed and reported as null.
			e.printStackTrace();
			return null;
		}
		
    	// Only the three frame files are written here; the returned path names toc.htm in the
    	// course folder, which this method does not create.
    	return absolutePath + File.separator + SUMMARY_PAGE;
    }
    
    /**
     * Generate Student Guide summary page
     * 
     * @param tags
     * @param outputfile
     * @param templateFile
     * @throws Exception
     */
    public void generate(Hashtable tags, String outputfile,String templateFile) throws Exception
    {
    	File template = new File(templateFile);
  	    if(!template.exists()){
  	    	throw new Exception("the template file for " + templateFile 
				+	" does not exist " + 
				"Please ensure the SkillPort Content Player has been properly installed");        
  	    }

  	    // The fixed label is what TemplateFile puts into its error messages.
  	    processTemplateAndWriteResult(templateFile, outputfile, "Student Guide Summary Page", tags);
    }
    
    /**
     * Read data from csv file
     * @param file
     * @return
     */
    public Hashtable readManifest(File file) 
    {
    	// Returns the title and the row Vector, or, after an exception, whatever was stored so far
    	// plus the message under the error key.
    	Hashtable tags = new Hashtable();
		try 
		{
			BufferedReader in = new BufferedReader(new FileReader(file));
			String str;
			boolean isCourseInfo = true;
            Vector arrRow = new Vector();
            String[] arrFileProperties = null;
            String[] arr = null;
            File folder = file.getParentFile();
			while ((str = in.readLine()) != null) 
			{
				// A blank line holds no row.
				if (str.trim().length() == 0)
				{
					continue;
				}
				// A plain comma split, so a quoted field that contains a comma spreads over
				// several columns.
				arrFileProperties= str.split(",");

				//Set Course Title
				if(isCourseInfo)
				{
					// The first non-blank row gives the title from column 1, e.g. a row
					// "x,Intro,a.pdf" gives "Intro Student Guide"; that row is still added to the
					// row list below.
					tags.put(COURSE_TITLE, escapeHtml(copyArray(arrFileProperties)[1]) + " Student Guide");					
					isCourseInfo = false;
				}
				
				// Copy the row and put the real file size in column 5
				arr = copyArray(arrFileProperties);
	 			// A row with fewer columns takes "-" for the missing ones.
	 			String fileName = arr[2];
	 			// Column 2 names a file relative to the manifest's folder; its measured size
	 			// replaces whatever column 5 held.
	 			String fileSize = getSizeFile(folder, fileName);
	 			arr[5] = fileSize;
	 			arrRow.add(arr);				
			}
			in.close();

			//Add Row data in Constant COURSE_HTML
			tags.put(COURSE_HTML, arrRow);
		} 
		catch (Exception e) 
		{
			// The key is the plain word "error", so this message would replace the first "error"
			// in any template line it reaches.
			tags.put(ERROR, e.getMessage());
			return tags;
		}
		
		return tags;
    }
    
    /**
     * Pads or cuts a row to exactly 8 columns, e.g. a 3-column row becomes its 3 values followed
     * by five "-", so the HTML builders can index up to column 7 without bounds checks.
     */
    private String[] copyArray(String[] arrFileProperties)
    {
		// always 8 columns, missing ones filled with "-"
		String[] arr = new String[8];
		for (int i = 0; i < 8; i++) {
			if(i < arrFileProperties.length)
			{
				arr[i] = arrFileProperties[i];				
			}
			else
			{
				arr[i] = "-";
			}
		}
		return arr;
    }
    
    /**
     * Sizes above 1 MiB are shown in whole MB and others in whole KB; both divisions are on longs,
     * so the fraction is gone before Math.round, e.g. 2,500,000 bytes gives "2MB" and exactly
     * 1,048,576 bytes gives "1024KB". A file that does not exist has length 0 and shows "0KB".
     */
    private String getSizeFile(File folder, String fileName)
    {
    	String filePath = folder.getAbsolutePath()+"/"+fileName;
		String size = "";
		long MB = 1024*1024;
		long KB = 1024;
		File currFile= new File(filePath);
		long fileLength = currFile.length();
		double fileSize = 0;
		
		if(fileLength > MB)
		{
			fileSize = fileLength / MB;
			size = String.valueOf(Math.round(fileSize))+"MB";
		}
		else
		{
			fileSize = fileLength / KB;
			size = String.valueOf(Math.round(fileSize))+"KB";
		}
		
		return size;
    }
    
    /**
     *Assign html column to column of data
     * 
     * @param hsh
     */
	public void buildHtmlContent(Hashtable hsh) {

		Vector tableHTML = (Vector) hsh.get(COURSE_HTML);
		//create right and left tabel data
		String leftContentTable = "";
		String rightContentTable = "";
		String[] lastRow = null;		
		boolean firstRow = true;
		
		String topContent = buildHeader(hsh);
		//column for row 
		String[] columnOnRow = null; 

		if (tableHTML != null) 
		{
			Iterator iter = tableHTML.iterator();
			while (iter.hasNext()) 
			{
				columnOnRow = (String[])iter.next();
				// The first row, the one that gave the title, is held back and emitted last with
				// the label "All Chapters"; every later row adds one left link and one right table
				// row in file order.
				if(firstRow)
				{
					lastRow = columnOnRow;
					firstRow = false;					
					continue;
				}

				leftContentTable = leftContentTable+(createLeftHtmlItem(columnOnRow, false));
				rightContentTable = rightContentTable+(createRightHtmlItem(columnOnRow, false));
			}
		}
		
		leftContentTable = leftContentTable+(createLeftHtmlItem(lastRow, true));
		rightContentTable = rightContentTable+(createRightHtmlItem(lastRow, false));
		hsh.put(COURSE_LEFT_CONTENT, leftContentTable);
		hsh.put(COURSE_RIGHT_CONTENT, rightContentTable);
		hsh.put(COURSE_HEADER, topContent);
		// The Vector has to go: its key is the plain word HTML, and TemplateFile would try to put
		// it, cast to String, in place of that word on any template line containing it.
		hsh.remove(COURSE_HTML);
	}
	
	/**
	 * @param columnOnRow
	 * @param isLastRow
	 * @return left content
	 */
	private String createLeftHtmlItem(String[] columnOnRow, boolean isLastRow)
	{
		// The link calls loadEkit with the row's column 2 path under "../", escaped for a
		// single-quoted script string; the link text is column 0, or "All Chapters" for the
		// held-back row.
		String sb = "<DIV style=\"MARGIN-BOTTOM: 5px\"><IMG style=\"MARGIN-RIGHT: 9px\" src=\"../assets/bullet_menu.gif\" align=absMiddle border=0><A class=menulink href=\"javascript:loadEkit('../";
		sb = sb+escapeJsString(columnOnRow[2])+"')\">" + (isLastRow? "All Chapters" : escapeHtml(columnOnRow[0]))+"</A></DIV>\r\n";
		
		return sb;
	}
	
	private String createRightHtmlItem(String[] columnOnRow, boolean isLastRow)
	{
		int iLen = columnOnRow.length;
		// Rows from copyArray always have 8 columns, so the "-" fallbacks apply only to shorter
		// arrays; column 5 is the size set by readManifest.
		String isInstalled =  (iLen != 8 ? "-" : columnOnRow[6]);
		String isCourseware =  (iLen != 8 ? "-" : columnOnRow[7]);
		String fileSize =  (iLen != 8 ? "-" : columnOnRow[5]);

		// Each right row links through parent.leftframe.loadEkit to the same column 2 path, shows
		// column 1 and column 3 and the size, then a one-pixel separator row.
		String s = "<TR><TD><IMG height=28 src=\"../assets/pixel.gif\" width=1 border=0></TD><TD class=text-small align=left bgColor=#ffffff><IMG style=\"MARGIN-RIGHT: 11px\" height=18 src=\"../assets/book.gif\" width=14 align=absMiddle border=0><A class=chapterlink href=\"javascript:parent.leftframe.loadEkit('../";
		s = s+escapeJsString(columnOnRow[2])+"')\">" + escapeHtml(columnOnRow[1])+"</TD>";
		s = s+"<TD class=text-small align=middle bgColor=#fafafa>" + escapeHtml(columnOnRow[3])+"</TD>";
		s = s+"<TD class=text-small align=right bgColor=#ffffff><DIV style=\"MARGIN-RIGHT: 28px\">" + escapeHtml(fileSize)+"</DIV></TD>";
		s = s+"</TR><TR><TD bgColor=#c8cacd colSpan=6><IMG height=1 src=\"../assets/pixel.gif\" width=1 border=0></TD></TR>\r\n";
		return s;
	}
	
	/**
	 * Escapes the five HTML-special characters; null comes back as null.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
		{
			return s;
		}
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	private static String escapeJsString(String s)
	{
		if (s == null)
		{
			return s;
		}
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || " ./_-".indexOf(c) != -1)
			{
				buf.append(c);
			}
			else
			{
				String hex = Integer.toHexString(c);
				buf.append("\\u");
				for (int j = hex.length(); j < 4; j++)
				{
					buf.append('0');
				}
				buf.append(hex);
			}
		}
		return buf.toString();
	}

	/**
	 * Two fixed header cells, "Pages" and "File Size", stored under ##HeaderContent## for the top
	 * frame.
	 */
	private String buildHeader(Hashtable hsh){
		StringBuffer buffer = new StringBuffer();
		String strValue = "";
		
		strValue = "Pages";
		buffer.append("<TD class=headline-small-light noWrap align=middle width=83 bgColor=#f3f3f3>" + strValue + "</TD>");
		
		strValue = "File Size";
		buffer.append("<TD class=headline-small-light align=middle width=83 bgColor=#f3f3f3>" + strValue + "</TD>");
		
		return buffer.toString();
	}
}

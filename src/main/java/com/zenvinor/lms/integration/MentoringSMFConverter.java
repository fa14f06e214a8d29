/*
 * Fills a text template with course data from the command line and writes the result as an XML
 * file under an output directory. main reads named options, checks that all ten required ones are
 * present, builds a converter and calls emitSPCSF. emitSPCSF loads the template into the template
 * buffer and swaps each $$NAME$$ placeholder for its value through replace and replaceOne. It then
 * builds one objective element per objective token in objectivesTemplate through replaceObj and
 * splices them in. The isLL flag, set by switchToLL before emitSPCSF, decides whether the vendor
 * id gets the mnt prefix in the text, the folder and the file name.
 */
package com.zenvinor.lms.integration;

import com.zenvinor.lms.integration.lot.FileUtil;
import com.zenvinor.lms.integration.mentoring.IntegrationUtils;
import com.zenvinor.lms.integration.mentoring.ParameterList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 *	Creates a Mentoring SPCSF file by filling in the blanks of a template file
 *  with the data given on the command line.
 */
public class MentoringSMFConverter {

	/* command line options */
	static final String DESCRIPTION = "-description";
	/**
	 * Option names looked up by main; each one except -ll must be given or main prints usage and
	 * exits.
	 */
	static final String TITLE = "-title";
	static final String PART_ID = "-partid";
	static final String TEMPLATE = "-template";
	static final String VENDOR_ID = "-id";
	static final String VENDOR = "-vendor";
	static final String DIR = "-dir";
	static final String TARGET = "-target_audience";
	static final String PREREQUISITES = "-prerequisites";
	static final String OBJECTIVE_DESCRIPTIONS = "-objective";

	/**
	 * Only the value true, in any case, turns on LL mode; see main.
	 */
	static final String LIVE_LEARNING = "-ll";
	private boolean isLL = false;

	/**
	 * Placeholders are matched as literal text in the loaded template, and emitSPCSF replaces
	 * every occurrence except the launch-parameters one.
	 */
	static final String LAUNCH_PARAMETERS_TEMPLATE ="$$LAUNCH_PARAMETERS$$";
	static final String TITLE_TEMPLATE ="$$TITLE$$";
	static final String DESCRIPTION_TEMPLATE ="$$DESCRIPTION$$";
	static final String TARGET_TEMPLATE ="$$TARGET$$";
	static final String PREREQUISITES_TEMPLATE ="$$PREREQUISITES$$";
	static final String OBJECTIVE_DESCRIPTION_TEMPLATE ="$$OBJECTIVE_DESCRIPTION$$";
	static final String OBJECTIVES_TEMPLATE ="$$OBJECTIVES$$";
	static final String OBJECTIVES_ID_TEMPLATE ="$$OBJ_ID$$";
	static final String OBJECTIVE_MEMBERS_TEMPLATE ="$$OBJECTIVE_MEMBERS$$";
	static final String VENDOR_ID_TEMPLATE ="$$VENDOR_ID$$";
	static final String VENDOR_TEMPLATE ="$$VENDOR$$";

	static final String START_HANDLER_TEMPLATE ="$$START_HANDLER$$";
	static final String RESULT_HANDLER_TEMPLATE ="$$RESULT_HANDLER$$";
	static final String SUMMARIZE_HANDLER_TEMPLATE ="$$SUMMARIZE_HANDLER$$";
	static final String REPORT_HANDLER_TEMPLATE ="$$REPORT_HANDLER$$";
	static final String RUM_HANDLER_TEMPLATE ="$$RUM_HANDLER$$";

	/**
	 * Fully qualified class names written into the handler placeholders as plain text.
	 */
	static final String START_HANDLER          = "com.zenvinor.lms.integration.MentoringSMFStartHandler";
	static final String RESULT_HANDLER         = "com.zenvinor.lms.integration.MentoringSMFResultHandler";
	static final String SUMMARIZE_HANDLER      = "com.zenvinor.lms.integration.MentoringSMFSummarizeHandler";
	static final String REPORT_HANDLER         = "com.zenvinor.lms.integration.MentoringSMFReportHandler";
	static final String RUM_HANDLER            = "com.zenvinor.lms.bcd.server.MentoringSMFRUMResultHandler";
	static final String PART_ID_DISPLAY        = "partid=";

	/* we copy the template to this StringBuffer + fill with data */
	StringBuffer template;

	/**
	 * Values stored by the public constructor; main passes them only after checking that none is
	 * null.
	 */
	String partid;
	String title;
	String description;
	String vendorId;
	String vendor;
	String templateFileName;
	String dir;
	String target;				// target audience for Mentoring
	String prerequisites; 		// prereqs for Mentoring
	String objectives;			// objectives for Mentoring

	/**
	 * Skeleton for one objective element; either constructor completes it with the id, vendor id
	 * and description placeholders, and emitSPCSF fills a fresh copy per objective.
	 */
	StringBuffer objectivesTemplate = new StringBuffer("<_objective id=\"");

	/* hide default constructor */
	private MentoringSMFConverter() {
		// add the rest of the template
		objectivesTemplate.append(OBJECTIVES_ID_TEMPLATE);
		objectivesTemplate.append("\"><_vendorAssignedID>");
		objectivesTemplate.append(VENDOR_ID_TEMPLATE);
		objectivesTemplate.append("</_vendorAssignedID><title></title>");
		objectivesTemplate.append("<description>");
		objectivesTemplate.append(OBJECTIVE_DESCRIPTION_TEMPLATE);
		objectivesTemplate.append("</description></_objective>");
	}

	/**
	 * Only stores the values; nothing is read until emitSPCSF.
	 */
	public MentoringSMFConverter(String dir, String templateFileName,
			String partid, String title, String description,
			String vendorId, String vendor, String target, String prerequisites, String objectives) {

		objectivesTemplate.append(OBJECTIVES_ID_TEMPLATE);
		objectivesTemplate.append("\"><_vendorAssignedID>");
		objectivesTemplate.append(VENDOR_ID_TEMPLATE);
		objectivesTemplate.append("</_vendorAssignedID><title></title>");
		objectivesTemplate.append("<description>");
		objectivesTemplate.append(OBJECTIVE_DESCRIPTION_TEMPLATE);
		objectivesTemplate.append("</description></_objective>");

		this.dir = dir;
		this.templateFileName = templateFileName;
		this.partid = partid;
		this.title = title;
		this.description = description;
		this.vendorId = vendorId;
		this.vendor = vendor;
		this.target = target;
		this.prerequisites = prerequisites;
		this.objectives = objectives;
	}

	/* Create the Mentoring SPCSF */
	public void emitSPCSF() {

		// Any load failure prints a message and returns before anything is written, so no
		// directory or file is made.
		try {
			// load the template into a buffer so we can fill in the blanks
			template = new StringBuffer(FileUtil.loadFileToString(templateFileName));

			// replace the blanks with data
			this.replace(TITLE_TEMPLATE, title);
			this.replace(DESCRIPTION_TEMPLATE, description);
			// Example: vendorId abc gives abc in LL mode and mntabc otherwise; the same rule picks
			// the output folder and file name below.
			if (isLL) {
				this.replace(VENDOR_ID_TEMPLATE, this.vendorId);
			}
			else {
				this.replace(VENDOR_ID_TEMPLATE, "mnt" + this.vendorId);
			}
			this.replace(VENDOR_TEMPLATE, vendor);

			this.replace(START_HANDLER_TEMPLATE, START_HANDLER);
			this.replace(RESULT_HANDLER_TEMPLATE, RESULT_HANDLER);
			this.replace(SUMMARIZE_HANDLER_TEMPLATE, SUMMARIZE_HANDLER);
			this.replace(REPORT_HANDLER_TEMPLATE, REPORT_HANDLER);
			this.replace(RUM_HANDLER_TEMPLATE, RUM_HANDLER);


			// Inserts partid=<partid> just ahead of the first launch-parameters placeholder and
			// keeps the placeholder after it; replace cannot be used because the value contains
			// the placeholder, so its loop would never end. The template must hold this
			// placeholder, since replaceOne has no not-found check.
			this.replaceOne(LAUNCH_PARAMETERS_TEMPLATE, PART_ID_DISPLAY + partid + LAUNCH_PARAMETERS_TEMPLATE);
			this.replace(TARGET_TEMPLATE, target);
			this.replace(PREREQUISITES_TEMPLATE, prerequisites);

			// StringTokenizer treats each character of the delimiter string as a delimiter, so any
			// single dollar sign splits objectives and runs of them yield no empty tokens; for
			// example A$$$B gives A and B.
			StringTokenizer tk = new StringTokenizer(objectives, "$$$");
			int i = 0;
			String allobjs = "";
			String objmembers = "";
			while (tk.hasMoreTokens()) {
				// This keeps a copy of the unfilled objective template. replaceObj overwrites
				// objectivesTemplate, and the end of the loop restores it so the next objective
				// starts from fresh placeholders.
				StringBuffer unfilledTemplate = new StringBuffer(objectivesTemplate.toString());
				String o = tk.nextToken();

				// Example: two objectives give the member list J0000,J0001 and elements with ids
				// J0000 and J0001; from i = 10 the id becomes J00010, since i is appended after a
				// fixed J000.
				if ( i > 0 ) {
					objmembers += ",";
				}
				objmembers += "J000" + i;
				this.replaceObj("$$OBJ_ID$$", "J000" + i);
				if (isLL) {
					this.replaceObj(VENDOR_ID_TEMPLATE, this.vendorId);
				}
				else {
					this.replaceObj(VENDOR_ID_TEMPLATE, "mnt" + this.vendorId);
				}
				this.replaceObj(OBJECTIVE_DESCRIPTION_TEMPLATE, o);
				allobjs += objectivesTemplate.toString();
				objectivesTemplate = new StringBuffer(unfilledTemplate.toString());
				i++;

			}

			// The other placeholders were replaced earlier, so placeholder text inside an
			// objective description stays literal; with no tokens, both objective placeholders
			// become empty strings.
			this.replace(OBJECTIVES_TEMPLATE, allobjs);
			this.replace(OBJECTIVE_MEMBERS_TEMPLATE, objmembers);

		}

		catch (FileNotFoundException fnfe) {
			// new File("") resolves to the working directory, so the message shows where a
			// relative template name was looked for; this catch must precede the IOException one,
			// its superclass.
			File file = new File("");
			System.out.println("\nUnable to find: " + file.getAbsolutePath() +
							   File.separator + templateFileName);
			return;
		}

		catch (IOException ioe) {
			System.out.println("Unable to load " + templateFileName);
			return;
		}


		// write our SPCSF to the output directory
		String spcsfId = "";
		// Same id rule as the vendor id placeholder, so the folder and file name match the text
		// inside.
		if (isLL) {
			spcsfId = vendorId;
		}
		else {
			spcsfId = "mnt" + vendorId;
		}

		// mkdir creates only one level, so each parent is made before its child. The result is
		// dir/<id>/spcsf/<id>.xml, using the platform's separator.
		makeDir(dir);
		String courseDir = dir + File.separator + spcsfId;
		makeDir(courseDir);
		String spcsfDir = courseDir + File.separator + "spcsf";
		makeDir(spcsfDir);
		String saveFileName = spcsfDir + File.separator + spcsfId + ".xml";

		try {
			// Write failures also only print a message and return; the directories made above
			// remain.
			FileUtil.writeFile(saveFileName, template.toString(), "UTF-8");
		}
		catch (FileNotFoundException fnfe) {
			System.out.println("Unable to create " + templateFileName);
			return;
		}
		catch (IOException ioe) {
			System.out.println("Unable to save " + templateFileName);
			return;
		}

	}

	/**
	 * Creates just the named directory, one level only, and only when it does not already exist.
	 */
	public static void makeDir(String dirname) {
		System.out.println("Making dir " + dirname);
		File f = new File(dirname);
		if (!f.exists()) {
			f.mkdir();
		}
	}

	/* fill in the blanks on the template */
	public void replace(String elem, String value) {

		// Searches from the start after every swap, so the loop stops only when the value does not
		// itself contain elem.
		while (template.toString().indexOf(elem) != -1) {
			replaceOne(elem, value);
		}
	}

	private void replaceOne(String elem, String value) {
		// Precondition: elem is present; if indexOf returns -1, substring(0, -1) throws
		// StringIndexOutOfBoundsException. The buffer is rebuilt as before + value + after.
		int start = template.toString().indexOf(elem);
		int end = start + elem.length();

		String before = template.toString().substring(0, start);
		String after = template.toString().substring(end);

		template = new StringBuffer(before);
		template.append(value);
		template.append(after);
	}

    /* fill in the blanks on the objective template */
	public void replaceObj(String elem, String value) {

		// Same rules as replace, applied to objectivesTemplate, which emitSPCSF restores after
		// each objective.
		while (objectivesTemplate.toString().indexOf(elem) != -1) {
			replaceOneObj(elem, value);
		}
	}

	private void replaceOneObj(String elem, String value) {
		int start = objectivesTemplate.toString().indexOf(elem);
		int end = start + elem.length();

		String before = objectivesTemplate.toString().substring(0, start);
		String after = objectivesTemplate.toString().substring(end);

		objectivesTemplate = new StringBuffer(before);
		objectivesTemplate.append(value);
		objectivesTemplate.append(after);
	}

	/**
	 * Printed when any required option is missing; -ll is not listed.
	 */
	protected static void showUsage() {
		System.out.println("usage: MentoringSMFConverter");
		System.out.println("-template: The path to the Mentoring SPCSF template file.\n");
		System.out.println("-title: Title of Mentoring Cert/ Course \n");
		System.out.println("-description: Description of Mentoring Cert/ Course \n");
		System.out.println("-partid: Part id of Mentoring Cert/ Course. \n");
		System.out.println("-vendor: Vendor. \n");
		System.out.println("-id: Vendor id. \n");
		System.out.println("-dir: Directory in which to create Mentoring SPCSF. \n");
		System.out.println("-target_audience: Target Audience Mentoring is aimed at. \n");
		System.out.println("-prerequisites: Modules user must have taken prior to taking Mentoring. \n");
		System.out.println("-objective: Objectives for Mentoring.\n");

	}

	/**
	 * Entry point; when an option is missing it prints usage and the values received, then exits
	 * with status 0.
	 */
	public static void main(String[] argv) {

		// Each lookup below is treated as absent when it returns null.
		ParameterList paramList = IntegrationUtils.getParameterList(argv);

		String templateFileName = (String)paramList.getParameter(TEMPLATE);
		String title = (String)paramList.getParameter(TITLE);
		String description = (String)paramList.getParameter(DESCRIPTION);
		String vendorId = (String)paramList.getParameter(VENDOR_ID);
		String vendor = (String) paramList.getParameter(VENDOR);
		String dir = (String) paramList.getParameter(DIR);
		String partid = (String) paramList.getParameter(PART_ID);

		String objective = (String) paramList.getParameter(OBJECTIVE_DESCRIPTIONS);


		String target = (String) paramList.getParameter(TARGET);
		String prerequisites = (String) paramList.getParameter(PREREQUISITES);
		if(
				(templateFileName == null) ||
				(title == null) ||
				(description == null) ||
				(vendorId == null) ||
				(vendor == null) ||
				(dir == null) ||
				(partid == null) ||
				(target == null) ||
				(prerequisites == null) ||
				(objective ==null)) {

			showUsage();
			System.out.println();
			System.out.println("template :" + templateFileName);
			System.out.println("title :" + title);
			System.out.println("description :" + description);
			System.out.println("vendor id :" + vendorId);
			System.out.println("vendor :" + vendor);
			System.out.println("dir :" + dir);
			System.out.println("partid :" + partid);
			System.out.println("target audience : " + target);
			System.out.println("Prerequisites : " + prerequisites);
			System.out.println("Objectives : " + objective);
			System.exit(0);
		}
		else {
			System.out.println(">>");
			String ll = null;
			ll = paramList.getParameter(LIVE_LEARNING);
			// Without -ll the vendor id is lowercased, so abc and ABC give the same folder; with
			// -ll set to any value, case is kept.
			if ( ll == null) {
				vendorId = vendorId.toLowerCase();
			}
			MentoringSMFConverter c = new MentoringSMFConverter(dir, templateFileName, partid, title,
							description, vendorId, vendor, target, prerequisites, objective);
			// Example: -ll false keeps the original case yet leaves LL mode off, so the id still
			// gets the mnt prefix.
			if( ll!=null&&ll.equalsIgnoreCase("true")) {
				c.switchToLL(true);
			}
			c.emitSPCSF();
		}
	}

	/**
	 * Takes effect only if called before emitSPCSF, which reads isLL each time it picks an id.
	 */
	public void switchToLL(boolean isLL) {
		this.isLL = isLL;
	}
}

/*
 * Builds the XML text for a module as two nested topic elements. The outer one names the module
 * page and carries the description, duration and an assessment flag. Placeholders for the ID and
 * name sit in the opening tags and are filled later by setID and setName, which escape the text
 * and replace every occurrence. newTopic appends one xmlfile element per lesson. The closing tags
 * are only added by toString, so any number of topics can be appended before output.
 */
package com.zenvinor.lms.integration.lot;

import com.zenvinor.lms.integration.lot.ims.IMS;

class ModuleXMLGenerator {
	
	private static String NAME_CODE = "$$TOPICNAME$$";
	private static String ID_CODE = "$$ID$$";
	private static String SRC_CODE = "$$SRC$$";
	private static String TRACK_CODE = "$$TRACK$$";
	
String moduleDescription_;
String moduleDuration_;
StringBuffer template;
boolean	launchable;
	
ModuleXMLGenerator(String moduleDescription, String moduleDuration) {
	this.moduleDescription_ = moduleDescription;
	this.moduleDuration_ = moduleDuration;
	// An empty launch value leaves launchable false, so topics added later never get
	// assessment="yes".
	this.setTemplate("");
}

ModuleXMLGenerator(boolean launchable, String moduleDescription, String moduleDuration) {
	String launchNow = "";
	this.moduleDescription_ = moduleDescription;
	this.moduleDuration_ = moduleDuration;
	this.launchable = launchable;
	if (launchable) {
		launchNow = "yes";
	}
	this.setTemplate(launchNow);
}


private void setTemplate(String launchNow) {
	template = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	
	// Description and duration go in as given, without the entity escaping applied to replaced
	// values. Only the ID and name placeholders appear in this template.
	template.append("<topic id=\"" + ID_CODE + "\" name=\"" + NAME_CODE + "\" module_src=\"{$PlayerBase}/player/pages/module.html" + "\" target=\"sfCourseFrame\" download=\"\" objective=\"" + moduleDescription_ + "\" duration=\"" + moduleDuration_ + "\" assessment=\"" + launchNow + "\">");
	// The inner ID is the outer one plus _0, so setID("M1") yields M1 and M1_0.
	template.append("<topic id=\"" + ID_CODE + "_0\" name=\"" + NAME_CODE + "\">");
			
}

public void setName(String name) {
	this.replace(NAME_CODE, name);
}

public void setID(String ID) {
	this.replace(ID_CODE, ID);
}

public void newTopic(String title, String id, int count) {
	// Launch defaults to true, so the result depends only on launchable.
	newTopic(title, id, true, count);
}

public void newTopic(String title, String id, boolean launch, int count) {
	String launchNow = "";
	if (launch && launchable)
		launchNow = "yes";
	// The source file number is count plus one, so count 0 gives elo1.xml. Only the title is
	// escaped; the id goes in as given.
	StringBuffer appendStuff = new StringBuffer("<xmlfile id=\"" + id + "\" name=\"" + IMS.convertEntities(title) +
		 "\" src=\"" + "elo" + (count + 1) + ".xml" + "\" download=\"yes\" duration=\"\" type=\"Lesson\" media=\"\" assessment=\"" + launchNow + "\" objective=\"obj.html\" resources=\"\" mentoring=\"\" transcript=\"\"/>");

	
		template.append(appendStuff);
	}

public void setSRC(String source) {
	this.replace(SRC_CODE, source);
}

public void setTracking(String xmlTrackingTag) {
	this.replace(TRACK_CODE, xmlTrackingTag);
}

/**
 * Replaces every occurrence with the escaped text. If the replacement text holds the placeholder
 * itself, this never ends.
 */
public void replace(String from, String to) {
	while(this.template.toString().indexOf(from) != -1) {
		replaceOne(from, IMS.convertEntities(to));
	}
}

private void replaceOne(String from, String to) {
	// Each pass splices the escaped text in place of the first occurrence and rebuilds the buffer
	// from the two sides.
	int start = this.template.toString().indexOf(from);
	int end = start + from.length();
	String left = template.toString().substring(0, start);
	String right = template.toString().substring(end);
	template = new StringBuffer(left);
	template.append(to);
	template.append(right);
}

public String toString() {
	// The closing tags are added to a fresh string on each call and the buffer stays open, so this
	// can be called again after more topics are added.
	return (this.template.toString() + "</topic></topic>");
}

}

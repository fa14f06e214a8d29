/*
 * Base for pages that fill a tag table into a template file.
 */
package com.zenvinor.lms.integration.passive.template;

import java.util.Hashtable;

public abstract class HTMLPage extends TemplateFile {
	
	public HTMLPage() {
		super();
	}
	
	public abstract void generate(Hashtable tags,String outputfile,String templateFile) throws Exception;
	
}

/*
 * Builds an IMS content-packaging manifest as XML text by filling placeholder tokens in a fixed
 * template. The constructor writes the manifest skeleton into imsStr and keeps one item template
 * and one resource template. Callers set the metadata and add entries with createItem and
 * createResource. They then call finalizeItems and finalizeResources to splice the collected
 * entries in, and toString returns the text with any unreplaced token left as is.
 */
package com.zenvinor.lms.integration.lot.ims;

public class IMS{
	String ITEMS_CODE = "$$$$ITEMS$$$$";
	String TITLE_CODE = "$$$$TITLE$$$$";
	String DESCRIPTION_CODE = "$$$$DESCRIPTION$$$$";
	String KEYWORDS_CODE = "$$$$KEYWORDS$$$$";
	String RESOURCES_CODE = "$$$$RESOURCES$$$$";
	String RESOURCE_HREF_CODE = "$$$$RESOURCE_HREF$$$$";
	String ITEM_NUM_CODE = "$$$$ITEM_NUM$$$$";
	String RESOURCE_NUM_CODE = "$$$$RESOURCE_NUM$$$$";
	String ITEM_TITLE_CODE = "$$$$ITEM_TITLE$$$$";

	/**
	 * Each setter and finalize call swaps this buffer for the one returned by replace instead of
	 * editing it in place.
	 */
	StringBuffer imsStr = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	StringBuffer item;
	StringBuffer resource;
	StringBuffer items;
	StringBuffer resources;
	
	public IMS(){
		imsStr.append("<manifest identifier=\"MANIFEST01\" version=\"1.0\" xmlns=\"x-schema:IMS_CONTENTv1p0.xdr\">");
		imsStr.append("<metadata><schema>IMS CONTENT</schema><schemaversion>1.0</schemaversion><record xmlns=\"x-schema:IMS_METADATAv1p1.xdr\">");
		imsStr.append("<general><title><langstring lang=\"en_US\">" + TITLE_CODE + "</langstring>");
		imsStr.append("</title><description><langstring lang=\"en_US\">" + DESCRIPTION_CODE + "</langstring>");
		imsStr.append("</description><keywords><langstring lang=\"en_US\">" + KEYWORDS_CODE + "</langstring>");
		imsStr.append("</keywords></general></record></metadata><organizations default=\"MANIFEST01_TOC1\">");
		imsStr.append("<tableofcontents identifier=\"MANIFEST01_TOC1\">");
		imsStr.append(ITEMS_CODE);
		imsStr.append("</tableofcontents></organizations><resources>");
		imsStr.append(RESOURCES_CODE);
		imsStr.append("</resources></manifest>");
		// One number serves as both the item id and the resource it refers to, so createItem(name,
		// 3) gives MANIFEST01_ITEM3 pointing at MANIFEST01_RESOURCE3, which createResource(href,
		// 3) defines.
		item = new StringBuffer("<item identifier=\"MANIFEST01_ITEM" + ITEM_NUM_CODE + "\" identifierref=\"MANIFEST01_RESOURCE" + RESOURCE_NUM_CODE + "\" title=\"" + ITEM_TITLE_CODE + "\" isvisible=\"1\" parameters=\"\"/>");
		// RESOURCE_HREF_CODE appears twice and replace swaps both, so the resource and its file
		// element carry the same href.
		resource = new StringBuffer("<resource identifier=\"MANIFEST01_RESOURCE" + RESOURCE_NUM_CODE + "\" type=\"webcontent\" href=\"" + RESOURCE_HREF_CODE + "\"><file href=\"" + RESOURCE_HREF_CODE + "\"/></resource>");
		items = new StringBuffer();
		resources = new StringBuffer();
	}
	
	public void setTitle(String title){
		title = convertEntities(title);
		imsStr = replace(imsStr, TITLE_CODE, title);
	}
	public void setDescription(String description){
		// Description and keywords are wrapped in CDATA instead of entity-converted, so markup in
		// them is passed through as written.
		imsStr = replace(imsStr, DESCRIPTION_CODE, "<![CDATA[" + description + "]]>");
	}
	public void setKeywords(String keywords) {
		imsStr = replace(imsStr, KEYWORDS_CODE, "<![CDATA[" + keywords + "]]>");
	}
	public void createItem(String name, int num){
		name = convertEntities(name);
		// Works on a copy so the template survives later calls, and entries are appended in call
		// order.
		StringBuffer itemAdd = new StringBuffer(item.toString());
		itemAdd = replace(itemAdd,ITEM_NUM_CODE,num+"");
		itemAdd = replace(itemAdd,RESOURCE_NUM_CODE,num+"");
		itemAdd = replace(itemAdd,ITEM_TITLE_CODE,name);
		items.append(itemAdd);
	}
	/**
	 * Call this after the last createItem, because the token is gone once it is replaced and later
	 * items never reach imsStr.
	 */
	public void finalizeItems(){
		imsStr = replace(imsStr,ITEMS_CODE,items.toString());
	}
	public void createResource(String href, int num){
		href = convertEntities(href);
		StringBuffer resourceAdd = new StringBuffer(resource.toString());
		resourceAdd = replace(resourceAdd,RESOURCE_NUM_CODE,num+"");
		resourceAdd = replace(resourceAdd,RESOURCE_HREF_CODE,href);
		resources.append(resourceAdd);
	}
	public void finalizeResources(){
		imsStr = replace(imsStr,RESOURCES_CODE,resources.toString());
	}
	/**
	 * Repeats replaceOne until find is absent, so replacing "$" with "x" in "a$b$" takes two
	 * passes and gives "axbx".
	 */
	public StringBuffer replace(StringBuffer str, String find, String replace){
		while(str.toString().indexOf(find) != -1){
			str = replaceOne(str, find, replace);
		}
		return str;
	}
	/**
	 * Splices replace over the first occurrence into a new buffer and leaves the caller's buffer
	 * unchanged.
	 */
	private StringBuffer replaceOne(StringBuffer str, String find, String replace){
		int start = str.toString().indexOf(find);
		int end = start + find.length();
		String s1 = str.toString().substring(0,start);
		String s2 = str.toString().substring(end);
		StringBuffer ret = new StringBuffer(s1);
		ret.append(replace).append(s2);
		return ret;
	}
	
	public String toString(){
		return imsStr.toString();
	}
	
	public static String convertEntities(String in){
		char[] entities = {'<','>','&','"'};
		String[] replace = {"&lt;","&gt;","&amp;","&quot;"};
		// Example: "a<b" becomes "a&lt;b"; the scan then meets '&' at index 1, but that match is
		// on the original '<' slot already passed, so only later characters are checked.
		for(int i = 0; i < in.length(); i++){
			for(int j = 0; j < entities.length; j++){
				if(in.charAt(i) == entities[j]){
					String s1 = in.substring(0, i);
					String s2 = in.substring(i+1);
					in = s1 + replace[j] + s2;
					// the inserted entity starts with '&', which must not be escaped again
					break;
				}
			}
		}
		return in;
	}
}

/*
 * Stores string parameters under lower-cased keys, so lookups ignore case, and test checks that
 * behaviour.
 */
package com.zenvinor.lms.integration.mentoring;

import com.zenvinor.lms.integration.Test;

import java.util.Hashtable;

public class ParameterList implements Test {
	private Hashtable list;
	
	public ParameterList() {
		list = new Hashtable();
	}
	
	public void add(String key, String value) {
		// Keys that differ only in case share one entry, so a later add overwrites the earlier
		// one. In test, adding param3 replaces the value stored under param, and
		// getParameter(param) then returns param3.
		list.put(key.toLowerCase(), value);
	}
	
	public String getParameter (String key) {
		// An absent key returns null.
		return (String) list.get(key.toLowerCase());
	}
	
	public boolean test() {
		String param = "this is correct";
		String param2 = "this is incorrect";
		String param3 = "THIS IS CORRECT";
		String param4 = "THIS IS INCCORECT";
		String param5 = "NULL";
		ParameterList plist = new ParameterList();
		plist.add(param, param);
		plist.add(param2, param);
		plist.add(param3, param3);
		plist.add(param4, param);
		if(plist.getParameter(param).equals(param3) && plist.getParameter(param2).equals(param)){
			if(plist.getParameter(param3).equals(param3) && plist.getParameter(param4).equals(param)){
				if(plist.getParameter(param5) == null){
					return true;
				} 
			} 
		} else {
			System.out.println(plist.getParameter(param));
		}
		return false;
	}
	
	
	

}

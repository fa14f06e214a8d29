package com.zenvinor.lms.integration.mentoring;

import com.zenvinor.lms.integration.Test;

public class IntegrationUtils implements Test {
	
	public static ParameterList getParameterList(String[] params) {
		ParameterList pl = new ParameterList();
		// Arguments are read as name/value pairs; -LL is a flag with no value and advances by one,
		// and an odd count without it makes params[i+1] throw.
		for(int i = 0; i < params.length; i+=2){
			if(params[i].equalsIgnoreCase("-LL")){
				pl.add(params[i], "true");
				i--;
			} else {
				pl.add(params[i], params[i+1]);
			}
		}
		return pl;
	
	}
	
	public boolean test() {
		String testParams[] = {"test", "test", "test1", "test1", "test2", "test2"};
		String testRetrieve[] = {"test", "test1", "test2"};
		ParameterList pl = getParameterList(testParams);
		for(int i = 0; i < testRetrieve.length; i++){
			// Compares references: this passes only because equal string literals are interned to
			// the same instance.
			if(pl.getParameter(testRetrieve[i]) != testRetrieve[i])
				return false;
		}
		return true;
	}


}

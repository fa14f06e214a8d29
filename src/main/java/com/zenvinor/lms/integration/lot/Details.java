/*
 * Base for detail records, each reporting whether its data was loaded.
 */
package com.zenvinor.lms.integration.lot;

public abstract class Details {
	public abstract boolean dataLoaded();
}

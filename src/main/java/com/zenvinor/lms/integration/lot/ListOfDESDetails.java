/*
 * Holds rows of system ID, developer ID, title and description columns as DESDetails entries, and
 * writes them back out as comma-separated text under a quoted header. addTopUnit converts the
 * codes of the rows already present, then puts a new first row with system ID A0000, taking its
 * title and description from a CRSDetails. removeBlocks drops the rows that report themselves as
 * blocks. getMemberIDOrderNoBlocks lists the system IDs that start with "a", in row order.
 */
package com.zenvinor.lms.integration.lot;

import java.util.Vector;

public class ListOfDESDetails extends AbstractListOfDetails {
	public final static String SYSTEM_ID = "system_id";
	public final static String DEVELOPER_ID = "developer_id";
	public final static String TITLE = "title";
	public final static String DESCRIPTION = "description";

	public final static String SYSTEM_ID_QUOTES = "\"" + SYSTEM_ID + "\"";
	public final static String DEVELOPER_ID_QUOTES = "\"" + DEVELOPER_ID + "\"";
	public final static String TITLE_QUOTES = "\"" + TITLE + "\"";
	public final static String DESCRIPTION_QUOTES = "\"" + DESCRIPTION + "\"";

	public ListOfDESDetails(Vector linesRaw, String filename) {
		setFilename(filename);
		process(linesRaw, new String[] { SYSTEM_ID, DEVELOPER_ID, TITLE, DESCRIPTION });

	}

	public DESDetails getDetailsAt(int i) {
		return (DESDetails) list.elementAt(i);
	}

	public Details createDetails() {
		return new DESDetails();
	}

	void setValueAt(int column, Details details, String value) {
		DESDetails desDetails = (DESDetails) details;
		// Column names that match no branch are ignored, so their values are not stored.
		String columnName = (String) columnPositions.get(new Integer(column));
		if (SYSTEM_ID.equals(columnName)) {
			desDetails.setSystemID(value);
		} else if (DEVELOPER_ID.equals(columnName)) {
			desDetails.setDeveloperID(value);
		} else if (TITLE.equals(columnName)) {
			desDetails.setTitle(value);
		} else if (DESCRIPTION.equals(columnName)) {
			desDetails.setDescription(value);
		}
	}

	public String getTopLine() {
		String out = "";
		out = out + SYSTEM_ID_QUOTES + ", ";
		out = out + DEVELOPER_ID_QUOTES + ", ";
		out = out + TITLE_QUOTES + ", ";
		// Unlike outputString, this header ends with a newline and has no rows after it.
		out = out + DESCRIPTION_QUOTES+"\n";
		return out;
	}

	public String outputString() {
		String out = "";
		out = out + SYSTEM_ID_QUOTES + ", ";
		out = out + DEVELOPER_ID_QUOTES + ", ";
		out = out + TITLE_QUOTES + ", ";
		out = out + DESCRIPTION_QUOTES;

		for (int i = 0; i < list.size(); i++) {
			out += "\n" + list.elementAt(i);
		}
		return out;
	}

	public void addTopUnit(CRSDetails crsDetails) {
		// Runs before the insert, so only the existing rows are converted and the new A0000 row
		// keeps its ID as set.
		convert();

		DESDetails desDetails = new DESDetails();
		desDetails.setSystemID("A0000");
		// set title from crs
		desDetails.setTitle(crsDetails.getCourseTitle());
		// set description from crs
		desDetails.setDescription(crsDetails.getDescription());

		// add element to top
		list.insertElementAt(desDetails, 0);

	}

	private void convert() {
		for (int i = 0; i < list.size(); i++) {
			((DESDetails) list.elementAt(i)).convertCode();
		}
	}

	public int removeBlocks() {

		Vector blockDetails = new Vector();
		// Blocks are collected first and removed afterwards, so the list is not changed while it
		// is being indexed.
		for (int i = 0; i < list.size(); i++) {
			DESDetails det = (DESDetails) list.elementAt(i);
			if (det.isBlock())
				blockDetails.add(det);
		}
		list.removeAll(blockDetails);

		// Returns how many block rows were found, which is zero when there are none.
		return blockDetails.size();
	}
	public static void main(String[] args) {
	}
	
	public Vector getMemberIDOrderNoBlocks() {
		Vector memberIDOrder = new Vector();
		for (int i = 0; i < this.size(); i++) {
			DESDetails desD= getDetailsAt(i);
			// The match is case-insensitive, so both "A0001" and "a0001" are kept; IDs starting
			// with any other letter are left out.
			String sysID = desD.getSystemID();
			//Only add the IDs that start with A
			if (sysID.toLowerCase().startsWith("a"))
				memberIDOrder.add(sysID);
		}
		return memberIDOrder;
	}
}

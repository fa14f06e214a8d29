/*
 * Parses rows with a block column and one or more member columns into CSTDetails entries, and
 * turns them back into comma-separated text. Each row names a block and lists its members.
 * getMemberOrder starts at the row whose block is "root" and walks down the rows, replacing any
 * member that names another block with that block's own members. The result is the leaf member IDs
 * in order. getStandardDetails offers one shared list that holds only a root row.
 */
package com.zenvinor.lms.integration.lot;

import java.util.Hashtable;
import java.util.Vector;

public class ListOfCSTDetails extends AbstractListOfDetails {
	public final static String BLOCK = "block";

	public final static String MEMBER = "member";

	public final static String BLOCK_QUOTES = "\"" + BLOCK + "\"";
	public final static String MEMBER_QUOTES = "\"" + MEMBER + "\"";

	public ListOfCSTDetails(Vector linesRaw, String filename) {
		setFilename(filename);
		process(linesRaw, new String[] { BLOCK, MEMBER });
	}

	public Details createDetails() {
		return new CSTDetails();
	}

	void setValueAt(int column, Details details, String value) {
		CSTDetails cstDetails = (CSTDetails) details;
		// The column index is boxed to look up the name that column was given at parse time. A
		// column with no known name matches neither branch, and its value is dropped.
		String columnName = (String) columnPositions.get(new Integer(column));

		if (BLOCK.equals(columnName)) {
			cstDetails.setBlock(value);
		} else if (MEMBER.equals(columnName)) {
			// Members accumulate, so each member column of a row adds one entry in column order,
			// while a block column overwrites.
			cstDetails.addMember(value);
		}
	}

	public CSTDetails getDetailsAt(int i) {
		return (CSTDetails) list.elementAt(i);
	}

	public String outputString() {

		String out = "";

		out = out + BLOCK_QUOTES + ", ";
		out = out + MEMBER_QUOTES;
		if (list.size() > 0) {
			// make sure we have enough output columns based on the first entry's "member" count
			CSTDetails cstDetails = (CSTDetails) list.elementAt(0);
			// Starts at 1 because one member header is already written. A first entry with three
			// members gives "block", "member", "member", "member"; an empty list gives only the
			// two base headers.
			for (int i = 1; i < cstDetails.members.size(); i++) {
				// add in more pairs as required
				out = out + ", " + MEMBER_QUOTES;
			}
		}

		for (int i = 0; i < list.size(); i++) {
			out += "\n" + list.elementAt(i);
		}
		return out;
	}

	private static ListOfCSTDetails standardDetails = null;
	/**
	 * Built once, on the first call, from a header line and a root row whose only member is A0000.
	 * Later calls return the same instance, so changes made to it are seen by every caller.
	 */
	public static ListOfCSTDetails getStandardDetails() {
		if (standardDetails == null) {
			Vector vectorOfLines = new Vector();
			String headers = BLOCK_QUOTES + ", " + MEMBER_QUOTES;
			String rootLine = "\"root\", \"A0000\"";
			vectorOfLines.addElement(headers);
			vectorOfLines.addElement(rootLine);

			standardDetails = new ListOfCSTDetails(vectorOfLines, null);
		}
		return standardDetails;
	}

	public static void main(String[] args) {
		ListOfCSTDetails cst = getStandardDetails();
		System.out.println("List cst = \n" + cst.outputString());

	}
	
	public Vector getMemberOrder() {
		Hashtable htBlocksCSTDetailHashed = new Hashtable(); 
		// Rows are keyed by block name, so a later row with the same block replaces an earlier one
		// in the table.
		CSTDetails root = null;
		for (int i = 0; i < this.size(); i++) {
			CSTDetails cstD = getDetailsAt(i);
			//Skip the root block
			if (!"root".equalsIgnoreCase(cstD.getBlock()))
				htBlocksCSTDetailHashed.put(cstD.getBlock(), cstD);
			else
				root = cstD;
		}
		
		Vector v = new Vector();
		addBlockMembersToVector(htBlocksCSTDetailHashed, root, v);
		return v;
	}
	
	private void addBlockMembersToVector(Hashtable htBlocksCSTDetailHashed, CSTDetails cstD, Vector v) {
		Vector vBlockorMemberID = cstD.getMembers();
		for (int i = 0; i < vBlockorMemberID.size(); i++) {
			//We will skip 'root' blocks
			if (!"root".equalsIgnoreCase(vBlockorMemberID.get(i).toString())) {
				// A member that names a known block is expanded in place. For example, root [B1,
				// A2] with B1 [A1, A3] gives A1, A3, A2.
				if (null != htBlocksCSTDetailHashed.get(vBlockorMemberID.get(i).toString())) 
					addBlockMembersToVector(htBlocksCSTDetailHashed, (CSTDetails)htBlocksCSTDetailHashed.get(vBlockorMemberID.get(i).toString()), v);
				else
					v.add(vBlockorMemberID.get(i));
			}
		}
	}

}

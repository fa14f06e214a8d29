package com.zenvinor.lms.integration.netg;

/**
 * An objective of an NLS course: its key (J1, J2, ...), its name and its description.
 */
public class NLSObjective {
	private String key;
	private String name;
	private String description;

	/**
	 * The three strings are kept as given; none is checked, so any may be null.
	 */
	public NLSObjective(String key, String name, String description) {
		this.key = key;
		this.name = name;
		this.description = description;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}

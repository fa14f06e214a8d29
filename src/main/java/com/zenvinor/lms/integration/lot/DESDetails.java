package com.zenvinor.lms.integration.lot;

/**
 * One DES row. The block flag is set when the system ID begins with "b" or "B".
 */
public class DESDetails extends Details {
    String systemID,
    developerID,
    title,
    description;
    boolean block = false;

    /* (non-Javadoc)
     * @see com.zenvinor.lms.integration.lot.Details#dataLoaded()
     */
    public boolean dataLoaded() {
        if (this.systemID != null) {
            return true;
        }

        return false;
    }

    /**
     * Null fields print as the text "null" inside the quotes.
     */
    public String toString() {
        String val = "";
        val += "\"" + systemID + "\", ";
        val += "\"" + developerID + "\", ";
        val += "\"" + title + "\", ";
        val += "\"" + description + "\"";

        return val;
    }

    /**
     * Returns the description.
     *
     * @return String
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description.
     *
     * @param description The description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the developerID.
     *
     * @return String
     */
    public String getDeveloperID() {
        return developerID;
    }

    /**
     * Sets the developerID.
     *
     * @param developerID The developerID to set
     */
    public void setDeveloperID(String developerID) {
        this.developerID = developerID;
    }

    /**
     * Returns the systemID.
     *
     * @return String
     */
    public String getSystemID() {
        return systemID;
    }

    /**
     * Sets the systemID.
     *
     * @param systemID The systemID to set
     */
    public void setSystemID(String systemID) {
        // Once set, block stays true even if a later system ID no longer starts with "b".
        if ((systemID != null) &&
                systemID.toLowerCase().startsWith("b")) {
            block = true;
        }

        this.systemID = systemID;
    }

    /**
     * Returns the title.
     *
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title.
     *
     * @param title The title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Applies only to IDs beginning with "a" or "A"; throws if no system ID has been set.
     */
    public void convertCode() {
        if (systemID.toLowerCase().indexOf("a") == 0) {
            systemID = AUDetails.convertCode(systemID);
        }
    }

    /**
     * Returns the block.
     *
     * @return boolean
     */
    public boolean isBlock() {
        return block;
    }
}

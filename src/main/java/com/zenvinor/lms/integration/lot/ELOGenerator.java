/*
 * Builds an ELO topic XML string by filling placeholders in a fixed template: an outer course
 * topic wrapping one hidden content topic. Each setter replaces every occurrence of its
 * placeholder with the value escaped by IMS.convertEntities and wrapped in double quotes, so a
 * setter works once and a second call finds nothing left. toString returns the template as filled
 * so far, with any unset placeholder still present.
 */
package com.zenvinor.lms.integration.lot;

import com.zenvinor.lms.integration.lot.ims.IMS;

class ELOGenerator {
    private static String NAME_CODE = "$$TOPICNAME$$";
    private static String ID_CODE = "$$ID$$";
    private static String SRC_CODE = "$$SRC$$";
    private static String TRACK_CODE = "$$TRACK$$";
    /**
     * The topic name placeholder appears in both the outer and inner topic, so setName fills both;
     * placeholders stand where attribute values go, without quotes.
     */
    StringBuffer template = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<topic name= " + NAME_CODE + " target=\"sfCourseFrame\" id=\"Intro_menu\" src=\"{$PlayerBase}/ccplayer/pages/course.html\" interface=\"yes\">");

    ELOGenerator() {
        template.append(" <topic name= " + NAME_CODE + " id= " + ID_CODE + " target=\"sfContentFrame\" src= " + SRC_CODE + " track= " + TRACK_CODE + " hidden=\"yes\"/></topic>");
    }

    public void setName(String name) {
        replace(NAME_CODE, name);
    }

    public void setID(String id) {
        replace(ID_CODE, id);
    }

    public void setSRC(String src) {
        replace(SRC_CODE, src);
    }

    public void setTracking(String track) {
        replace(TRACK_CODE, track);
    }

    /**
     * Replaces every occurrence with the value as a quoted, escaped attribute value. A value that
     * itself contains the code would loop forever, because each pass reinserts it.
     */
    public void replace(String code, String value) {
        while (template.toString().indexOf(code) != -1) {
            replaceOne(code,
                "\"" + IMS.convertEntities(value) + "\"");
        }
    }

    /**
     * Rebuilds the buffer around the first occurrence only; replace repeats it until none is left.
     */
    private void replaceOne(String code, String value) {
        int index = this.template.toString().indexOf(code);
        int endIndex = index + code.length();
        String left = this.template.toString().substring(0, index);
        String right = this.template.toString().substring(endIndex);
        this.template = new StringBuffer(left);
        this.template.append(value);
        this.template.append(right);
    }

    public String toString() {
        return template.toString();
    }
}

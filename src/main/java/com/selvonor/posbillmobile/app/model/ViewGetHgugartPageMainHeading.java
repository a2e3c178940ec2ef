/*
 * Holds a main group name, its background color and the list of subheadings under it; the list is
 * filled one subheading per call.
 */
package com.selvonor.posbillmobile.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable like ViewGetHgugartPageSubHeading, so ViewPagerHeadings can be serialized.
 */
public class ViewGetHgugartPageMainHeading implements Serializable {
    String Hauptgruppe;
    int Backcolor;

    public ViewGetHgugartPageMainHeading(String hauptgruppe, int backcolor){
        Hauptgruppe = hauptgruppe;
        Backcolor = backcolor;
    }

    public String getHauptgruppe() {
        return Hauptgruppe;
    }

    public void setHauptgruppe(String hauptgruppe) {
        Hauptgruppe = hauptgruppe;
    }

    public int getBackcolor() {
        return Backcolor;
    }
    public void setBackcolor(int backcolor) {
        Backcolor = backcolor;
    }

    /**
     * The list starts empty and is never replaced, so the getter returns this same live list, and
     * changes a caller makes to it show up here.
     */
    List<ViewGetHgugartPageSubHeading> viewGetHgugartPageSubHeadings = new ArrayList<>();

    public List<ViewGetHgugartPageSubHeading> getViewGetHgugartPageSubHeadings() {
        return viewGetHgugartPageSubHeadings;
    }

    /**
     * Despite the setter name, each call appends one subheading, so passing the same object twice
     * stores it twice.
     */
    public void setViewGetHgugartPageSubHeadings(ViewGetHgugartPageSubHeading subHeadings) {
        viewGetHgugartPageSubHeadings.add(subHeadings);
    }

}

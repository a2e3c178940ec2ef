/*
 * Bundles a list of subheadings and a list of main headings into one Serializable object so that
 * both travel together.
 */
package com.selvonor.posbillmobile.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerHeadings implements Serializable {

    /**
     * The constructor replaces these initial empty lists, so they never outlast construction, and
     * a null argument leaves the field null.
     */
    List<ViewGetHgugartPageSubHeading> viewPageSubheading = new ArrayList<>();
    List<ViewGetHgugartPageMainHeading> viewPageMainheading = new ArrayList<>();

    public ViewPagerHeadings(List<ViewGetHgugartPageSubHeading> viewPageSubheading, List<ViewGetHgugartPageMainHeading> viewPageMainheading) {


        // The caller's list references are stored directly, so later changes to those lists show
        // through the getters.
        this.viewPageSubheading = viewPageSubheading;
        this.viewPageMainheading = viewPageMainheading;
    }

    public List<ViewGetHgugartPageSubHeading> getViewPageSubheading() {
        return viewPageSubheading;
    }

    public void setViewPageSubheading(List<ViewGetHgugartPageSubHeading> viewPageSubheading) {
        this.viewPageSubheading = viewPageSubheading;
    }

    public List<ViewGetHgugartPageMainHeading> getViewPageMainheading() {
        return viewPageMainheading;
    }

    public void setViewPageMainheading(List<ViewGetHgugartPageMainHeading> viewPageMainheading) {
        this.viewPageMainheading = viewPageMainheading;
    }
}

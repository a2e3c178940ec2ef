/*
 * Turns a header list and a header-to-entries map into the groups and rows of an
 * ExpandableListView. Group positions index the headers, and child positions index the list stored
 * under that header's text. Ids are the raw positions and are declared unstable, so the list view
 * does not keep rows attached to an item across data changes.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * The drawer menu: one group per header text, its entries from the children map. The lists are
 * read on every call, so entries removed from them later are no longer shown. An "ignore" entry
 * keeps its position (menu indices are positions) but is drawn as an empty row.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> headers;
    private HashMap<String, List<String>> children;

    public ExpandableListAdapter(Context context, List<String> headers, HashMap<String, List<String>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no list in the map counts as having no children instead of failing.
        List<String> list = children.get(headers.get(groupPosition));
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, and hasStableIds returns false, so nothing depends on an id
        // staying with an item after the lists change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_heading, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.heading)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String text = (String) getChild(groupPosition, childPosition);
        // The match ignores case, so "Ignore" or "IGNORE" also gives a blank row. The blank View
        // is made new on each call and has no text view.
        if (text.equalsIgnoreCase("ignore")) {
            return new View(context);
        }
        // A recycled view may be one of the blank placeholder Views, which lack textView1, so it
        // is replaced by a newly inflated row instead of being reused.
        if (convertView == null || convertView.findViewById(R.id.textView1) == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_textview, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textView1)).setText(text);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every entry, blank "ignore" rows included, can be clicked, so a click on a blank row
        // still reaches the list's child-click listener with its position.
        return true;
    }
}

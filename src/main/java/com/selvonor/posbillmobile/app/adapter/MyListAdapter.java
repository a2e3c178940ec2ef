/*
 * Backs an ExpandableListView with groups of HeaderInfo and, under each, the DetailInfo entries
 * from that group's product list. Group and child counts and lookups all go through deptList and
 * getProductList, so changes to those lists show after the view refreshes. Both row kinds reuse a
 * recycled convertView when given one and rewrite their text on every call.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.model.TabBarTiles_Items.DetailInfo;
import com.selvonor.posbillmobile.app.model.TabBarTiles_Items.HeaderInfo;

import java.util.ArrayList;

public class MyListAdapter extends BaseExpandableListAdapter {
    private Context context;

    private ArrayList<HeaderInfo> deptList;

    public MyListAdapter(Context context, ArrayList<HeaderInfo> deptList) {
        this.context = context;
        this.deptList = deptList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions come from the counts reported by getGroupCount and getChildrenCount, which
        // read the same lists.
        ArrayList<DetailInfo> productList = deptList.get(groupPosition).getProductList();
        return productList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final DetailInfo detailInfo = (DetailInfo) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.child_row, null);
        }

        TextView sequence = convertView.findViewById(R.id.sequence);
        // Sequence and name are trimmed before display, so a sequence of " 3" is shown as "3) "; a
        // null sequence or name throws NullPointerException.
        sequence.setText(detailInfo.getSequence().trim() + ") ");

        TextView name = convertView.findViewById(R.id.childItem);
        name.setText(detailInfo.getName().trim());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<DetailInfo> productList = deptList.get(groupPosition).getProductList();
        return productList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deptList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return deptList.size();
    }

    /**
     * Group ids are group positions and child ids are child positions, so they identify the same
     * row only while the lists keep their order.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        HeaderInfo headerInfo = (HeaderInfo) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.group_heading, null);
        }


        TextView heading = convertView.findViewById(R.id.heading);
        heading.setText(headerInfo.getName().trim());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every child reports itself selectable, so child click listeners on the ExpandableListView
     * are called.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}

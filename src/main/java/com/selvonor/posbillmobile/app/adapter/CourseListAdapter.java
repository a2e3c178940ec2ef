/*
 * Lists courses, one row per GetCourseCallListModel, rebinding text and background on each call. A
 * course whose courseCall value is "true" shows the Gang label, its course, the abgerufen label
 * and its course time on a red background. Any other course shows only the Gang label and the
 * course on light green.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;

import java.util.ArrayList;

public class CourseListAdapter extends BaseAdapter {

    Context mContext;

    ArrayList<GetCourseCallListModel> mData;

     public CourseListAdapter(Context mContext,ArrayList<GetCourseCallListModel>mData1){
        this.mContext = mContext;
        this.mData  = mData1;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Text and background are set on every call, so a recycled view shows its new course.
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout root's own layout parameters are not
            // applied against a parent here.
            view = mInflater.inflate(R.layout.pricelist, null);
        }
        TextView tvPrize = view.findViewById(R.id.textPrice);

        // The flag is compared as text ignoring case, so "TRUE" also counts; a null flag would
        // throw here.
        if(mData.get(position).getCourseCall().equalsIgnoreCase("true")){
            // The four parts are joined with single spaces in the order label, course, label,
            // time.
            tvPrize.setText(viewGroup.getResources().getText(R.string.Gang)+" "+mData.get(position).getCourse()+" "+viewGroup.getResources().getText(R.string.abgerufen)+" "+mData.get(position).getCourseTime()
            );
            view.setBackgroundResource(R.color.red_cousecall);
        }else {
            tvPrize.setText(viewGroup.getResources().getText(R.string.Gang)+" "+mData.get(position).getCourse());
            view.setBackgroundResource(R.color.colorLightGreen);
        }

        // Logs each bound course at error level under the tag "Arrayposition".
        Log.e("Arrayposition",mData.get(position).getCourse());

        return view;
    }


}

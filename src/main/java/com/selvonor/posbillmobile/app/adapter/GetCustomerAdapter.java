/*
 * Shows customers in a RecyclerView with single selection and text filtering. The constructor
 * keeps the given list as the full source and copies it into a display list, and binding, counts
 * and click positions all index that display list. A click stores the row's adapter position as
 * the selection, rebinds every row so only that row gets the green background, then forwards the
 * click to the listener set with setOnItemClickListener. Binding the selected row also saves its
 * customer ID under the key "getCustomer" through the application instance, so that value is
 * written again each time that row is bound.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.model.GetCustomersModel;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.util.ArrayList;

public class GetCustomerAdapter extends RecyclerView.Adapter<GetCustomerAdapter.SingleCheckViewHolder> {

    Context mContext;
    ArrayList<GetCustomersModel> modelArrayList;
    /**
     * Rows currently shown; every position used in binding, clicks and mSelectedItem refers to
     * this list, not to mDatalist.
     */
    ArrayList<GetCustomersModel> mDisplayValues;
    ArrayList<GetCustomersModel> mDatalist;
    GetCustomersModel model;
    boolean flag=true;

    int x=-1;

    /**
     * Keeps a reference to list as the unfiltered source and copies its elements into
     * mDisplayValues, so filtering clears and refills only the copy and never changes list.
     */
    public GetCustomerAdapter(Context context, ArrayList<GetCustomersModel> list) {
        mContext = context;
        mDatalist = list;
        mDisplayValues = new ArrayList<GetCustomersModel>();
        mDisplayValues.addAll(list);
    }

    @Override
    public SingleCheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.get_customer, parent, false);
        final SingleCheckViewHolder holder = new SingleCheckViewHolder(view, this);
        return holder;
    }

    @Override
    public void onBindViewHolder(SingleCheckViewHolder holder, int position) {
        try {

            // Exceptions from binding, such as a position outside mDisplayValues, are printed, and
            // the recycled row keeps any text not yet replaced.
            holder.setDateToView(position);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public int getItemCount() {
        return mDisplayValues.size();
    }

    class SingleCheckViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView CustomerID,tvLineTwo,tvLineOne;
        private GetCustomerAdapter mAdapter;
        private LinearLayout llItem;
        private AdapterView.OnItemClickListener onItemClickListener;

        SingleCheckViewHolder(View itemView, final GetCustomerAdapter adapter) {
            super(itemView);
            mAdapter = adapter;
            CustomerID = itemView.findViewById(R.id.CustomerID);
            tvLineOne = itemView.findViewById(R.id.tvLineOne);
            tvLineTwo = itemView.findViewById(R.id.tvLineTwo);
            llItem = itemView.findViewById(R.id.llItem);
            itemView.setOnClickListener(this);
            llItem.setOnClickListener(this);
            CustomerID.setOnClickListener(this);
            tvLineOne.setOnClickListener(this);
            tvLineTwo.setOnClickListener(this);
        }

        void setDateToView(final int position) throws Exception {


            CustomerID.setText(mDisplayValues.get(position).getCustomerID());
            tvLineTwo.setText(mDisplayValues.get(position).getLine2());
            tvLineOne.setText(mDisplayValues.get(position).getLine1());

            // mSelectedItem is the adapter's field; its value -1 matches no row.
            if (position==mSelectedItem) {

                llItem.setBackgroundResource(R.drawable.rect_green);
                // This save runs on every bind of the selected row, not only on the click itself,
                // including rebinds after filtering.
                SelvoNorApplication.getInstance().saveString("getCustomer",mDisplayValues.get(position).getCustomerID());

            } else {
                llItem.setBackgroundResource(R.drawable.rect_white);

            }

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while adapter updates are
            // pending, which then leaves no row selected.
            mSelectedItem = getAdapterPosition();
            // Rebinding all rows is what turns the previously selected row white and the new one
            // green; rebinding only the clicked row would leave the old one green.
            notifyItemRangeChanged(0, mDisplayValues.size());
            mAdapter.onItemHolderClick(this);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Display position of the selected row, or -1 for none; it is read during binding and remapped
     * by filter.
     */
    private int mSelectedItem = -1;
    public void onItemHolderClick(SingleCheckViewHolder holder) {
        if (onItemClickListener!=null) {
            // The parent argument is passed as null, and the id is the holder's item id, which is
            // RecyclerView.NO_ID here because the adapter declares no stable ids.
            onItemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        }
    }

    /**
     * Matches line one, line two or customer ID without regard to case. An empty or null query
     * restores the full list. mSelectedItem follows the selected customer into the new displayed
     * list, or becomes -1 if that customer is not shown.
     */
    public void filter(String charText)
    {
        // The selected model is captured before the display list is cleared so its new position
        // can be found afterwards. Example: selected at position 4 and kept as the second match,
        // mSelectedItem becomes 1; filtered out, it becomes -1.
        GetCustomersModel selected = (mSelectedItem >= 0 && mSelectedItem < mDisplayValues.size())
                ? mDisplayValues.get(mSelectedItem) : null;
        mDisplayValues.clear();
        if(TextUtils.isEmpty(charText))
        {
            mDisplayValues.addAll(mDatalist);
        }
        else
        {
            try {
                for (GetCustomersModel model : mDatalist)
                {
                    // Each field and the query are lowercased with the default locale, so "ab"
                    // matches "xAB12". A null field throws NullPointerException, which the catch
                    // prints, leaving only the matches added before that model.
                    if (model.getLine1().toLowerCase().contains(charText.toLowerCase())
                            || model.getLine2().toLowerCase().contains(charText.toLowerCase())
                            || model.getCustomerID().toLowerCase().contains(charText.toLowerCase())) {
                        mDisplayValues.add(model);
                    }
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // indexOf finds the captured model by equals in the refilled list, returning -1 if it is
        // absent.
        mSelectedItem = selected == null ? -1 : mDisplayValues.indexOf(selected);
        notifyDataSetChanged();
    }
}

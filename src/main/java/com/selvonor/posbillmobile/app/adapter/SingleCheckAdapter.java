/*
 * Shows operations as cards with a name and a German-formatted balance, and lets one card be
 * selected at a time. A click stores the card's adapter position, rebinds every card so only the
 * selected one turns green, and forwards the click to the listener set with
 * setOnItemClickListener. Binding the selected card also saves its PID as an int under
 * "ChangeOprPID" through the application instance, so that value is written again each time the
 * card is bound.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.model.TabBarTiles_Items.OperationsModel;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class SingleCheckAdapter extends RecyclerView.Adapter<SingleCheckAdapter.SingleCheckViewHolder> {

    private Context mContext;
    private List<OperationsModel> mSingleCheckList;

    /**
     * The list is kept by reference, so changes to it show after a notify call.
     */
    public SingleCheckAdapter(Context context, List<OperationsModel> singleCheckList) {
        mContext = context;
        mSingleCheckList = singleCheckList;
    }

    @Override
    public SingleCheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.new_opt_card_view, parent, false);
        final SingleCheckViewHolder holder = new SingleCheckViewHolder(view, this);
        return holder;
    }

    @Override
    public void onBindViewHolder(SingleCheckViewHolder holder, int position) {
        try {
            // Binding exceptions are printed, and the card keeps any values set before the
            // failure.
            holder.setDateToView(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mSingleCheckList.size();
    }

    class SingleCheckViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textView;
        private TextView price;
        private SingleCheckAdapter mAdapter;
        private LinearLayout llView;
        private AdapterView.OnItemClickListener onItemClickListener;

        SingleCheckViewHolder(View itemView, final SingleCheckAdapter adapter) {
            super(itemView);
            mAdapter = adapter;
            llView = itemView.findViewById(R.id.llView);
            textView = itemView.findViewById(R.id.person_name);
            price = itemView.findViewById(R.id.price);
            itemView.setOnClickListener(this);
            llView.setOnClickListener(this);

        }

        void setDateToView(final int position) throws Exception {


            // sets the text to the textview from our itemHolder class
            textView.setText(mSingleCheckList.get(position).getTName());


            double getSaldo = mSingleCheckList.get(position).getSaldo();
            // Example: a balance of 7.5 is shown as 7,50 € with a comma decimal separator and the
            // euro sign after the amount.
            String formattedPrice = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(getSaldo);
            price.setText(formattedPrice);


            if (position == mSelectedItem) {

                llView.setBackgroundResource(R.drawable.rect_green);
                // Runs on every bind of the selected card, including the rebind that follows the
                // click.
                SelvoNorApplication.getInstance().saveInt("ChangeOprPID", mSingleCheckList.get(position).getPID());

            } else {
                llView.setBackgroundResource(R.drawable.rect_white);

            }

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while updates are pending,
            // which leaves no card selected.
            mSelectedItem = getAdapterPosition();
            // All cards rebind so the previously selected card goes back to white; rebinding only
            // the clicked card would leave two green cards.
            notifyItemRangeChanged(0, mSingleCheckList.size());
            mAdapter.onItemHolderClick(this);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Position of the selected card, -1 when none is selected; read in setDateToView.
     */
    private int mSelectedItem = -1;

    public void onItemHolderClick(SingleCheckViewHolder holder) {
        if (onItemClickListener != null) {
            // The parent is passed as null, and the id is RecyclerView.NO_ID because the adapter
            // declares no stable ids.
            onItemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        }
    }
}

/*
 * Lists bill copies, each row showing the bill number, a labelled process name and the balance in
 * German currency format. getView inflates a fresh row on every call and does not use the recycled
 * view it is given.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.model.GetBillsCopyModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class GetbillscopyAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<GetBillsCopyModel> getBillsCopyModelArrayList = new ArrayList<>();

    public GetbillscopyAdapter(Context mContext, ArrayList<GetBillsCopyModel> getBillsCopyModelArrayList) {
        this.mContext = mContext;
        this.getBillsCopyModelArrayList = getBillsCopyModelArrayList;
    }

    @Override
    public int getCount() {
        return getBillsCopyModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every position, so selection handlers
        // must index the list themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.getbill_copy, parent, false);

        TextView BillNr = myView.findViewById(R.id.BillNr);
        TextView TName = myView.findViewById(R.id.TName);
        TextView Saldo = myView.findViewById(R.id.Saldo);

        RelativeLayout rl = myView.findViewById(R.id.rl);

        BillNr.setText(getBillsCopyModelArrayList.get(position).getBillNr());
        // The text is the Vorgang string resource, a colon and a space, then the model's name.
        TName.setText(mContext.getText(R.string.Vorgang) + ": " + getBillsCopyModelArrayList.get(position).getTName());
        double getSaldo = getBillsCopyModelArrayList.get(position).getSaldo();
        // Locale.GERMANY uses a comma decimal separator, dot grouping and the euro sign after the
        // amount, so 1234.5 is shown as 1.234,50 €.
        String formattedPrice = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(getSaldo);
        Saldo.setText(formattedPrice);

        return myView;
    }
}

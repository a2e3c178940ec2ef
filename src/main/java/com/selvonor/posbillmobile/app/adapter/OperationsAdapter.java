/*
 * A RecyclerView adapter for operation cards whose item count is the number of characters in the
 * data string. Each card is inflated from opt_card_view and its title and image views are looked
 * up, but binding sets nothing, so every card shows the layout's own content.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;

import java.util.List;

public class OperationsAdapter extends RecyclerView.Adapter<OperationsAdapter.OperationViewHolder> {

    private Context mCtx;
    private List<OperationsActivity.Product> productList;
    private String data;

    public OperationsAdapter(Context mCtx, String data) {
        this.mCtx = mCtx;
        this.productList = productList;
        this.data = data;
    }

    @Override
    public OperationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mCtx).inflate(R.layout.opt_card_view, parent, false);
        return new OperationViewHolder(view);

    }

    @Override
    public void onBindViewHolder(OperationViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // An empty string gives no cards; a null string throws NullPointerException when the count
        // is read.
        return data.length();
    }

    class OperationViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        ImageView imageView;

        public OperationViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.person_name);
            imageView = itemView.findViewById(R.id.imageView);

        }
    }
}

package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;

import com.selvonor.posbillmobile.app.model.BookedItemsModel;
import com.selvonor.posbillmobile.app.model.SplitModels.SplitFromBookings;

import java.util.ArrayList;

/**
 * The split screen's source list: one booked-items row per booking, in list order, as
 * BookedListItemsadapter shows the lines of a bill.
 */
public class SplitOperationsAdapterFromBookings extends BookedListItemsadapter {

    public SplitOperationsAdapterFromBookings(Context context, ArrayList<SplitFromBookings> bookings) {
        super(context, rows(bookings));
    }

    private static ArrayList<BookedItemsModel> rows(ArrayList<SplitFromBookings> bookings) {
        ArrayList<BookedItemsModel> rows = new ArrayList<>();
        for (SplitFromBookings b : bookings) {
            rows.add(new BookedItemsModel(b.getBText(), b.getAddText(), String.valueOf(b.getQty()),
                    (float) b.getGPrice(), (float) b.getGPrice(), b.getItemNr(), b.isCancel()));
        }
        return rows;
    }
}

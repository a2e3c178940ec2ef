/*
 * Declares the operations a screen offers on the bookings of open operations: loading them,
 * setting prices, discounts, in-house texts, additional texts, losses, and cancelling with
 * quantity, withdrawal and reason dialogs. Most user-facing steps are paired with a method that
 * takes one String argument, and several of these also carry the booking position and operation
 * id, so the implementation can apply the result back to that booking.
 */
package com.selvonor.posbillmobile.app.activity;

import android.app.Activity;
import android.content.Context;

import com.selvonor.posbillmobile.app.model.GetInHouseTextModel;

import java.util.ArrayList;

public interface OperationsOverViewInterface {

    public void getOpenOperation();

    public void getOpenOperationApi(String filterValue);

    public void SetPriceAllBooking(int oprID, final int bookingPosition, double NewPrice);

    public void setPriceApi(String filterValue);

    /**
     * The total price arrives here as an int, while most other methods take it as a double.
     */
    public void getDiscountDialogOnAllBooking(final int position, final int UseCent, final int TotalPrice);

    public void SetDiscountOperation(int position, double DiscValue, int DiscMode);

    public void SetDiscountOperationApi(String filterValue);

    public void SetInHouse(final int bookingPosition, int InHouseTextID, int oprID);

    public void SetInHouseApi(String filterValue);

    public void showDialogForCancel(int _oprID, final Context context, int position, double TotalPrice);

    public void CheckCancelBooking(final int bookingPos, int useCent, double TotalPrice);

    public void checkCancelQuantityDialog(int pos, Activity activity, int NetAmount, double TotalPrice);

    public void cancelCheckDialogReason(int position, int useCent, Activity activity, String text);

    public void checkCancelWithraw(int pos, Activity activity, int OprpriceComma, double TotalPrice);

    /**
     * Position and total price travel with the request so the implementation can update that
     * booking when the reply arrives.
     */
    public void CheckCancelBookingApi(String filterValue, final int position, final double totalPrice);

    public void GetInHouseText(int position, int oprID);

    public void GetInHouseTextApi(String filterValue, final int bookingPosition, final int oprID);

    /**
     * Receives the already-loaded list of in-house texts, so a text can be chosen without a
     * further request.
     */
    public void showInHouseTextDialog(int position, int InHouseTextID, int oprID, ArrayList<GetInHouseTextModel> getInhouseTextList);

    public void getAdditionalText(int bookingPosition, int oprID, String name);

    public void getAdditionalTextsApiApi(String filterValue, final int bookingPosition, final int oprID, String name);

    public void showDialogAdditionalText(final int bookingPosition, final Activity mActivity, int OprID, final int OprPID, final String name);

    public void setAdditionalText(int position, int oprID, final String type, final String name);

    public void setAdditionalTextsApiApi(String filterValue, final int bookingPosition, final int oprID, final String name);

    public void addPrice(double mNewAmount, int OprPID, int OprID, Context context
    );

    public void setLoss(int OprPID, int OprID);

    public void setLossApi(String filterValue);

    /**
     * The boolean flag is passed through by the caller without any meaning given in this
     * declaration.
     */
    public void CancelBooking(final int PosforCancelBooking, int useCent, double
            TotalPrice, String name, boolean b);

    public void CancelBookingApi(String fileterValue);

}

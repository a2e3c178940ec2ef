/*
 * Declares operations on a customer's bookings that an implementer provides, with no logic of its
 * own. Many come in pairs: one method taking booking values and a counterpart whose name ends in
 * Api and takes an auth token. Booking ids and prices are passed as ints, while quantities are
 * doubles.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.app.Activity;
import android.content.Context;

import com.selvonor.posbillmobile.app.model.GetInHouseTextModel;

import java.util.ArrayList;

public interface FragCustomerAllBookingsInterface {

    /**
     * Takes only the token, as do setPriceApi, CancelBookingApi, SetDiscountOperationApi,
     * SetInHouseApi and setLossApi; the other Api methods also take booking values.
     */
    void getOpenOperationApi(String authToken);

    void getOpenOperation();

    /**
     * Parameter order differs between related methods: here the Activity comes before bookingID,
     * while cancelCheckDialogReason takes bookingID first.
     */
    void checkCancelWithraw(final int advanceDouble, final Activity activity, int bookingID, final double byUserCanceledQtyTemp);

    void cancelCheckDialogReason(final int advanceDouble, final int bookingID, final Activity activity, final String reason);

    void checkCancelQuantityDialog(final int advanceDouble, final Activity activity, final int bookingID,final double byUserCanceledQtyTemp);

    void setPriceApi(String authToken);

    void SetPriceAllBooking(int bookingId, int price, double byUserQty);

    void addPrice(final double byUserQtyTemp, final int price, final int bookingId, final Context context);

    /**
     * The int argument is spelled advnceDouble here, advanceDouble and advanceN elsewhere, yet it
     * is an int in every method.
     */
    void showDialogAdditionalText(final int position, final Activity activity, final int bookingId, final int advnceDouble, final String comingFrom, final String additionalText);

    void setAdditionalText(final int advnceDouble, final int bookingId, final String additionalText, final String check, final String addTextBrackets);

    void CancelBookingApi(String authToken);

    /**
     * The only method here taking a boolean, next to a reason String as in
     * cancelCheckDialogReason.
     */
    void CancelBooking(int bookingId, int priceInt, double byUserCanceledQty, String reason, boolean compansation);

    void CheckCancelBookingApi(String authToken, int bookingId, double byUserCanceledQty);

    void CheckCancelBooking(int bookingId, int position, double byUserCanceledQty);

    void SetDiscountOperationApi(String authToken);

    void SetDiscountOperation(int discountPrice, double byUserCanceledQty, int bookingId);

    void setAdditionalTextsApiApi(String authToken, int bookingId, int advnceDouble, String s);

    void getAdditionalTextsApiApi(String authToken, int bookingId, int advanceN, String additionalText, String addTextBrackets);

    void getAdditionalText(int bookingId, int advanceN, String additionalText, String addTextBrackets);

    void showDialogForCancel(int bookingID, final Context context,final int tempQtyInInt,final double advnceDouble);

    void getDiscountDialogOnAllBooking(final int discountAmount, final int fixDiscount, final int bookingId);

    void SetInHouseApi(String authToken);

    void SetInHouse(int AdvanceN, int AdvanceInt, int position);


    void GetInHouseTextApi(String authToken,int bookingId,int AdvanceInt);

    void GetInHouseText(int positionP,int bookingId);

    /**
     * The only method taking a list, of GetInHouseTextModel entries, together with the same
     * AdvanceInt and bookingId values used by GetInHouseTextApi.
     */
    void showInHouseTextDialog(final int AdvanceInt, final int positionP, final int bookingId, final ArrayList<GetInHouseTextModel> getAdditionalTextResponseArray);

    void setLoss(final int AdvanceInt, final int bookingId);

    void setLossApi(final String authToken);
}

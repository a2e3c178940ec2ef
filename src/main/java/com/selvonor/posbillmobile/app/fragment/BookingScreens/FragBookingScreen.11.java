package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.MainActivity;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.request.BookTip;
import com.selvonor.posbillmobile.app.request.BookTipData;
import com.selvonor.posbillmobile.app.request.BookVoucher;
import com.selvonor.posbillmobile.app.request.BookVoucherData;
import com.selvonor.posbillmobile.app.request.SetDiscountOperation;
import com.selvonor.posbillmobile.app.request.SetDiscountOperationData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Booking screen that sends tip, discount and voucher bookings for the current operation. It
 * refreshes the last-booking line and the operation total from each reply.
 */
public class FragBookingScreen extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so this one Bundle is shared by every instance of the fragment.
     */
    static Bundle bundle = new Bundle();
    public TextView qty, tvGprice, tvBtext, bookingNumber;
    public String bookingNumberCount;
    /**
     * Formats amounts as German currency. For example, 12.5 becomes "12,50 €", with a comma as the
     * decimal separator and the symbol after the amount.
     */
    NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Sent unchanged as the request date in every booking request built here.
     */
    String date;

    /**
     * Submits a close-operation request and, on success, moves to the next screen. Which screen is
     * chosen by the stored SnackModus and FromOprScreen flags.
     */
    private void getCloseOperationApi(String data) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The Base64 payload is wrapped in literal double quotes so the body goes out as a
            // JSON string value. The client id is sent both here and inside the encoded request.
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),"\"" + data + "\"");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String content = response.body();
                            // The response body is itself Base64-encoded JSON and must be decoded
                            // before parsing. A null or non-Base64 body throws here and lands in
                            // the catch below.
                            String resp = new String(Base64.decode(content, Base64.DEFAULT));
                            JSONObject jsonResponse = new JSONObject(resp);
                            JSONObject Object = jsonResponse.getJSONObject("ErrorInfo");
                            // optInt yields 0 when ErrorCode is absent, so a reply without that
                            // field is treated as success. A missing ErrorText, by contrast,
                            // throws from getString.
                            int error_code = Object.optInt("ErrorCode");
                            String error_text = Object.getString("ErrorText").replace("\"", "");
                            // ErrorCode 0 means the operation was closed. Any other code only
                            // shows the server's ErrorText and leaves the screen as it is.
                            if (error_code == 0) {

                                // In snack mode a fresh empty operation is started straight away
                                // instead of leaving the screen. This needs the host activity to
                                // be OperationsActivity.
                                if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                    ((OperationsActivity) getActivity()).createNewOperation("", 0);
                                } else {
                                    // FromOprScreen decides whether to go back to the main screen
                                    // with the overview flag set, or to restart the operations
                                    // screen with its overview flag.
                                    if (SelvoNorApplication.getInstance().useBoolean("FromOprScreen")) {
                                        SelvoNorApplication.showToast(getContext(), getResources().getString(R.string.logout));
                                        SelvoNorApplication.getInstance().saveBoolean("ShowOverView", true);
                                        Intent i = new Intent(getActivity(), MainActivity.class);
                                        startActivity(i);
                                       getActivity().finish();
                                    } else {
                                        // This flag is stored as the string "true", not as a
                                        // boolean, unlike ShowOverView above.
                                        SelvoNorApplication.getInstance().saveString("showOperationsOverView", "true");
                                        Intent i = new Intent(getActivity(), OperationsActivity.class);
                                        getActivity().startActivity(i);
                                        getActivity().finish();
                                    }

                                }

                            } else {
                                Toast.makeText(getActivity(), error_text, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Parse or UI failures on a successful HTTP reply are reported to
                            // Analytics under API_CONNECTION, with the exception text as FAIL.
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }

                    } else {
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Bundle params = new Bundle();
            params.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }

    }
/**
 * Books a tip of the given amount against booking bID. With no network, only a toast is shown and
 * no request is made.
 */
public void BookTip(int bID, double amount) {
    // The network check comes before showProgress, so offline taps never leave a spinner open.
    if (NetworkUtils.isNetworkAvailable(getActivity())) {
        SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
        ArrayList<BookTipData> bookTipData = new ArrayList<>();
        bookTipData.add(new BookTipData(bID, amount));
        BookTip addBookTip = new BookTip(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "BOOKTIP", bookTipData);
        Gson gson = new Gson();
        String json = gson.toJson(addBookTip);
        Log.e("json B'fore base64", json);
        String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
        // Base64.DEFAULT breaks its output into 76-character lines, so the newlines are stripped
        // to send the payload as one unbroken token.
        dataValue = dataValue.replace("\n", "");
        Log.e("datavalue", dataValue);
        BookTipApi(dataValue);
    } else {
        SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));

    }
}

    /**
     * Sends an encoded BOOKTIP request. On success it stores the returned last booking and totals,
     * then redraws the booking line from the stored values.
     */
    private void BookTipApi(String data) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    "\"" + data + "\"");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            // The spinner is hidden before parsing, so a successful reply clears
                            // it even if later parsing throws. The catch also hides it, in case
                            // the first call was skipped.
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Log.e("response", response.body());
                            String content = response.body();
                            String resp = new String(Base64.decode(content, Base64.DEFAULT));
                            JSONObject jsonResponse = new JSONObject(resp.toString());
                            JSONObject objectErrorInfo = jsonResponse.getJSONObject("ErrorInfo");
                            int error_code = objectErrorInfo.optInt("ErrorCode");
                            String error_text = objectErrorInfo.getString("ErrorText").replace("\"", "");
                            // Every field of LastBooking is read with a getter that throws if the
                            // field is missing. A partial reply therefore stops partway, after
                            // some values are already saved.
                            if (error_code == 0) {
                                JSONObject objectMessageInfo = jsonResponse.getJSONObject("MessageInfo");
                                int messageID = objectMessageInfo.optInt("MessageID");
                                String messageText = objectMessageInfo.getString("MessageText").replace("\"", "");
                                JSONObject objectData = jsonResponse.getJSONObject("Data");
                                double operationSaldo = objectData.getDouble("OperationSaldo");
                                int BookingCount = objectData.getInt("BookingCount");
                                JSONObject objectLastBooking = objectData.getJSONObject("LastBooking");
                                // These stored values are read back below, so the on-screen line
                                // always shows what was saved, not the raw JSON.
                                SelvoNorApplication.getInstance().saveInt("BID", objectLastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", objectLastBooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", objectLastBooking.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(objectLastBooking.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(objectLastBooking.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(objectLastBooking.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText", objectLastBooking.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", objectLastBooking.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", objectLastBooking.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", objectLastBooking.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText", objectLastBooking.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", objectLastBooking.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount", objectLastBooking.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", objectLastBooking.getInt("InHouseVoucher"));

                                // The balance is kept as a string produced by
                                // String.valueOf(double), for example "23.5". The title shows the
                                // formatted amount instead.
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(operationSaldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);
                                ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(n.format(operationSaldo)));
                                // Shows whole quantities without a decimal part. For example, 2.0
                                // is stored as "2.0", becomes "2,0" and is shown as "2", while 1.5
                                // is shown as "1,5".
                                String newString = String.valueOf(SelvoNorApplication.getInstance().useString("Qty")).replace(".", ",");
                                if (newString.endsWith(",0")) {
                                    qty.setText(newString.replace(",0", ""));

                                } else {
                                    qty.setText(SelvoNorApplication.getInstance().useString("Qty").replace(".", ","));
                                }
                                // GPrice goes through String and back to double before being shown
                                // as currency. For example, 4.2 is stored as "4.2" and shown as
                                // "4,20 €".
                                tvGprice.setText(String.valueOf(n.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("GPrice")))));
                                // A cancelled booking is drawn in red and any other booking in
                                // white. Both branches set all three views, so no colour is left
                                // over from a previous booking.
                                if (SelvoNorApplication.getInstance().useBoolean("Cancel")) {
                                    qty.setTextColor(Color.RED);
                                    tvBtext.setTextColor(Color.RED);
                                    tvGprice.setTextColor(Color.RED);
                                } else {
                                    qty.setTextColor(Color.WHITE);
                                    tvBtext.setTextColor(Color.WHITE);
                                    tvGprice.setTextColor(Color.WHITE);
                                }
                                tvBtext.setText(SelvoNorApplication.getInstance().useString("BText"));
                                bookingNumber.setText(String.valueOf(SelvoNorApplication.getInstance().useInt("BookingCount")));
                            } else {
                                SelvoNorApplication.showToast(getActivity(), error_text);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle params = new Bundle();
            params.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }
    }

    /**
     * Applies the discount with id discountID and value discount to the whole operation, using the
     * same request format as the tip.
     */
    public void SetDiscountOperation(int discountID, double discount) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getActivity(), "", getResources().getString(R.string.loading));
            ArrayList<SetDiscountOperationData> setDiscountOperationData = new ArrayList<>();
            setDiscountOperationData.add(new SetDiscountOperationData(discountID, discount));
            SetDiscountOperation addOperation = new SetDiscountOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETDISCOUNTOPERATION", setDiscountOperationData);
            Gson gson = new Gson();
            String json = gson.toJson(addOperation);
            Log.e("json B'fore base64", json);
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            dataValue = dataValue.replace("\n", "");
            Log.e("datavalue", dataValue);
            SetDiscountOperationApi(dataValue);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Sends an encoded SETDISCOUNTOPERATION request. On success it stores the returned info text,
     * total and last booking, and redraws the info icon and the booking line.
     */
    private void SetDiscountOperationApi(String data) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    "\"" + data + "\"");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {

                            Log.e("response", response.body());
                            String content = response.body();
                            String resp = new String(Base64.decode(content, Base64.DEFAULT));
                            JSONObject jsonResponse = new JSONObject(resp);
                            JSONObject objectErrorInfo = jsonResponse.getJSONObject("ErrorInfo");
                            int error_code = objectErrorInfo.optInt("ErrorCode");
                            String error_text = objectErrorInfo.getString("ErrorText").replace("\"", "");
                            if (error_code == 0) {
                                JSONObject objectMessageInfo = jsonResponse.getJSONObject("MessageInfo");
                                int messageID = objectMessageInfo.optInt("MessageID");
                                String messageText = objectMessageInfo.getString("MessageText").replace("\"", "");
                                JSONObject objectData = jsonResponse.getJSONObject("Data");
                                String Info = objectData.getString("Info");
                                // Stored so the click handler below can show it later.
                                SelvoNorApplication.getInstance().saveString("Info", Info);
                                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                                // The info marker follows the runner-star marker. When the
                                // bordered star is visible, the bordered info icon is shown
                                // instead of the plain one, so exactly one of the two info views
                                // is visible.
                                if (((OperationsActivity) getActivity()).mIvRunnerStarBorder.getVisibility() == View.VISIBLE) {
                                    ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
                                } else {
                                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                                    ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                                }
                                ((OperationsActivity) getActivity()).mIvInfo.setOnClickListener(new View.OnClickListener() {
                                    // This reads the stored "Info" when clicked, not when the
                                    // listener is set, so it always shows the latest value saved
                                    // by any response.
                                    @Override
                                    public void onClick(View view) {
                                        SelvoNorApplication.showToast(getActivity(), SelvoNorApplication.getInstance().useString("Info"));
                                    }
                                });
                                // Only the fields shown on screen are saved here. The other
                                // LastBooking fields are read, which still makes the reply fail if
                                // any of them is missing.
                                double operationSaldo = objectData.getDouble("OperationSaldo");
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(operationSaldo));

                                ((OperationsActivity) getActivity()).mTitlePrice.setText(n.format(operationSaldo));
                                // Kept only in this field, not in the shared store, so
                                // bookingNumber is not updated by a discount.
                                bookingNumberCount = objectData.getString("BookingCount");
                                JSONObject objectLastBooking = objectData.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", objectLastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", objectLastBooking.getInt("BonNr"));
                                String ItemNr = objectLastBooking.getString("ItemNr");
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(objectLastBooking.getDouble("Qty")));

                                // Same quantity display rule as in BookTipApi: "3.0" is shown as
                                // "3" and "0.25" as "0,25".
                                String newString = SelvoNorApplication.getInstance().useString("Qty").replace(".", ",");
                                if (newString.endsWith(",0")) {
                                    qty.setText(newString.replace(",0", ""));

                                } else {
                                    qty.setText(SelvoNorApplication.getInstance().useString("Qty").replace(".", ","));
                                }

                                int EPrice = objectLastBooking.getInt("EPrice");
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(objectLastBooking.getDouble("GPrice")));
                                tvGprice.setText(String.valueOf(n.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("GPrice")))));

                                int BType = objectLastBooking.getInt("BType");
                                int Discount = objectLastBooking.getInt("Discount");
                                int InHouseVoucher = objectLastBooking.getInt("InHouseVoucher");
                                SelvoNorApplication.getInstance().saveString("BText", objectLastBooking.getString("BText"));
                                tvBtext.setText(SelvoNorApplication.getInstance().useString("BText"));
                                String AddText = objectLastBooking.getString("AddText");
                                boolean TakeAway = objectLastBooking.getBoolean("TakeAway");
                                boolean Discountable = objectLastBooking.getBoolean("Discountable");
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", objectLastBooking.getBoolean("Cancel"));
                                if (SelvoNorApplication.getInstance().useBoolean("Cancel")) {
                                    qty.setTextColor(Color.RED);
                                    tvBtext.setTextColor(Color.RED);
                                    tvGprice.setTextColor(Color.RED);
                                } else {
                                    qty.setTextColor(Color.WHITE);
                                    tvBtext.setTextColor(Color.WHITE);
                                    tvGprice.setTextColor(Color.WHITE);
                                }

                                // The success toast appears only after every field has parsed and
                                // every view has been updated.
                                SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.Success));

                                // Here the spinner is hidden only after all views are updated. The
                                // error branch, the catch and onFailure each hide it too, so every
                                // path ends with it closed.
                                SelvoNorApplication.getInstance().hideProgress(getContext());

                            } else {
                                SelvoNorApplication.showToast(getActivity(), error_text);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Bundle params = new Bundle();
                            params.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle params = new Bundle();
            params.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }
    }

    /**
     * Books voucher voucherId for a whole-number amount, using the same request format as the tip
     * and discount requests.
     */
    public void GetBookVoucher(int voucherId, int amount) {

        // As in BookTip, with no network there is no spinner and no request, only a toast.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<BookVoucherData> voucherData = new ArrayList<>();
            voucherData.add(new BookVoucherData(voucherId, amount));
            BookVoucher bookVoucher = new BookVoucher(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "BOOKVOUCHER", voucherData);
            Gson gson = new Gson();
            String json = gson.toJson(bookVoucher);
            Log.e("json B'fore base64", json);
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            dataValue = dataValue.replace("\n", "");
            Log.e("datavalue", dataValue);
            GetBookVoucherApi(dataValue);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));

        }
    }


}

/*
 * Builds a GETOPERATION request for the operation whose id is stored under "OprPID" and sends it
 * Base64-encoded through the shared Retrofit submitData endpoint. It then decodes the reply, which
 * is also Base64 JSON. On success it writes each returned entry's table name and balance into
 * mProcessNumber and mTitlePrice, and turns every booking into a BookingOperationsModel. It also
 * marks the course numbers those bookings use in an eight-slot flag array. getUsedCourse starts
 * the chain, getUsedCourseAPI runs the asynchronous call, and setUsedCourseChecker fills the flags
 * that getList exposes, so getList only shows marks once the callback has run.
 */
package com.selvonor.posbillmobile.app.activity;

import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.request.GetOperation;
import com.selvonor.posbillmobile.app.request.GetOperationData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches one operation's bookings and records which courses they use, filling the process number
 * and balance views. Both TextViews must be set before getUsedCourse is called, as the progress
 * and messages are shown in their context.
 */
public class BookingDataListCreator {
    String date;
    public TextView   mProcessNumber, mTitlePrice;
    private FirebaseAnalytics mFirebaseAnalytics;
    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Course flags: index n-1 becomes true once any booking with course n is seen; flags are only
     * ever set and never cleared, so they build up across calls on the same instance.
     */
    private boolean[] list = new boolean[8];

    /**
     * Maps each non-empty course string to a slot, e.g. course "3" sets list[2]. Course values
     * must parse as integers from 1 to 8; anything else throws NumberFormatException or
     * ArrayIndexOutOfBoundsException, which the catch in the response callback turns into an end
     * of parsing.
     */
    public void setUsedCourseChecker(ArrayList<BookingOperationsModel> usedCourseList) {
        for (int i = 0; i < usedCourseList.size(); i++) {
            if(!usedCourseList.get(i).getCourse().equalsIgnoreCase("")){
                list[Integer.parseInt(usedCourseList.get(i).getCourse()) - 1] = true;
            }
        }
    }

    /**
     * Returns the live array rather than a copy, so callers see later updates and any write they
     * make changes the flags here.
     */
    public boolean[] getList()
    {
        return list;
    }

    /**
     * Does nothing when the network check fails; otherwise it shows a progress dialog that the
     * callback paths in getUsedCourseAPI must hide.
     */
    public void getUsedCourse() {
        if (NetworkUtils.isNetworkAvailable(mProcessNumber.getContext())) {
            SelvoNorApplication.getInstance().showProgress(mProcessNumber.getContext(), "", "Please Wait..");
            ArrayList<GetOperationData> OprDataList = new ArrayList<>();
            // The stored "OprPID" must be a numeric string, or parseInt throws before any request
            // is built.
            OprDataList.add(new GetOperationData(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID"))));
            GetOperation msdOpenOperation = new GetOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETOPERATION", OprDataList);
            String data = new Gson().toJson(msdOpenOperation);
            Log.e("json B'fore base64", data);
            // Base64.DEFAULT breaks its output into lines, so the newlines are stripped to send
            // one continuous token.
            String values = Base64.encodeToString(data.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("openOperation", values);
            getUsedCourseAPI(values);
        }
    }

    public void getUsedCourseAPI(String values) {
        Log.e("Codefinding", "AOpenOperation");
        ArrayList<BookingOperationsModel> usedCourseList = new ArrayList<>();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            // Wrapping the payload in quotes sends it as a JSON string literal in the request
            // body.
            values = "\"" + values + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), values);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (response.isSuccessful()) {
                        try {
                            // Hidden as soon as a successful response arrives and before parsing,
                            // so the later hide calls on this path are repeats.
                            SelvoNorApplication.getInstance().hideProgress(mProcessNumber.getContext());
                            Log.e("response", response.body());
                            String val = response.body();
                            byte[] data = Base64.decode(val, Base64.DEFAULT);
                            String payload = new String(data);
                            JSONObject obj = new JSONObject(payload);
                            JSONObject ErrorInfo = obj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorString = ErrorInfo.getString("ErrorText").replace("\"", "");
                            // ErrorCode 0 means success; optInt returns 0 for a missing field, so
                            // a reply without an ErrorCode is also treated as success.
                            if (ErrorCode == 0) {
                                JSONObject MsgInfo = obj.getJSONObject("MessageInfo");
                                int MessageID = MsgInfo.optInt("MessageID");
                                String MessageText = MsgInfo.getString("MessageText").replace("\"", "");
                                JSONArray Data = obj.getJSONArray("Data");
                                // Each Data entry overwrites both views, so with several entries
                                // the last entry's table name and balance stay shown.
                                for (int i = 0; i < Data.length(); i++) {
                                    JSONObject c = Data.getJSONObject(i);
                                    mProcessNumber.setText(mProcessNumber.getContext().getResources().getText(R.string.Vorgang) + c.getString("TName"));
                                    double saldoValue = c.getDouble("Saldo");
                                    // Formatted with German currency rules, e.g. a Saldo of 12.5
                                    // shows as "12,50 €".
                                    mTitlePrice.setText(String.valueOf(currencyFormat.format(saldoValue)));
                                    JSONArray bookingArray = c.getJSONArray("BookingData");
                                    for (int j = 0; j < bookingArray.length(); j++) {
                                        BookingOperationsModel bookingOperationsModel;
                                        // c is reused for the booking object here, which is why
                                        // TName, Saldo and BookingData are read from the entry
                                        // before this inner loop starts.
                                        c = bookingArray.getJSONObject(j);
                                        bookingOperationsModel = new BookingOperationsModel();
                                        bookingOperationsModel.setBType(c.getInt("BType".replace("", "")));
                                        bookingOperationsModel.setBID(c.getInt("BID".replace("", "")));
                                        bookingOperationsModel.setDiscount(c.getInt("Discount".replace("", "")));
                                        bookingOperationsModel.setInHouseVoucher(c.getInt("InHouseVoucher".replace("", "")));
                                        bookingOperationsModel.setBonNr(c.getInt("BonNr".replace("", "")));
                                        bookingOperationsModel.setItemNr(c.getString("ItemNr".replace("", "")));
                                        bookingOperationsModel.setQty(c.getDouble("Qty".replace("", "")));
                                        bookingOperationsModel.setEPrice(c.getDouble("EPrice".replace("", "")));
                                        bookingOperationsModel.setGPrice(c.getDouble("GPrice".replace("", "")));
                                        bookingOperationsModel.setBText(c.getString("BText".replace("", "")));
                                        bookingOperationsModel.setAddText(c.getString("AddText".replace("", "")));
                                        bookingOperationsModel.setTakeAway(c.getBoolean("TakeAway".replace("", "")));
                                        bookingOperationsModel.setDiscountable(c.getBoolean("Discountable".replace("", "")));
                                        bookingOperationsModel.setCancel(c.getBoolean("Cancel".replace("", "")));
                                        bookingOperationsModel.setAdditionalItem(c.getBoolean("AdditionalItem".replace("", "")));
                                        bookingOperationsModel.setCourse(c.getString("Course").replace("", ""));
                                        bookingOperationsModel.setCourseCall(c.getBoolean("CourseCall".replace("", "")));
                                        usedCourseList.add(bookingOperationsModel);
                                        SelvoNorApplication.getInstance().hideProgress(mProcessNumber.getContext());
                                    }
                                    // usedCourseList is created outside the callback, so it grows
                                    // across Data entries and each call rescans earlier bookings;
                                    // this does no harm because flags are only ever set to true.
                                    setUsedCourseChecker(usedCourseList);
                                }
                            } else if (ErrorCode != 0) {
                                // A nonzero ErrorCode shows the server's ErrorText, with quotes
                                // stripped, and skips the booking parse.
                                Toast.makeText(mProcessNumber.getContext(), ErrorString, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.getInstance().hideProgress(mProcessNumber.getContext());
                            }
                        } catch (Exception e) {
                            // Any decode, JSON or course-parsing failure ends here: the progress
                            // dialog is hidden and flags already set stay set.
                            SelvoNorApplication.getInstance().hideProgress(mProcessNumber.getContext());
                            e.printStackTrace();
                        }
                    } else {
                        // HTTP-level failure: only the status message is logged, with no message
                        // to the user.
                        SelvoNorApplication.getInstance().hideProgress(mProcessNumber.getContext());
                        Log.i("ErrorBody", response.message());
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    SelvoNorApplication.getInstance().hideProgress(mProcessNumber.getContext());
                    Log.e("fail", t.toString());
                }
            });
        } catch (Exception e) {
            // Catches failures while building or enqueuing the call; transport errors arrive in
            // onFailure instead.
            e.printStackTrace();
        }
    }

}

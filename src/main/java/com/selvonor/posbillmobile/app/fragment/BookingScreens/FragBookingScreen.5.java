package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.content.Intent;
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
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.request.CheckBill;
import com.selvonor.posbillmobile.app.request.CheckBillData;
import com.selvonor.posbillmobile.app.request.Ticket;
import com.selvonor.posbillmobile.app.request.TicketData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragBookingScreen extends BaseFragment implements View.OnClickListener {
    public ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();
    public TextView bookingNumber;
    /**
     * This bundle is static, so all instances of the fragment share it.
     */
    static Bundle bundle = new Bundle();
    String date;
    FirebaseAnalytics mFirebaseAnalytics;
    public int PaymentType;
    public String PaymentInfo;
    public float InvoiceAmount;
    int Pid;
    boolean ZeroPriceItems, ServiceCharge, ServiceChargeEnter, InvoiceNegativ;
    double ServiceChargeAmount;
    boolean ServiceChargeAccept=false;


    //    API
    public void Ticket() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<TicketData> DataList = new ArrayList<>();
            DataList.add(new TicketData(Pid));
            Ticket Ticket = new Ticket(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "TICKET", DataList);
            Gson gson = new Gson();
            String json = gson.toJson(Ticket);
            Log.e("json B'fore base64", json);
            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline. Stripping
            // every "\n" keeps the payload on one line so it can be wrapped in quotes before
            // sending.
            String StringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n","");
            Log.e("datavalue", StringToBase64);
            TicketApi(StringToBase64);
        } else {
            SelvoNorApplication.hideKeyBoard(getView(), getContext());
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }
    private void TicketApi(String s) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The payload goes out as a quoted JSON string value. Base64 output has no quotes or
            // backslashes, so nothing needs escaping, but a newline left in would break it.
            String data = "\"" + s + "\"";
            Call<String> result = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), data);
            result.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, final Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            // The reply body is Base64 of a JSON object holding ErrorInfo. A body
                            // that does not decode or parse ends in the catch, which hides the
                            // progress dialog.
                            String Decoded = new String(Base64.decode(response.body(), Base64.DEFAULT));
                            JSONObject jsonObject = new JSONObject(Decoded);
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            // optInt gives 0 for a missing code, so a reply without ErrorCode is
                            // handled as success.
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            // getString throws when ErrorText is absent, even on success, and that
                            // sends control to the catch.
                            String ErrorText = ErrorInfo.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                SelvoNorApplication.getInstance().saveString("OprPID", "0");    //after pressing ticket, PID shall be freed.
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                SelvoNorApplication.getInstance().saveString("showOperationsOverView", "true");
                                Intent mainActivityIntent = new Intent(getActivity(), OperationsActivity.class);
                                startActivity(mainActivityIntent);
                                // Finish after starting OperationsActivity so that back does not
                                // return to this screen.
                                getActivity().finish();


                            } else {
                                Toast.makeText(getActivity(), ErrorText, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.hideKeyBoard(getView(), getContext());
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Builds a CHECKBILL request for one item of PID and passes it on Base64-encoded.
     */
    public void GetCheckBill(int PID, String ItemNr, String Date) {
        Log.e("CheckBill", "in fragbookingscreen");
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<CheckBillData> DataList = new ArrayList<>();
            DataList.add(new CheckBillData(PID, ItemNr));
            CheckBill Checkbill = new CheckBill(SelvoNorApplication.getInstance().useString("mEtClientId"), Date, "CHECKBILL", DataList);
            Gson gson = new Gson();
            String json = gson.toJson(Checkbill);
            Log.e("json B'fore base64", json);
            String StringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n","");
            Log.e("datavalue", StringToBase64);
            SplitCheckBillApi(StringToBase64);
        } else {
            SelvoNorApplication.hideKeyBoard(getView(), getContext());
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Sends the check-bill request and, from the reply, opens at most one follow-up dialog or
     * creates the bill.
     */
    public void SplitCheckBillApi(String s) {
        // These are one-element arrays so the anonymous callback can set them, since captured
        // locals must stay effectively final. Each value stays false or "" unless the response
        // sets it.
        boolean checkLast[] = new boolean[]{false};
        boolean eBon[] = new boolean[]{false};
        boolean eMail[] = new boolean[]{false};
        boolean auswahlEbon[] = new boolean[]{false};
        String emailknown[] = new String[]{""};


        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            // add the workstation name to the first data entry; on a JSON error an empty request is sent
            String StringToBase64="";
            try {
                // s holds the request built in GetCheckBill. Its Data array must have at least one
                // entry to receive the workstation name.
                JSONObject jsonObject = new JSONObject(new String(Base64.decode(s, Base64.DEFAULT)));
                JSONArray Data = jsonObject.getJSONArray("Data");
                JSONObject dataObject = Data.getJSONObject(0);
                dataObject.put("Workstation", MainActivity.workStationName);
                StringToBase64 = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT).replace("\n", "");
            } catch (JSONException ex){
                Log.e("sptrans", "i'm to stupid to add new things to an existing json therefore i need to throm some error...");
            }

            String data = "\"" + StringToBase64 + "\"";
            Call<String> result = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), data);
            result.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, final Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String Decoded = new String(Base64.decode(response.body(), Base64.DEFAULT));
                            Log.e("testest",Decoded);
                            JSONObject jsonObject = new JSONObject(Decoded);
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                // Unlike the optional keys below, these keys are required. Any
                                // missing one throws, skips every dialog and lands in the catch
                                // that logs to Firebase.
                                JSONObject dataObject = jsonObject.getJSONObject("Data");
                                ZeroPriceItems = dataObject.getBoolean("ZeroPriceItems");
                                ServiceCharge = dataObject.getBoolean("ServiceCharge");
                                ServiceChargeEnter = dataObject.getBoolean("ServiceChargeEnter");
                                ServiceChargeAmount = dataObject.getDouble("ServiceChargeAmount");
                                InvoiceNegativ = dataObject.getBoolean("InvoiceNegativ");
                                try {
                                    // These go into OperationsActivity's static fields. If one key
                                    // is missing, the keys after it are skipped, so a missing
                                    // PaymentType leaves InvoiceAmount set but PaymentInfo at its
                                    // old value.
                                    OperationsActivity.InvoiceAmount = (float) dataObject.getDouble("InvoiceAmount");
                                    OperationsActivity.PaymentType = dataObject.getInt("PaymentType");
                                    OperationsActivity.PaymentInfo = dataObject.getString("PaymentInfo");
                                } catch (JSONException jsonVersionException) {
                                    Log.e("versionerror", "old version, value missing");
                                }
                                Log.i("PaymentInfo", String.valueOf(PaymentInfo));
                                Log.i("InvoiceAmount", String.valueOf(InvoiceAmount));
                                // If EBonDefault is missing, Auswahl and EMailAbfrage are not read
                                // either, and all three stay false. EMailadresse is read
                                // separately and stays "" when absent.
                                try {
                                    eBon[0] = dataObject.getBoolean("EBonDefault");
                                    auswahlEbon[0] = dataObject.getBoolean("Auswahl");
                                    eMail[0] = dataObject.getBoolean("EMailAbfrage");
                                    try {
                                        emailknown[0] = dataObject.getString("EMailadresse");

                                    } catch (Exception e) {
                                        // missing value keeps its default
                                    }

                                } catch (JSONException jsonVersionException) {
                                    // missing values keep their defaults
                                }

                                // BookingsNull is required. An empty array means no zero-price
                                // bookings are left, which is the only case that lets the bill be
                                // finished below.
                                JSONArray BookingsNull = dataObject.getJSONArray("BookingsNull");
                                if (BookingsNull.length() == 0){
                                    checkLast[0] = true;
                                } else {
                                    // only the first zero-price booking is handled here
                                    JSONObject object = BookingsNull.getJSONObject(0);
                                    BookingOperationsModel BookingsModel = new BookingOperationsModel();
                                    BookingsModel.setBType(object.getInt("BType".replace("", "")));
                                    BookingsModel.setBID(object.getInt("BID".replace("", "")));
                                    BookingsModel.setDiscount(object.getInt("Discount".replace("", "")));
                                    BookingsModel.setInHouseVoucher(object.getInt("InHouseVoucher".replace("", "")));
                                    BookingsModel.setBonNr(object.getInt("BonNr".replace("", "")));
                                    BookingsModel.setItemNr(object.getString("ItemNr".replace("", "")));
                                    BookingsModel.setQty(object.getDouble("Qty".replace("", "")));
                                    BookingsModel.setEPrice(object.getDouble("EPrice".replace("", "")));
                                    BookingsModel.setGPrice(object.getDouble("GPrice".replace("", "")));
                                    BookingsModel.setBText(object.getString("BText".replace("", "")));
                                    BookingsModel.setAddText(object.getString("AddText".replace("", "")));
                                    BookingsModel.setTakeAway(object.getBoolean("TakeAway".replace("", "")));
                                    BookingsModel.setDiscountable(object.getBoolean("Discountable".replace("", "")));
                                    BookingsModel.setCancel(object.getBoolean("Cancel".replace("", "")));
                                    BookingsModel.setAdditionalItem(object.getBoolean("AdditionalItem".replace("", "")));
                                    BookingsModel.setCourse(object.getString("Course").replace("", ""));
                                    BookingsModel.setCourseCall(object.getBoolean("CourseCall".replace("", "")));
                                    BookingOperationsModelList.add(BookingsModel);
                                    Log.e("addPriceCall", ZeroPriceItems+"0");
                                    // The model was just appended, so the index passed here points
                                    // at it in the shared list. The original request string s is
                                    // passed along unchanged.
                                    addPrice(BookingsModel.getQty(), BookingOperationsModelList.indexOf(BookingsModel), R.style.DialogTheme, getActivity(), 0, s, BookingsModel.getBText());
                                }

                                // Only one branch runs per response, in this order: zero-price
                                // items, then service charge, then negative invoice, then the
                                // receipt choice. The receipt step is reached only when all three
                                // earlier flags are false and BookingsNull was empty.
                                if (ZeroPriceItems) {
                                    SelvoNorApplication.showToast(getActivity(), "Nullpreisartikel vorhanden");
                                } else if (ServiceCharge) {
                                    showDialogServiceCharge(R.style.DialogTheme, getActivity());
                                } else if (InvoiceNegativ) {
                                    showDialogNegativeInvoice(R.style.DialogTheme, getActivity());

                                } else if (checkLast[0]){
                                    // The mode is 3 when both e-bon and e-mail are offered,
                                    // otherwise 1 for e-bon or 2 for e-mail.
                                    if (eBon[0] && eMail[0]) {
                                        showdialogBonSelection(Pid, R.style.DialogTheme, getActivity(), 0, 3, "", "",emailknown[0]);
                                    }
                                    else {
                                        if (eBon[0]) {
                                            showdialogBonSelection(Pid, R.style.DialogTheme, getActivity(), 0, 1, "", "",emailknown[0]);
                                        }
                                        if (eMail[0]) {
                                            showdialogBonSelection(Pid, R.style.DialogTheme, getActivity(), 0, 2, "", "",emailknown[0]);
                                        }
                                        // With neither option, the bill is created right away with
                                        // InstantPaymentMethod1. bookingNumber must hold a number,
                                        // or parseDouble throws into the catch below.
                                        if (!eBon[0] && !eMail[0]) {
                                            ((OperationsActivity) getActivity()).CreateBill(Pid, SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                                                    ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, Double.parseDouble(bookingNumber.getText().toString()),"",0);
                                        }
                                    }
                                }

                                // Reached after any dialog has been opened, so the progress
                                // indicator is cleared in every success branch.
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            } else {
                                Toast.makeText(getActivity(), ErrorText, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.hideKeyBoard(getView(), getContext());
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }
}

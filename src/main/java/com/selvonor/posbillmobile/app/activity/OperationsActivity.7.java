package com.selvonor.posbillmobile.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.adapter.BookedListItemsadapter;
import com.selvonor.posbillmobile.app.adapter.SpinnerAdapterPaymentType;
import com.selvonor.posbillmobile.app.adapter.SpinnerAdapterPrinterType;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.model.BookedItemsModel;
import com.selvonor.posbillmobile.app.request.CreateBill;
import com.selvonor.posbillmobile.app.request.CreateBillData;
import com.selvonor.posbillmobile.app.request.CreateBillDataRD;
import com.selvonor.posbillmobile.app.request.CreateBillRD;
import com.selvonor.posbillmobile.app.request.GetAdditionalText;
import com.selvonor.posbillmobile.app.request.GetAdditionalTextData;
import com.selvonor.posbillmobile.app.request.GetOperation;
import com.selvonor.posbillmobile.app.request.GetOperationData;
import com.selvonor.posbillmobile.app.request.SetAdditionalTestsData;
import com.selvonor.posbillmobile.app.request.SetAddtionalText;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OperationsActivity extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {
    /**
     * Static, so these values are shared by all instances and survive the self-restart after a
     * successful bill.
     */
    public static float InvoiceAmount;
    public static String PaymentInfo;
    public static int PaymentType;

    /**
     * Holds the AdditionalText labels. Each entry pairs with the entry at the same index in arr2.
     */
    public String[] arr;

    /**
     * Holds the AdditionalTextValue entries, parallel to arr. Both arrays are replaced on every
     * successful GETADDITIONALTEXTS reply.
     */
    public String[] arr2;

    String date;
    ArrayList<BookedItemsModel> bookedItemsModelsList = new ArrayList<>();

    FirebaseAnalytics mFirebaseAnalytics;

    SpinnerAdapterPrinterType spinnerAdapterPrinterType;
    SpinnerAdapterPaymentType spinnerAdapterPrintInVoice;

    public String spinner_item;
    public String spinner_Item2;
    private Dialog dialog;

    /**
     * Builds a CREATEBILL request for one payment on operation pid. Offline, it only shows a toast
     * and sends nothing.
     */
    public void CreateBill(int pid, String paymentMethod, double paidAmount, boolean isCard, boolean isCash, boolean withoutPrint, String date, double invoiceAmount, String document, int bookingID) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayList<CreateBillData> data = new ArrayList<>();
            CreateBillData billData = new CreateBillData(pid, paymentMethod, paidAmount, isCard, isCash,
                    withoutPrint, bookingID, SelvoNorApplication.getInstance().useString("SwitchKassenlade"), document);
            data.add(billData);

            CreateBill createBill = new CreateBill(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CREATEBILL", data);
            Gson gson = new Gson();
            String json = gson.toJson(createBill);
            Log.e("json B'fore base64", json);


            //Base64
            String value = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", value);

            // A bill with a zero amount is submitted at once. Any other amount is handed to
            // ShowBillActivity as the encoded request. In snack mode saldoIsZero records which
            // path was taken, and the response handler reads it.
            if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                // This is an exact double comparison, so only a true 0.0 skips ShowBillActivity.
                if (invoiceAmount == 0) {
                    SelvoNorApplication.getInstance().saveBoolean("saldoIsZero", true);
                    createBillApi(value);
                } else {
                    SelvoNorApplication.getInstance().saveBoolean("saldoIsZero", false);
                    Intent intent = new Intent(this, ShowBillActivity.class);
                    intent.putExtra("encodedString", value);
                    intent.putExtra("splitBoolean", false);
                    intent.putExtra("paymentMethod", paymentMethod);
                    // The extras come from the static InvoiceAmount, PaymentType and PaymentInfo,
                    // not from the invoiceAmount parameter. Callers must set those statics before
                    // calling.
                    intent.putExtra("InvoiceAmount", InvoiceAmount);
                    intent.putExtra("PaymentType", PaymentType);
                    intent.putExtra("PaymentInfo", PaymentInfo);
                    startActivity(intent);
                }
            } else {
                if (invoiceAmount == 0) {
                    createBillApi(value);
                } else {
                    Intent intent = new Intent(this, ShowBillActivity.class);
                    intent.putExtra("encodedString", value);
                    intent.putExtra("splitBoolean", false);
                    intent.putExtra("paymentMethod", paymentMethod);
                    intent.putExtra("InvoiceAmount", InvoiceAmount);
                    intent.putExtra("PaymentType", PaymentType);
                    intent.putExtra("PaymentInfo", PaymentInfo);
                    startActivity(intent);
                }
            }
        } else {
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }

    }

    public void createBillApi(String value) {
        // Cleared before the request is sent, whether or not the request succeeds.
        bookedItemsModelsList.clear();
        try {
            // Decodes the request built by CreateBill or CreateBillRD and adds Workstation and the
            // static PaymentType to the first Data entry. If the value does not parse as JSON, the
            // catch only logs, and the value is sent unchanged without those two fields.
            JSONObject json = new JSONObject(new String(Base64.decode(value, 0)));
            JSONArray dataList = json.getJSONArray("Data");
            JSONObject dataObject = dataList.getJSONObject(0);
            dataObject.put("Workstation", MainActivity.workStationName);
            dataObject.put("PaymentType", PaymentType);
            // Flag 0 is Base64.DEFAULT, which breaks lines every 76 characters. Removing the
            // newlines keeps the value on one line inside the quoted body below.
            value = Base64.encodeToString(json.toString().getBytes(), 0).replace("\n", "");
        } catch (JSONException e) {
            Log.e("sptrans", "i'm to stupid to add new things to an existing json therefore i need to throm some error...");
        }

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The body is the Base64 text wrapped in double quotes, so it travels as a JSON string
            // literal. Base64 output never contains quotes or backslashes, so no escaping is
            // needed.
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), "\"" + value + "\"");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String result = response.body();
                            // The response body is itself Base64-encoded JSON. A body that does
                            // not decode or parse lands in the catch, which hides the progress
                            // dialog and logs the error to analytics.
                            String decodedResult = new String(Base64.decode(result, 0));
                            JSONObject jsonObject = new JSONObject(decodedResult);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            // optInt returns 0 when ErrorCode is missing, so a reply without that
                            // key is treated as success.
                            int code = errorInfo.optInt("ErrorCode");
                            // getString throws if ErrorText is absent, so even a successful reply
                            // must carry it.
                            String errorText = errorInfo.getString("ErrorText").replace("\"", "");
                            if (code == 0) {
                                // Success also requires a Data object. Without it the catch branch
                                // runs instead of the reload.
                                JSONObject data = jsonObject.getJSONObject("Data");
                                // Every success path starts a fresh OperationsActivity and
                                // finishes this one, so the screen reloads its state. In snack
                                // mode fromOperationOverview is reset to false on every path.
                                if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                    // This branch and the next run the same steps, so saldoIsZero
                                    // does not change the outcome here.
                                    if (SelvoNorApplication.getInstance().useBoolean("fromOperationOverview") && SelvoNorApplication.getInstance().useBoolean("saldoIsZero")) {
                                        SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", false);
                                        Intent intent = new Intent(OperationsActivity.this, OperationsActivity.class);
                                        startActivity(intent);
                                        finish();
                                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                    } else if (SelvoNorApplication.getInstance().useBoolean("fromOperationOverview")) {
                                        SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", false);
                                        Intent intent = new Intent(OperationsActivity.this, OperationsActivity.class);
                                        startActivity(intent);
                                        finish();
                                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                    } else {
                                        SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", false);
                                        Intent intent = new Intent(OperationsActivity.this, OperationsActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    Intent intent = new Intent(OperationsActivity.this, OperationsActivity.class);
                                    startActivity(intent);
                                    finish();
                                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                }

                            } else {
                                Toast.makeText(OperationsActivity.this, errorText, Toast.LENGTH_SHORT).show();
                                // This logs the HTTP status message, not the server's ErrorText
                                // shown in the toast.
                                Log.i("ErrorBody", response.message());
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            }
                            return;
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                            return;
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(this);
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Same flow as CreateBill, but the payload also carries credit-invoice, receiver and comment
     * fields. It never writes saldoIsZero, so in snack mode the handler sees the value saved by
     * the last CreateBill call.
     */
    public void CreateBillRD(int pid, String paymentMethod, double paidAmount, boolean isCard, boolean isCash, boolean withoutPrint, String date, String document, boolean useCreditInvoice, double invoiceAmount, int invoiceReceiver, String comment) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayList<CreateBillDataRD> data = new ArrayList<>();
            CreateBillDataRD billData = new CreateBillDataRD(pid, paymentMethod, paidAmount, isCard, isCash,
                    withoutPrint, document, useCreditInvoice, comment, invoiceReceiver, SelvoNorApplication.getInstance().useString("SwitchKassenlade"));
            data.add(billData);

            CreateBillRD createBill = new CreateBillRD(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CREATEBILL", data);
            Gson gson = new Gson();
            String json = gson.toJson(createBill);
            Log.e("json B'fore base64", json);


            //Base64
            String value = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", value);

            if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                if (invoiceAmount == 0) {
                    createBillApi(value);
                } else {
                    Intent intent = new Intent(this, ShowBillActivity.class);
                    intent.putExtra("encodedString", value);
                    intent.putExtra("splitBoolean", false);
                    intent.putExtra("paymentMethod", paymentMethod);
                    intent.putExtra("InvoiceAmount", InvoiceAmount);
                    intent.putExtra("PaymentType", PaymentType);
                    intent.putExtra("PaymentInfo", PaymentInfo);
                    startActivity(intent);
                }
            } else {
                if (invoiceAmount == 0) {
                    createBillApi(value);
                } else {
                    Intent intent = new Intent(this, ShowBillActivity.class);
                    intent.putExtra("encodedString", value);
                    intent.putExtra("splitBoolean", false);
                    intent.putExtra("paymentMethod", paymentMethod);
                    intent.putExtra("InvoiceAmount", InvoiceAmount);
                    intent.putExtra("PaymentType", PaymentType);
                    intent.putExtra("PaymentInfo", PaymentInfo);
                    startActivity(intent);
                }

            }

        } else {
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The dialog must already be set, or findViewById throws. The selected position indexes
     * MainActivity.paymentMethodList directly, so the adapter rows must follow that list's order.
     */
    public void spin() {
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner1);
        spinner.setAdapter(spinnerAdapterPrintInVoice);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinner_item = MainActivity.paymentMethodList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Same contract as spin, using spinner2 and MainActivity.printerTypesList.
     */
    public void spin1() {
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner2);
        spinner.setAdapter(spinnerAdapterPrinterType);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinner_Item2 = MainActivity.printerTypesList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Replaces the dialog field that spin and spin1 read. The dialog is not cancelable, so back or
     * an outside tap will not close it. Something in the layout has to dismiss it.
     */
    public void bookedItemsList(ArrayList<BookedItemsModel> booked, int pid, Activity operationsActivity) {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.booked_items_list);
        dialog.setCancelable(false);

        ListView customListView2 = (ListView) dialog.findViewById(R.id.listviewBookedItems);
        BookedListItemsadapter customListAdapter2 = new BookedListItemsadapter(this, booked);
        customListView2.setAdapter(customListAdapter2);
        dialog.show();
    }

    /**
     * GetAdditionalTextData takes bid before pid, the reverse of this method's parameter order.
     */
    public void getAdditionalText(int pid, int bid, String date) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayList<GetAdditionalTextData> data = new ArrayList<>();
            GetAdditionalTextData additionalTextData = new GetAdditionalTextData(bid, pid);
            data.add(additionalTextData);
            GetAdditionalText getAdditionalText = new GetAdditionalText(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETADDITIONALTEXTS", data);
            Gson gson = new Gson();
            String json = gson.toJson(getAdditionalText);
            Log.e("json B'fore base64", json);

            //Base64
            String value = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", value);

            getAdditionalTextsApiApi(value, pid, bid, date);
        } else {
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * On ErrorCode 0 this fills arr and arr2, then opens the dialog. An empty AdditionalTexts
     * array still opens it, with zero-length arrays. A nonzero code shows nothing. The reply must
     * also contain MessageInfo, DisplayText and AdditionalTexts, or the catch runs.
     */
    private void getAdditionalTextsApiApi(String value, int pid, int bid, String date) {
        Log.e("Additonal", "TEXT TEST");
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            Call<String> call = apiService.submitData((SelvoNorApplication.getInstance().useString("mEtClientId")), "\"" + value + "\"");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String result = response.body();
                            String decodedResult = new String(Base64.decode(result, 0));
                            JSONObject jsonObject = new JSONObject(decodedResult);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int code = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText").replace("\"", "");
                            if (code == 0) {
                                JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                                int messageId = messageInfo.optInt("MessageID");
                                String messageText = messageInfo.getString("MessageText").replace("\"", "");
                                JSONObject data = jsonObject.getJSONObject("Data");
                                String display = data.getString("DisplayText");
                                JSONArray additionalTexts = data.getJSONArray("AdditionalTexts");
                                // Both arrays are sized from one length, so their indexes always
                                // match.
                                arr = new String[additionalTexts.length()];
                                arr2 = new String[additionalTexts.length()];
                                for (int i = 0; i < additionalTexts.length(); i++) {
                                    JSONObject textObject = additionalTexts.getJSONObject(i);
                                    arr[i] = textObject.getString("AdditionalText");
                                    arr2[i] = textObject.getString("AdditionalTextValue");
                                    Log.e("Werte", "AT: " + arr[i] + " ATV: " + arr2[i]);
                                }

                                showDialogAdditionalText(R.style.DialogTheme, OperationsActivity.this, pid, bid, date);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Any progress dialog still showing is hidden first, so the new one does not stack on it.
     */
    public void getOperations() {
        SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList<GetOperationData> data = new ArrayList<>();
            // OprPID must be stored as an integer string. Otherwise parseInt throws here, before
            // any request is built.
            GetOperationData getOperationData = new GetOperationData(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
            data.add(getOperationData);

            // The date field is passed as is. Gson leaves null fields out of the JSON by default.
            GetOperation getOperation = new GetOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETOPERATION", data);
            Gson gson = new Gson();
            String json = gson.toJson(getOperation);
            Log.e("json B'fore base64", json);


            //Base64
            String value = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", value);

            getOperationApi(value);
        } else SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
    }

    private void getOperationApi(String value) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            Call<String> call = apiService.submitData((SelvoNorApplication.getInstance().useString("mEtClientId")), "\"" + value + "\"");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            // The progress dialog is hidden as soon as a successful HTTP reply
                            // arrives, whatever the ErrorCode.
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            Log.e("response", response.body());
                            String result = response.body();
                            String decodedResult = new String(Base64.decode(result, 0));
                            JSONObject jsonObject = new JSONObject(decodedResult);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int code = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText").replace("\"", "");
                            if (code == 0) {
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            } else {
                                Toast.makeText(OperationsActivity.this, errorText, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * An empty Value leaves the additional value unset. A non-empty Value must parse as a float,
     * or NumberFormatException reaches the caller. A null Value throws at equalsIgnoreCase.
     */
    public void setAdditionalText(int PID, int BID, String date, String ItemValue, String Value) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayList<SetAdditionalTestsData> data = new ArrayList<>();
            SetAdditionalTestsData setAdditionalTestsData = new SetAdditionalTestsData(BID, PID, ItemValue);
            if (!Value.equalsIgnoreCase("")) {
                setAdditionalTestsData.setAdditionalValue(Float.parseFloat(Value));
            }
            data.add(setAdditionalTestsData);
            SetAddtionalText setAddtionalText = new SetAddtionalText(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETADDITIONALTEXT", data);
            Gson gson = new Gson();
            String json = gson.toJson(setAddtionalText);
            Log.e("json B'fore base64", json);

            //Base64
            String value = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", value);

            setAdditionalTextsApiApi(value, PID, BID, date);
        } else {
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }

    }
}

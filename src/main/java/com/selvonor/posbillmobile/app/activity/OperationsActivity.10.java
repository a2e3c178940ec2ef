package com.selvonor.posbillmobile.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;
import com.selvonor.posbillmobile.app.fragment.FragOperations;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;
import com.selvonor.posbillmobile.app.request.CloseOperation;
import com.selvonor.posbillmobile.app.request.CloseOperationData;
import com.selvonor.posbillmobile.app.request.CreateOperation;
import com.selvonor.posbillmobile.app.request.CreateOperationData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OperationsActivity extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {
    String date;
    FirebaseAnalytics mFirebaseAnalytics;
    double ServiceChargeAmount;
    boolean ServiceChargeAccept = false;
    boolean InvoiceNegativ;
    public static List<String> listDataHeader;

    public void showDialogServiceChargePayment(final int PID, final int Style, final Context context, final String PaymentMethod, final double saldo) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = Style;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be closed by back or an outside touch, only by its own buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_extra_content);

        final EditText etcalculatedQuantity = dialog.findViewById(R.id.etcalculatedQuantity);
        etcalculatedQuantity.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etcalculatedQuantity.setText(String.valueOf(ServiceChargeAmount));
        etcalculatedQuantity.addTextChangedListener(new DecimalInputTextWatcher(etcalculatedQuantity, 2));
        final Button ok_button = (Button) dialog.findViewById(R.id.ok_button);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(getResources().getText(R.string.Servicegebühr));
        final TextView priceCal = (TextView) dialog.findViewById(R.id.priceCal);
        final TextView tvG = (TextView) dialog.findViewById(R.id.tvG);

        priceCal.setVisibility(View.GONE);
        tvG.setVisibility(View.GONE);

        priceCal.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));


        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etcalculatedQuantity.getText().toString().equalsIgnoreCase("")) {
                    // Only a non-empty field sets the accept flag. This method never sets it back
                    // to false, so it stays true for later bills from this activity.
                    ServiceChargeAccept = true;
                }
                ServiceChargeAmount = Double.parseDouble(etcalculatedQuantity.getText().toString());
                // When InvoiceNegativ is already set, billing waits for the negative-invoice
                // dialog. Otherwise the bill is created at once with the amount entered here.
                if (InvoiceNegativ){
                    showDialogNegativeInvoicePayment(PID, R.style.DialogTheme, OperationsActivity.this, PaymentMethod, saldo);
                }else {
                    CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);
                }
                dialog.dismiss();
            }
        });

        final Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the field and closes the dialog without creating a bill.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                etcalculatedQuantity.setText("");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks whether the invoice may be negative. Both buttons create the bill; the answer only sets
     * InvoiceNegativ, which is passed as both flags.
     */
    public void showDialogNegativeInvoicePayment(final int PID, final int Style, final Context context, final String PaymentMethod, final double saldo) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = Style;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.negative_invoice);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button ok_button = dialog.findViewById(R.id.ok_button);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.InvoiceNegativ));
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceNegativ = true;
                CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);
                dialog.dismiss();
            }
        });

        final Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceNegativ = false;
                CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);

                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Iteration is the number of persons. When AskNumberOfPersons is off, 0 is sent no matter what
     * was passed.
     */
    public void createNewOperation(String Tname, int Iteration) {
        // Clears the stored course and the booking-screen state before a new operation starts.
        SelvoNorApplication.getInstance().saveString("Course", "");
        FragBookingScreen.activate = 0;
        SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));
        List<CreateOperationData> CreateOperationDatalist = new ArrayList<>();

/*************************** Nachgefragte Personenzahl ***********************************************/
        if (SelvoNorApplication.getInstance().useBoolean("AskNumberOfPersons")){
            CreateOperationDatalist.add(
                    new CreateOperationData(Tname, true, SelvoNorApplication.getInstance().useBoolean("SnackModus"), Iteration));

        }else {
            CreateOperationDatalist.add(
                    new CreateOperationData(Tname, true, SelvoNorApplication.getInstance().useBoolean("SnackModus"),0));
        }
        CreateOperation createOperation = new CreateOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CREATEOPERATION", CreateOperationDatalist);

        String json = new Gson().toJson(createOperation);
        Log.e("json B'fore base64", json);

        // Base64.DEFAULT breaks lines every 76 characters and adds a trailing newline. Removing
        // them keeps the value on one line; for example, a 100-byte JSON gives 136 characters,
        // otherwise split after 76.
        String dataebase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");

        Log.e("datavalue", dataebase64);
        /*
         * Add the workstation name to the first data entry.
         */
        try {
            // Gson has already produced the payload, so it is decoded back into JSON to insert
            // Workstation into Data[0]. On a JSONException the unchanged payload, without
            // Workstation, is still sent.
            JSONObject object = new JSONObject(new String(Base64.decode(dataebase64, Base64.DEFAULT)));
            object.getJSONArray("Data").getJSONObject(0).put("Workstation",MainActivity.workStationName);
            dataebase64 = Base64.encodeToString(object.toString().getBytes(), Base64.DEFAULT).replace("\n", "");
        } catch (JSONException e1) {
            Log.e("sptrans","i'm to stupid to add new things to an existing json therefore i need to throm some error...");
        }
        createNewOperationApi(dataebase64);
    }

    /**
     * Dialog that asks for the number of persons before creating an operation for Tname. The OK
     * button and the keyboard Done action follow the same steps.
     */
    public void showAskNumberOfPersonsDialog(final String Tname) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ask_number_persons);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        ImageView dialog_close = (ImageView) dialog.findViewById(R.id.dialog_close);
        TextView subHeading = (TextView) dialog.findViewById(R.id.subHeading);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        Button abort = dialog.findViewById(R.id.abort);

        final EditText etOprNumber = (EditText) dialog.findViewById(R.id.etOprNumber);
        etOprNumber.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
                    /**
                     * check whether the number field is empty
                     * */
                    if (etOprNumber.getText().toString().equalsIgnoreCase("")) {

                        Toast.makeText(OperationsActivity.this, "Das Feld ist leer...", Toast.LENGTH_SHORT).show();

                    } else if (etOprNumber.getText().toString().startsWith(" ")) {
                    } else {

                        SelvoNorApplication.hideKeyBoard(v, getApplicationContext());

                        // The field must parse as an int; that value becomes the person count of
                        // the new operation.
                        int Iteration = Integer.parseInt(etOprNumber.getText().toString());
                        createNewOperation(Tname, Iteration);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                        etOprNumber.setText("");
                        // Resets the remembered table once an operation has been requested for it.
                        FragOperations.lasttable = "";
                        dialog.dismiss();
                    }
                } else {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                    etOprNumber.setText("");
                    dialog.dismiss();
                }
            }
        });

        etOprNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled here. Returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
                        /**
                         * check whether the number field is empty
                         * */
                        if (etOprNumber.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(OperationsActivity.this, "Das Feld ist leer...", Toast.LENGTH_SHORT).show();
                        } else if (etOprNumber.getText().toString().startsWith(" ")) {
                        } else {
                            SelvoNorApplication.hideKeyBoard(v, getApplicationContext());

                            int Iteration = Integer.parseInt(etOprNumber.getText().toString());
                            createNewOperation(Tname, Iteration);
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            etOprNumber.setText("");
                            FragOperations.lasttable = "";
                            dialog.dismiss();
                        }
                    } else {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                        etOprNumber.setText("");
                        dialog.dismiss();
                    }
                    return true;
                } else {
                    Log.e("Hallo", "Else");
                    return false;
                }
            }
        });


        ok_button.setBackgroundResource(R.drawable.ripple_green_white);

        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog also resets the remembered table, and no operation is
                // created.
                FragOperations.lasttable = "";
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                etOprNumber.setText("");
                dialog.dismiss();

                if (!SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                    SelvoNorApplication.getInstance().useInt("TablePlanCount");
                }
            }
        });
        dialog.show();
    }


    /**
     * Sends the encoded CREATEOPERATION request. On success it stores the returned operation and
     * last booking in SelvoNorApplication and opens the booking screen.
     */
    private void createNewOperationApi(String dataa) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            // Wraps the Base64 text in double quotes so the body reaches the server as a quoted
            // string.
            String dataebase64 = "\"" + dataa + "\"";

            Call<String> userRegister = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), dataebase64);
            userRegister.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A non-2xx status only logs the message and hides progress; no toast is
                    // shown.
                    if (response.isSuccessful()) {
                        String responseString;
                        ArrayList<GetCourseCallListModel> arrayList = new ArrayList<GetCourseCallListModel>();
                        try {
                            responseString = response.body();

                            // The response body is Base64 of a JSON object, mirroring the request
                            // encoding.
                            String DecryptedData = new String(Base64.decode(responseString, Base64.DEFAULT));

                            JSONObject obj = new JSONObject(DecryptedData);
                            Log.e("Obj", String.valueOf(obj));
                            JSONObject ErrorInfo = obj.getJSONObject("ErrorInfo");
                            // optInt returns 0 when ErrorCode is missing or not numeric, so such a
                            // response takes the success path.
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText");
                            // Quotes are stripped so the error text shows cleanly in the toast.
                            ErrorText = ErrorText.replace("\"", "");
                            if (ErrorCode == 0) {
                                
                                if (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0) {
                                    if (!SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                        /*
                                          while creating a new operation the old table plan get removed...
                                         */
                                        Log.e("Test der ListView/Tischplan","Tischplan wird geloescht");
                                        // Deletes the third-to-last header entry, so
                                        // listDataHeader must hold at least three entries here.
                                        // This runs only when TablePlanCount is above zero and
                                        // SnackModus is off.
                                        listDataHeader.remove(listDataHeader.size()-3);
                                    }
                                }
                                JSONArray data = obj.getJSONArray("Data");

                                // Each entry in Data overwrites the same stored keys and commits
                                // another fragment replace, so with several entries the last one
                                // wins.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject ob = data.getJSONObject(i);
                                    String PID = String.valueOf(ob.getInt("PID"));
                                    SelvoNorApplication.getInstance().saveString("OprPID", PID);
                                    String TName = (ob.getString("TName"));
                                    String Info = (ob.getString("Info"));
                                    double Saldo = (ob.getDouble("Saldo"));
                                    int BookingCount = (ob.getInt("BookingCount"));
                                    boolean TakeAway = (ob.getBoolean("TakeAway"));
                                    JSONObject LastBooking = ob.getJSONObject("LastBooking");
                                    JSONArray ListCourse = ob.getJSONArray("ListCourse");

                                    SelvoNorApplication.getInstance().saveInt("BID", LastBooking.getInt("BID"));
                                    SelvoNorApplication.getInstance().saveInt("BonNr", LastBooking.getInt("BonNr"));
                                    SelvoNorApplication.getInstance().saveString("ItemNr", LastBooking.getString("ItemNr"));
                                    SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(LastBooking.getDouble("Qty")));
                                    SelvoNorApplication.getInstance().saveString("Info", Info);
                                    SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(Saldo));
                                    SelvoNorApplication.getInstance().saveString("TName", TName);
                                    SelvoNorApplication.getInstance().saveBoolean("TakeAway", TakeAway);
                                    SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(LastBooking.getDouble("GPrice")));
                                    SelvoNorApplication.getInstance().saveString("BText", LastBooking.getString("BText"));
                                    SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);
                                    SelvoNorApplication.getInstance().saveBoolean("Cancel", LastBooking.getBoolean("Cancel"));

                                    try {
                                        // FragOperations.tableplan is static and may not be set,
                                        // so a NullPointerException is caught and ignored.
                                        FragOperations.tableplan.setVisibility(View.GONE);
                                    } catch (NullPointerException exception) {
                                        // the table plan view may not exist
                                    }

                                    FragBookingScreen fragBookingScreen = new FragBookingScreen();
                                    // Replaces the content of oprFrameLayout with a fresh booking
                                    // screen for the new operation.
                                    getSupportFragmentManager().beginTransaction().replace(R.id.oprFrameLayout, fragBookingScreen).commit();
                                    SelvoNorApplication.getInstance().saveString("Fragbookingscreen", "True");

                                    for (int j = 0; j < 8; j++) {

                                        // arrayList is created once per response, outside this
                                        // loop, so each Data entry adds eight more slots. With one
                                        // entry it holds courses "1" to "8"; with two it holds
                                        // sixteen.
                                        arrayList.add(new GetCourseCallListModel(String.valueOf(j + 1), "", "false"));
                                        
                                    }
                                    FragBookingScreen.setcolorCoursesini(arrayList);

                                    // OprPID was stored from this entry's PID just above, so the
                                    // course lookup uses this entry. The int-to-String-to-int
                                    // round trip cannot fail to parse.
                                    getCourses(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));

                                    // The analytics instance is first assigned here, on the
                                    // success path.
                                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplication().getApplicationContext());
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Success", "TRUE");
                                    mFirebaseAnalytics.logEvent("CREATE_OPERATION", bundle);

                                }
                                // The progress indicator is hidden once, after all entries are
                                // processed. The other branches hide it on their own paths.
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);

                            } else {
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                SelvoNorApplication.showToast(OperationsActivity.this, ErrorText);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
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
            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Sends CLOSEOPERATION for one PID. Unlike creation, no workstation is added to the payload.
     */
    public void getCloseOperation(int PID) {
        if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
            ArrayList<CloseOperationData> CloseOperationDatalist = new ArrayList<>();
            CloseOperationDatalist.add(new CloseOperationData(PID));

            CloseOperation closeOperation = new CloseOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CLOSEOPERATION", CloseOperationDatalist);

            String json = new Gson().toJson(closeOperation);
            Log.e("json B'fore base64", json);

            // Line breaks are removed so the Base64 payload stays on a single line, the same as in
            // createNewOperation.
            String datavalue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");

            Log.e("datavalue", datavalue);
            getCloseOperationApi(datavalue);
        } else {
            SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

}

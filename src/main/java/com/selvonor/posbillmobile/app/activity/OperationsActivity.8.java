package com.selvonor.posbillmobile.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.adapter.GetAddtionalTestsAdapter;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;
import com.selvonor.posbillmobile.app.fragment.FragOperations;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;
import com.selvonor.posbillmobile.app.request.OpenOperation;
import com.selvonor.posbillmobile.app.request.OpenOperationData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts operation screens and the additional-text dialog. It exchanges Base64-encoded JSON with
 * the server.
 */
public class OperationsActivity extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {
    public static List<String> listDataHeader;
    public String[] arr;
    public String[] arr2;
    public TextView mTitlePrice;
    /**
     * Amounts are shown in German currency format, for example 16,00 €.
     */
    NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Sends an already encoded additional-text request. On error code 0 it reloads the operations
     * list.
     */
    private void setAdditionalTextsApiApi(final String data, final int Bid, final int Nr, final String date) {
        final ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The Base64 payload is sent wrapped in double quotes as a JSON string literal. The
            // Base64 alphabet has no quote characters, so nothing needs escaping.
            final String afterjsonData = "\"" + data + "\"";
            Call<String> call = ai.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), afterjsonData);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            final String res = response.body();
                            final String Base64EncodedStr = "" + res;
                            // The reply body is itself Base64 of a JSON document. It is decoded
                            // and then read with the platform default charset.
                            final byte[] Base64EncodedBytes = Base64.decode(Base64EncodedStr, Base64.DEFAULT);
                            final String Base64EncodedString = new String(Base64EncodedBytes);

                            final JSONObject jsonRootObject = new JSONObject(Base64EncodedString);
                            final JSONObject jsonRootObject2 = jsonRootObject.getJSONObject("ErrorInfo");
                            // optInt yields 0 when ErrorCode is absent, so a reply without a code
                            // counts as success. A missing ErrorText makes getString throw, and
                            // that lands in the catch below.
                            int ErrorCode = jsonRootObject2.optInt("ErrorCode");
                            String ErrorText = jsonRootObject2.getString("ErrorText");
                            // Quote characters are stripped before the server text is shown to the
                            // user.
                            ErrorText = ErrorText.replace("\"", "");

                            if (ErrorCode == 0) {
                                getOperations();
                            }

                        } catch (Exception e) {
                            // Parse or read failures are logged to Firebase under API_CONNECTION
                            // with the exception text.
                            e.printStackTrace();
                            //FireBase
                            final Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        String message = response.message();
                        Log.i("ErrorBody", message);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            //FireBase
            final Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Shows the additional-text dialog. Picking a list entry appends its text and accumulates its
     * price. The tick button saves the text and adds the accumulated price to the totals.
     */
    public void showDialogAdditionalText(final int animationSource, final Activity activity, final int Bid, final int Nr, final String date) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so only tick, clear or cross close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_addtional_texts);

        Button btnMedium = (Button) dialog.findViewById(R.id.tvMedium);
        Button btnWelldone = (Button) dialog.findViewById(R.id.tvWelldone);
        Button btnRare = (Button) dialog.findViewById(R.id.tvRare);
        TextView getdata = (TextView) dialog.findViewById(R.id.tvGetData);
        LinearLayout llGetData = (LinearLayout) dialog.findViewById(R.id.llGetData);
        LinearLayout llShowData = (LinearLayout) dialog.findViewById(R.id.llShowData);
        ImageView ivGetDataCross = (ImageView) dialog.findViewById(R.id.ivGetDataCross);
        ImageView ivClear = (ImageView) dialog.findViewById(R.id.ivClear);
        ImageView ivMinus = (ImageView) dialog.findViewById(R.id.ivMinus);
        ImageView tick = (ImageView) dialog.findViewById(R.id.tick);
        final EditText etText = (EditText) dialog.findViewById(R.id.etText);
        final EditText invisibleText = (EditText) dialog.findViewById(R.id.invisText);
        // tvGprice is looked up in the activity layout, not in the dialog.
        TextView tvGprice = (TextView) findViewById(R.id.tvGprice);


        // The field is prefilled with the last saved additional text.
        etText.setText(SelvoNorApplication.getInstance().useString("AddText"));

        // count the additional texts that carry a price
        int calc = 0;
        // arr and arr2 are parallel: arr2[i] is the price string of text arr[i]. arr2 must be at
        // least as long as arr. Only "", " " and "0.0" count as no price, so "0" or "0.00" would
        // count as priced.
        for (int i = 0; i < arr.length; i++) {
            if (!arr2[i].equalsIgnoreCase("") && !arr2[i].equalsIgnoreCase(" ") && !arr2[i].equalsIgnoreCase(("0.0"))) {
                calc++;
            }
        }
        // The first pass only counts, so the second pass can fill an array of exact size. Example:
        // arr {A, B, C} with arr2 {"1.5", "0.0", " "} gives checkArray {A}.
        final String[] checkArray = new String[calc];
        int index_Arr = 0;
        for (int i = 0; i < arr.length; i++) {
            if (!arr2[i].equalsIgnoreCase("") && !arr2[i].equalsIgnoreCase(" ") && !arr2[i].equalsIgnoreCase(("0.0"))) {
                checkArray[index_Arr] = arr[i];

                Log.e("ArrayTest", checkArray[index_Arr]);
                String test = etText.getText().toString();
                // This is a substring test. A priced text anywhere in the restored text, even
                // inside a longer word, suppresses the soft keyboard on focus.
                if (test.contains(checkArray[index_Arr])) {
                    etText.setShowSoftInputOnFocus(false);
                }
                index_Arr++;
            }
        }

        Log.e("EditText", etText.getText().toString());


        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        GetAddtionalTestsAdapter getAddtionalTestAdapter = new GetAddtionalTestsAdapter(activity, arr);
        listView.setAdapter(getAddtionalTestAdapter);
        etText.requestFocus();
        // The field takes focus, but the keyboard stays hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                boolean checkForAdditional = true;

                // A priced text already in the field is not appended again, so its price is never
                // added twice. Unpriced texts can be appended repeatedly. Matching is by
                // substring, so "Cola" already present also blocks a later "Cola" pick.
                for (int i = 0; i < checkArray.length; i++) {
                    Log.e("Test", checkArray[i] + " " + String.valueOf(checkArray.length));
                    if (etText.getText().toString().contains(checkArray[i])) {
                        if (arr[position].equalsIgnoreCase(checkArray[i])) {
                            checkForAdditional = false;
                        }
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                }
                if (checkForAdditional) {
                    etText.append(" " + arr[position] + " ");
                    float taddValue;
                    // invisibleText holds the running sum of prices of the texts appended in this
                    // dialog, as a float string. Example: empty, then pick "1.5" gives "1.5", then
                    // pick "2.0" gives "3.5".
                    if (!invisibleText.getText().toString().equalsIgnoreCase("") && !invisibleText.getText().toString().equalsIgnoreCase(" ")) {
                        Log.e("Print AdditionalValue", invisibleText.getText().toString());
                        taddValue = Float.parseFloat(invisibleText.getText().toString());
                        Float addValue = Float.parseFloat(arr2[position]);
                        float totalAdditionalValue = taddValue + addValue;
                        invisibleText.setText(String.valueOf(totalAdditionalValue));
                        etText.setShowSoftInputOnFocus(false);
                        Log.e("Print AdditionalValue", invisibleText.getText().toString());
                    } else {
                        // The first price is stored verbatim. A blank price leaves the field
                        // blank, so the next pick starts the sum afresh.
                        invisibleText.setText(String.valueOf(arr2[position]));
                    }
                }
                if (!arr2[position].equalsIgnoreCase("") && !arr2[position].equalsIgnoreCase(" ") && !arr2[position].equalsIgnoreCase(("0.0"))) {
                    etText.setShowSoftInputOnFocus(false);
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        });
        tick.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only non-empty text is saved. Empty text shows NoData and closes the
                        // dialog without touching stored values.
                        if (!etText.getText().toString().equalsIgnoreCase("")) {
                            setAdditionalText(Bid, Nr, date, etText.getText().toString(), invisibleText.getText().toString());
                            SelvoNorApplication.getInstance().saveString("AddText", etText.getText().toString());

                            // The extra amount is added to both the stored Saldo and GPrice. Both
                            // were saved as double strings by getAOpenOperationApi and are parsed
                            // back as float here. Example: Saldo "12.5" plus "3.5" shows as 16,00
                            // € and saves "16.0".
                            if (!invisibleText.getText().toString().equalsIgnoreCase("") && !invisibleText.getText().toString().equalsIgnoreCase(" ")) {
                                float oldSaldo = Float.parseFloat(SelvoNorApplication.getInstance().useString("Saldo"));
                                float newSaldo = Float.parseFloat((invisibleText.getText().toString()));
                                float oldGPrice = Float.parseFloat(SelvoNorApplication.getInstance().useString("GPrice"));
                                mTitlePrice.setText(String.valueOf(n.format(oldSaldo + newSaldo)));
                                tvGprice.setText(String.valueOf(n.format(oldGPrice + newSaldo)));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(oldGPrice + newSaldo));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(oldSaldo + newSaldo));
                                etText.setShowSoftInputOnFocus(false);
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            }
                            dialog.dismiss();
                        } else {
                            Toast.makeText(OperationsActivity.this, R.string.NoData, Toast.LENGTH_SHORT).show();
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            dialog.dismiss();
                        }
                        SelvoNorApplication.hideKeyBoard(v, OperationsActivity.this.getApplicationContext());
                    }
                });

        ivMinus.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String str = etText.getText().toString();
                        if (!str.equalsIgnoreCase("")) {
                            // This drops the last character. The guard keeps substring from
                            // getting a negative end on empty text.
                            etText.setText(str.substring(0, str.length() - 1));
                        }
                    }
                });
        btnMedium.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Medium is added at most once. The cursor then moves to the end of the
                        // text.
                        if (!etText.getText().toString().contains("Medium")) {
                            etText.setText(etText.getText().toString() + " Medium ");
                            etText.setSelection(etText.getText().length());
                        }
                    }
                });

        ivClear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                        // Only the field is cleared. The stored AddText is unchanged, so the old
                        // text returns when the dialog is next opened.
                        etText.setText("");
                        dialog.dismiss();
                    }
                });
        ivGetDataCross.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This closes the dialog without saving anything.
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Flag 0 hides the keyboard however it was shown.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);

    }

    /**
     * Builds an OPENOPERATION request for operation opr at tableName. It is sent as Base64 of its
     * Gson JSON.
     */
    public void getOpenOperation(int opr, String tableName) {
        // When offline, no request is made. The progress dialog is hidden and a toast is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));

            String command = "OPENOPERATION";
            ArrayList<OpenOperationData> data = new ArrayList<>();
            data.add(new OpenOperationData(opr));
            OpenOperation operation = new OpenOperation(SelvoNorApplication.getInstance().
                    useString("mEtClientId"),
                    tableName, command, data);

            String json = new Gson().toJson(operation);
            Log.e("json B'fore base64", json);

            // getBytes() uses the platform default charset, matching the decode of the reply.
            final byte[] data1 = json.getBytes();
            String afterbase64 = Base64.encodeToString(data1, Base64.DEFAULT);
            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline. All of them
            // are stripped so the quoted payload stays on one line.
            String encodedString = afterbase64.replace("\n", "");
            Log.e("first OpenOperation:::::", encodedString);
            getAOpenOperationApi(encodedString);
        } else {
            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the open-operation request. The reply's booking and table state goes into application
     * storage, and then the booking screen opens.
     */
    private void getAOpenOperationApi(final String data) {
        final ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        // One list collects the courses of every Data element. setcolorCoursesini receives the
        // growing list after each element.
        final ArrayList<GetCourseCallListModel> getCourseCallsArrayList = new ArrayList<>();
        try {
            final String afterjsonData = "\"" + data + "\"";
            Call<String> call = ai.submitData((SelvoNorApplication.getInstance().useString("mEtClientId")), afterjsonData);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            final Bundle bundle = new Bundle();


                            Log.e("response", response.body());
                            String res = response.body();
                            String Base64EncodedStr = "" + res;
                            byte[] Base64EncodedBytes = Base64.decode(Base64EncodedStr, Base64.DEFAULT);
                            String Base64EncodedString = new String(Base64EncodedBytes);

                            JSONObject jsonRootObject = new JSONObject(Base64EncodedString);
                            JSONObject jsonRootObject2;
                            jsonRootObject2 = jsonRootObject.getJSONObject("ErrorInfo");
                            int ErrorCode = jsonRootObject2.optInt("ErrorCode");
                            String ErrorText = jsonRootObject2.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");

                            if (ErrorCode == 0) {

                                JSONArray jsonArray;
                                jsonArray = jsonRootObject.getJSONArray("Data");
                                // Each Data element overwrites the same stored keys and opens the
                                // booking screen again. Only the last element's values remain
                                // stored.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                                    String TName = jsonObj.getString("TName");
                                    String Info = jsonObj.getString("Info");
                                    double Saldo = jsonObj.getDouble("Saldo");
                                    int BookingCount = jsonObj.getInt("BookingCount");
                                    boolean TakeAway = jsonObj.getBoolean("TakeAway");
                                    JSONArray getCoursCallTimeArray = jsonObj.getJSONArray("ListCourse");
                                    Log.e("Laenge der Arrayliste", String.valueOf(getCoursCallTimeArray.length()));
                                    for (int j = 0; j < getCoursCallTimeArray.length(); j++) {
                                        JSONObject jsonObj2 = getCoursCallTimeArray.getJSONObject(j);
                                        Log.e("Test JSON Structure", jsonObj2.toString());
                                        String Course = jsonObj2.getString("Course");
                                        String CourseTime = jsonObj2.getString("CourseTime");
                                        String CourseCall = jsonObj2.getString("CourseCall");
                                        GetCourseCallListModel getCourseCallsList = new GetCourseCallListModel(Course, CourseTime, CourseCall);
                                        getCourseCallsArrayList.add(getCourseCallsList);
                                    }
                                    // This runs once per Data element, each time with all courses
                                    // gathered so far.
                                    FragBookingScreen.setcolorCoursesini(getCourseCallsArrayList);
                                    JSONObject jsonobj = jsonObj.getJSONObject("LastBooking");
                                    FragBookingScreen bookingScreen = new FragBookingScreen();
                                    SelvoNorApplication.getInstance().saveInt("BID", (jsonobj.getInt("BID")));
                                    SelvoNorApplication.getInstance().saveInt("BonNr", (jsonobj.getInt("BonNr")));
                                    SelvoNorApplication.getInstance().saveString("ItemNr", (jsonobj.getString("ItemNr")));
                                    // Qty, Saldo and GPrice are stored as strings so they can be
                                    // parsed back later.
                                    SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(jsonobj.getDouble("Qty")));
                                    SelvoNorApplication.getInstance().saveString("Info", Info);
                                    SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(Saldo));
                                    SelvoNorApplication.getInstance().saveString("TName", TName);
                                    SelvoNorApplication.getInstance().saveBoolean("TakeAway", TakeAway);
                                    SelvoNorApplication.getInstance().saveString("AddText", jsonobj.getString("AddText"));
                                    SelvoNorApplication.getInstance().saveBoolean("Cancel", jsonobj.getBoolean("Cancel"));
                                    SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(jsonobj.getDouble("GPrice")));
                                    SelvoNorApplication.getInstance().saveString("BText", jsonobj.getString("BText"));
                                    SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);

                                    SelvoNorApplication.getInstance().saveString("Course", jsonobj.getString("Course"));
                                    SelvoNorApplication.getInstance().saveBoolean("CourseCall", jsonobj.getBoolean("CourseCall"));

                                    // without snack mode the table plan entry is removed from the menu
                                    if (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0 && !SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                        Log.e("Test der ListView/Tischplan", "Tischplan wird geloescht");
                                        // Each pass through this branch removes one more header,
                                        // the third from the end. The list must hold at least
                                        // three entries.
                                        listDataHeader.remove(listDataHeader.size() - 3);
                                    }
                                    OpenFragment(bookingScreen);
                                    // tableplan is a static view of FragOperations. It is hidden
                                    // once a booking screen opens.
                                    FragOperations.tableplan.setVisibility(View.GONE);
                                    Log.e("setCourseText wird mit", SelvoNorApplication.getInstance().useBoolean("CourseCall") + " " + SelvoNorApplication.getInstance().useString("Course") + "aufgerufen");
                                }

                            } else {
                                // A non-zero error code shows the server's error text instead of
                                // opening a booking.
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                SelvoNorApplication.showToast(OperationsActivity.this, ErrorText);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            //FireBase
                            final Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        String message = response.message();
                        Log.i("ErrorBody", message);
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
            //FireBase
            final Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

}

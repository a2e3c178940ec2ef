/*
 * Shows a list of bills that can be copied, lets the user pick one, and asks the server to print a
 * copy of it. onCreate fetches the list with a GETBILLSCOPY request, and the Base64 JSON reply
 * fills getBillsCopyModelArrayList and the ListView adapter. Tapping a row stores its PID; the
 * tick button then sends PRINTBILLCOPY for that PID and closes the screen when the server returns
 * ErrorCode 0. Both requests use the timestamp in date and the same encode, quote, submitData and
 * decode sequence. A NetworkStateReceiver registered in onResume shows a dialog when connectivity
 * drops.
 */
package com.selvonor.posbillmobile.app.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.adapter.GetbillscopyAdapter;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.model.GetBillsCopyModel;
import com.selvonor.posbillmobile.app.request.GetBillsCopy;
import com.selvonor.posbillmobile.app.request.GetBillsCopyData;
import com.selvonor.posbillmobile.app.request.PrintBillCopy;
import com.selvonor.posbillmobile.app.request.PrintBillCopyData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own tick and cross clicks and the connectivity callbacks from NetworkStateReceiver.
 */
public class GetBillsCopyActivity extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {

    ImageView tick, cross;
    Calendar cal = Calendar.getInstance();
    /**
     * Formats the request timestamp; date is set from it once in onCreate and reused by both
     * requests.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    String date;
    /**
     * Backing list for the adapter; rows are only appended, so list positions follow the order of
     * the server's Data array.
     */
    ArrayList<GetBillsCopyModel> getBillsCopyModelArrayList = new ArrayList<>();
    private ListView mListView;
    /**
     * PID of the last tapped row; it stays 0 until a row is tapped, and 0 is then what the tick
     * button sends.
     */
    int PID;
    ArrayList<GetBillsCopyModel> selectLstBillList;
    FirebaseAnalytics mFirebaseAnalytics;
    private NetworkStateReceiver networkStateReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onResume so the activity stops receiving connectivity
        // broadcasts.
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void networkAvailable() {
    }

    @Override
    public void networkUnavailable() {
        // Lets the receiver show its offline dialog on top of this activity.
        networkStateReceiver.showDialog(this);

    }

    @Override
    protected void onResume() {
        // Drops the previous receiver first, so repeated resumes never leave two registered
        // instances.
        if (networkStateReceiver != null) {
            networkStateReceiver.removeListener(this);
            this.unregisterReceiver(networkStateReceiver);
        }
        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Passes the stored "SelectedLanguage" to the receiver before any dialog can be shown.
        networkStateReceiver.changeLang(SelvoNorApplication.getInstance().useString("SelectedLanguage"));
        super.onResume();
    }

    /**
     * Empty, so the back key has no effect; the screen closes only through the cross button or
     * after a successful print.
     */
    @Override
    public void onBackPressed() {
    }
    boolean hospitalityReceipt;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_bills_copy);
        // Captured once, so both the list and print requests carry the time this screen was
        // created.
        date = sdf.format(cal.getTime());
        tick = findViewById(R.id.tick);
        cross = findViewById(R.id.cross);
        tick.setOnClickListener(this);
        cross.setOnClickListener(this);
        // ListView
        mListView = findViewById(R.id.listViewBill);
        // Single choice with a gray selector keeps the tapped row highlighted as the chosen bill.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setSelector(android.R.color.darker_gray);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // position indexes the same list the adapter was built from, so it maps straight
                // to the tapped model.
                GetBillsCopyModel model = (GetBillsCopyModel) getBillsCopyModelArrayList.get(position);
                selectLstBillList = new ArrayList<GetBillsCopyModel>();
                selectLstBillList.add(model);
                PID = selectLstBillList.get(0).getPID();
            }
        });
        // The list request is asynchronous; mFirebaseAnalytics is assigned right after it, and the
        // response callbacks run on the main thread only after onCreate returns.
        GetGetBillsCopy();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tick:
                // Always requests an actual print (printFlag true) for the last tapped PID.
                PrintLastBillCopy(PID, true);
                break;
            case R.id.cross:
                finish();
                break;
            default:
        }
    }

    /**
     * When offline, a toast is shown instead of loading, and the list stays empty.
     */
    public void GetGetBillsCopy() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList<GetBillsCopyData> getBillsCopyDataList = new ArrayList<>();
            // The request carries a single GetBillsCopyData built with no arguments.
            getBillsCopyDataList.add(new GetBillsCopyData());
            GetBillsCopy OpenOperationData = new GetBillsCopy(SelvoNorApplication.getInstance().useString("mEtClientId"), date,
                    "GETBILLSCOPY", getBillsCopyDataList);
            String data = new Gson().toJson(OpenOperationData);
            Log.e("json B'fore base64", data);
            // Newlines added by Base64.DEFAULT are removed so the payload is one line.
            String values = Base64.encodeToString(data.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", values);
            GetGetBillsCopyApi(values);
        } else {
            SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
        }

    }

    private void GetGetBillsCopyApi(final String values) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            // Quoted so the body is sent as a JSON string literal.
            String body = "\"" + values + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), body);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String val = response.body();
                            // The reply is itself Base64 of a JSON object holding ErrorInfo and,
                            // on success, a Data array.
                            byte[] data = Base64.decode(val, Base64.DEFAULT);
                            String payload = new String(data);
                            JSONObject obj = new JSONObject(payload);
                            JSONObject ErrorInfo = obj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorString = ErrorInfo.getString("ErrorText").replace("\"", "");
                            // optInt returns 0 when ErrorCode is missing, so such a reply takes
                            // the success path.
                            if (ErrorCode == 0) {

                                JSONArray data2 = obj.getJSONArray("Data");
                                // Each Data entry becomes one row; a missing field throws and
                                // aborts the whole list, leaving the adapter unset.
                                for (int i = 0; i < data2.length(); i++) {
                                    JSONObject c1 = data2.getJSONObject(i);
                                    int PID = c1.getInt("PID");
                                    String BillNr = c1.getString("BillNr");
                                    String BillDate = c1.getString("BillDate");
                                    String TName =c1.getString("TName");
                                    String Customer = c1.getString("Customer");
                                    double saldo = c1.getDouble("Saldo");

                                    GetBillsCopyModel getBillsCopyModel = new GetBillsCopyModel(PID, BillNr, BillDate,
                                            TName,Customer,saldo);
                                    // Appended without clearing the field first, so a second call
                                    // would list the rows twice.
                                    getBillsCopyModelArrayList.add(getBillsCopyModel);
                                }
                                GetbillscopyAdapter getbillscopyAdapter = new GetbillscopyAdapter(getApplicationContext(),
                                        getBillsCopyModelArrayList);
                                mListView.setAdapter(getbillscopyAdapter);
                                // Progress is hidden only after the adapter is attached.
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            } else if (ErrorCode != 0) {
                                SelvoNorApplication.showToast(getApplicationContext(), ErrorString);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            }
                        } catch (Exception e) {
                            // Parse failures are reported to analytics as event API_CONNECTION,
                            // with the exception text under FAIL.
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        // Non-2xx response: only the HTTP message is logged and no toast is shown.
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                }
            });
        } catch (Exception e) {
            // Catches errors thrown while setting up the call itself; transport errors go to
            // onFailure instead.
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * When offline, nothing is sent and, unlike the list request, no message is shown.
     */
    private void PrintLastBillCopy(int pid, boolean printFlag) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList<PrintBillCopyData> printBillCopyDataList = new ArrayList<>();
            // One PrintBillCopyData carries the chosen PID and the print flag.
            printBillCopyDataList.add(new PrintBillCopyData(pid, printFlag));

            PrintBillCopy PrintBillCopy = new PrintBillCopy(SelvoNorApplication.getInstance().useString("mEtClientId"), date,
                    "PRINTBILLCOPY", printBillCopyDataList);
            String data = new Gson().toJson(PrintBillCopy);
            Log.e("json B'fore base64", data);
            String values = Base64.encodeToString(data.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", values);
            PrintLastBillCopyApi(values);
        }
    }

    private void PrintLastBillCopyApi(final String values) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            // Same quoting as the list request, so the server receives a JSON string literal.
            String body = "\"" + values + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), body);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String val = response.body();
                            byte[] data = Base64.decode(val, Base64.DEFAULT);
                            String payload = new String(data);
                            JSONObject obj = new JSONObject(payload);
                            JSONObject ErrorInfo = obj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorString = ErrorInfo.getString("ErrorText").replace("\"", "");
                            // On success the activity closes; on a server error its text is shown
                            // and the screen stays open, so the user can pick another row or
                            // retry.
                            if (ErrorCode == 0) {
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                SelvoNorApplication.showToast(getApplicationContext(), "Success");
                                // The toast uses the application context, so it stays visible
                                // after finish() closes the screen.
                                finish();
                            } else if (ErrorCode != 0) {
                                SelvoNorApplication.showToast(getApplicationContext(), ErrorString);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }
}

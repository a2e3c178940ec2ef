/*
 * Shows a list of deposit articles fetched from the server, lets the user set a quantity for each
 * row through a dialog, and on the tick books every row with a nonzero quantity as its own
 * request, one after another. Each request is a Gson-built JSON object, Base64-encoded, wrapped in
 * quotes and posted through Retrofit, and each reply is Base64 text that is decoded and read with
 * org.json. getDepositsModelArrayList is filled by GetDepositsApi, handed to the adapter, and read
 * row by row by BookDeposit, while the field x holds the index of the next row to book. The list
 * is loaded once from onCreate, and a network-state receiver registered in onResume shows a dialog
 * when connectivity drops.
 */
package com.selvonor.posbillmobile.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.RetrofitApi.TaskService;
import com.selvonor.posbillmobile.app.adapter.GetDepositsAdapter;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;
import com.selvonor.posbillmobile.app.model.GetDepositsModel;
import com.selvonor.posbillmobile.app.request.BookDeposit;
import com.selvonor.posbillmobile.app.request.BookDepositData;
import com.selvonor.posbillmobile.app.request.GetDeposit;
import com.selvonor.posbillmobile.app.request.GetDepositsData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetDeposits extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener
{

    /**
     * PID comes from the launching intent's extras and stays 0 when there are no extras or the key
     * is absent.
     */
    int PID,ArticleID;
    private Calendar cal = Calendar.getInstance();
    /**
     * The 'Z' in the pattern is a literal character rather than an offset, and the formatter uses
     * the device's default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Set once in onCreate, so the GETDEPOSITS request and every BOOKDEPOSIT request from this
     * screen carry the same timestamp.
     */
    private String date;
    ListView listviewBookVocher;
    private ImageView mCross, mTick;
    GetDepositsAdapter getDepositsAdapter;
    /**
     * The one list shared by GetDepositsApi, which appends to it, the adapter built over it, and
     * BookDeposit, which reads each row's quantity from it.
     */
    ArrayList<GetDepositsModel> getDepositsModelArrayList = new ArrayList<>();
    /**
     * Replaced with a fresh receiver on each onResume and unregistered in onDestroy.
     */
    private NetworkStateReceiver networkStateReceiver;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver created by the latest onResume.
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);

    }

    @Override
    public void networkAvailable() {
        //nothing
    }

    @Override
    public void networkUnavailable() {
        networkStateReceiver.showDialog(this);
    }

    @Override
    protected void onResume()
    {
        // Unregisters the previous receiver before registering a new one, so repeated pause and
        // resume cycles leave only one registered.
        if (networkStateReceiver != null) {
            networkStateReceiver.removeListener(this);
            this.unregisterReceiver(networkStateReceiver);
        }
        networkStateReceiver = new NetworkStateReceiver(GetDeposits.this);
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Passes the language stored under "SelectedLanguage" to the receiver, which uses it for
        // its no-network dialog.
        networkStateReceiver.changeLang(SelvoNorApplication.getInstance().useString("SelectedLanguage"));
        super.onResume();
    }

    @SuppressLint({"WrongConstant", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_book_voucher);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        Bundle extras = getIntent().getExtras();

        // Permits network use on the main thread; this screen's requests are all queued off it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (extras != null) {
            PID = extras.getInt("PID");
        }
         date = sdf.format(cal.getTime());

        listviewBookVocher = findViewById(R.id.listviewBookVocher);
        mCross=findViewById(R.id.cross);
        mTick=findViewById(R.id.tick);

        mCross.setOnClickListener(this);
        mTick.setOnClickListener(this);

        // Tapping a row opens the quantity dialog for that row's position.
        listviewBookVocher.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                getQuantity(R.style.DialogTheme, position);
            }
        });
        // Starts the one request that fills the list; the tick books nothing until that reply has
        // added rows.
        GetDeposits();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Builds the quantity dialog for one row; the value typed there is passed to the adapter for
     * that position, and BookDeposit later reads the row quantities from the same list.
     */
    public void getQuantity(int style,int position) {
        final Dialog dialog = new Dialog(GetDeposits.this);
        dialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
        // Back presses cannot dismiss it, so it closes only through the close icon or through OK
        // with a non-empty value.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = style;
        dialog.setContentView(R.layout.dialog_add);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ImageView icon = dialog.findViewById(R.id.dialog_close);
        TextView subheading = dialog.findViewById(R.id.subHeading);
        TextView heading = dialog.findViewById(R.id.title);
        Button ok = dialog.findViewById(R.id.ok_button);
        Button abort = dialog.findViewById(R.id.abort);
        final EditText quanityNumber = dialog.findViewById(R.id.etOprNumber);
        quanityNumber.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        quanityNumber.addTextChangedListener(new DecimalInputTextWatcher(quanityNumber,2));
        // Only one button is shown, and OK is the only way to submit a value.
        abort.setVisibility(View.GONE);
        subheading.setVisibility(View.GONE);
        heading.setText(getResources().getText(R.string.Quantity));

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                // Clears the typed text, and no quantity is passed on for the row.
                quanityNumber.setText("");
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decimal points are turned into commas for the emptiness check and turned back
                // into points for parsing; for example "2.5" becomes "2,5", passes the check and
                // parses as 2.5, while a lone "." becomes "," and only shows the toast.
                String data = quanityNumber.getText().toString().replace(".",",");
                if (data.isEmpty() || data.equals(","))
                {
                    SelvoNorApplication.showToast(getApplicationContext(), "Enter quanity");

                } else {
                    // An input the check lets through but Double cannot parse, such as "1,2,3",
                    // throws NumberFormatException here, because this handler has no catch.
                    double data1 = Double.parseDouble(data.replace(",","."));
                    getDepositsAdapter.update(position,data1);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Index of the next row to book; it only grows during a booking run and is not reset, so a
     * second tick after a finished run sends nothing.
     */
    public int x = 0;
    double Quantity,Price;
    /**
     * Books the deposit rows one per request, starting from index x. Each call either sends row x,
     * whose reply goes on with x+1, or skips it and goes on at once, until x reaches the list
     * size. Each row is sent as its own BOOKDEPOSIT request.
     */
    private void BookDeposit()
    {
        // When offline the method only shows a toast and leaves x unchanged, so the next tick
        // starts again at the same row.
        if (NetworkUtils.isNetworkAvailable(GetDeposits.this))
        {
            // Does nothing once x has reached the list size, and its callers check that condition
            // to decide whether to close the screen.
            if(x < getDepositsModelArrayList.size())
            {
                ArrayList<BookDepositData> bookDepositData = new ArrayList<>();
                // The operator id is stored as a string and parsed here, so a missing or
                // non-numeric "OprPID" value throws NumberFormatException.
                bookDepositData.add(new BookDepositData(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")),
                        getDepositsModelArrayList.get(x).getArtikleID(),
                        getDepositsModelArrayList.get(x).getPrice(),
                        getDepositsModelArrayList.get(x).getQty(),
                        getDepositsModelArrayList.get(x).getCourse(),
                        getDepositsModelArrayList.get(x).isCourseCall()));


                BookDeposit bookDeposit = new BookDeposit(SelvoNorApplication.getInstance().useString("mEtClientId"),
                        date, "BOOKDEPOSIT", bookDepositData);

                String json = new Gson().toJson(bookDeposit);
                Log.e("checkQty Deposit", json);
                // Base64.DEFAULT wraps its output with line breaks, and these are removed so the
                // payload stays a single line.
                String base64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");

                Log.e("datavalue", base64);
                // Rows with quantity 0.0 are built but not sent; the chain moves straight to the
                // next row.
                if(!(getDepositsModelArrayList.get(x).getQty() == 0.0))
                {
                    BookDepositApi(base64,getDepositsModelArrayList.get(x).getQty());
                }
                else
                {
                    // The skip path calls back into BookDeposit at once, so a run of k
                    // zero-quantity rows makes k nested calls before the next request or the end
                    // of the list.
                    BookDeposits2();
                }
            }

        }
        else
        {
            SelvoNorApplication.showToast(GetDeposits.this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Posts one encoded BOOKDEPOSIT payload, and on a 200 reply stores the booking result and
     * moves the chain on to the next row.
     */
    public void BookDepositApi(String base64,double qty)
    {
        // The Base64 text is sent as a quoted JSON string body.
        final String serviceData = "\"" + base64 + "\"";
        TaskService apiService = ApiClient.getClient().create(TaskService.class);
        Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), serviceData);
        // The progress covers the screen until the reply, so the tick cannot send a row twice.
        SelvoNorApplication.getInstance().showProgress(GetDeposits.this, "", getResources().getString(R.string.loading));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                // Only status 200 counts as success; on any other code x stays the same, so a
                // later tick sends this row again.
                if (response.code() == 200)
                {
                    Log.e("responses", String.valueOf(response));
                    String body = response.body();
                    byte[] valueDecoded = Base64.decode(body,Base64.DEFAULT);
                    String responseJSon = new String(valueDecoded);
                    try {
                        ArrayList<GetCourseCallListModel> getCourseCallListModelArrayList = new ArrayList<>();
                        JSONObject objFetDeposit = new JSONObject(responseJSon);
                        Log.e("objFetDeposit", String.valueOf(objFetDeposit));

                        // Data, OperationSaldo, BookingCount and LastBooking are read with getters
                        // that throw JSONException when a key is missing, which jumps to the catch
                        // below.
                        JSONObject objData = objFetDeposit.getJSONObject("Data");
                        double OperationSaldo = objData.getDouble("OperationSaldo");
                        int BookingCount = objData.getInt("BookingCount");
                        JSONObject objLastBooking = objData.getJSONObject("LastBooking");

                        // The fields of the last booking are saved in application storage, and
                        // each reply overwrites them, so at the end of a run they describe the
                        // last row booked.
                        SelvoNorApplication.getInstance().saveInt("BID", objLastBooking.getInt("BID"));
                        SelvoNorApplication.getInstance().saveInt("BonNr", objLastBooking.getInt("BonNr"));
                        SelvoNorApplication.getInstance().saveString("ItemNr", objLastBooking.getString("ItemNr"));
                        SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(objLastBooking.getDouble("Qty")));
                        SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(objLastBooking.getDouble("EPrice")));
                        SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(objLastBooking.getDouble("GPrice")));
                        SelvoNorApplication.getInstance().saveString("BText", objLastBooking.getString("BText"));
                        SelvoNorApplication.getInstance().saveBoolean("TakeAway", objLastBooking.getBoolean("TakeAway"));
                        SelvoNorApplication.getInstance().saveBoolean("Discountable", objLastBooking.getBoolean("Discountable"));
                        SelvoNorApplication.getInstance().saveInt("BType", objLastBooking.getInt("BType"));
                        SelvoNorApplication.getInstance().saveString("AddText", objLastBooking.getString("AddText"));
                        SelvoNorApplication.getInstance().saveBoolean("Cancel", objLastBooking.getBoolean("Cancel"));
                        SelvoNorApplication.getInstance().saveInt("Discount", objLastBooking.getInt("Discount"));
                        SelvoNorApplication.getInstance().saveInt("InHouseVoucher", objLastBooking.getInt("InHouseVoucher"));
                        SelvoNorApplication.getInstance().saveString("Course", objLastBooking.getString("Course"));
                        SelvoNorApplication.getInstance().saveBoolean("CourseCall", objLastBooking.getBoolean("CourseCall"));

                        // The operation balance is saved as a string.
                        SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OperationSaldo));
                        SelvoNorApplication.getInstance().saveInt("BookingCount",BookingCount);

                        JSONArray jsonArrayListCourse = objData.getJSONArray("ListCourse");
                        for (int j = 0; j < jsonArrayListCourse.length(); j++) {
                            JSONObject jsonObjectCoffee = jsonArrayListCourse.getJSONObject(j);
                            Log.e("Test JSON Structure", jsonObjectCoffee.toString());
                            String Course = jsonObjectCoffee.getString("Course");
                            String CourseTime = jsonObjectCoffee.getString("CourseTime");
                            String CourseCall = jsonObjectCoffee.getString("CourseCall");
                            getCourseCallListModelArrayList.add(new GetCourseCallListModel(Course, CourseTime, CourseCall));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putString("FAIL", "" + e);
                        mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                    }

                    SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                    SelvoNorApplication.showToast(getApplication(), "Success");
                    // Example with three rows whose quantities are 1, 0 and 2: the reply to row 0
                    // sets x to 1, BookDeposit skips row 1 and sends row 2 with x at 2, and the
                    // reply to row 2 sets x to 3, which closes the screen.
                    x++;
                    BookDeposit();
                    // The reply to the last row closes the screen.
                    if (x >= getDepositsModelArrayList.size()) {
                        finish();
                    }
                }
                else
                {
                    SelvoNorApplication.showToast(getApplicationContext(), "Error");
                    SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("FAIL", "" + e);
                mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
            }
        });
    }

    /**
     * Moves past the current row without sending it and goes on with the next one.
     */
    public void BookDeposits2()
    {
        x++;
        BookDeposit();
    }

    /**
     * Sends one GETDEPOSITS request while offline checks and the progress display are handled
     * here; the reply is processed in GetDepositsApi.
     */
    private void GetDeposits()
    {
        if (NetworkUtils.isNetworkAvailable(GetDeposits.this))
        {
            SelvoNorApplication.getInstance().showProgress(GetDeposits.this, "", getResources().getString(R.string.loading));
            ArrayList<GetDepositsData> bookDepositData = new ArrayList<>();
            // The request carries a single GetDepositsData entry built with its no-argument
            // constructor.
            bookDepositData.add(new GetDepositsData());


            GetDeposit bookDeposit = new GetDeposit(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    date, "GETDEPOSITS", bookDepositData);

            String json = new Gson().toJson(bookDeposit);
            Log.e("json B'fore base64", json);
            // Newlines from Base64.DEFAULT are removed, as in BookDeposit.
            String base64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");

            Log.e("datavalue", base64);
            GetDepositsApi(base64);
        }
        else
        {
            SelvoNorApplication.showToast(GetDeposits.this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Posts the GETDEPOSITS payload, decodes the Base64 reply and, when ErrorInfo reports code 0,
     * adds one row per Data entry and attaches the adapter.
     */
    private void GetDepositsApi(String base64)
    {
        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            final String serviceData = "\"" + base64 + "\"";
            apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), serviceData).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, final Response<String> response) {
                    // Unlike the booking call, any 2xx status is accepted here.
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String body = response.body();
                            byte[] valueDecoded = Base64.decode(body,Base64.DEFAULT);
                            String responseJSon = new String(valueDecoded);
                            JSONObject jsonResponse = new JSONObject(responseJSon);
                            JSONObject errorInfo = jsonResponse.getJSONObject("ErrorInfo");
                            // optInt returns 0 when ErrorCode is absent, which is read as success,
                            // while a missing ErrorText makes getString throw and ends in the
                            // catch below.
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String ErrorText = errorInfo.getString("ErrorText").replace("\"", "");
                            if (errorCode == 0)
                            {
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                JSONArray data = jsonResponse.getJSONArray("Data");
                                // Rows are appended and the list is not cleared first, so the
                                // method relies on being called once, from onCreate.
                                for (int i = 0; i<data.length(); i++){
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    int marketId =  jsonObject.getInt("PID");
                                    int artikleID  =  jsonObject.getInt("ArticleID");
                                    String artikleNr  =  jsonObject.getString("ArticleNr");
                                    String billText  =  jsonObject.getString("Billtext");
                                    double price  =  jsonObject.getDouble("Price");

                                    // Each row starts with an empty course and courseCall set to
                                    // false; these values are sent unchanged in each BOOKDEPOSIT
                                    // request.
                                    GetDepositsModel getDepositsModel = new GetDepositsModel(marketId, artikleID, artikleNr, billText, price,"",false);
                                    getDepositsModelArrayList.add(getDepositsModel);
                                }

                                // The adapter is built over the same list that BookDeposit reads.
                                getDepositsAdapter  = new GetDepositsAdapter(getApplicationContext(), getDepositsModelArrayList);
                                listviewBookVocher.setAdapter(getDepositsAdapter);
                            }
                            else
                            {
                                SelvoNorApplication.showToast(getApplicationContext(), ErrorText);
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
                        // A non-2xx reply only logs its message and hides the progress, leaving
                        // the list empty.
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

    /**
     * Back presses are ignored, so the screen closes only through the cross, the tick or the end
     * of a booking run.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cross:
                finish();
                break;
            case R.id.tick:
                // The requests are queued and the last reply closes the screen. Only when no row
                // is sent does the screen close here.
                BookDeposit();
                // For example, when every quantity is 0 the synchronous skips take x up to the
                // list size before BookDeposit returns, and the screen closes here; when a request
                // was queued, x is still below the size at this point.
                if (x >= getDepositsModelArrayList.size())
                {
                    SelvoNorApplication.showToast(getApplication(), "Success");
                    finish();
                }
                break;
        }
    }
}

/*
 * Runs a camera barcode screen that works in one of three modes, picked from intent extras:
 * customer-card lookup, article lookup and booking, or reading a pipe-separated host and port code
 * to set up the server connection. Every server exchange follows one pattern. A request object
 * holding the stored client id, the timestamp taken in onCreate, an action name and a one-item
 * data list is turned into JSON by Gson, Base64-encoded, quoted and posted. The reply is
 * Base64-decoded, and its ErrorInfo.ErrorCode decides success. An article booking runs
 * CHECKBOOKITEM, then a chain of optional dialogs for age, calculated quantity, portion size and
 * extra text, and ends in BOOKITEM. The steps share state through fields set by replies, the
 * static arr of forced texts, and values in the SelvoNorApplication store that each step reads
 * back.
 */
package com.selvonor.posbillmobile.app.activity.QrcodeScanner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.RetrofitApi.TaskService;
import com.selvonor.posbillmobile.app.activity.GetAdditionalItemsZA;
import com.selvonor.posbillmobile.app.activity.SettingsActivity;
import com.selvonor.posbillmobile.app.adapter.GetAddtionalTestsAdapter;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.request.BookItem;
import com.selvonor.posbillmobile.app.request.BookItemData;
import com.selvonor.posbillmobile.app.request.CheckArticle;
import com.selvonor.posbillmobile.app.request.CheckArticleData;
import com.selvonor.posbillmobile.app.request.CheckBookItem;
import com.selvonor.posbillmobile.app.request.CheckBookItemData;
import com.selvonor.posbillmobile.app.request.CheckCustomerCard;
import com.selvonor.posbillmobile.app.request.CheckCustomerCardData;
import com.selvonor.posbillmobile.app.request.CheckIP;
import com.selvonor.posbillmobile.app.request.CheckIPData;
import com.selvonor.posbillmobile.app.request.SetCustomer;
import com.selvonor.posbillmobile.app.request.SetCustomerData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import info.androidhive.barcode.BarcodeReader;

import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScannerActivity extends AppCompatActivity implements BarcodeReader.BarcodeReaderListener, View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {
    /**
     * Formats request timestamps. The quoted 'Z' is literal text, so the formatter appends the
     * letter Z without converting anything, and the time fields come from the formatter's default
     * time zone; 2:05:09.7 pm local time ends in 14:05:09.700Z.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * ForCustomerInfo and Artikelscannen select the scan mode; onCreate reads them from the intent
     * extras, and onScanned tests them in that order. With neither set, a scanned value is handled
     * as a server-address code.
     */
    boolean Check, ForCustomerInfo, Artikelscannen;
    /**
     * Timestamp string sent with every request. It is computed once in onCreate, so all requests
     * from one screen carry the same value, however long the screen stays open.
     */
    String date;
    TextView mScanText;
    ImageView mIvBackArrow;
    BarcodeReader mBarcodeReader;
    FirebaseAnalytics mFirebaseAnalytics;
    Calendar cal;
    private RelativeLayout relScanner, relWhiteBg;
    TextView tvScanTitle, lineOne, lineTwo, tvZuordnen;
    private Button ok_button, cancel_button;
    private LinearLayout llKunden;

    /**
     * Additional texts from the latest successful CHECKBOOKITEM reply, rebuilt on each such reply
     * and shown as the pick list in showDialogAdditionalText. Being static, it is shared by every
     * instance of this activity.
     */
    public static String[] arr;

    EditText etCount;

    private NetworkStateReceiver networkStateReceiver;
    /**
     * Results of the last successful lookup: CustomerID from the customer-card reply, and AID,
     * Billtext and Price from the article reply. The panel click and the booking dialogs read
     * these fields, so a new scan replaces what they book.
     */
    String CustomerID, AID, Billtext;
    double Price;

    /**
     * Eight flags, all false, kept in one static array. getUsedCours hands out this array itself,
     * not a copy, so a change made by any caller is seen by every other caller.
     */
    private static boolean[] usedCours = {false, false, false, false, false, false, false, false};

    /**
     * The scan mode starts unset and is switched in onCreate from the intent extras. The Calendar
     * is captured here, so the request timestamp reflects when this activity object was built.
     */
    public ScannerActivity() {
        ForCustomerInfo = false;
        Artikelscannen = false;
        Check = true;
        cal = Calendar.getInstance();
    }

    public static boolean[] getUsedCours() {
        return usedCours;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onResume. networkStateReceiver is first assigned there,
        // so this relies on onResume having run at least once. Any exception thrown by the
        // superclass teardown is caught and ignored.
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
        try {
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    @Override
    public void networkAvailable() {
    }

    @Override
    public void networkUnavailable() {
        // Lets the receiver show its own no-connection dialog over this screen. networkAvailable
        // does nothing, so this class never closes that dialog itself.
        networkStateReceiver.showDialog(this);
    }

    @Override
    protected void onResume() {
        // onResume runs after every return to the screen. Removing and unregistering the previous
        // receiver first keeps exactly one receiver registered with one listener, instead of
        // stacking one more on each resume.
        if (networkStateReceiver != null) {
            networkStateReceiver.removeListener(this);
            this.unregisterReceiver(networkStateReceiver);
        }
        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Hides the result panel on every resume, so it shows again only after a new lookup
        // succeeds.
        llKunden.setVisibility(View.GONE);
        // Passes the language saved under SelectedLanguage to the fresh receiver each time it is
        // created.
        networkStateReceiver.changeLang(SelvoNorApplication.getInstance().useString("SelectedLanguage"));

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);


        tvScanTitle = findViewById(R.id.tvScanTitle);
        relWhiteBg = findViewById(R.id.relWhiteBg);
        relScanner = findViewById(R.id.relScanner);
        lineOne = findViewById(R.id.lineOne);
        lineTwo = findViewById(R.id.lineTwo);
        tvZuordnen = findViewById(R.id.tvZuordnen);
        llKunden = findViewById(R.id.llKunden);
        ok_button = findViewById(R.id.ok_button);
        etCount = findViewById(R.id.etCount);
        cancel_button = findViewById(R.id.cancel_button);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Guards the panel's count field. afterTextChanged keeps the latest text in sBackup; if
        // reading it throws, the field is set back to that copy and the cursor is placed at its
        // end.
        etCount.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            String sBackup;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    if (!s.equals("")) {
                        sBackup = s.toString();
                    } else
                        return;

                } catch (Exception e) {
                    etCount.setText(sBackup);
                    etCount.setSelection(etCount.getText().toString().length());
                    return;
                }
            }
        });


        // Cancel on the in-screen panel brings the scanner view back and hides the white
        // background layer.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relScanner.setVisibility(View.VISIBLE);
                relWhiteBg.setVisibility(View.GONE);
            }
        });

        // Lifts StrictMode's checks on the thread running onCreate, the main thread. A blocking
        // network call made there then does not raise NetworkOnMainThreadException, and
        // CheckIfClientExistApi makes such a call.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Extras choose the mode and the title. getBoolean returns false for a missing key, so
        // with no extras or neither flag set the screen stays in server-address mode and keeps the
        // layout's title. If both flags are true, customer mode wins here and in onScanned.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            ForCustomerInfo = b.getBoolean("ForCustomerInfo");
            Artikelscannen = b.getBoolean("Artikelscannen");
            if (ForCustomerInfo) {
                tvScanTitle.setText(getResources().getText(R.string.Kundenkarte_scannen));
            } else if (Artikelscannen) {
                tvScanTitle.setText(getResources().getText(R.string.Artikel_scannen));
            }
        }

        // Formats the time captured in the constructor. Every request built later uses this one
        // value.
        date = sdf.format(cal.getTime());

        //scanner
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        // The scanner fragment from the layout; onScanned uses it to play a beep after each read.
        mBarcodeReader = (BarcodeReader) getSupportFragmentManager().findFragmentById(R.id.barcode_scanner);
        mScanText = findViewById(R.id.scanText);

        mIvBackArrow = findViewById(R.id.ivBackArrow);
        mIvBackArrow.setOnClickListener(this);

        // The result panel serves both modes, and its label decides the branch. If the text equals
        // Zuordnen, ignoring case, the click assigns the scanned customer through SetCustomers.
        // Any other text opens the count dialog for the scanned article, using the AID, Billtext
        // and Price fields from the last article reply. ScanArtikleApi sets the label to the
        // Buchen string before it shows the panel.
        llKunden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvZuordnen.getText().toString().equalsIgnoreCase("Zuordnen")) {
                    SetCustomers(CustomerID);
                } else {
                    addExtraNumber(R.style.DialogTheme, ScannerActivity.this, AID, Billtext, Price);
                }
            }

        });


    }

    /**
     * Builds a CHECKCUSTOMERCARD request for one card number and hands the encoded body to
     * CheckCustomerCardApi. With no network it only shows a toast and sends nothing.
     */
    private void CheckCustomerCard(String cardno) {
        if (NetworkUtils.isNetworkAvailable(this)) {

            ArrayList<CheckCustomerCardData> actions = new ArrayList<>();
            actions.add(new CheckCustomerCardData(cardno));
            CheckCustomerCard dataModel = new CheckCustomerCard(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    date, "CHECKCUSTOMERCARD", actions);

            Gson gson = new Gson();
            String json = gson.toJson(dataModel);
            Log.e("json B'fore base64", json);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            // Base64.DEFAULT breaks its output into lines of 76 characters and adds a trailing
            // newline, so every newline is removed to send the body as one line.
            byte[] data = json.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);
            CheckCustomerCardApi(base64);
        } else {
            SelvoNorApplication.showToast(this, String.valueOf(getResources().getText(R.string.noInternet)));
        }
    }

    /**
     * Posts the card request asynchronously. Retrofit on Android runs the callback later on the
     * main thread, which is why the views can be updated inside it.
     */
    private void CheckCustomerCardApi(String data) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The Base64 text is sent wrapped in a pair of double-quote characters, as in every
            // request of this class.
            String newString = "\"" + data + "\"";
            apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), newString).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body().toString());
                            String jsonD = response.body().toString();
                            // Replies are Base64 text as well; decoding and then parsing gives an
                            // object with ErrorInfo and, on success, Data. optInt gives 0 when
                            // ErrorCode is missing or not a number, so such a reply is handled as
                            // a success. A missing ErrorText, Data or data key makes a get call
                            // throw, and control goes to the catch below.
                            String data = new String(Base64.decode(jsonD, Base64.DEFAULT));

                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = jsonObject1.optInt("ErrorCode");
                            String errorText = jsonObject1.getString("ErrorText").replace("\"", "");
                            if (errorCode == 0) {
                                JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
                                // Kept for the panel click, which sends it with SETCUSTOMER. This
                                // path leaves tvZuordnen unchanged, so which branch the click
                                // takes depends on the label's current text.
                                CustomerID = jsonObject2.getString("CustomerID");
                                String mLine1 = jsonObject2.getString("Line1");
                                String mLine2 = jsonObject2.getString("Line2");

                                lineOne.setText("" + mLine1);
                                lineTwo.setText("" + mLine2);
                                llKunden.setVisibility(View.VISIBLE);
                                SelvoNorApplication.getInstance().hideProgress(ScannerActivity.this);

                                // The server's ErrorText is shown under the scanner even on
                                // success, with its quote characters already removed.
                                mScanText.setText("" + errorText);

                            } else {
                                SelvoNorApplication.showToast(ScannerActivity.this, errorText);
                                mScanText.setText("" + errorText);
                            }
                        } catch (Exception e) {
                            // A parse failure hides the progress indicator and logs the exception
                            // text to analytics under API_CONNECTION. A reply that is not
                            // successful at the HTTP level is ignored without any message.
                            SelvoNorApplication.getInstance().hideProgress(ScannerActivity.this);
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Transport failures are only logged, and the progress indicator is hidden;
                    // the user gets no message.
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(ScannerActivity.this);
                }
            });

        } catch (Exception e) {
            // Catches exceptions thrown while building or enqueuing the call. Exceptions inside
            // the callbacks are handled there.
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(this);
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }

    }

    @Override
    public void onScanned(Barcode barcode) {
        // Each read first shows the raw value and beeps; only then does the mode decide what to do
        // with it.
        mScanText.setText("" + barcode.displayValue);
        mBarcodeReader.playBeep();
        // Mode order matters: customer mode first, then article mode. Only then is a value
        // containing a pipe taken as a server-address code, and a value without a pipe in this
        // mode is rejected.
        if (ForCustomerInfo) {
            CheckCustomerCard("" + barcode.displayValue);
        } else if (Artikelscannen) {
            ScanArtikle("" + barcode.displayValue);
        } else if (barcode.displayValue.contains("|")) {
            // The full raw value is saved before the split, so it is kept even when the split
            // finds fewer than two parts.
            SelvoNorApplication.getInstance().saveString("LoginViaQR", String.valueOf(barcode.displayValue));
            String[] parts;
            // split takes a regular expression, and a bare "|" is an empty alternation that splits
            // between every character, so Pattern.quote makes it a literal pipe. "HOST|1234" gives
            // ["HOST", "1234"]. Any further parts are not used here but stay in the raw value
            // saved as LoginViaQR. Trailing empty strings are dropped, so "HOST|" gives a single
            // element, and such a code is treated as wrong credentials.
            parts = barcode.displayValue.split(Pattern.quote("|"));
            if (parts.length < 2) {
                mScanText.setText("Wrong Credentials..");
                return;
            }
            // Both parts are saved unchanged, with no check on their form; then the client id is
            // verified against the server.
            SelvoNorApplication.getInstance().saveString("IP_ADDRESS", parts[0]);
            SelvoNorApplication.getInstance().saveString("PORT_NO", parts[1]);
            CheckIfClientExist();
        } else {
            mScanText.setText("Wrong Credentials..");

        }


    }


    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onScanError(String s) {
        // Scan errors only show a short toast with the reader's message, and the screen stays
        // open.
        Toast.makeText(this, "Error occurred while scanning " + s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCameraPermissionDenied() {
        // Without camera permission the screen cannot scan, so it closes.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is wired to this listener, in onCreate.
        switch (v.getId()) {
            case R.id.ivBackArrow:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Sets the slide-down transition as the screen leaves; onCreate set the slide-up one on
        // entry.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Same request pattern as CheckCustomerCard, with the action CHECKARTICLE and the scanned code
     * as the article id. With no network it shows a toast and sends no request.
     */
    private void ScanArtikle(String AID) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayList<CheckArticleData> actions = new ArrayList<>();
            actions.add(new CheckArticleData(AID));
            CheckArticle dataModel = new CheckArticle(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    date, "CHECKARTICLE", actions);

            Gson gson = new Gson();
            String json = gson.toJson(dataModel);
            Log.e("json B'fore base64", json);
            // Encoding follows CheckCustomerCard: JSON bytes, then Base64, then every newline
            // removed.
            byte[] data = json.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);
            ScanArtikleApi(base64);
        } else {
            SelvoNorApplication.showToast(this, String.valueOf(getResources().getText(R.string.noInternet)));
        }
    }

    private void ScanArtikleApi(String data) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            String newString = "\"" + data + "\"";
            apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), newString).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body().toString());
                            String jsonD = response.body().toString();
                            String data = new String(Base64.decode(jsonD, Base64.DEFAULT));
                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = jsonObject1.optInt("ErrorCode");
                            String errorText = jsonObject1.getString("ErrorText").replace("\"", "");
                            if (errorCode == 0) {
                                JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
                                // AID, Billtext and Price become the fields that the panel click
                                // and the dialogs book from. getDouble throws if Price is missing
                                // or not numeric; AID and Billtext are already set by then, so the
                                // three fields no longer belong to one reply.
                                AID = jsonObject2.getString("AID");
                                Billtext = jsonObject2.getString("Billtext");
                                Price = jsonObject2.getDouble("Price");
                                // Setting the label to the Buchen string sends the next panel
                                // click to addExtraNumber rather than SetCustomers, unless that
                                // string itself reads Zuordnen.
                                tvZuordnen.setText(getResources().getText(R.string.Buchen));
                                lineOne.setText("" + Billtext);
                                // Price is shown in German currency format, so 3.5 is displayed as
                                // 3,50 followed by a non-breaking space and the euro sign.
                                NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.GERMANY);
                                String valueToDisplay = formatter.format(Price);
                                lineTwo.setText("" + valueToDisplay);
                                llKunden.setVisibility(View.VISIBLE);

                                SelvoNorApplication.getInstance().hideProgress(ScannerActivity.this);
                                mScanText.setText("" + errorText);


                            } else {
                                SelvoNorApplication.showToast(ScannerActivity.this, errorText);
                                mScanText.setText("" + errorText);
                            }

                        } catch (Exception e) {
                            // Here a parse failure only hides the progress indicator and prints
                            // the stack trace; nothing is logged to analytics.
                            SelvoNorApplication.getInstance().hideProgress(ScannerActivity.this);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(ScannerActivity.this);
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
     * After a server-address code has been saved, this checks the stored client id with a CHECKID
     * request. The id goes into the request data and is also the first argument of submitData.
     */
    private void CheckIfClientExist() {
        if (NetworkUtils.isNetworkAvailable(this)) {

            Log.e("Counter", 1 + "");
            ArrayList<CheckIPData> device_data = new ArrayList<>();
            device_data.add(new CheckIPData(SelvoNorApplication.getInstance().useString("mEtClientId")));
            CheckIP dataModel = new CheckIP(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CHECKID", device_data);
            Gson gson = new Gson();
            String json = gson.toJson(dataModel);
            Log.e("json B'fore base64", json);
            byte[] data = json.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);
            CheckIfClientExistApi(base64);
        } else {
            SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Unlike the other calls, this one runs synchronously with execute on the calling thread. It
     * blocks that thread until the reply or an IOException arrives, and it goes through
     * TaskService rather than ApiInterface. The StrictMode policy set in onCreate allows this
     * blocking call on the main thread.
     */
    private void CheckIfClientExistApi(String s) {
        String newString = "\"" + s + "\"";
        Call<String> call = ApiClient.getClient().create(TaskService.class).submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), newString);
        try {
            Response<String> response = call.execute();
            // Only HTTP 200 is handled; any other status leaves the screen as it is, with no
            // message.
            if (response.code() == 200) {

                Log.e("responses", String.valueOf(response));
                String jsonD = response.body().toString();
                String data = new String(Base64.decode(jsonD, Base64.DEFAULT));
                JSONObject jsonObject1 = null;
                try {
                    jsonObject1 = new JSONObject(data);
                    JSONObject jsonObject11 = jsonObject1.getJSONObject("ErrorInfo");
                    int errorCode = jsonObject11.optInt("ErrorCode");
                    String errorText = jsonObject11.getString("ErrorText").replace("\"", "");
                    // A known client moves on to SettingsActivity and closes this screen, so back
                    // does not return to the scanner. Otherwise the server's text is shown as a
                    // toast and the scanner stays open.
                    if (errorCode == 0) {
                        Intent i = new Intent(ScannerActivity.this, SettingsActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        SelvoNorApplication.showToast(ScannerActivity.this, errorText);
                    }


                } catch (JSONException e) {
                    // Malformed reply JSON is logged to analytics under API_CONNECTION, with no
                    // message to the user.
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putString("FAIL", "" + e);
                    mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                }


            }
        } catch (IOException e) {
            // IOException covers network failures of the blocking call. It is logged to analytics,
            // and the user sees no message.
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * First step of a booking: asks the server about the article's booking rules with
     * CHECKBOOKITEM. Only the AID goes into the request; quantity and Price are carried along to
     * getCheckBookItemApi for the final booking.
     */
    private void CheckBookItem(String AID, double quantity, double Price) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayList<CheckBookItemData> actions = new ArrayList<>();
            actions.add(new CheckBookItemData(AID));
            CheckBookItem dataModel = new CheckBookItem(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CHECKBOOKITEM", actions);
            Gson gson = new Gson();
            String json = gson.toJson(dataModel);
            Log.e("json B'fore base64", json);
            byte[] data = json.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);
            getCheckBookItemApi(base64, AID, quantity, Price);
        } else {
            SelvoNorApplication.showToast(this, String.valueOf(getResources().getText(R.string.noInternet)));
        }
    }

    /**
     * Last step of every booking path: sends BOOKITEM for one item. searchPID comes from OprPID in
     * the store and is read with Integer.parseInt, which throws NumberFormatException for an empty
     * or non-numeric value, and nothing here catches that. The progress indicator shown here is
     * hidden in getBookItemApi.
     */
    public void BookItem(String searchPID, String AID, double Price, double quantity, double calculatedQuantity, boolean fromaAgeByUser, double SpecialPrice, String mText, String cours, boolean courseCall) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList<BookItemData> actions = new ArrayList<>();
            // mText is trimmed. For stored text empty and the Rare preset typed,
            // showDialogAdditionalText builds a space, then a space, Rare and a space; the trim
            // sends just Rare.
            actions.add(new BookItemData(Integer.parseInt(searchPID), AID, Price, quantity, calculatedQuantity, fromaAgeByUser, mText.trim(), SpecialPrice, cours, courseCall));

            BookItem dataModel = new BookItem(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "BOOKITEM", actions);
            Gson gson = new Gson();
            String json = gson.toJson(dataModel);
            Log.e("json B'fore base64", json);
            byte[] data = json.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);
            getBookItemApi(base64);
            // The two values used by the portion and text dialogs are cleared once the request is
            // queued, before any reply arrives, so the next booking starts without them.
            SelvoNorApplication.getInstance().saveString("SpecialPrice", "");
            SelvoNorApplication.getInstance().saveString("AdditonalText", "");
        } else {
            SelvoNorApplication.showToast(this, String.valueOf(getResources().getText(R.string.noInternet)));
        }
    }

    public void getBookItemApi(String data) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            String newString = "\"" + data + "\"";
            apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), newString).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            // On a successful HTTP reply the progress indicator is hidden first,
                            // so it disappears even if parsing fails later.
                            SelvoNorApplication.getInstance().hideProgress(ScannerActivity.this);
                            Log.e("response", response.body().toString());
                            String jsonD = response.body().toString();
                            String data = new String(Base64.decode(jsonD, Base64.DEFAULT));
                            JSONObject jsonObject = new JSONObject(data.toString());
                            JSONObject jsonObject1 = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = jsonObject1.optInt("ErrorCode");
                            String errorText = jsonObject1.getString("ErrorText").replace("\"", "");

                            // A success reply must carry MessageInfo with MessageText, and Data
                            // with LastBooking and every key read below. A missing key throws
                            // JSONException into the catch, and the keys after it are not stored.
                            if (errorCode == 0) {
                                JSONObject jsonObjectInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = jsonObjectInfo.optInt("MessageID");
                                String MessageText = jsonObjectInfo.getString("MessageText").replace("\"", "");

                                JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
                                double saldo = jsonObject2.getDouble("OperationSaldo");
                                int bookingCount = jsonObject2.getInt("BookingCount");
                                boolean ForcedAdditionals = jsonObject2.getBoolean("ForcedAdditionals");
                                // ForcedAdditionals and its count are stored, then read back below
                                // to decide whether GetAdditionalItemsZA opens.
                                SelvoNorApplication.getInstance().saveBoolean("ForcedAdditionals", ForcedAdditionals);
                                SelvoNorApplication.getInstance().saveInt("ForcedAdditionalsCount", jsonObject2.getInt("ForcedAdditionalsCount"));

                                // Details of the booking just made are stored, one key each.
                                // Doubles are stored as text with String.valueOf, so a quantity of
                                // 2 is saved as 2.0 and a price of 3.5 as 3.5.
                                JSONObject jsonObject3 = jsonObject2.getJSONObject("LastBooking");
                                int BID = jsonObject3.getInt("BID");
                                SelvoNorApplication.getInstance().saveInt("BID", BID);
                                int BonNr = jsonObject3.getInt("BonNr");
                                SelvoNorApplication.getInstance().saveInt("BonNr", BonNr);
                                String ItemNr = jsonObject3.getString("ItemNr");
                                SelvoNorApplication.getInstance().saveString("ItemNr", ItemNr);
                                double Qty = jsonObject3.getDouble("Qty");
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(Qty));
                                double EPrice = jsonObject3.getDouble("EPrice");
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(EPrice));
                                double GPrice = jsonObject3.getDouble("GPrice");
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(GPrice));
                                String BText = jsonObject3.getString("BText");
                                SelvoNorApplication.getInstance().saveString("BText", BText);
                                boolean TakeAway = jsonObject3.getBoolean("TakeAway");
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", TakeAway);
                                boolean Discountable = jsonObject3.getBoolean("Discountable");
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", Discountable);
                                int BType = jsonObject3.getInt("BType");
                                SelvoNorApplication.getInstance().saveInt("BType", BType);
                                String AddText = jsonObject3.getString("AddText");
                                SelvoNorApplication.getInstance().saveString("AddText", AddText);
                                boolean Cancel = jsonObject3.getBoolean("Cancel");
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", Cancel);
                                int Discount = jsonObject3.getInt("Discount");
                                SelvoNorApplication.getInstance().saveInt("Discount", Discount);
                                int InHouseVoucher = jsonObject3.getInt("InHouseVoucher");
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", InHouseVoucher);

                                // OperationSaldo and BookingCount are stored only after all of the
                                // last booking's details have been read.
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(saldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", bookingCount);

                                // The value is read back from the store just written, so it
                                // matches ForcedAdditionals in this reply. The success toast shows
                                // in both cases, and this screen stays open under the new one.
                                if (SelvoNorApplication.getInstance().useBoolean("ForcedAdditionals")) {

                                    Intent i = new Intent(ScannerActivity.this, GetAdditionalItemsZA.class);
                                    i.putExtra("ForcedAdditionalsCount", SelvoNorApplication.getInstance().useInt("ForcedAdditionalsCount"));
                                    startActivity(i);

                                }
                                SelvoNorApplication.showToast(ScannerActivity.this, getResources().getString(R.string.Success));

                            } else {
                                SelvoNorApplication.showToast(ScannerActivity.this, errorText);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        // A non-2xx status only logs the HTTP message and hides the progress
                        // indicator.
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(ScannerActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(ScannerActivity.this);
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
     * Handles the CHECKBOOKITEM reply and picks the next step. Inside this callback, AID and Price
     * are the method's parameters, which shadow the fields. The dialogs opened below read the
     * fields AID and Price instead, while quantiaty is passed on to them.
     */
    public void getCheckBookItemApi(String data, final String AID, final double quantiaty, final double Price) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            String newString = "\"" + data + "\"";
            apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), newString).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body().toString());
                            String jsonD = response.body().toString();
                            String data = new String(Base64.decode(jsonD, Base64.DEFAULT));
                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = jsonObject1.optInt("ErrorCode");
                            String errorText = jsonObject1.getString("ErrorText").replace("\"", "");

                            if (errorCode == 0) {
                                JSONObject jsonObjectInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = jsonObjectInfo.optInt("MessageID");
                                String MessageText = jsonObjectInfo.getString("MessageText").replace("\"", "");

                                JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
                                // Booking rules are stored for the dialogs to read. String.valueOf
                                // turns booleans into the text true or false, which later checks
                                // compare with equalsIgnoreCase; only CheckPriceCalculation is
                                // stored as a real boolean.
                                int FromAge = jsonObject2.getInt("FromAge");
                                SelvoNorApplication.getInstance().saveString("CheckFromAge", String.valueOf(FromAge));
                                boolean PriceCalculation = jsonObject2.getBoolean("PriceCalculation");
                                SelvoNorApplication.getInstance().saveBoolean("CheckPriceCalculation", PriceCalculation);
                                String PriceCalculationUnit = jsonObject2.getString("PriceCalculationUnit");
                                SelvoNorApplication.getInstance().saveString("PriceCalculationUnit", String.valueOf(PriceCalculationUnit));
                                String PriceCalculationText = jsonObject2.getString("PriceCalculationText");
                                SelvoNorApplication.getInstance().saveString("PriceCalculationText", String.valueOf(PriceCalculationText));
                                boolean isPortion = jsonObject2.getBoolean("IsPortion");
                                SelvoNorApplication.getInstance().saveString("IsPortion", String.valueOf(isPortion));
                                double PortionSmall = jsonObject2.getDouble("PortionSmall");
                                SelvoNorApplication.getInstance().saveString("PortionSmall", String.valueOf(PortionSmall));
                                double PortionNormal = jsonObject2.getDouble("PortionNormal");
                                SelvoNorApplication.getInstance().saveString("PortionNormal", String.valueOf(PortionNormal));
                                double PortionGreat = jsonObject2.getDouble("PortionGreat");
                                SelvoNorApplication.getInstance().saveString("PortionGreat", String.valueOf(PortionGreat));
                                boolean ArticleKit = jsonObject2.getBoolean("ArticleKit");
                                SelvoNorApplication.getInstance().saveString("ArticleKit", String.valueOf(ArticleKit));
                                boolean Serialnumber = jsonObject2.getBoolean("Serialnumber");
                                SelvoNorApplication.getInstance().saveString("Serialnumber", String.valueOf(Serialnumber));
                                boolean ForceTexts = jsonObject2.getBoolean("ForceTexts");
                                SelvoNorApplication.getInstance().saveString("ForceTexts", String.valueOf(ForceTexts));

                                // arr is rebuilt with one entry per element of ForceTextsArray,
                                // taken from each element's AdditionalText. An empty array gives
                                // an empty list in the text dialog.
                                JSONArray jsonJsonArray = jsonObject2.getJSONArray("ForceTextsArray");
                                arr = new String[jsonJsonArray.length()];
                                for (int i = 0; i < jsonJsonArray.length(); i++) {
                                    JSONObject jsonObject3 = jsonJsonArray.getJSONObject(i);
                                    String AdditionalText = jsonObject3.getString("AdditionalText");
                                    arr[i] = AdditionalText;
                                }
                                int mAgeValue = jsonObject2.optInt("FromAge");
                                // Clears values from any earlier booking before a dialog runs: age
                                // not confirmed, a calculated quantity of 0, no special price and
                                // no additional text. Later steps read these keys back, so this
                                // reset keeps earlier values from carrying over.
                                SelvoNorApplication.getInstance().saveBoolean("FromaAgeByUser", false);
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "0");
                                SelvoNorApplication.getInstance().saveString("SpecialPrice", "");
                                SelvoNorApplication.getInstance().saveString("AdditonalText", "");
                                // The checks run in a fixed order, and only the first match acts.
                                // Kit or serial-number articles are refused with a toast and not
                                // booked. Next come the age, quantity, portion and text dialogs;
                                // with none of these, the item is booked at once. Each dialog goes
                                // on down the same list from its own position.
                                if (SelvoNorApplication.getInstance().useString("ArticleKit").equalsIgnoreCase("true") || SelvoNorApplication.getInstance().useString("Serialnumber").equalsIgnoreCase("true")) {

                                    Toast.makeText(ScannerActivity.this, "Buchung nur an der Hauptkasse möglich", Toast.LENGTH_SHORT).show();

                                } else if (mAgeValue > 0) {
                                    showDialogAge(R.style.DialogTheme, ScannerActivity.this, mAgeValue, quantiaty);
                                } else if (SelvoNorApplication.getInstance().useBoolean("CheckPriceCalculation").equals(true)) {
                                    showDialogExtraContent(R.style.DialogTheme, ScannerActivity.this, quantiaty);
                                } else if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                                    showDialogDrinkSize(R.style.DialogTheme, ScannerActivity.this, quantiaty);
                                } else if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                                    showDialogAdditionalText(R.style.DialogTheme, ScannerActivity.this, quantiaty);
                                } else {
                                    // The direct path books with this callback's AID and Price, no
                                    // calculated quantity, no special price, no text, an empty
                                    // course and course call off.
                                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), AID + "", Price, quantiaty, 0.0, false, 0.0, "", "", false);
                                }
                            } else {
                                // When the server refuses the check, its text is shown as a toast.
                                Toast.makeText(ScannerActivity.this, errorText, Toast.LENGTH_SHORT).show();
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
                    // Transport failures show the exception text as a toast and also log it.
                    Toast.makeText(ScannerActivity.this, t.toString(), Toast.LENGTH_SHORT).show();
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
     * Price-entry dialog that addExtraNumber opens when the scanned article's price is 0. It
     * reuses the add_extra_number layout with price titles and cannot be cancelled by touching
     * outside, so only OK, Done or Cancel closes it.
     */
    public void addPrice(final double Price, int setPriceAnimationStyle, final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = setPriceAnimationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        TextView title = dialog.findViewById(R.id.title);
        TextView tvDesc = dialog.findViewById(R.id.tvDesc);

        tvDesc.setText(getResources().getText(R.string.PreiseingabeDesc));
        title.setText(getResources().getText(R.string.Preiseingabe));

        Button ok_button = dialog.findViewById(R.id.ok_button);
        final EditText etCount = dialog.findViewById(R.id.etCount);

        etCount.requestFocus();
        // Keeps the soft keyboard visible while the dialog shows, so the amount can be typed as
        // soon as the field has focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OK accepts a value only if it is non-empty and does not end in a comma. The
                // comma is turned into a dot before parsing, so "1,5" becomes 1.5. That value goes
                // to CheckBookItem as the price, with the count passed in as Price as the quantity.
                if (etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().endsWith(",")) {
                    return;
                } else {

                    CheckBookItem(AID, Price, Double.parseDouble(etCount.getText().toString().replace(",", ".")));
                    dialog.dismiss();
                }

            }
        });
        // The keyboard's Done action does its own check. Empty input or a lone comma is refused
        // and false is returned, leaving the event to default handling. Valid input is parsed as
        // OK parses it, and true marks the action as handled.
        etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().trim().equals(",")) {
                        return false;
                    } else {
                        Log.e("setpriceapicall", "addpriceinmethod");
                        Log.e("setpriceapicall", "setprice_ok_button");
                        CheckBookItem(AID, Price, Double.parseDouble(etCount.getText().toString().replace(",", ".")));
                        dialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the keyboard and any progress indicator, empties the field and
                // closes the dialog; no booking request is made.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                etCount.setText("");
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Age dialog, shown when CHECKBOOKITEM reports a FromAge above 0; its text is that age
     * followed by fixed text. OK records the confirmation and continues the chain. Cancel only
     * closes the dialog, which ends this booking.
     */
    public void showDialogAge(int setAgeAnimationStyle, final Context context, int mAgeValue, final double quantiaty) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = setAgeAnimationStyle;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_age);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        TextView ageText = dialog.findViewById(R.id.ageText);
        String balance = mAgeValue + " JAHREN";
        ageText.setText(balance);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // FromaAgeByUser is set here; every later step reads it back and sends it with the
                // booking.
                SelvoNorApplication.getInstance().saveBoolean("FromaAgeByUser", true);
                // Continues the checks of getCheckBookItemApi after the age test that led here.
                if (SelvoNorApplication.getInstance().useBoolean("CheckPriceCalculation").equals(true)) {
                    showDialogExtraContent(R.style.DialogTheme, ScannerActivity.this, quantiaty);
                } else if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                    showDialogDrinkSize(R.style.DialogTheme, ScannerActivity.this, quantiaty);
                } else if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, ScannerActivity.this, quantiaty);
                } else {
                    // No quantity is calculated on this path, so 0.0 is passed, as in a direct
                    // booking.
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), "" + AID, Price, quantiaty, 0.0, SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"), 0.0,
                            "", SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }
            }
        });
        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Portion dialog. The three prices come from the text stored by getCheckBookItemApi. Each is
     * shown in German currency format and also parsed as a number, to be sent as SpecialPrice with
     * the booking.
     */
    public void showDialogDrinkSize(int setAgeAnimationStyle, final Context activity, final double quantiaty) {

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().getAttributes().windowAnimations = setAgeAnimationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_drink_size);
        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        TextView portionGreatTextView = dialog.findViewById(R.id.portionGreat);
        TextView portionSmallTextView = dialog.findViewById(R.id.portionSmall);
        TextView portionNormalTextView = dialog.findViewById(R.id.portionNormal);

        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.GERMANY);
        // Stored values come from String.valueOf(double), for example 2.5. Removing a
        // non-breaking-space-plus-euro suffix, if there is one, leaves text that parseDouble
        // reads, and the formatter shows 2.5 as 2,50 with the euro sign.
        String PortionSmall = formatter.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionSmall").replace("\u00a0\u20ac", "")));
        String PortionNormal = formatter.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionNormal").replace("\u00a0\u20ac", "")));
        String PortionGreat = formatter.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionGreat").replace("\u00a0\u20ac", "")));

        // The same text is parsed again for booking, with any comma turned into a dot: 2.5 stays
        // 2.5, and 2,5 becomes 2.5.
        double Small = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionSmall").replace(",", "."));
        double Normal = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionNormal").replace(",", "."));
        double Great = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionGreat").replace(",", "."));

        portionSmallTextView.setText(PortionSmall);
        portionNormalTextView.setText(PortionNormal);
        portionGreatTextView.setText(PortionGreat);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout llShort = dialog.findViewById(R.id.llShort);
        LinearLayout llNormal = dialog.findViewById(R.id.llNormal);
        LinearLayout llLarge = dialog.findViewById(R.id.llLarge);

        // The small and large portions store their price as SpecialPrice and a label as
        // AdditonalText. The normal portion stores only the price and leaves AdditonalText as
        // getCheckBookItemApi reset it. With forced texts, the text dialog comes next and appends
        // to this label; otherwise the item is booked straight away.
        llShort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(Small));
                SelvoNorApplication.getInstance().saveString("AdditonalText", String.valueOf(getApplication().getResources().getString(R.string.kleinePortion)));
                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, activity, quantiaty);
                } else {
                    // CalculatedQuantity is 0 unless the quantity dialog stored a value earlier in
                    // this chain; a stored 1,25 becomes 1.25 here.
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), String.valueOf(AID), Price, quantiaty,
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice").replace(",", ".")), SelvoNorApplication.getInstance().useString("AdditonalText"), SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }
            }
        });
        llNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(Normal));
                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, activity, quantiaty);
                } else {

                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), String.valueOf(AID), Price, quantiaty,
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice").replace(",", ".")), SelvoNorApplication.getInstance().useString("AdditonalText"), SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }
            }
        });
        llLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(Great));
                SelvoNorApplication.getInstance().saveString("AdditonalText", String.valueOf(getApplication().getResources().getString(R.string.GrossePortion)));

                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, activity, quantiaty);
                } else {

                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), String.valueOf(AID), Price, quantiaty,
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice").replace(",", ".")), SelvoNorApplication.getInstance().useString("AdditonalText"), SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }
            }
        });
        dialog.show();
    }

    /**
     * Extra-text dialog, the last optional step. It fills its list from arr, the texts of the
     * latest CHECKBOOKITEM reply. The user builds a free text by typing, picking list entries and
     * pressing three preset buttons, then books with the tick.
     */
    public void showDialogAdditionalText(int setAgeAnimationStyle, final Context activity, final double quantiaty) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().getAttributes().windowAnimations = setAgeAnimationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_addtional_texts);
        Button tvMedium = dialog.findViewById(R.id.tvMedium);
        Button tvWelldone = dialog.findViewById(R.id.tvWelldone);
        Button tvRare = dialog.findViewById(R.id.tvRare);
        TextView tvGetData = dialog.findViewById(R.id.tvGetData);
        LinearLayout llShowData = dialog.findViewById(R.id.llShowData);
        LinearLayout llGetData = dialog.findViewById(R.id.llGetData);
        ImageView ivGetDataCross = dialog.findViewById(R.id.ivGetDataCross);
        ImageView ivClear = dialog.findViewById(R.id.ivClear);
        ImageView ivMinus = dialog.findViewById(R.id.ivMinus);
        EditText etText = dialog.findViewById(R.id.etText);
        ImageView tick = dialog.findViewById(R.id.tick);
        ListView listView = dialog.findViewById(R.id.listView);
        etText.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Tapping a list entry appends it with a space on each side. The same entry can be added
        // more than once.
        listView.setAdapter(new GetAddtionalTestsAdapter(activity, arr));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                etText.append(" " + arr[position] + " ");
            }
        });

        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is appended to any AdditonalText stored by the portion dialog.
                // The special price stored by that dialog is used, or 0.0 when none is stored.
                // The key is cleared again once the booking has been queued.
                SelvoNorApplication.getInstance().saveString("AdditonalText", SelvoNorApplication.getInstance().useString("AdditonalText") + " " + etText.getText().toString());
                // parseDouble on an empty string throws NumberFormatException, which is why the
                // empty case is tested. getCheckBookItemApi leaves SpecialPrice empty unless a
                // portion was chosen.
                String storedSpecialPrice = SelvoNorApplication.getInstance().useString("SpecialPrice");
                BookItem(SelvoNorApplication.getInstance().useString("OprPID"), String.valueOf(AID), Price, quantiaty,
                        Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                        storedSpecialPrice.isEmpty() ? 0.0 : Double.parseDouble(storedSpecialPrice.replace(",", ".")), SelvoNorApplication.getInstance().useString("AdditonalText"), SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                // The booking request is already queued by the time the keyboard is hidden and the
                // dialog closed.
                SelvoNorApplication.hideKeyBoard(v, getApplicationContext());
                dialog.dismiss();
                SelvoNorApplication.getInstance().saveString("AdditonalText", "");
            }
        });
        // Removes the last character and does nothing when the text is empty. List entries and
        // presets end in a space, so the first tap after one removes only that space.
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mText = etText.getText().toString();
                if (!mText.equalsIgnoreCase("")) {
                    String newText = mText.substring(0, mText.length() - 1);
                    etText.setText(newText);
                }
            }
        });
        // Each preset is appended only if the text does not already contain it, so a second tap
        // adds nothing, and the cursor moves to the end. The test matches substrings, so the same
        // word typed by hand also blocks the preset.
        tvMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etText.getText().toString().contains("Medium")) {
                    String text = etText.getText().toString() + " " + "Medium" + " ";
                    etText.setText(text);
                    etText.setSelection(etText.getText().length());
                }
            }
        });
        // This clear icon closes the whole dialog without booking, after emptying the text and
        // hiding any progress indicator.
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(activity);
                etText.setText("");
                dialog.dismiss();
            }
        });
        tvWelldone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etText.getText().toString().contains("Well done")) {
                    String text = etText.getText().toString() + " " + "Well done" + " ";
                    etText.setText(text);
                    etText.setSelection(etText.getText().length());
                }
            }
        });
        tvRare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etText.getText().toString().contains("Rare")) {
                    String text = etText.getText().toString() + " " + "Rare" + " ";
                    etText.setText(text);
                    etText.setSelection(etText.getText().length());
                }
            }
        });
        // The cross closes the dialog without booking and without changing any stored value.
        ivGetDataCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Calculated-quantity dialog, shown when the article has PriceCalculation set. The unit and
     * text from the check reply fill its labels.
     */
    public void showDialogExtraContent(int setAgeAnimationStyle, final Context context, final double quantiaty) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = setAgeAnimationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_extra_content);
        final EditText etcalculatedQuantity = dialog.findViewById(R.id.etcalculatedQuantity);
        etcalculatedQuantity.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etcalculatedQuantity.addTextChangedListener(new DecimalInputTextWatcher(etcalculatedQuantity, 2));
        Button ok_button = dialog.findViewById(R.id.ok_button);
        TextView tvG = dialog.findViewById(R.id.tvG);
        TextView priceCal = dialog.findViewById(R.id.priceCal);
        tvG.setText("Menge far den  Artikel in " + SelvoNorApplication.getInstance().useString("PriceCalculationUnit") + " cingeben");
        priceCal.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK accepts text that is not empty and does not end in a comma. The raw text,
                // comma included, is stored as CalculatedQuantity for the portion dialog. The
                // direct booking parses it with the comma turned into a dot, so 1,25 becomes 1.25,
                // and sends no special price and no text.
                if (!etcalculatedQuantity.getText().toString().equalsIgnoreCase("") && !etcalculatedQuantity.getText().toString().endsWith(",")) {
                    SelvoNorApplication.getInstance().saveString("CalculatedQuantity", etcalculatedQuantity.getText().toString());
                    // Only the portion step can follow from here; without portions, BookItem is
                    // called directly.
                    if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                        showDialogDrinkSize(R.style.DialogTheme, ScannerActivity.this, quantiaty);
                    } else {
                        BookItem(SelvoNorApplication.getInstance().useString("OprPID"), String.valueOf(AID), Price, quantiaty,
                                Double.parseDouble(etcalculatedQuantity.getText().toString().replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                                0.0, "", SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                    }
                    dialog.dismiss();
                }
            }
        });
        // Cancel ends the booking chain without a request and leaves CalculatedQuantity at its
        // reset value.
        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // The progress indicator is hidden only if one exists and is showing.
                if (SelvoNorApplication.getInstance().mProgressDialog != null && SelvoNorApplication.getInstance().mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                }
                etcalculatedQuantity.setText("");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Count dialog opened from the result panel after an article scan, with the article's AID and
     * Price passed in. A non-zero price goes straight to CheckBookItem, with the entered count as
     * the quantity. A price of 0 first opens addPrice so that an amount can be entered.
     */
    public void addExtraNumber(int setAgeAnimationStyle, final Context context, final String AID, final String mText, final double mPrice) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = setAgeAnimationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        final EditText etCount = dialog.findViewById(R.id.etCount);
        etCount.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a price of 3.5 and a count of 2, this calls CheckBookItem(AID, 2.0, 3.5);
                // with a price of 0 and a count of 2, it opens addPrice with 2.0, and this dialog
                // stays open behind it. Empty input, or input ending in a comma, shows the empty
                // message and keeps the dialog open.
                if (mPrice != 0) {
                    if (!etCount.getText().toString().equalsIgnoreCase("")) {
                        if (!etCount.getText().toString().endsWith(",")) {
                            CheckBookItem(AID, Double.parseDouble(etCount.getText().toString().replace(",", ".")), mPrice);
                            dialog.dismiss();
                        } else {
                            SelvoNorApplication.showToast(ScannerActivity.this, getResources().getString(R.string.empty));
                        }

                    } else {
                        SelvoNorApplication.showToast(ScannerActivity.this, getResources().getString(R.string.empty));
                    }
                } else {
                    if (!etCount.getText().toString().equalsIgnoreCase("")) {
                        if (!etCount.getText().toString().endsWith(",")) {
                            addPrice(Double.parseDouble(etCount.getText().toString().trim().replace(",", ".")), R.style.DialogTheme, ScannerActivity.this);
                        } else {
                            SelvoNorApplication.showToast(ScannerActivity.this, getResources().getString(R.string.empty));
                        }
                    } else {
                        SelvoNorApplication.showToast(ScannerActivity.this, getResources().getString(R.string.empty));
                    }
                }
            }
        });

        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                etCount.setText("");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Assigns the scanned customer with SETCUSTOMER, sending OprPID from the store together with
     * CustomerID. OprPID is read with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException before any request is made. A progress indicator stays up until the
     * reply.
     */
    private void SetCustomers(String CustomerID) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));

            ArrayList<SetCustomerData> actions = new ArrayList<>();
            actions.add(new SetCustomerData(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), CustomerID));
            SetCustomer dataModel = new SetCustomer(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    date, "SETCUSTOMER", actions);

            Gson gson = new Gson();
            String json = gson.toJson(dataModel);
            Log.e("json B'fore base64", json);
            byte[] data = json.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);
            SetCustomersApi(base64);
        } else {
            SelvoNorApplication.showToast(this, String.valueOf(getResources().getText(R.string.noInternet)));
        }
    }

    private void SetCustomersApi(String data) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            String newString = "\"" + data + "\"";
            apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), newString).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body().toString());
                            String jsonD = response.body().toString();
                            String data = new String(Base64.decode(jsonD, Base64.DEFAULT));
                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = jsonObject1.optInt("ErrorCode");
                            String errorText = jsonObject1.getString("ErrorText").replace("\"", "");
                            // On success, the reply's Info text is stored, a toast is shown and
                            // the screen closes. A server error shows its text and also closes the
                            // screen, so either way the user goes back to the previous one. A
                            // parse failure or an HTTP error keeps the screen open.
                            if (errorCode == 0) {
                                JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
                                String Info = jsonObject2.getString("Info");
                                SelvoNorApplication.getInstance().saveString("Info", Info);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                SelvoNorApplication.showToast(getApplicationContext(), "Success");
                                finish();
                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), errorText);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                finish();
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
                    // A transport failure hides the progress indicator and keeps the screen open,
                    // with no message.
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

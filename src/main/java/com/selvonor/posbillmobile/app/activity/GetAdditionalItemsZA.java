/*
 * Shows a list of additional items for the article number kept in the shared store under "ItemNr",
 * lets the user book them, and counts successful bookings against a required minimum. Picking a
 * spinner entry fetches one item group. Tapping a row sends a check request, whose flags pick a
 * chain of dialogs (age confirmation, calculated quantity, portion size, free text or manual
 * price) before a booking request is sent. Every request is a Gson envelope of client id,
 * timestamp and command, Base64 encoded, stripped of line breaks, quoted and posted through
 * ApiInterface.submitData. Replies are Base64 JSON carrying an ErrorInfo block. The steps pass
 * data to each other through SelvoNorApplication's key/value store rather than through parameters.
 */
package com.selvonor.posbillmobile.app.activity;

import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.adapter.AdditionalItemsAdapter;
import com.selvonor.posbillmobile.app.adapter.GetAddtionalTestsAdapter;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.model.GetAdditionalItemsModel;
import com.selvonor.posbillmobile.app.request.BookItemDataZA;
import com.selvonor.posbillmobile.app.request.BookItemZA;
import com.selvonor.posbillmobile.app.request.CheckBookItem;
import com.selvonor.posbillmobile.app.request.CheckBookItemData;
import com.selvonor.posbillmobile.app.request.GetAdditionalItems;
import com.selvonor.posbillmobile.app.request.GetAdditionalItemsData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the network listener so the NetworkStateReceiver registered in onResume can call back
 * here when connectivity changes; only the "unavailable" callback does anything.
 */
public class GetAdditionalItemsZA extends AppCompatActivity implements NetworkStateReceiver.NetworkStateReceiverListener {
    /**
     * Main list of additional items; its row order matches getAdditionalItemsModelArrayList, so a
     * click position indexes that list directly.
     */
    ListView listView;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * BID is read once from the store in onCreate and sent with every booking;
     * ForcedAdditionalsCount comes from the intent and is the number of bookings needed before ok
     * or back will close the screen.
     */
    int BID, ForcedAdditionalsCount;
    /**
     * Captured when the activity object is built; onCreate formats it once, so every request sent
     * from this screen carries the same timestamp.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * The trailing 'Z' is a literal character, and the formatter has no time zone set, so the time
     * is written in the device's default zone.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    String date;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * BaseArtcleQty comes from the "BaseArticleQty" extra and is passed as qty to every booking
     * made here; price is overwritten for each row parsed from the item list.
     */
    double BaseArtcleQty,price;
    Spinner forcedItemTitlesSpinner;
    /**
     * Backing list for the adapter; each spinner selection clears it and the item-list response
     * appends to it.
     */
    ArrayList<GetAdditionalItemsModel> getAdditionalItemsModelArrayList = new ArrayList<>();
    AdditionalItemsAdapter additionalItemsAdapter;
    TextView tvShowCount;
    /**
     * Counts bookings confirmed by the server (ErrorCode 0) during this screen's lifetime; the
     * label shows it as "counter/ForcedAdditionalsCount".
     */
    int counter = 0;
    /**
     * Written for each row while parsing the item list, so after the loop it holds the last row's
     * value.
     */
    String ANr;
    /**
     * Static arrays rebuilt by each check response from ForceTextsArray: arr holds the
     * "AdditionalText" entries shown in the text dialog, and arr2 holds the matching
     * "AdditionalTextValue" at the same index.
     */
    public static String[] arr,arr2;

    /**
     * Eight static flags shared by every instance and caller of this class.
     */
    private static boolean[] usedCours = {false,false,false,false,false,false,false,false};
    /**
     * Returns the array itself, not a copy, so a change made through one caller is seen by all
     * others.
     */
    public static boolean[] getUsedCours() {
        return usedCours;
    }

    /**
     * Undoes the registration made in onResume; it relies on onResume having created the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void networkAvailable() {

    }

    @Override
    public void networkUnavailable() {
        // Asks the receiver to show its own offline dialog on top of this activity.
        networkStateReceiver.showDialog(GetAdditionalItemsZA.this);
    }

    /**
     * The old receiver is unregistered before a new one is made, so repeated resume cycles leave
     * exactly one registered receiver and one listener.
     */
    @Override
    protected void onResume() {
        if (networkStateReceiver != null) {
            networkStateReceiver.removeListener(this);
            this.unregisterReceiver(networkStateReceiver);
        }
        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(CONNECTIVITY_ACTION));
        // The receiver is told the language saved under "SelectedLanguage", so its offline dialog
        // matches the app's chosen language.
        networkStateReceiver.changeLang(SelvoNorApplication.getInstance().useString("SelectedLanguage"));
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the flag read in onCreate, so the count label stays hidden on a later launch
        // unless some other screen sets the flag again.
        SelvoNorApplication.getInstance().saveBoolean("ForcedAdditionals", false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Additional Information", "TEST");
        // Any findViewById call below needs this layout to be set first; the ids used here come
        // from dialog_forced_values.
        setContentView(R.layout.dialog_forced_values);
        Bundle b = getIntent().getExtras();
        // Read once; bookings made later on this screen keep sending this value even after
        // getBookItemApi stores a new BID.
        BID = SelvoNorApplication.getInstance().useInt("BID");


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Without extras both stay at their defaults, so qty is 0.0 and the required count is 0,
        // which makes ok and back close at once.
        if (b != null){
            BaseArtcleQty = b.getDouble("BaseArticleQty");
            ForcedAdditionalsCount = b.getInt("ForcedAdditionalsCount");
        }

        listView = findViewById(R.id.listView);
        tvShowCount = findViewById(R.id.tvShowCount);
        ImageView okImage = findViewById(R.id.tick_h);
        ImageView ivBack = findViewById(R.id.ivBack);

        // Formatted once here and reused as the timestamp of every request sent from this screen.
        date = sdf.format(cal.getTime());
        forcedItemTitlesSpinner = findViewById(R.id.forcedItemTitlesSpinner);


        // Each selection reloads the list for one item group; the zero-based position is shifted
        // by one, so the first entry asks for group "1" and the third for group "3".
        forcedItemTitlesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Emptied before the request because the response appends to this list; without
                // it, rows from the earlier group would stay above the new ones.
                if (!getAdditionalItemsModelArrayList.isEmpty()){
                    getAdditionalItemsModelArrayList.clear();
                }

                AdditionalItems(position+1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // When the count label is shown, ok closes only once enough bookings are confirmed: with
        // ForcedAdditionalsCount 2, a counter of 1 keeps the screen open and 2 or more closes it.
        // With the label hidden it always closes.
        okImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(tvShowCount.getVisibility() == View.VISIBLE){
                    if (counter > ForcedAdditionalsCount || counter == ForcedAdditionalsCount){
                        finish();
                    }
                }
                else {
                    finish();
                }

            }
        });

        // The back icon follows the same rule as ok, since the system back key is switched off
        // below.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(tvShowCount.getVisibility() == View.VISIBLE){
                    if (counter > ForcedAdditionalsCount || counter == ForcedAdditionalsCount){
                        finish();
                    }
                }
                else {
                    finish();
                }

            }
        });

        // Starts the check request for the tapped row, passing its ANr, its position (reused later
        // to read price and ANr again) and the base quantity.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBookItem(GetAdditionalItemsZA.this, getAdditionalItemsModelArrayList.get(position).getANr(), position, BaseArtcleQty);

            }
        });

        // The flag saved under "ForcedAdditionals" decides whether the count is enforced; the ok
        // and back handlers use the label's visibility as that switch.
        if(SelvoNorApplication.getInstance().useBoolean("ForcedAdditionals")){
            tvShowCount.setVisibility(View.VISIBLE);
        }
        else {
            tvShowCount.setVisibility(View.GONE);
        }

        // Shows the starting state, for example "0/3" when three forced additionals are required.
        tvShowCount.setText(counter + "/" + ForcedAdditionalsCount);

    }

    /**
     * Builds a GETADDITIONALITEMS request for the article under "ItemNr" and group a. After a
     * booking, getBookItemApi overwrites "ItemNr" with the number from the reply, so a later
     * spinner change queries with that value.
     */
    public void AdditionalItems(int a) {
        if (NetworkUtils.isNetworkAvailable(this)){
            // The progress dialog shown here is hidden by AdditionalItemsApi on every outcome:
            // success, error code, parse failure, HTTP failure and transport failure.
            SelvoNorApplication.getInstance().showProgress(this, "", "Loading...");

            ArrayList<GetAdditionalItemsData> dataObject = new ArrayList<>();
            // The data list always holds a single entry; the group number is sent as a string, for
            // example "2" for the second spinner entry.
            dataObject.add(new GetAdditionalItemsData(SelvoNorApplication.getInstance().useString("ItemNr"), String.valueOf(a)));

            GetAdditionalItems postDataObject = new GetAdditionalItems(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    date, "GETADDITIONALITEMS", dataObject);

            Gson gson = new Gson();

            // The whole envelope (client id, timestamp, command name, data list) is serialized to
            // JSON before encoding.
            String JSONString = gson.toJson(postDataObject);
            Log.e("json B'fore base64", JSONString);

            //Base64 encoded data
            String bas6URLEncoded= Base64.encodeToString(JSONString.getBytes(), Base64.DEFAULT);
            // Base64.DEFAULT breaks its output into lines of 76 characters, so the line breaks are
            // removed to send the payload as a single line.
            bas6URLEncoded = bas6URLEncoded.replace("\n", "");
            Log.e("datavalue", bas6URLEncoded);

            AdditionalItemsApi(bas6URLEncoded);
        }
        else {
            // No progress dialog was shown on this branch, so only the toast is needed.
            SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Posts the encoded GETADDITIONALITEMS payload and, on ErrorCode 0, fills the list from the
     * reply's "Data" array. It runs asynchronously; the callbacks run after this method has
     * returned.
     */
    private void AdditionalItemsApi(String bas6URLEncoded) {

        // A new service proxy is created for each call from the client that ApiClient.getClient
        // returns.
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            // the base64 payload is sent wrapped in double quotes
            bas6URLEncoded = (char)34+bas6URLEncoded+(char)34;

            // The client id is sent both as a separate argument and inside the encoded envelope.
            Call<String> call = api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),bas6URLEncoded );
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    // Only an HTTP 2xx reply is decoded; any other status is logged and the
                    // progress dialog is hidden.
                    if(response.isSuccessful()) {

                        try {
                            SelvoNorApplication.getInstance().hideProgress(GetAdditionalItemsZA.this);
                            Log.e("response",response.body());
                            String dataFromAPI = response.body();
                            // The body is itself Base64; decoding gives the JSON text parsed on
                            // the next lines.
                            String dataAfterBase64 = new String(Base64.decode(dataFromAPI,Base64.DEFAULT));

                            JSONObject jsonObject = new JSONObject(dataAfterBase64.toString());
                            // getJSONObject throws when "ErrorInfo" is missing, which sends the
                            // reply to the catch block below and logs it as an analytics event.
                            JSONObject jsonObjectErrorInfo = jsonObject.getJSONObject("ErrorInfo");

                            // optInt yields 0 when "ErrorCode" is absent, so a reply without a
                            // code takes the success branch; "ErrorText" must still be present
                            // because getString throws otherwise.
                            int ErrorCode = jsonObjectErrorInfo.optInt("ErrorCode");
                            String ErrorText = jsonObjectErrorInfo.getString("ErrorText");
                            // Quotation marks are removed so the text shows cleanly in the toast.
                            ErrorText = ErrorText.replace("\"","");

                            if(ErrorCode == 0){

                                // Each entry must carry ANr, Text, Price, FColor, BColor and
                                // Multi; if any key is missing its getter throws, the catch block
                                // runs and no adapter is set, so the list stays empty.
                                JSONArray dataArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObjectData = dataArray.getJSONObject(i);
                                    ANr = jsonObjectData.getString("ANr");
                                    String Text = jsonObjectData.getString("Text");
                                    price = jsonObjectData.getDouble("Price");
                                    String FColor = jsonObjectData.getString("FColor");
                                    String BColor = jsonObjectData.getString("BColor");
                                    boolean Multi = jsonObjectData.getBoolean("Multi");

                                    // The model keeps ANr, text and price only; price is read from
                                    // the JSON again here rather than taken from the field.
                                    GetAdditionalItemsModel getAdditionalItemsModel = new GetAdditionalItemsModel(jsonObjectData.getString("ANr"), Text, jsonObjectData.getDouble("Price"));
                                    getAdditionalItemsModelArrayList.add(getAdditionalItemsModel);
                                }

                                // A new adapter is built over the same list object on every load.
                                AdditionalItemsAdapter adapter = new AdditionalItemsAdapter(GetAdditionalItemsZA.this, getAdditionalItemsModelArrayList);
                                listView.setAdapter(adapter);
                                SelvoNorApplication.getInstance().hideProgress(GetAdditionalItemsZA.this);
                            }
                            else{
                                SelvoNorApplication.showToast(GetAdditionalItemsZA.this, ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(GetAdditionalItemsZA.this);
                            }

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(GetAdditionalItemsZA.this);
                            e.printStackTrace();

                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", e+"");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }

                    }
                    else {
                        // Non-2xx replies are only logged; no message is shown to the user.
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(GetAdditionalItemsZA.this);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    // Transport failures (no connection, timeout) are logged without a toast.
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(GetAdditionalItemsZA.this);
                }
            });
        }
        catch(Exception ex){
            ex.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(this);
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", ex+"");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Builds a CHECKBOOKITEM request for one item so the server can say what extra input its
     * booking needs. The position and quantity pass through unchanged to getCheckBookItemApi for
     * the later booking step.
     */
    public void CheckBookItem(Context context, String itemNr, int position, double qty) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));

            ArrayList<CheckBookItemData> dataObject = new ArrayList<>();
            dataObject.add(new CheckBookItemData(itemNr));

            CheckBookItem postDataObject = new CheckBookItem(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    date, "CHECKBOOKITEM", dataObject);

            Gson gson = new Gson();

            String JSONString = gson.toJson(postDataObject);
            Log.e("json B'fore base64", JSONString);

            //Base64 encoded data
            String bas6URLEncoded = Base64.encodeToString(JSONString.getBytes(), Base64.DEFAULT);
            bas6URLEncoded = bas6URLEncoded.replace("\n", "");
            Log.e("datavalue", bas6URLEncoded);

            getCheckBookItemApi(context, bas6URLEncoded, position, qty);
        }
        else {
            // Hides a progress dialog that may still be open from an earlier step before telling
            // the user there is no connection.
            SelvoNorApplication.getInstance().hideProgress(this);
            SelvoNorApplication.showToast(context, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Handles the check reply: it stores the item's booking flags in the shared store, rebuilds
     * the text arrays, then either refuses with a toast or starts the first dialog the flags need,
     * booking straight away when none is needed.
     */
    public void getCheckBookItemApi(Context context, String bas6URLEncoded, int position, double qty) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            // the base64 payload is sent wrapped in double quotes
            bas6URLEncoded = (char) 34 + bas6URLEncoded + (char) 34;

            Call<String> call = api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), bas6URLEncoded);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String dataFromAPI = response.body();
                            // The reply is a Base64 string wrapping JSON, like the other endpoints
                            // used on this screen.
                            String dataAfterBase64 = new String(Base64.decode(dataFromAPI, Base64.DEFAULT));

                            JSONObject jsonObject = new JSONObject(dataAfterBase64.toString());
                            JSONObject jsonObjectErrorInfo = jsonObject.getJSONObject("ErrorInfo");

                            // As in the item list, a missing "ErrorCode" reads as 0 and is treated
                            // as success.
                            int ErrorCode = jsonObjectErrorInfo.optInt("ErrorCode");
                            String ErrorText = jsonObjectErrorInfo.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");

                            if (ErrorCode == 0) {

                                // "MessageInfo" must be present; if it is missing, getJSONObject
                                // throws and the flow stops in the catch block with the progress
                                // dialog hidden.
                                JSONObject jsonObjectMessageInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = jsonObjectMessageInfo.optInt("MessageID");
                                String MessageText = jsonObjectMessageInfo.getString("MessageText");
                                MessageText = MessageText.replace("\"", "");

                                JSONObject jsonObjectData = jsonObject.getJSONObject("Data");
                                // Most booleans are stored as the strings "true"/"false" through
                                // String.valueOf, which is why later checks compare with
                                // equalsIgnoreCase("true"); only CheckPriceCalculation and
                                // FromaAgeByUser are stored as real booleans.
                                SelvoNorApplication.getInstance().saveString("CheckFromAge", String.valueOf(jsonObjectData.getInt("FromAge")));
                                SelvoNorApplication.getInstance().saveBoolean("CheckPriceCalculation", jsonObjectData.getBoolean("PriceCalculation"));
                                SelvoNorApplication.getInstance().saveString("PriceCalculationUnit", String.valueOf(jsonObjectData.getString("PriceCalculationUnit")));
                                SelvoNorApplication.getInstance().saveString("PriceCalculationText", String.valueOf(jsonObjectData.getString("PriceCalculationText")));
                                SelvoNorApplication.getInstance().saveString("IsPortion", String.valueOf(jsonObjectData.getBoolean("IsPortion")));
                                SelvoNorApplication.getInstance().saveString("PortionSmall", String.valueOf(jsonObjectData.getDouble("PortionSmall")));
                                SelvoNorApplication.getInstance().saveString("PortionNormal", String.valueOf(jsonObjectData.getDouble("PortionNormal")));
                                SelvoNorApplication.getInstance().saveString("PortionGreat", String.valueOf(jsonObjectData.getDouble("PortionGreat")));
                                SelvoNorApplication.getInstance().saveString("ArticleKit", String.valueOf(jsonObjectData.getBoolean("ArticleKit")));
                                SelvoNorApplication.getInstance().saveString("Serialnumber", String.valueOf(jsonObjectData.getBoolean("Serialnumber")));
                                SelvoNorApplication.getInstance().saveString("ForceTexts", String.valueOf(jsonObjectData.getBoolean("ForceTexts")));
                                // Reset for each fresh check so a quantity or age confirmation
                                // from the previous item never reaches this item's booking; the
                                // dialogs overwrite them when the user enters values.
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "0");
                                SelvoNorApplication.getInstance().saveBoolean("FromaAgeByUser", false);


                                // Rebuilds the static arrays from scratch; an empty
                                // ForceTextsArray gives zero-length arrays, and a missing one
                                // throws before any dialog is shown.
                                JSONArray AdditionalTextJSONArray = jsonObjectData.getJSONArray("ForceTextsArray");
                                arr = new String[AdditionalTextJSONArray.length()];
                                arr2 = new String[AdditionalTextJSONArray.length()];
                                for (int i = 0; i < AdditionalTextJSONArray.length(); i++) {
                                    JSONObject ArrayJSONjsonObject = AdditionalTextJSONArray.getJSONObject(i);
                                    arr[i] = ArrayJSONjsonObject.getString("AdditionalText");
                                    arr2[i] = ArrayJSONjsonObject.getString("AdditionalTextValue");
                                }
                                // optInt falls back to 0, though getInt above has already required
                                // the key to exist.
                                int FromAge = jsonObjectData.optInt("FromAge");

                                // Kits and serial-numbered items are not booked here at all: the
                                // user only gets a toast and the chain stops.
                                if(SelvoNorApplication.getInstance().useString("ArticleKit").equalsIgnoreCase("true") || SelvoNorApplication.getInstance().useString("Serialnumber").equalsIgnoreCase("true")){
                                    Toast.makeText(context, R.string.bookingAtDesk, Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    // Dialogs are chosen in a fixed order and only the first match
                                    // starts here: age, price calculation, portion, forced texts.
                                    // For example, FromAge 18 with IsPortion true shows the age
                                    // dialog first, and its ok button then leads to the portion
                                    // dialog.
                                    if (FromAge > 0) {
                                        showDialogAge(R.style.DialogTheme, context, FromAge, position, qty);
                                    }
                                    else {
                                        if (SelvoNorApplication.getInstance().useBoolean("CheckPriceCalculation").equals(true)) {
                                            showDialogExtraContent(R.style.DialogTheme, position, qty);
                                        }
                                        else {
                                            if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                                                showDialogDrinkSize(R.style.DialogTheme, position, qty);
                                            }
                                            else {
                                                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                                                    showDialogAdditionalText(R.style.DialogTheme, position, qty);
                                                } else {
                                                    // A list price of exactly 0.0 means the user must
                                                    // type a price; any other price books straight away.
                                                    if (getAdditionalItemsModelArrayList.get(position).getPrice() != 0.0) {
                                                        // Direct booking with no calculated quantity, no age
                                                        // confirmation, no special price and no text; course
                                                        // and course-call come from the values the previous
                                                        // booking saved.
                                                        BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                                                                String.valueOf(String.valueOf(getAdditionalItemsModelArrayList.get(position).getANr())),
                                                                getAdditionalItemsModelArrayList.get(position).getPrice(), qty, 0,
                                                                false, 0, "",
                                                                SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                                                    } else {
                                                        // Zero-price items go to the manual price dialog,
                                                        // which books with the typed value as the special
                                                        // price.
                                                        addPrice(qty, position, R.style.DialogTheme, context);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                                // Hidden after the dialog or booking has been started; the dialogs
                                // do not rely on the progress dialog staying open.
                                SelvoNorApplication.getInstance().hideProgress(GetAdditionalItemsZA.this);
                            }

                            else {
                                SelvoNorApplication.getInstance().hideProgress(GetAdditionalItemsZA.this);

                                // The server's error text, with quotation marks stripped, is shown
                                // as a toast.
                                Toast.makeText(context, ErrorText, Toast.LENGTH_SHORT).show();
                            }

                        }catch (Exception e) {
                            Log.e("AdditionalItemsLogValue", String.valueOf(e));
                            SelvoNorApplication.getInstance().hideProgress(GetAdditionalItemsZA.this);
                            e.printStackTrace();

                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", e+"");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    }
                    else {
                        SelvoNorApplication.getInstance().hideProgress(GetAdditionalItemsZA.this);
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    // Unlike the item-list request, a transport failure here is shown to the user
                    // as a toast.
                    Toast.makeText(context, t.toString(), Toast.LENGTH_SHORT).show();
                    SelvoNorApplication.getInstance().hideProgress(GetAdditionalItemsZA.this);

                    Log.e("fail", t.toString());
                }
            });
        }
        catch(Exception ex){
            ex.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(this);

            Bundle bundle = new Bundle();
            bundle.putString("FAIL", ex+"");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Asks the user to confirm the minimum age; the first argument is a style used as the window
     * animation. Ok continues the chain from the price-calculation step; cancel only closes the
     * dialog, so the item is not booked.
     */
    public void showDialogAge( int fullscreen, Context context, int age, int position, double qty) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = fullscreen;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_age);

        Button okButton = dialog.findViewById(R.id.ok_button);
        TextView ageText = dialog.findViewById(R.id.ageText);
        // The age is shown with a fixed German suffix, for example "18 JAHREN".
        ageText.setText(age + " JAHREN");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Saved before the next step so every later booking call in the chain sends
                // fromaAgeByUser true.
                SelvoNorApplication.getInstance().saveBoolean("FromaAgeByUser", true);

                if (SelvoNorApplication.getInstance().useBoolean("CheckPriceCalculation").equals(true)) {
                    showDialogExtraContent(R.style.DialogTheme, position, qty);
                }
                else {
                    if(SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                        showDialogDrinkSize(R.style.DialogTheme, position, qty);
                    }
                    else {
                        if(SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")){

                            showDialogAdditionalText(R.style.DialogTheme, position, qty);
                        }
                        else {
                            // Books with the list price, the stored calculated quantity (reset to
                            // "0" by the check, with any comma turned into a dot before parsing)
                            // and the age confirmation, without a special price or text.
                            BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                                    String.valueOf(String.valueOf(getAdditionalItemsModelArrayList.get(position).getANr())),
                                    getAdditionalItemsModelArrayList.get(position).getPrice(), qty, Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").
                                            replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"), 0,"",
                                    SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                        }
                    }
                }
            }
        });

        Button cancelButton = dialog.findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Lets the user pick a small, normal or large portion. The picked price goes to "SpecialPrice"
     * and a label to "AdditonalText"; then the chain continues with the text dialog or books
     * directly.
     */
    public void showDialogDrinkSize(int fullscreen, int position, double qty) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().getAttributes().windowAnimations = fullscreen;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_drink_size);

        Button cancelList = dialog.findViewById(R.id.cancel_button);

        TextView tvGreat = dialog.findViewById(R.id.portionGreat);
        TextView tvSmall = dialog.findViewById(R.id.portionSmall);
        TextView tvNormal = dialog.findViewById(R.id.portionNormal);


        // German currency format, so a stored 3.5 is shown as "3,50 €" with a comma decimal and
        // the euro sign after the amount.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.GERMANY);

        String PortionSmall = formatter.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionSmall")));
        // The replace strips a non-breaking space followed by a euro sign; values saved by
        // getCheckBookItemApi are plain numbers from String.valueOf, so for them it changes
        // nothing.
        String PortionNormal = formatter.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionNormal").replace("\u00A0\u20AC","")));
        String PortionGreat = formatter.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionGreat").replace("\u00A0\u20AC","")));

        // Raw numbers used for booking, kept apart from the formatted display strings above.
        double priceSmall = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionSmall"));
        double priceNormal = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionNormal"));
        double priceLarge = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionGreat"));

        tvSmall.setText(PortionSmall);
        tvNormal.setText(PortionNormal);
        tvGreat.setText(PortionGreat);

        cancelList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout llShort = dialog.findViewById(R.id.llShort);
        LinearLayout llNormal = dialog.findViewById(R.id.llNormal);
        LinearLayout llLarge = dialog.findViewById(R.id.llLarge);

        // Small portion: its price becomes the special price and a localized label becomes the
        // booking text.
        llShort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(priceSmall));
                SelvoNorApplication.getInstance().saveString("AdditonalText", String.valueOf(getApplication().getResources().getString(R.string.kleinePortion)));


                // When texts are forced, the text dialog's ok replaces "AdditonalText" with what
                // the user typed, so the portion label is kept only if the user leaves it in the
                // field.
                if(SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")){

                    showDialogAdditionalText(R.style.DialogTheme, position, qty);
                }
                else {
                    // Books with the list price plus the portion price as special price and the
                    // portion label as text.
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                            String.valueOf(String.valueOf(getAdditionalItemsModelArrayList.get(position).getANr())),
                            getAdditionalItemsModelArrayList.get(position).getPrice(), qty, Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").
                                    replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"), Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")),SelvoNorApplication.getInstance().useString("AdditonalText"),
                            SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }
            }
        });

        // Normal portion carries an empty text, so only the special price marks the choice.
        llNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(priceNormal));
                SelvoNorApplication.getInstance().saveString("AdditonalText", "");

                if(SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")){

                    showDialogAdditionalText(R.style.DialogTheme, position, qty);
                }
                else {
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                            String.valueOf(String.valueOf(getAdditionalItemsModelArrayList.get(position).getANr())),
                            getAdditionalItemsModelArrayList.get(position).getPrice(), qty, Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").
                                    replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"), Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")),SelvoNorApplication.getInstance().useString("AdditonalText"),
                            SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }
            }
        });

        // Large portion mirrors the small one with its own price and label.
        llLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(priceLarge));
                SelvoNorApplication.getInstance().saveString("AdditonalText", String.valueOf(getApplication().getResources().getString(R.string.GrossePortion)));

                if(SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")){

                    showDialogAdditionalText(R.style.DialogTheme, position, qty);
                }
                else {
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                            String.valueOf(String.valueOf(getAdditionalItemsModelArrayList.get(position).getANr())),
                            getAdditionalItemsModelArrayList.get(position).getPrice(), qty, Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").
                                    replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"), Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")),SelvoNorApplication.getInstance().useString("AdditonalText"),
                            SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }
            }
        });


        dialog.show();
    }

    /**
     * Collects a free text for the booking. Buttons and a list of the check reply's texts append
     * phrases to one field, and ok books the item with that text and with the special price left
     * by the portion dialog, if any.
     */
    public void showDialogAdditionalText(int fullscreen, int position, double qty) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().getAttributes().windowAnimations = fullscreen;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_addtional_texts);

        Button tvMedium = dialog.findViewById(R.id.tvMedium);
        Button tvWelldone = dialog.findViewById(R.id.tvWelldone);
        Button tvRare = dialog.findViewById(R.id.tvRare);
        TextView tvGetData = dialog.findViewById(R.id.tvGetData);

        LinearLayout llGetData = dialog.findViewById(R.id.llGetData);
        LinearLayout llShowData = dialog.findViewById(R.id.llShowData);

        ImageView cross = dialog.findViewById(R.id.ivGetDataCross);
        ImageView ivClear = dialog.findViewById(R.id.ivClear);
        ImageView ivMinus = dialog.findViewById(R.id.ivMinus);
        EditText etText = dialog.findViewById(R.id.etText);
        ImageView okImage = dialog.findViewById(R.id.tick);
        ListView listView = dialog.findViewById(R.id.listView);

        GetAddtionalTestsAdapter getAddtionalTestsAdapter;

        // Shows the soft keyboard only if the field actually took focus.
        if(etText.requestFocus()){
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }


        // The list shows arr, the "AdditionalText" entries from the latest check reply.
        getAddtionalTestsAdapter = new GetAddtionalTestsAdapter(GetAdditionalItemsZA.this, arr);
        listView.setAdapter(getAddtionalTestsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // This listener's position parameter is the tapped text's index and hides the item
                // position of the enclosing method; the booking below still uses the item
                // position. Each pick is padded with spaces, for example " Extra cheese ".
                etText.append(" " + arr[position] + " ");
            }
        });


        okImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed text replaces any portion label saved earlier.
                SelvoNorApplication.getInstance().saveString("AdditonalText", etText.getText().toString());

                double specialPrice;
                // BookItem resets "SpecialPrice" to "" after each booking, so when no portion was
                // chosen the value is empty; it becomes "0" here so parseDouble below does not
                // fail.
                if(SelvoNorApplication.getInstance().useString("SpecialPrice").equalsIgnoreCase("")){
                    SelvoNorApplication.getInstance().saveString("SpecialPrice", "0");
                }

                // Commas are turned into dots before parsing, for example "2,5" becomes 2.5.
                specialPrice = Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice").replace(",", "."));
                // Hides any progress dialog still open from the check step before booking.
                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());

                // BookItem trims the text, so the padding spaces added by the buttons and list do
                // not reach the server at the ends.
                BookItem(SelvoNorApplication.getInstance().useString("OprPID"), String.valueOf(getAdditionalItemsModelArrayList.get(position).getANr()), getAdditionalItemsModelArrayList.get(position).getPrice(), qty, Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").
                        replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"), specialPrice, SelvoNorApplication.getInstance().useString("AdditonalText"),
                        SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));

                SelvoNorApplication.hideKeyBoard(v, getApplicationContext());
                dialog.dismiss();



            }
        });

        // Deletes the last character of the field; on an empty field it does nothing.
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String str = etText.getText().toString();
                if (!str.equalsIgnoreCase("")) {

                    str = str.substring(0, str.length() - 1);
                    etText.setText(str);
                }
            }
        });

        tvMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adds "Medium" only once; a second tap is ignored while the word is in the field.
                // The cursor is moved to the end so typing goes on after it.
                if (!etText.getText().toString().contains("Medium")){
                    etText.setText(etText.getText().toString() + " Medium ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });

        // Clears the text and closes without booking, so the item is dropped for this tap.
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(GetAdditionalItemsZA.this);
                etText.setText("");
                dialog.dismiss();
            }
        });
        tvWelldone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same append-once rule as the Medium button.
                if (!etText.getText().toString().contains("Well done")){
                    etText.setText(etText.getText().toString() + " Well done ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });

        tvRare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same append-once rule as the Medium button.
                if (!etText.getText().toString().contains("Rare")){
                    etText.setText(etText.getText().toString() + " Rare ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });

        // Closes without booking; unlike the clear button, it leaves the keyboard mode and
        // progress dialog alone.
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Asks for a quantity in the item's price-calculation unit. Valid input is stored as
     * "CalculatedQuantity" and leads either to the portion dialog or to an immediate booking.
     */
    public void showDialogExtraContent(int fullscreen, int position, double qty) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().getAttributes().windowAnimations = fullscreen;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_extra_content);

        EditText calculatedQuantity = dialog.findViewById(R.id.etcalculatedQuantity);

        calculatedQuantity.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Watches the field with the shared decimal watcher, passing 2 as its argument.
        calculatedQuantity.addTextChangedListener(new DecimalInputTextWatcher(calculatedQuantity,2));

        calculatedQuantity.requestFocus();
        calculatedQuantity.requestFocus();

        Button okButton = dialog.findViewById(R.id.ok_button);

        TextView tvG = dialog.findViewById(R.id.tvG);
        TextView priceCal = dialog.findViewById(R.id.priceCal);

        String PriceCalculationUnit = "Menge far den  Artikel in "+SelvoNorApplication.getInstance().useString("PriceCalculationUnit")+" cingeben";
        tvG.setText(PriceCalculationUnit);
        // The explanatory text comes from the check reply's "PriceCalculationText".
        priceCal.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input and input ending in a comma are ignored without a message, so the
                // dialog stays open; for example "12," is refused while "12,5" is accepted.
                if ( !calculatedQuantity.getText().toString().equalsIgnoreCase("") &&  !calculatedQuantity.getText().toString().endsWith(",")) {
                    // Stored as typed, comma included; every reader replaces the comma with a dot
                    // before parsing.
                    SelvoNorApplication.getInstance().saveString("CalculatedQuantity", calculatedQuantity.getText().toString());

                    if(SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                        showDialogDrinkSize(R.style.DialogTheme, position, qty);
                    }
                    else {

                        // Books with the typed quantity, for example "12,5" sent as 12.5, and no
                        // special price or text; this branch goes straight to booking.
                        BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                                String.valueOf(String.valueOf(getAdditionalItemsModelArrayList.get(position).getANr())),
                                getAdditionalItemsModelArrayList.get(position).getPrice(), qty, Double.parseDouble(calculatedQuantity.getText().toString().
                                        replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"), 0, "",
                                SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                    }
                    // Closed only after valid input; refused input leaves it open for correction.
                    dialog.dismiss();
                }
            }
        });

        Button cancelList = dialog.findViewById(R.id.cancel_button);

        cancelList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel always closes the dialog; the shared progress dialog is hidden only
                // while it is showing.
                if(SelvoNorApplication.getInstance().mProgressDialog.isShowing()){
                    SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                }
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // The field is cleared before closing; nothing is booked and "CalculatedQuantity"
                // keeps its earlier value.
                calculatedQuantity.setText("");

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends a BOOKITEM request built from the arguments and the BID field. oprPId must hold an
     * integer string, since Integer.parseInt throws otherwise and nothing in this method catches
     * it.
     */
    public void BookItem(String oprPId, String itemNr, double price, double qty, double calculatedQuantity, boolean fromaAgeByUser, double specialPrice, String additonalText, String course, boolean courseCall) {
        if (NetworkUtils.isNetworkAvailable(this)){
            ArrayList<BookItemDataZA> dataObject = new ArrayList<>();
            // Argument order differs from this method's: the data object takes the trimmed text
            // before the special price.
            dataObject.add(new BookItemDataZA(Integer.parseInt(oprPId), BID, itemNr, price,qty,calculatedQuantity,fromaAgeByUser, additonalText.trim(), specialPrice, course, courseCall));

            BookItemZA postDataObject = new BookItemZA(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    date, "BOOKITEM", dataObject);

            Gson gson = new Gson();

            String JSONString = gson.toJson(postDataObject);
            Log.e("json B'fore base64", JSONString);

            //Base64 encoded data
            String bas6URLEncoded= Base64.encodeToString(JSONString.getBytes(), Base64.DEFAULT);
            // Line breaks added by Base64.DEFAULT are removed, as for the other requests.
            bas6URLEncoded = bas6URLEncoded.replace("\n", "");
            Log.e("datavalue", bas6URLEncoded);

            // Queued asynchronously; the counter only moves when the reply arrives with ErrorCode
            // 0.
            getBookItemApi(bas6URLEncoded);

            // Cleared as soon as the request is queued, without waiting for the reply, so the next
            // item starts with no special price; the text dialog turns this empty value into "0".
            SelvoNorApplication.getInstance().saveString("SpecialPrice", "");
        }
        else {
            // Offline booking is dropped with a toast only; nothing is retried later.
            SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Asks for a manual price for items listed at 0.0 and books with price 0, no calculated
     * quantity and no age flag, sending the typed amount as the special price.
     */
    public void  addPrice(double qty, int position, int fullScreen, Context context){
        Log.e("Testfuerhier", "bininadditional");
        final Dialog dialog = new Dialog(GetAdditionalItemsZA.this);
        dialog.getWindow().getAttributes().windowAnimations = fullScreen;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        // Asks for the keyboard to be shown when the dialog window appears, since a price must be
        // typed.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);



        TextView title = dialog.findViewById(R.id.title);
        TextView tvDesc = dialog.findViewById(R.id.tvDesc);
        tvDesc.setText(getResources().getText(R.string.PreiseingabeDesc));
        title.setText(getResources().getText(R.string.Preiseingabe));

        final Button okButton = dialog.findViewById(R.id.ok_button);
        EditText etCount = dialog.findViewById(R.id.etCount);

        etCount.requestFocus();
        // Uses the same decimal watcher and argument as the quantity dialog.
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount,2));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or comma-ending input shows a toast and keeps the dialog open.
                if (etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().endsWith(",")) {
                    SelvoNorApplication.showToast(GetAdditionalItemsZA.this, getResources().getString(R.string.enterText));
                }
                else {
                    // The typed amount goes in as special price after comma-to-dot conversion, for
                    // example "4,5" becomes 4.5, while the price argument stays 0.
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), String.valueOf(getAdditionalItemsModelArrayList.get(position).getANr()), 0,qty,
                            0,false, Double.parseDouble(etCount.getText().toString().replace(',','.')),
                            "", SelvoNorApplication.getInstance().useString("Course"),
                            SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                    dialog.dismiss();
                }
            }
        });

        // The keyboard's Done action runs the same check and booking as the ok button.
        etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().endsWith(",")) {
                        SelvoNorApplication.showToast(GetAdditionalItemsZA.this, getResources().getString(R.string.enterText));
                    }
                    else {
                        BookItem(SelvoNorApplication.getInstance().useString("OprPID"), String.valueOf(getAdditionalItemsModelArrayList.get(position).getANr()), 0,qty,
                                0,false, Double.parseDouble(etCount.getText().toString().replace(',','.')),
                                "", SelvoNorApplication.getInstance().useString("Course"),
                                SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                        dialog.dismiss();
                    }
                    // Returning true consumes Done so the editor does nothing more with it; other
                    // actions return false and keep their default handling.
                    return true;
                }
                return false;
            }
        });

        Button cancelList = dialog.findViewById(R.id.cancel_button);

        cancelList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the keyboard, clears the field and closes without booking.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                etCount.setText("");

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends the booking and, on ErrorCode 0, copies the last booking's fields into the shared
     * store and advances the counter. Failures are logged or toasted and leave the counter
     * unchanged.
     */
    public void getBookItemApi(String bas6URLEncoded) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {

            // the base64 payload is sent wrapped in double quotes
            bas6URLEncoded = (char) 34 + bas6URLEncoded + (char) 34;

            Call<String> call = api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), bas6URLEncoded);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String dataFromAPI = response.body();
                            String dataAfterBase64 = new String(Base64.decode(dataFromAPI, Base64.DEFAULT));

                            JSONObject jsonObject = new JSONObject(dataAfterBase64.toString());
                            JSONObject jsonObjectErrorInfo = jsonObject.getJSONObject("ErrorInfo");

                            int ErrorCode = jsonObjectErrorInfo.optInt("ErrorCode");
                            String ErrorText = jsonObjectErrorInfo.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");

                            if (ErrorCode == 0) {

                                // "MessageInfo" must be present or the reply ends in the catch
                                // block, even though its values are not shown.
                                JSONObject jsonObjectMessageInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = jsonObjectMessageInfo.optInt("MessageID");
                                String MessageText = jsonObjectMessageInfo.getString("MessageText");
                                MessageText = MessageText.replace("\"", "");

                                JSONObject jsonObjectData = jsonObject.getJSONObject("Data");
                                // OperationSaldo and BookingCount must be present; they are saved
                                // below with the last booking.
                                double OperationSaldo = jsonObjectData.getDouble("OperationSaldo");
                                int BookingCount = jsonObjectData.getInt("BookingCount");

                                JSONObject jsonObjectLastBooking = jsonObjectData.getJSONObject("LastBooking");

                                // Overwrites the stored BID; the BID field of this activity keeps
                                // the value read in onCreate.
                                SelvoNorApplication.getInstance().saveInt("BID", jsonObjectLastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", jsonObjectLastBooking.getInt("BonNr"));
                                // Overwrites "ItemNr", the key AdditionalItems reads for its
                                // request, so a later spinner change asks for items of this value.
                                SelvoNorApplication.getInstance().saveString("ItemNr", jsonObjectLastBooking.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(jsonObjectLastBooking.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf( jsonObjectLastBooking.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(jsonObjectLastBooking.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText", jsonObjectLastBooking.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", jsonObjectLastBooking.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", jsonObjectLastBooking.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", jsonObjectLastBooking.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText", jsonObjectLastBooking.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", jsonObjectLastBooking.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount", jsonObjectLastBooking.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", jsonObjectLastBooking.getInt("InHouseVoucher"));
                                // The next booking sends the course and course-call flag returned
                                // here, because every BookItem call reads them back from the
                                // store.
                                SelvoNorApplication.getInstance().saveString("Course", jsonObjectLastBooking.getString("Course"));
                                SelvoNorApplication.getInstance().saveBoolean("CourseCall", jsonObjectLastBooking.getBoolean("CourseCall"));

                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OperationSaldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);

                                // BookItem shows no progress dialog of its own; this hides any
                                // dialog still open from an earlier step.
                                SelvoNorApplication.getInstance().hideProgress(GetAdditionalItemsZA.this);
                                SelvoNorApplication.showToast(GetAdditionalItemsZA.this, "Success");
                                // Only confirmed bookings count; with ForcedAdditionalsCount 3,
                                // the third success shows "3/3" and ok and back then close the
                                // screen.
                                counter++;
                                tvShowCount.setText(counter  + "/" + ForcedAdditionalsCount);

                                Log.e("Counter", String.valueOf(counter));

                            }
                            else {
                                // A server error leaves the counter unchanged, so the user must
                                // book another item to reach the required count.
                                SelvoNorApplication.showToast(GetAdditionalItemsZA.this, ErrorText);
                            }

                        } catch (Exception e) {
                            // A JSON or decoding error after a successful HTTP reply is logged to
                            // analytics and leaves the counter unchanged, even if the server
                            // recorded the booking.
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", e+"");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }

                    }
                    else {
                        // Non-2xx replies are only logged and do not raise the counter.
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    // Transport failures are only logged; the user sees no message and the counter
                    // stays the same.
                    Log.e("fail", t.toString());
                }
            });
        }
        catch(Exception ex){
            // Catches errors raised while building or queueing the call; the callbacks handle
            // their own errors.
            ex.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", ex+"");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Empty and without a super call, so the system back key does nothing; the screen can be left
     * only through ok or the back icon, which enforce the booking count.
     */
    @Override
    public void onBackPressed() {

    }
}

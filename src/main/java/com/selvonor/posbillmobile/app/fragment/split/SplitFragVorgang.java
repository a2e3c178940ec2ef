/*
 * Runs a screen that splits the bookings of one transaction into another. Two lists show the
 * source and target bookings with their balances, and tapping a row moves it, or a typed part of
 * its quantity, to the other side. Every server exchange takes the same path: a request object is
 * serialized with Gson, Base64 encoded, wrapped in double quotes and sent through submitData, and
 * the reply is Base64 decoded and read as JSON with an ErrorInfo block. splitStartApi must succeed
 * first, because its reply supplies the two PIDs that every move and the end request send. Each
 * move reply then replaces both lists, both balances and the PIDs, and the end request, started
 * from the hosting SplitActivity's back or end controls, closes the activity.
 */
package com.selvonor.posbillmobile.app.fragment.split;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.activity.split.SplitActivity;
import com.selvonor.posbillmobile.app.adapter.SplitOperationsAdapterFromBookings;
import com.selvonor.posbillmobile.app.adapter.SplitOperationsAdapterToBookings;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.model.SplitModels.SplitFromBookings;
import com.selvonor.posbillmobile.app.model.ToBookingsModel;
import com.selvonor.posbillmobile.app.request.SplitBooking;
import com.selvonor.posbillmobile.app.request.SplitBookingData;
import com.selvonor.posbillmobile.app.request.SplitEnd;
import com.selvonor.posbillmobile.app.request.SplitEndData;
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

public class SplitFragVorgang extends Fragment {

    /**
     * Shared by all instances and used only in onCreateView to build the single timestamp string
     * that every request of this screen carries; the Z in the pattern is a quoted literal, not a
     * zone pattern letter.
     */
    static final private DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private ListView mListViewVorgang;
    private ListView mListViewTo;
    /**
     * Holds the start request text taken from the fragment arguments, sent unchanged by
     * splitStartApi.
     */
    String base64;
    /**
     * Header labels that show the transaction name and its balance above each list; rewritten by
     * every successful start or move reply.
     */
    TextView fromSaldo,toSaldo;
    /**
     * Balances from the most recent reply, kept only to be formatted into the two labels.
     */
    double FromSaldo,ToSaldo;
    /**
     * Filled only by move replies; the start reply writes its names straight into the labels
     * without storing them here.
     */
    String BookingFromTname,BookingToTname;
    /**
     * Both stay 0 until the start reply arrives and are replaced by each move reply; a move from
     * the source list sends them as pid1 and pid2 in that order, a move from the target list swaps
     * them, and the end, bar and invoice actions read them too.
     */
    int BookingFromPid,BookingToPid;
    /**
     * Computed once per view creation, so every move and the end request of one session carry the
     * same timestamp.
     */
    String date;
    Calendar cal = Calendar.getInstance();
    /**
     * True when the last tapped row came from the source list; the quantity dialog reads it to
     * pick which list the position indexes and which direction to send.
     */
    boolean isCheckList = true;
    /**
     * Backing data of the source list adapter; click positions index into it, so it must match
     * what the adapter shows.
     */
    ArrayList<SplitFromBookings> splitFromBookingsList = new ArrayList<>();
    /**
     * Backing data of the target list adapter, indexed by click positions of mListViewTo in the
     * same way.
     */
    ArrayList<ToBookingsModel> toBookingsModelArrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before the start request is sent because its callback writes into
        // the labels and lists.
        View rootView = inflater.inflate(R.layout.fragment_split, container, false);
        mListViewVorgang = rootView.findViewById(R.id.listviewVorgang);
        mListViewTo = rootView.findViewById(R.id.listviewTo);
        date = sdf.format(cal.getTime());
        fromSaldo = rootView.findViewById(R.id.tvfromSaldo);
        toSaldo = rootView.findViewById(R.id.tvToSaldo);
        // No progress indicator is shown by splitStartApi, so any indicator still visible is
        // hidden before the start request goes out.
        SelvoNorApplication.getInstance().hideProgress(getContext());
        Bundle bundle = this.getArguments();
        // Without arguments no request is sent, so both lists stay empty and both PIDs stay 0.
        if (bundle != null) {
            base64 = bundle.getString("StringToBase64");
            // Resets the FromShowBill flag; the back and end controls reset it the same way before
            // ending the split.
            SelvoNorApplication.getInstance().saveBoolean("FromShowBill",false);
            splitStartApi(base64);
        }  else {
            Toast.makeText(getContext(),"Error!",Toast.LENGTH_SHORT).show();
        }

        mListViewVorgang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows flagged as additional items ignore taps and cannot be moved on their own.
                if (!splitFromBookingsList.get(position).isAdditionalItem()) {
                    isCheckList = true;
                    // A quantity above 1 asks how much to move, e.g. Qty 3 opens the dialog; Qty 1
                    // or 0.5 moves the whole quantity at once with "1->2" and the source PID
                    // first.
                    if (splitFromBookingsList.get(position).getQty() > 1) {
                        addExtraNumber(position,R.style.DialogTheme,getActivity());
                    } else {
                        getSplitBooking(BookingFromPid, BookingToPid,
                                splitFromBookingsList.get(position).getBID(),
                                date,
                                splitFromBookingsList.get(position).getBonNr(),
                                splitFromBookingsList.get(position).getQty(), "1->2");
                    }
                }

            }
        });

        // Mirror of the source list handler: PIDs are swapped and "2->1" is sent, so the row moves
        // back from target to source.
        mListViewTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               if (!toBookingsModelArrayList.get(position).isAdditionalItem()) {
                   isCheckList = false;
                   if (toBookingsModelArrayList.get(position).getQty() > 1) {
                       addExtraNumber(position,R.style.DialogTheme,getActivity());
                   } else {
                       getSplitBooking(BookingToPid,BookingFromPid,
                               toBookingsModelArrayList.get(position).getBID(),
                               date,
                               toBookingsModelArrayList.get(position).getBonNr(),
                               toBookingsModelArrayList.get(position).getQty(), "2->1");
                   }
               }
            }
        });

        return rootView;
    }

    /**
     * Asks for a partial quantity of the row at position in the list chosen by isCheckList; style
     * becomes the window animation and activity is used for the dialog and its toasts.
     */
    public void addExtraNumber(final int position,int style,Context activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().getAttributes().windowAnimations = style;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the OK or cancel button closes the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        // The soft input mode is set to show the keyboard so the count can be typed right away,
        // and set again after the field takes focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Button btnOK = dialog.findViewById(R.id.ok_button);
        final EditText etCount = dialog.findViewById(R.id.etCount);
        etCount.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));
        if (etCount.requestFocus())
        {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // empty or incomplete input is ignored
                if (etCount.getText().toString().trim().equalsIgnoreCase("") ||
                        etCount.getText().toString().endsWith(","))
                {

                } else {
                    // The comma is replaced before parsing, so "1,5" becomes 1.5; the typed amount
                    // is parsed again for each use.
                    if (isCheckList) {
                        // Equal amounts pass, so with Qty 3 typing "3" moves everything, while
                        // "3,5" only shows the quantityExceeded toast.
                        if (splitFromBookingsList.get(position).getQty() >=
                                Double.parseDouble(etCount.getText().toString().replace(",","."))) {

                            getSplitBooking(BookingFromPid, BookingToPid,
                                    splitFromBookingsList.get(position).getBID(),
                                    date,
                                    splitFromBookingsList.get(position).getBonNr(),
                                    Double.parseDouble(etCount.getText().toString().replace(",","."))
                                    , "1->2");
                        } else {
                            Toast.makeText(activity,getResources().getString(R.string.quantityExceeded),Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (toBookingsModelArrayList.get(position).getQty() >=
                                Double.parseDouble(etCount.getText().toString().replace(",","."))) {
                            getSplitBooking(BookingToPid,BookingFromPid,
                                    toBookingsModelArrayList.get(position).getBID(),
                                    date,
                                    toBookingsModelArrayList.get(position).getBonNr(),
                                    Double.parseDouble(etCount.getText().toString().replace(",",".")), "2->1");
                        } else {
                            Toast.makeText(activity,getResources().getString(R.string.quantityExceeded),Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs after both the move and the exceeded toast, so an oversized amount also
                    // closes the dialog and the row must be tapped again.
                    dialog.dismiss();
                }
            }
        });

        Button btnCancel = dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the keyboard, clears the field and closes the dialog without
                // sending anything.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(SplitFragVorgang.this.getContext());
                etCount.setText("");
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    
    /**
     * Builds one move request and hands it to getSplitBookingApi; pid1 is the side the booking
     * leaves, pid2 the side it enters, bid and bonNr identify the row, doubleQty is the amount and
     * transType the direction string.
     */
    public void getSplitBooking(int pid1, int pid2, int bid, String dtBooking, int bonNr, double doubleQty, String transType) {

        // Network is checked before the progress is shown, so an offline tap only produces the
        // noInternet toast.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));

            // json body
            ArrayList<SplitBookingData> splitBookingDataArrayList = new ArrayList<>();
            // The request carries a list holding exactly one entry, one moved booking per call.
            SplitBookingData bookingRequest = new SplitBookingData(pid1,pid2,bid,doubleQty,transType);
            splitBookingDataArrayList.add(bookingRequest);

            // Client id comes from the saved mEtClientId string and the action name is
            // SPLITBOOKING; the end request uses the same shape with SPLITEND.
            SplitBooking SplitBookingAPI = new SplitBooking(SelvoNorApplication.getInstance().
                    useString("mEtClientId"), dtBooking, "SPLITBOOKING", splitBookingDataArrayList);

            // object to json string
            Gson gson = new Gson();
            String gsonStringBeforeBase64 = gson.toJson(SplitBookingAPI);

            // json string to Base64 encoded string to send to the server
            Log.e("json B'fore base64",gsonStringBeforeBase64);
            byte[] data = gsonStringBeforeBase64.getBytes();
            // Base64.DEFAULT inserts a line break every 76 characters; stripping them leaves one
            // unbroken line to send.
            String base64 = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue",base64);
            // The progress shown above is hidden by the callbacks of this call.
            getSplitBookingApi(base64);
        } else {
            Toast.makeText(getActivity(),getResources().getText(R.string.noInternet),Toast.LENGTH_SHORT).show();
        }
    }

    //////// api call


    public void getSplitBookingApi(String base64) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            // Base64 text needs no escaping, so surrounding it with double quotes turns it into a
            // valid JSON string literal.
            String quotedData = "\"" + base64 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),quotedData);
            // The call runs asynchronously; Retrofit on Android delivers onResponse and onFailure
            // on the main thread, so the views can be updated there directly.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only a successful HTTP status is parsed. Other statuses only hide the progress.
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response",response.body());
                            String encryptedText = response.body();
                            // The body is Base64 text; decoding it yields the JSON reply.
                            byte[] decodedBytes = Base64.decode(encryptedText, android.util.Base64.DEFAULT);
                            String jsonResponse = new String(decodedBytes);

                            JSONObject jsonObject = new JSONObject(jsonResponse);

                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            // optInt yields 0 when ErrorCode is absent, so a reply without a code
                            // is handled as success.
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText");
                            // Double quotes are stripped so the text can be shown as is in a
                            // toast.
                            errorText = errorText.replace("\"", "");

                            if (errorCode == 0) {
                                // Both lists are emptied before parsing because the move reply
                                // describes the complete new state of both sides, not only the
                                // moved row.
                                splitFromBookingsList.clear();
                                toBookingsModelArrayList.clear();

                                JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                                int messageId = messageInfo.optInt("MessageID");
                                String messageText = messageInfo.getString("MessageText");
                                messageText = messageText.replace("\"", "");

                                JSONObject dataObj = jsonObject.getJSONObject("Data");
                                // Move replies use Booking-prefixed keys, unlike the start reply's
                                // FromPID, FromTname and so on; a missing key throws and lands in
                                // the catch below.
                                BookingFromTname = dataObj.getString("BookingFromTname");
                                BookingToTname = dataObj.getString("BookingToTname");
                                BookingFromPid = dataObj.getInt("BookingFromPID");
                                BookingToPid = dataObj.getInt("BookingToPID");
                                FromSaldo = dataObj.getDouble("BookingFromSaldo");
                                ToSaldo = dataObj.getDouble("BookingToSaldo");

                                // German currency formatting, e.g. 12.5 becomes 12,50 € with a
                                // comma decimal separator and a trailing euro sign.
                                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.GERMANY);
                                String angebotGesamtsumme = format.format(FromSaldo);
                                // Label text is leading spaces, the Vorgang string, the
                                // transaction name, a dash, the Saldo string and the formatted
                                // balance.
                                fromSaldo.setText(
                                        "     " +getResources().getText(R.string.Vorgang) + " "+
                                                BookingFromTname + " - "+
                                                getResources().getString(R.string.Saldo) + " "+
                                        angebotGesamtsumme);

                                String angebotGesamtsumme1 = format.format(ToSaldo);
                                toSaldo.setText(
                                        "     " +getResources().getText(R.string.Vorgang) +" "+
                                                BookingToTname + " - "+
                                                getResources().getString(R.string.Saldo) + " "+
                                        angebotGesamtsumme1);


                            JSONArray fromBookingsArray = dataObj.getJSONArray("BookingFromPIDBookings");
                                // An empty array skips the loop, leaving the source list empty
                                // after the clear above.
                                if (fromBookingsArray.length() != 0) {
                                    for (int i = 0; i < fromBookingsArray.length(); i++) {
                                        JSONObject fromBookingObj = fromBookingsArray.getJSONObject(i);
                                        int BID = fromBookingObj.getInt("BID");
                                        double Qty = fromBookingObj.getDouble("Qty");
                                        int BonNr = fromBookingObj.getInt("BonNr");
                                        // BonNr is saved once per row, so the last saved value
                                        // wins; here target rows save it as well, so with a
                                        // non-empty target list the last target row's BonNr is the
                                        // one kept.
                                        SelvoNorApplication.getInstance().saveInt("BonNr",fromBookingObj.getInt("BonNr"));
                                        String ItemNr = fromBookingObj.getString("ItemNr");
                                        int EPrice = fromBookingObj.getInt("EPrice");
                                        double GPrice = fromBookingObj.getDouble("GPrice");
                                        String BText = fromBookingObj.getString("BText");
                                        boolean TakeAway = fromBookingObj.getBoolean("TakeAway");
                                        boolean Discountable = fromBookingObj.getBoolean("Discountable");
                                        int BType = fromBookingObj.getInt("BType");
                                        String AddText = fromBookingObj.getString("AddText");
                                        boolean Cancel = fromBookingObj.getBoolean("Cancel");
                                        int Discount = fromBookingObj.getInt("Discount");
                                        int InHouseVoucher = fromBookingObj.getInt("InHouseVoucher");
                                        boolean AdditionalItem = fromBookingObj.getBoolean("AdditionalItem");

                                        SplitFromBookings splitFromBookings = new SplitFromBookings(BID, BonNr, ItemNr, EPrice,
                                                GPrice, BText, TakeAway, Discountable,BType,
                                                AddText, Cancel, Discount, InHouseVoucher, Qty, AdditionalItem);
                                        splitFromBookingsList.add(splitFromBookings);
                                    }
                                }

                                    // The adapter is set even for an empty list, so a side emptied
                                    // by the move also shows as empty.
                                    SplitOperationsAdapterFromBookings splitOperationsAdapter1 = new SplitOperationsAdapterFromBookings(getActivity(),
                                            splitFromBookingsList);
                                    mListViewVorgang.setAdapter(splitOperationsAdapter1);
                                    SelvoNorApplication.getInstance().hideProgress(getContext());


                                // Same parsing as the source rows, read from the
                                // BookingToPIDBookings array into the target list.
                                JSONArray toBookingsArray = dataObj.getJSONArray("BookingToPIDBookings");

                                if (toBookingsArray.length() != 0) {
                                    for (int i = 0; i < toBookingsArray.length(); i++) {
                                        ToBookingsModel toBookings = null;
                                        JSONObject toBookingObj = toBookingsArray.getJSONObject(i);
                                        int BID = toBookingObj.getInt("BID");
                                        double Qty = toBookingObj.getDouble("Qty");
                                        int BonNr = toBookingObj.getInt("BonNr");
                                        SelvoNorApplication.getInstance().saveInt("BonNr",BonNr);
                                        String ItemNr = toBookingObj.getString("ItemNr");
                                        int EPrice = toBookingObj.getInt("EPrice");
                                        double GPrice = toBookingObj.getDouble("GPrice");
                                        String BText = toBookingObj.getString("BText");
                                        boolean TakeAway = toBookingObj.getBoolean("TakeAway");
                                        boolean Discountable = toBookingObj.getBoolean("Discountable");
                                        int BType = toBookingObj.getInt("BType");
                                        String AddText = toBookingObj.getString("AddText");
                                        boolean Cancel = toBookingObj.getBoolean("Cancel");
                                        int Discount = toBookingObj.getInt("Discount");
                                        int InHouseVoucher = toBookingObj.getInt("InHouseVoucher");
                                        boolean AdditionalItem = toBookingObj.getBoolean("AdditionalItem");

                                        toBookings = new ToBookingsModel(BID, BonNr, ItemNr, EPrice, GPrice,
                                                BText, TakeAway, Discountable,BType, AddText, Cancel, Discount,
                                                InHouseVoucher, Qty,AdditionalItem);
                                        toBookingsModelArrayList.add(toBookings);
                                    }
                                }

                                    SplitOperationsAdapterToBookings splitOperationsAdapter2 = new SplitOperationsAdapterToBookings(getActivity(),
                                            toBookingsModelArrayList);
                                    mListViewTo.setAdapter(splitOperationsAdapter2);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            } else {
                                // On a non-zero error code the lists stay as cleared above and
                                // only the error text is shown.
                                SelvoNorApplication.showToast(getActivity(), errorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e2) {
                            // Any parse or missing-key exception ends here and hides the progress.
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e2.printStackTrace();
                        }

                    } else {
                        // A non-successful HTTP status only hides the progress; lists and labels
                        // stay as they were.
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Network or conversion failure: logged and the progress hidden, nothing else
                    // changes.
                    Log.e("fail",t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });

        } catch (Exception e) {
            // Covers exceptions thrown while building or enqueueing the call.
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
        }

    }

    /**
     * Sends the start request from the arguments and fills both lists, labels and PIDs from its
     * reply; rows are appended to the lists without clearing them first.
     */
    public void splitStartApi(String base64) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            String quotedData = "\"" + base64 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),quotedData);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A non-successful status is not handled here, so nothing is updated.
                    if (response.isSuccessful()) {
                        try {
                        Log.e("response",response.body());
                        String encryptedText = response.body();
                        byte[] decodedBytes = Base64.decode(encryptedText, android.util.Base64.DEFAULT);
                        String jsonResponse = new String(decodedBytes);
                        JSONObject jsonObject = new JSONObject(jsonResponse);

                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            // As in the move reply, a missing ErrorCode reads as 0 and the reply
                            // is treated as success.
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"", "");

                            if (errorCode == 0) {
                                JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                                int messageId = messageInfo.optInt("MessageID");
                                String messageText = messageInfo.getString("MessageText");
                                messageText = messageText.replace("\"", "");

                                JSONObject dataObj = jsonObject.getJSONObject("Data");

                                // These PIDs are what the first move, the end request and the bar
                                // and invoice actions send until a move reply replaces them.
                                BookingFromPid = dataObj.getInt("FromPID");
                                BookingToPid = dataObj.getInt("ToPID");

                                FromSaldo = dataObj.getDouble("FromSaldo");
                                ToSaldo = dataObj.getDouble("ToSaldo");

                                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.GERMANY);
                                String angebotGesamtsumme = format.format(FromSaldo);
                                // Names are read directly from the reply and not stored in
                                // BookingFromTname or BookingToTname.
                                fromSaldo.setText(
                                        "     " +getResources().getText(R.string.Vorgang) + " "+
                                        dataObj.getString("FromTname") + " -  "+
                                        getResources().getString(R.string.Saldo) + " "+
                                        angebotGesamtsumme);

                                String angebotGesamtsumme1 = format.format(ToSaldo);
                                toSaldo.setText(
                                        "     " +getResources().getText(R.string.Vorgang) +" "+
                                        dataObj.getString("ToTname") +" - "+
                                        getResources().getString(R.string.Saldo) + " "+
                                        angebotGesamtsumme1);


                                // Only source rows save BonNr in the start reply, so the last
                                // source row's BonNr is the stored one.
                                JSONArray fromBookingsArray = dataObj.getJSONArray("FromBookings");
                                for (int i = 0; i < fromBookingsArray.length(); i++) {
                                    JSONObject fromBookingObj = fromBookingsArray.getJSONObject(i);
                                    int BID = fromBookingObj.getInt("BID");
                                    int BonNr = fromBookingObj.getInt("BonNr");
                                    SelvoNorApplication.getInstance().saveInt("BonNr",BonNr);
                                    String ItemNr = fromBookingObj.getString("ItemNr");
                                    int EPrice = fromBookingObj.getInt("EPrice");
                                    double GPrice = fromBookingObj.getDouble("GPrice");
                                    String BText = fromBookingObj.getString("BText");
                                    boolean TakeAway = fromBookingObj.getBoolean("TakeAway");
                                    boolean Discountable = fromBookingObj.getBoolean("Discountable");
                                    int BType = fromBookingObj.getInt("BType");
                                    double Qty = fromBookingObj.getDouble("Qty");
                                    String AddText = fromBookingObj.getString("AddText");
                                    boolean Cancel = fromBookingObj.getBoolean("Cancel");
                                    int Discount = fromBookingObj.getInt("Discount");
                                    int InHouseVoucher = fromBookingObj.getInt("InHouseVoucher");
                                    boolean AdditionalItem = fromBookingObj.getBoolean("AdditionalItem");

                                    SplitFromBookings splitFromBookings = new SplitFromBookings(BID, BonNr, ItemNr, EPrice,
                                            GPrice, BText, TakeAway, Discountable,BType,
                                            AddText, Cancel, Discount, InHouseVoucher, Qty, AdditionalItem);
                                    splitFromBookingsList.add(splitFromBookings);

                                }

                                // Unlike the move reply, an adapter is set only when the side has
                                // rows, so an empty side gets no adapter.
                                if (fromBookingsArray.length() != 0) {
                                    SplitOperationsAdapterFromBookings splitOperationsAdapter1 = new SplitOperationsAdapterFromBookings(getActivity(),
                                            splitFromBookingsList);
                                    mListViewVorgang.setAdapter(splitOperationsAdapter1);
                                }
                                // Progress is hidden after the source list and again after the
                                // target list; hiding twice is harmless here.
                                SelvoNorApplication.getInstance().hideProgress(getContext());

                                // Target rows are parsed the same way as source rows, but without
                                // saving BonNr.
                                JSONArray toBookingsArray = dataObj.getJSONArray("ToBookings");
                                for (int i = 0; i < toBookingsArray.length(); i++) {
                                    ToBookingsModel toBookings = null;
                                    JSONObject toBookingObj = toBookingsArray.getJSONObject(i);
                                    int BID = toBookingObj.getInt("BID");
                                    double Qty = toBookingObj.getDouble("Qty");
                                    int BonNr = toBookingObj.getInt("BonNr");
                                    String ItemNr = toBookingObj.getString("ItemNr");
                                    int EPrice = toBookingObj.getInt("EPrice");
                                    double GPrice = toBookingObj.getDouble("GPrice");
                                    String BText = toBookingObj.getString("BText");
                                    boolean TakeAway = toBookingObj.getBoolean("TakeAway");
                                    boolean Discountable = toBookingObj.getBoolean("Discountable");
                                    int BType = toBookingObj.getInt("BType");
                                    String AddText = toBookingObj.getString("AddText");
                                    boolean Cancel = toBookingObj.getBoolean("Cancel");
                                    int Discount = toBookingObj.getInt("Discount");
                                    int InHouseVoucher = toBookingObj.getInt("InHouseVoucher");
                                    boolean AdditionalItem = toBookingObj.getBoolean("AdditionalItem");

                                    toBookings = new ToBookingsModel(BID, BonNr, ItemNr, EPrice, GPrice,
                                            BText, TakeAway, Discountable,BType, AddText, Cancel, Discount,
                                            InHouseVoucher, Qty,AdditionalItem);
                                    toBookingsModelArrayList.add(toBookings);
                                }

                                if (toBookingsArray.length() != 0) {
                                    SplitOperationsAdapterToBookings splitOperationsAdapter1 = new SplitOperationsAdapterToBookings(getActivity(),
                                            toBookingsModelArrayList);
                                    mListViewTo.setAdapter(splitOperationsAdapter1);
                                }
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            } else {
                                // A non-zero error code hides the progress and shows the error
                                // text, leaving lists and PIDs untouched.
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                SelvoNorApplication.showToast(getContext(), errorText);
                            }
                        } catch (Exception e2) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e2.printStackTrace();
                        }

                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail",t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
        }

    }


    /**
     * Builds the end request from the current PIDs and the session timestamp, using the action
     * name SPLITEND, and hands it to SplitEndApi.
     */
    public void SplitEnd(){

        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            // json body
            ArrayList<SplitEndData> splitEndDataArrayList = new ArrayList<>();
            SplitEndData bookingRequest = new SplitEndData(BookingFromPid,BookingToPid);
            splitEndDataArrayList.add(bookingRequest);

            SplitEnd SplitEndAPI = new SplitEnd(SelvoNorApplication.getInstance().
                    useString("mEtClientId"), date, "SPLITEND", splitEndDataArrayList);


            // object to json string
            Gson gson = new Gson();
            String gsonStringBeforeBase64 = gson.toJson(SplitEndAPI);

            // json string to Base64 encoded string to send to the server
            Log.e("json B'fore base64",gsonStringBeforeBase64);
           byte[] data = gsonStringBeforeBase64.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue",base64);

            SplitEndApi(base64);

        } else {
            Toast.makeText(getActivity(),getResources().getText(R.string.noInternet),Toast.LENGTH_SHORT).show();
            // Offline, the activity is closed anyway after the noInternet toast, so the split is
            // left without an end request.
            getActivity().finish();
        }
    }
    
    //// api call

    public void SplitEndApi(String base64) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            String quotedData = "\"" + base64 + "\"";

            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),quotedData);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        try {
                            Log.e("response",response.body());
                            String encryptedText = response.body();
                            byte[] decodedBytes = Base64.decode(encryptedText, android.util.Base64.DEFAULT);
                            String jsonResponse = new String(decodedBytes);

                            JSONObject jsonObject = new JSONObject(jsonResponse);

                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"", "");

                            if (errorCode == 0) {
                                // Success opens OperationsActivity before finishing this activity,
                                // so the user lands there instead of on the previous screen.
                                Intent intent = new Intent(getActivity(), OperationsActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                // An error shows the server text and closes the activity without
                                // opening another screen.
                                Toast.makeText(getActivity(),errorText,Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }

                        } catch (Exception e2) {
                            // A decode or parse failure only hides the progress; the activity
                            // stays open.
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e2.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network failure leaves the activity open and only hides the progress.
                    Log.e("fail",t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
        }

    }


    @Override
    public void onResume() {
        // The host's controls are rebound on every resume, and the cast means this fragment only
        // works inside SplitActivity.
        super.onResume();
        ((SplitActivity) getActivity()).ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow and the end control do the same thing: reset FromShowBill and
                // send the end request.
                SelvoNorApplication.getInstance().saveBoolean("FromShowBill",false);
                SplitEnd();
            }
        });

        ((SplitActivity) getActivity()).rlBeenden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelvoNorApplication.getInstance().saveBoolean("FromShowBill",false);
                SplitEnd();
            }
        });

        ((SplitActivity) getActivity()).rlBAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar action needs at least one target row; it passes the target PID, the
                // saved InstantPaymentMethod1 string, the timestamp, the tapped view, the number
                // of rows left in the source list and the source PID.
                if (!toBookingsModelArrayList.isEmpty()) {
                    ((SplitActivity) getActivity()).SplitCheckBill(BookingToPid,SelvoNorApplication.
                            getInstance().useString("InstantPaymentMethod1"),date,view,
                            splitFromBookingsList.size(),BookingFromPid);
                } else {
                    SelvoNorApplication.showToast(getContext(),getActivity().
                            getResources().getString(R.string.NoItemFound));
                }
            }
        });

        ((SplitActivity) getActivity()).rlRechnung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invoice action has the same target-row precondition and passes the target
                // PID, dialog style, activity, timestamp, view, source PID and source row count.
                if (!toBookingsModelArrayList.isEmpty()) {
                    ((SplitActivity) getActivity()).RDPrintInvoiceDialog(BookingToPid,R.style.DialogTheme,
                            getActivity(),date,view,BookingFromPid,splitFromBookingsList.size());
                } else {
                    SelvoNorApplication.showToast(getContext(),getActivity().
                            getResources().getString(R.string.NoItemFound));
                }
            }
        });
    }
}

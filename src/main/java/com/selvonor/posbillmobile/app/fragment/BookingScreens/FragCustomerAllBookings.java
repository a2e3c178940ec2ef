/*
 * Shows the bookings of one operation in a list and sends every edit of a booking to one server
 * endpoint. Each action builds a request with the stored client id, a timestamp, a command name
 * and a one-element data list, turns it into Gson JSON, Base64-encodes it on one line, wraps it in
 * double quotes and posts it through ApiInterface.submitData. Replies are Base64 JSON with
 * ErrorInfo, MessageInfo and Data. Successful edits save the returned last booking and totals
 * through SelvoNorApplication, set the header total on the host OperationsActivity and reload the
 * list. Cancelling runs a server check first, then chains dialogs chosen by the flags that check
 * returns.
 */
package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.MainActivity;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.adapter.AllOperations;
import com.selvonor.posbillmobile.app.adapter.CancelReasonAdapter;
import com.selvonor.posbillmobile.app.adapter.GetAddtionalTestsAdapter;
import com.selvonor.posbillmobile.app.adapter.GetInHouseVoucherAdapter;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.model.GetInHouseTextModel;
import com.selvonor.posbillmobile.app.request.CancelBook;
import com.selvonor.posbillmobile.app.request.CancelBookData;
import com.selvonor.posbillmobile.app.request.CheckCancelBook;
import com.selvonor.posbillmobile.app.request.CheckCancelBookData;
import com.selvonor.posbillmobile.app.request.GetAdditionalText;
import com.selvonor.posbillmobile.app.request.GetAdditionalTextData;
import com.selvonor.posbillmobile.app.request.GetInHouseTexts;
import com.selvonor.posbillmobile.app.request.GetInHouseTextsData;
import com.selvonor.posbillmobile.app.request.GetOperation;
import com.selvonor.posbillmobile.app.request.GetOperationData;
import com.selvonor.posbillmobile.app.request.SetAdditionalTestsData;
import com.selvonor.posbillmobile.app.request.SetAddtionalText;
import com.selvonor.posbillmobile.app.request.SetDiscount;
import com.selvonor.posbillmobile.app.request.SetDiscountData;
import com.selvonor.posbillmobile.app.request.SetInHouse;
import com.selvonor.posbillmobile.app.request.SetInHouseData;
import com.selvonor.posbillmobile.app.request.SetLoss;
import com.selvonor.posbillmobile.app.request.SetLossData;
import com.selvonor.posbillmobile.app.request.SetPrice;
import com.selvonor.posbillmobile.app.request.SetPriceData;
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
 * The host activity must be an OperationsActivity, because the lifecycle methods and the reply
 * handlers cast getActivity() to it to reach the header views and the drawer.
 */
public class FragCustomerAllBookings extends Fragment {

    /**
     * Root view inflated in onCreateView; initViews looks up the list inside it, so it must be set
     * first.
     */
    View v;
    /**
     * List that shows the booking rows; runLayoutAnimation redraws it after each reload.
     */
    private ListView allOprRecyclerView;
    AllOperations allOperations;
    /**
     * Timestamp text set once in onCreateView. Every request built from the fragment's own methods
     * carries this same value until the view is created again.
     */
    String date;
    /**
     * Rows of the open operation, filled by getOpenOperationApi. addPrice uses a row position as
     * an index into this list to find the booking id. The list is emptied as soon as a reload is
     * sent, before its reply arrives.
     */
    ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();
    /**
     * Set in onCreateView. Used to log an "API_CONNECTION" event, with the exception text under
     * "FAIL", whenever building a request or parsing a reply throws.
     */
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Labels of the additional text options from the last GETADDITIONALTEXTS reply. arr2 holds the
     * value string for the same index, so arr[k] and arr2[k] always describe one option.
     */
    public String[] arr;
    public String[] arr2;
    public String TName;
    public TextView qty;
    /**
     * Undoes what onResume changed on the host: the runner star, the operation title and the arrow
     * are shown again, the booking title is hidden, and the drawer lock goes back to undefined.
     */
    @Override
    public void onPause() {
        super.onPause();

        ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
        ((OperationsActivity) getActivity()).rlBookingTitle.setVisibility(View.GONE);
        ((OperationsActivity) getActivity()).llFragOpertitle.setVisibility(View.VISIBLE);

        ((OperationsActivity) getActivity()).mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
        ((OperationsActivity) getActivity()).mIvArrow.setVisibility(View.VISIBLE);

    }

    /**
     * Switches the host header to booking mode and locks the drawer closed while this screen is
     * visible. The list is reloaded on every resume, so it is refreshed whenever the fragment
     * comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((OperationsActivity) getActivity()).mIvArrow.setVisibility(View.GONE);
        ((OperationsActivity) getActivity()).mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.GONE);
        ((OperationsActivity) getActivity()).rlBookingTitle.setVisibility(View.VISIBLE);
        ((OperationsActivity) getActivity()).llFragOpertitle.setVisibility(View.GONE);
        ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
        ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);

        ((OperationsActivity) getActivity()).mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back stack entry, which returns to the screen under this fragment;
                // onPause then restores the header.
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        // Reload last, after the header views it fills are visible.
        getOpenOperation();
    }


    /**
     * Static, so all instances share it. 'T' and 'Z' are literal characters, and the fields are
     * printed in the default time zone of the device.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Taken when the fragment object is constructed, so date reflects that moment and not the
     * moment the view was created.
     */
    Calendar cal = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_frag_all_operations, container, false);
        // date is fixed here; later requests reuse this value.
        date = sdf.format(cal.getTime());

        // initViews reads v, so it must run after the inflate above.
        initViews();
        initListners();
        // Created after the views; the error handlers in the API methods dereference this field.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        return v;
    }


    /**
     * German currency format for the header total; for example 12.5 is shown as "12,50 €", with a
     * comma for decimals and the euro sign after the amount.
     */
    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);


    /**
     * Has no body; the handlers for this screen are set in onResume and inside each dialog.
     */
    public void initListners() {


    }

    /**
     * Needs v from onCreateView; before that this lookup is not possible.
     */
    public void initViews() {
        allOprRecyclerView = v.findViewById(R.id.allOprRecyclerView);
    }


    /**
     * Redraws the list with the slide-in layout animation. The list must already have an adapter
     * of type BaseAdapter; notifyDataSetChanged makes it rebind its rows, and
     * scheduleLayoutAnimation plays the animation on the next layout pass.
     */
    private void runLayoutAnimation(final ListView listview) { //Animation in Adapter
        final Context context = listview.getContext();

        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_right);

        listview.setLayoutAnimation(controller);
        ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
        listview.scheduleLayoutAnimation();
    }

    /**
     * Loads the rows of the operation whose id is stored under "OprPID". Closing any progress
     * dialog first stops a leftover one from staying open behind the new one. Integer.parseInt
     * throws NumberFormatException when the stored value is missing or not a number, and nothing
     * here catches it.
     */
    public void getOpenOperation() {

        SelvoNorApplication.getInstance().hideProgress(getContext());
        // Offline, only a toast is shown; no request is sent and the current rows stay as they
        // are.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getActivity(), "", getResources().getString(R.string.loading));
        ArrayList<GetOperationData> getOperationDataArrayList = new ArrayList<>();
        GetOperationData getOperationData = new GetOperationData(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));

        getOperationDataArrayList.add(getOperationData);
        // "GETOPERATION" is the command name the server branches on; the one data entry carries
        // only the operation id.
        GetOperation getOperation = new GetOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETOPERATION", getOperationDataArrayList);
        Gson gson = new Gson();
        String json = gson.toJson(getOperation);
        Log.e("json B'fore base64", json);
        // Base64.DEFAULT breaks its output every 76 characters, and the replace removes those
        // breaks so the body is one line. A 100-byte JSON gives 136 characters, which DEFAULT
        // would split after character 76.
        String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
        Log.e("datavalue", dataValue);
        getOpenOperationApi(dataValue);

    } else {
        SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
    }
}


/**
 * Sends the reload and fills BookingOperationsModelList from the reply. Each entry of the Data
 * array sets the header to the operation label plus TName and the total from Saldo, then adds its
 * BookingData rows. With more than one entry, the header shows the last entry and the list holds
 * the rows of all of them.
 */
private void getOpenOperationApi(String dataValue) {
    // Emptied before sending, so a failed or rejected reply leaves the list empty.
    BookingOperationsModelList.clear();
    // A new proxy is built from ApiClient's Retrofit instance for each call.
    ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

    try {
        // The Base64 text is sent as a JSON string literal. Its alphabet (letters, digits, '+',
        // '/', '=') has no quote or backslash, so adding quotes needs no escaping; "abc" becomes
        // "\"abc\"", two characters longer.
        String testbas = "\"" + dataValue + "\"";
        // The client id goes along as its own argument next to the body, as in every request of
        // this class.
        Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), testbas);

        // enqueue is asynchronous; the reply handling below runs later, on the main thread on
        // Android, so it may touch views.
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // isSuccessful means an HTTP 2xx status; other statuses only close the progress
                // dialog and log the message.
                if (response.isSuccessful()) {
                    try {
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                        Log.e("response", response.body());
                        // The reply body is itself Base64 text. Base64.DEFAULT
                        // accepts line breaks inside the input.
                        String baseDecode = response.body();
                        // new String(bytes) uses the platform default charset, which is UTF-8 on
                        // Android.
                        String str = new String(android.util.Base64.decode(baseDecode, Base64.DEFAULT));
                        JSONObject jObj = new JSONObject(str);
                        // getJSONObject throws JSONException when ErrorInfo is missing; the catch
                        // block below closes the progress dialog and logs the event.
                        JSONObject ErrorInfoObj = jObj.getJSONObject("ErrorInfo");
                        // optInt gives 0 when ErrorCode is missing or not a number, so such a
                        // reply takes the success branch.
                        int ErrorCode = ErrorInfoObj.optInt("ErrorCode");
                        // getString throws when ErrorText is absent, even when ErrorCode is 0.
                        // Double quotes are stripped from the text before it is shown.
                        String ErrorText = ErrorInfoObj.getString("ErrorText").replace("\"", "");
                        if(ErrorCode==0)
                        {
                            JSONObject MessageInfoObj = jObj.getJSONObject("MessageInfo");
                            int MessageID = MessageInfoObj.optInt("MessageID");
                            String MessageText = MessageInfoObj.getString("MessageText").replace("\"", "");
                            // For this command Data is an array; the edit commands reply with a
                            // Data object instead.
                            JSONArray DataObj = jObj.getJSONArray("Data");


                            for (int i = 0; i < DataObj.length(); i++) {
                                JSONObject data = DataObj.getJSONObject(i);
                                ((OperationsActivity) getActivity()).mProcessNumber.setText(FragCustomerAllBookings.this.getResources().getText(R.string.Vorgang)+ data.getString("TName"));
                                // Saldo is the operation total; the header shows it through
                                // currencyFormat.
                                double saldo = data.getDouble("Saldo");
                                ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(currencyFormat.format(saldo)));
                                // BookingData holds the rows of this Data entry.
                                JSONArray jArray = data.getJSONArray("BookingData");

                                for (int j = 0; j < jArray.length(); j++) {
                                    JSONObject bookingObj = jArray.getJSONObject(j);
                                    BookingOperationsModel bookingOperationsModel = new BookingOperationsModel();
                                    // Each getInt, getDouble, getString and getBoolean throws when
                                    // its key is missing or cannot be converted. One bad row stops
                                    // the parsing, and the rows added before it stay in the list.
                                    bookingOperationsModel.setBType(bookingObj.getInt("BType".replace("",  "")));
                                    bookingOperationsModel.setBID(bookingObj.getInt("BID".replace("", "")));
                                    bookingOperationsModel.setDiscount(bookingObj.getInt("Discount".replace("", "")));
                                    bookingOperationsModel.setInHouseVoucher(bookingObj.getInt("InHouseVoucher".replace("", "")));
                                    bookingOperationsModel.setBonNr(bookingObj.getInt("BonNr".replace("", "")));
                                    bookingOperationsModel.setItemNr(bookingObj.getString("ItemNr".replace("", "")));
                                    // Qty is a double, so part quantities such as 0.5 are kept.
                                    bookingOperationsModel.setQty(bookingObj.getDouble("Qty".replace("", "")));
                                    bookingOperationsModel.setEPrice(bookingObj.getDouble("EPrice".replace("", "")));
                                    bookingOperationsModel.setGPrice(bookingObj.getDouble("GPrice".replace("", "")));
                                    bookingOperationsModel.setBText(bookingObj.getString("BText".replace("", "")));
                                    bookingOperationsModel.setAddText(bookingObj.getString("AddText".replace("", "")));

                                    // getBoolean accepts JSON true or false and also the strings
                                    // "true" and "false".
                                    bookingOperationsModel.setTakeAway(bookingObj.getBoolean("TakeAway".replace("", "")));
                                    bookingOperationsModel.setDiscountable(bookingObj.getBoolean("Discountable".replace("", "")));
                                    bookingOperationsModel.setCancel(bookingObj.getBoolean("Cancel".replace("", "")));
                                    bookingOperationsModel.setAdditionalItem(bookingObj.getBoolean("AdditionalItem".replace("", "")));
                                    BookingOperationsModelList.add(bookingOperationsModel);
                                    SelvoNorApplication.getInstance().hideProgress(getContext());
                                }
                                // Runs once per Data entry, after its rows are added, so the
                                // redraw already includes every row parsed so far.
                                runLayoutAnimation(allOprRecyclerView);
                            }
                            } else {
                            // A non-zero ErrorCode shows the server's text and leaves the list
                            // empty, as it was cleared before sending.
                            Toast.makeText(getActivity(), ErrorText, Toast.LENGTH_SHORT).show();
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                        }
                    } catch (Exception e) {
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                        e.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putString("FAIL", "" + e);
                        mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                    }
                } else {
                    // Non-2xx status: only the message is logged; no toast is shown.
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    Log.i("ErrorBody", response.message());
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
        Bundle bundle = new Bundle();
        bundle.putString("FAIL", "" + e);
        mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
    }

}

    /**
     * Sends SETDISCOUNT for booking bid of operation pid. The parameters come in the order pid,
     * discount, bid, while SetDiscountData takes pid, bid, discount; callers must keep this order.
     */
    public void SetDiscountOperation(int pid, double discount, int bid) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<SetDiscountData> setDiscountDataArrayList = new ArrayList<>();
            // The discount is passed on as the double the caller gives, with no check of its range
            // here.
            SetDiscountData setDiscountData = new SetDiscountData(pid, bid, discount);
            setDiscountDataArrayList.add(setDiscountData);
            SetDiscount setDiscount = new SetDiscount(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETDISCOUNT", setDiscountDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(setDiscount);
            Log.e("json B'fore base64", json);
            // Same one-line Base64 body as in getOpenOperation.
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", dataValue);
            SetDiscountOperationApi(dataValue);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }


    }

    /**
     * On success, stores the returned "LastBooking" fields and the operation totals through
     * SelvoNorApplication, updates the header total and reloads the list.
     */
    private void SetDiscountOperationApi(String dataValue) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            String testbas = "\"" + dataValue + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), testbas);

            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                    Log.e("response", response.body());
                    String baseDecode = response.body();
                    String str = new String(android.util.Base64.decode(baseDecode, Base64.DEFAULT));
                    JSONObject jObj = new JSONObject(str);
                    JSONObject ErrorInfoObj = jObj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfoObj.optInt("ErrorCode");
                            String ErrorText = ErrorInfoObj.getString("ErrorText").replace("\"", "");
                            if (ErrorCode==0) {
                                JSONObject MessageInfoObj = jObj.getJSONObject("MessageInfo");
                                int MessageID = MessageInfoObj.optInt("MessageID");
                                String MessageText = MessageInfoObj.getString("MessageText").replace("\"", "");
                                // For edit commands Data is an object with OperationSaldo,
                                // BookingCount and LastBooking.
                                JSONObject DataObj = jObj.getJSONObject("Data");
                                double OperationSaldo = DataObj.getDouble("OperationSaldo");
                                int BookingCount = DataObj.getInt("BookingCount");
                                JSONObject LastBookingObj = DataObj.getJSONObject("LastBooking");
                                // Each field of LastBooking is stored under a key of the same
                                // name; later screens and applyPendingAdditionalText read them
                                // back. They describe the booking the server reports as last, not
                                // always the one just edited.
                                SelvoNorApplication.getInstance().saveInt("BID", LastBookingObj.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", LastBookingObj.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", LastBookingObj.getString("ItemNr"));
                                // Doubles are stored as text from String.valueOf, so 2 is saved as
                                // "2.0".
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(LastBookingObj.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(LastBookingObj.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(LastBookingObj.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText", LastBookingObj.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", LastBookingObj.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", LastBookingObj.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", LastBookingObj.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText", LastBookingObj.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", LastBookingObj.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount", LastBookingObj.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", LastBookingObj.getInt("InHouseVoucher"));
                                // Saldo is saved as text; applyPendingAdditionalText later parses
                                // it with Float.parseFloat.
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OperationSaldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);

                                ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(currencyFormat.format(OperationSaldo)));
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                // The progress dialog is closed first, because getOpenOperation
                                // opens a new one.
                                getOpenOperation();
                            } else {
                                // Server refusal: its text is shown and the list is not reloaded.
                                SelvoNorApplication.showToast(getActivity(),ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                        Bundle bundle = new Bundle();
                        bundle.putString("FAIL", "" + e);
                        mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                    }
                } else {
                    // Non-2xx status: the message is logged and the progress dialog closed.
                    Log.i("ErrorBody", response.message());
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On network failure the discount may or may not have reached the server; the list
                // is not reloaded.
                Log.e("fail", t.toString());
                        SelvoNorApplication.getInstance().hideProgress(getContext());
            }
        });

    } catch (
    Exception e) {

        e.printStackTrace();
                SelvoNorApplication.getInstance().hideProgress(getContext());
        Bundle bundle = new Bundle();
        bundle.putString("FAIL", "" + e);
        mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
    }

}


/**
 * Opens a dialog for a new unit price for the row at position in BookingOperationsModelList. That
 * row must still be there when OK is pressed, because its BID is read at that moment and the list
 * is emptied at the start of each reload. popAnum is the style used for the window animation.
 */
public void addPrice(double maxPrice, int position, int popAnum, Context context) {
    final Dialog dialog = new Dialog(context);
    // Window animations must be set before the dialog is shown.
    dialog.getWindow().getAttributes().windowAnimations = popAnum;
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Not cancelable: back and outside taps do nothing, so the dialog closes only through its
    // buttons.
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.add_extra_number);
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    TextView title = dialog.findViewById(R.id.title);
    TextView tvDesc = dialog.findViewById(R.id.tvDesc);
    tvDesc.setText(getResources().getText(R.string.PreiseingabeDesc));
    title.setText(getResources().getText(R.string.Preiseingabe));
    Button okButton = dialog.findViewById(R.id.ok_button);

    EditText etCount = dialog.findViewById(R.id.etCount);
    // Focus is put on the input so the keyboard requested below opens on it.
    etCount.requestFocus();
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    // The DecimalInputTextWatcher is added first, so it handles each change before the watcher
    // added below.
    etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));
    // Remembers the last non-empty text in sBackup; if reading the text throws, the catch puts
    // that text back and moves the cursor to its end.
    etCount.addTextChangedListener(new TextWatcher() {
        String sBackup;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Empty text is not saved, so sBackup keeps the last value that had content.
                if (!s.toString().equals("")) {
                    sBackup = s.toString();
                }
            } catch (Exception ex) {
                etCount.setText(sBackup);
                etCount.setSelection(etCount.getText().toString().length());
            }
        }
    });

    okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The input is accepted when it is not blank or ends with a comma, and is not a lone
            // comma. "" and "," are refused; "12,5" becomes 12.5; "5," becomes "5." and
            // Double.parseDouble gives 5.0.
            if ((!etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().endsWith(",")) && !etCount.getText().toString().trim().equals(",")) {
                // The comma is turned into a dot because Double.parseDouble only reads a dot as
                // the decimal sign.
                SetPriceAllBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")),BookingOperationsModelList.get(position).getBID() ,Double.parseDouble(etCount.getText().toString().replace(',', '.')));
                // The dialog closes as soon as the request is started, before any reply; a refused
                // input keeps it open.
                dialog.dismiss();
            }
        }
    });

    // The Done key does the same as OK. Returning true only when the input was used lets other
    // actions go to the default handling.
    etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            boolean ret = false;
            // Only IME_ACTION_DONE is handled; other editor actions fall through with false.
            if (i == EditorInfo.IME_ACTION_DONE) {
                if ((!etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().endsWith(",")) && !etCount.getText().toString().trim().equals(",")) {
                    ret = true;
                    Log.e("setpriceapicall", "addpriceinmethod");
                    Log.e("setpriceapicall", "setprice_ok_button");
                    SetPriceAllBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")),BookingOperationsModelList.get(position).getBID() ,Double.parseDouble(etCount.getText().toString().replace(',', '.')));
                    dialog.dismiss();
                }
            }
            return ret;
        }
    });

    Button cancelButton = dialog.findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancel hides the keyboard, clears the input and closes without sending.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            SelvoNorApplication.getInstance().hideProgress(getContext());
            etCount.setText("");
            dialog.dismiss();
        }
    });
        dialog.show();
}

    /**
     * Sends SETPRICE and handles the reply. The reload is started right after ErrorCode 0 is read,
     * before Data is parsed, so the reload's reply later sets the header total again from its
     * Saldo.
     */
    private void setPriceApi(String dataValue) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {

            String testbas = "\"" + dataValue + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), testbas);

            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            // The progress dialog is closed before the body is parsed.
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Log.e("response", response.body());
                            String baseDecode = response.body();
                            // Decodes the Base64 reply the same way as the other handlers.
                            String str = new String(Base64.decode(baseDecode, Base64.DEFAULT));
                            JSONObject jObj = new JSONObject(str.toString());
                            JSONObject ErrorInfoObj = jObj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfoObj.optInt("ErrorCode");
                            String ErrorText = ErrorInfoObj.getString("ErrorText").replace("\"", "");
                            if (ErrorCode==0) {
                                // The reload does not depend on the values saved below, so it can
                                // start first.
                                getOpenOperation();
                                JSONObject MessageInfoObj = jObj.getJSONObject("MessageInfo");
                                int MessageID = MessageInfoObj.optInt("MessageID");
                                String MessageText = MessageInfoObj.getString("MessageText").replace("\"", "");
                                JSONObject DataObj = jObj.getJSONObject("Data");

                                double OperationSaldo = DataObj.getDouble("OperationSaldo");
                                int BookingCount = DataObj.getInt("BookingCount");
                                // The LastBooking fields are saved under the same keys as in
                                // SetDiscountOperationApi.
                                JSONObject LastBookingObj = DataObj.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", LastBookingObj.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", LastBookingObj.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", LastBookingObj.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(LastBookingObj.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(LastBookingObj.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(LastBookingObj.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText", LastBookingObj.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", LastBookingObj.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", LastBookingObj.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", LastBookingObj.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText", LastBookingObj.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", LastBookingObj.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount", LastBookingObj.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", LastBookingObj.getInt("InHouseVoucher"));
                                // Saldo is saved as text for later Float.parseFloat.
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OperationSaldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);
                                ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(currencyFormat.format(OperationSaldo)));
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            } else {
                                // On refusal no reload happens, so the list keeps the rows loaded
                                // before.
                                SelvoNorApplication.showToast(getActivity(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });

        } catch (
                Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }

    }

    /**
     * Builds the SETPRICE request with unitPrice as given; the caller has already turned a comma
     * into a dot.
     */
    private void SetPriceAllBooking(int pid, int bid, double unitPrice) {
        // Offline, only a toast is shown and no request is sent.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<SetPriceData> setPriceDataArrayList = new ArrayList<>();
            SetPriceData setPriceData = new SetPriceData(pid, bid, unitPrice);
            setPriceDataArrayList.add(setPriceData);
            SetPrice setPrice = new SetPrice(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETPRICE", setPriceDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(setPrice);
            Log.e("json B'fore base64", json);
            // One-line Base64 body, as in the other request builders.
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavaluevvffdfgfg", dataValue);
            setPriceApi(dataValue);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }


    }


    /**
     * Sends SETLOSS for booking BID of operation PID. The data entry has only these two ids.
     */
    public void setLoss(int PID, int BID) {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<SetLossData> setLossDataArrayList = new ArrayList<>();
            SetLossData setLossData = new SetLossData(PID, BID);
            setLossDataArrayList.add(setLossData);
            // "SETLOSS" is the command name; the rest of the request is built like the others.
            SetLoss setLoss = new SetLoss(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETLOSS", setLossDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(setLoss);
            Log.e("json B'fore base64", json);
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", dataValue);
            setLossApi(dataValue);
        } else {
            SelvoNorApplication.showToast(getContext(), getResources().getString(R.string.noInternet));
        }


    }

    /**
     * Handles the SETLOSS reply. Unlike the other edits, a refusal by the server also reloads the
     * list after its text is shown.
     */
    private void setLossApi(String dataValue) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {

            String testbas = "\"" + dataValue + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), testbas);

            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String baseDecode = response.body();
                            String str = new String(android.util.Base64.decode(baseDecode, Base64.DEFAULT));
                            JSONObject jObj = new JSONObject(str);
                            // Logs the whole decoded reply object.
                            Log.e("getSetTakeAwayValue", String.valueOf(jObj));
                            JSONObject ErrorInfoObj = jObj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfoObj.optInt("ErrorCode");
                            String ErrorText = ErrorInfoObj.getString("ErrorText").replace("\"", "");
                            if (ErrorCode==0) {
                                JSONObject MessageInfoObj = jObj.getJSONObject("MessageInfo");
                                int MessageID = MessageInfoObj.optInt("MessageID");
                                String MessageText = MessageInfoObj.getString("MessageText").replace("\"", "");
                                JSONObject DataObj = jObj.getJSONObject("Data");

                                double OperationSaldo = DataObj.getDouble("OperationSaldo");
                                int BookingCount = DataObj.getInt("BookingCount");
                                // The LastBooking fields are saved under the same keys as in the
                                // other edit replies.
                                JSONObject LastBookingObj = DataObj.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", LastBookingObj.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", LastBookingObj.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", LastBookingObj.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(LastBookingObj.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(LastBookingObj.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(LastBookingObj.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText", LastBookingObj.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", LastBookingObj.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", LastBookingObj.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", LastBookingObj.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText", LastBookingObj.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", LastBookingObj.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount", LastBookingObj.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", LastBookingObj.getInt("InHouseVoucher"));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OperationSaldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);
                                ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(currencyFormat.format(OperationSaldo)));
                                SelvoNorApplication.getInstance().hideProgress(getContext());

                                // Reload after the progress dialog closes, because
                                // getOpenOperation opens a new one.
                                getOpenOperation();
                            } else {
                                SelvoNorApplication.showToast(getContext(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());

                                // The list is reloaded after a refusal too, so it shows what the
                                // server now holds.
                                getOpenOperation();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    // On network failure the list is not reloaded.
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });

        } catch (
                Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }

    }


    /**
     * Fetches the in-house text options and then opens the dialog to pick one for booking BID. PID
     * and BID are not part of this request; they are only passed on to the dialog and from there
     * to SetInHouse.
     */
    public void GetInHouseText(int PID, int BID) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<GetInHouseTextsData> GetInHouseTextsDataArrayList = new ArrayList<>();
            // The data entry is built with no values; the command name alone selects the reply.
            GetInHouseTextsData getInHouseTextsData = new GetInHouseTextsData();
            GetInHouseTextsDataArrayList.add(getInHouseTextsData);
            // "GETINHOUSETEXTS" is the command name.
            GetInHouseTexts getInHouseTexts = new GetInHouseTexts(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETINHOUSETEXTS", GetInHouseTextsDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(getInHouseTexts);
            Log.e("json B'fore base64", json);
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", dataValue);
            // The ids go along to the API method only so the dialog can use them.
            GetInHouseTextApi(dataValue, PID, BID);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }


    }

    /**
     * Turns each Data entry into a GetInHouseTextModel of IHTID and IHTText and opens the picker
     * with them. An empty Data array opens the dialog with no entries.
     */
    private void GetInHouseTextApi(String dataValue, int PID, int BID) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            String testbas = "\"" + dataValue + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), testbas);

            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String baseDecode = response.body();
                            String str = new String(android.util.Base64.decode(baseDecode, Base64.DEFAULT));
                            JSONObject jObj = new JSONObject(str);
                            JSONObject ErrorInfoObj = jObj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfoObj.optInt("ErrorCode");
                            String ErrorText = ErrorInfoObj.getString("ErrorText").replace("\"", "");
                            if (ErrorCode==0) {
                                ArrayList<GetInHouseTextModel> getInHouseTextModelArrayList = new ArrayList<>();
                                // The progress dialog is closed before the picker opens.
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                JSONArray DataObj = jObj.getJSONArray("Data");
                                for (int i = 0; i < DataObj.length(); i++) {
                                    JSONObject data = DataObj.getJSONObject(i);
                                    // getInt throws when IHTID is missing; the catch below then
                                    // logs it and no dialog opens.
                                    int IHTID = data.getInt("IHTID");
                                    String IHTText = data.getString("IHTText");
                                    getInHouseTextModelArrayList.add(new GetInHouseTextModel(IHTID, IHTText));

                                }

                                // R.style.DialogTheme is passed as the window animation style.
                                showInHouseTextDialog(PID, BID, R.style.DialogTheme, getInHouseTextModelArrayList);
                            } else {
                                // On refusal the text is shown and no picker opens.
                                SelvoNorApplication.showToast(getActivity(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getContext());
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
     * Picker dialog reusing the price list layout. The deactivate row is hidden, the title is
     * changed, and tapping an entry sends SetInHouse with that entry's IHTID.
     */
    public void showInHouseTextDialog(int PID, int BID, int res, ArrayList<GetInHouseTextModel> getInHouseTextModelArrayList){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The animation style has to be set before show().
        dialog.getWindow().getAttributes().windowAnimations = res;
        // Not cancelable; the close icon or a tap on an entry closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.price_list_dialog);
        RelativeLayout relDeactivePrice = dialog.findViewById(R.id.relDeactivePrice);
        // The price list layout has a deactivate row that has no use for in-house texts, so it is
        // hidden.
        relDeactivePrice.setVisibility(View.GONE);

        TextView tvdialog = dialog.findViewById(R.id.textTitle);
        tvdialog.setText(getResources().getText(R.string.HousbontestBestimmen));

        ListView listView = dialog.findViewById(R.id.priceListView);
        ImageView ivCancel = dialog.findViewById(R.id.ivCrossPriceListDialog);
        TextView textPriceDeactive = dialog.findViewById(R.id.textPriceDeactive);

        // The close icon dismisses without sending anything.
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The adapter shows the same list that position indexes below, so a tap maps to the right
        // IHTID.
        listView.setAdapter(new GetInHouseVoucherAdapter(getActivity(), getInHouseTextModelArrayList));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PID and BID are the ids captured when the picker was opened.
                SetInHouse(PID, BID, getInHouseTextModelArrayList.get(position).getIHTID());

                // Closed right after the request starts, before its reply.
                dialog.dismiss();
            }
        });


        dialog.show();


    }

    /**
     * Sends SETINHOUSE for booking BID with the chosen in-house text id.
     */
    public void SetInHouse(int PID, int BID, int inHouse){
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<SetInHouseData> setInHouseArrayList = new ArrayList<>();
            SetInHouseData setInHouseData = new SetInHouseData(PID, BID, inHouse);
            setInHouseArrayList.add(setInHouseData);
            // "SETINHOUSE" is the command name.
            SetInHouse setInHouse = new SetInHouse(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETINHOUSE", setInHouseArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(setInHouse);
            Log.e("json B'fore base64", json);
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", dataValue);
            // One-line Base64 body, as in the other builders.
            SetInHouseApi(dataValue);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }

    }

    /**
     * On success saves the LastBooking fields and totals, sets the header total and reloads; on
     * refusal shows the text without a reload.
     */
    private void SetInHouseApi(String dataValue) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            String testbas = "\"" + dataValue + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), testbas);

            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String baseDecode = response.body();
                            String str = new String(android.util.Base64.decode(baseDecode, Base64.DEFAULT));
                            JSONObject jObj = new JSONObject(str);
                            JSONObject ErrorInfoObj = jObj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfoObj.optInt("ErrorCode");
                            String ErrorText = ErrorInfoObj.getString("ErrorText").replace("\"", "");
                            if (ErrorCode==0) {
                                JSONObject MessageInfoObj = jObj.getJSONObject("MessageInfo");
                                int MessageID = MessageInfoObj.optInt("MessageID");
                                String MessageText = MessageInfoObj.getString("MessageText").replace("\"", "");
                                JSONObject DataObj = jObj.getJSONObject("Data");

                                double OperationSaldo = DataObj.getDouble("OperationSaldo");
                                int BookingCount = DataObj.getInt("BookingCount");
                                // Same saved keys as in the other edit replies.
                                JSONObject LastBookingObj = DataObj.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", LastBookingObj.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", LastBookingObj.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", LastBookingObj.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(LastBookingObj.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(LastBookingObj.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(LastBookingObj.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText", LastBookingObj.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", LastBookingObj.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", LastBookingObj.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", LastBookingObj.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText", LastBookingObj.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", LastBookingObj.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount", LastBookingObj.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", LastBookingObj.getInt("InHouseVoucher"));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OperationSaldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);

                                ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(currencyFormat.format(OperationSaldo)));
                                SelvoNorApplication.getInstance().hideProgress(getContext());

                                // The progress dialog is closed first, because getOpenOperation
                                // opens a new one.
                                getOpenOperation();
                            } else {
                                SelvoNorApplication.showToast(getActivity(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // On network failure nothing is reloaded.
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
     * Sends CANCELBOOK for booking BID with the quantity, the reason text and the flag b. The
     * operation id sent is always parsed from the stored "OprPID", not read from the PID argument.
     */
    public void CancelBooking(int PID, int BID, double statusedCount, String cancellationReason, boolean b){
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<CancelBookData> cancelBookDataArrayList = new ArrayList<>();
            // statusedCount is the quantity to cancel; the dialogs keep it above 0 and at most the
            // row's quantity, and the direct paths send 1 or the row's own quantity.
            CancelBookData cancelBookData = new CancelBookData(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")) , BID, statusedCount, cancellationReason, b);
            cancelBookDataArrayList.add(cancelBookData);
            // "CANCELBOOK" is the command name.
            CancelBook cancelBook = new CancelBook(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CANCELBOOK", cancelBookDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(cancelBook);
            Log.e("json B'fore base64", json);
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", dataValue);
            CancelBookingApi(dataValue);

        } else {
            // Offline: a plain toast, and no progress dialog was opened.
            Toast.makeText(getActivity(), getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }




    }

    /**
     * Handles the CANCELBOOK reply like the other edits; in addition, a non-2xx status shows the
     * HTTP message as a toast.
     */
    private void CancelBookingApi(String dataValue) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            String testbas = "\"" + dataValue + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), testbas);

            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {

                            // Decodes the reply the same way as the other handlers.
                            String baseDecode = response.body();
                            String str = new String(android.util.Base64.decode(baseDecode, Base64.DEFAULT));
                            JSONObject jObj = new JSONObject(str);
                            JSONObject ErrorInfoObj = jObj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfoObj.optInt("ErrorCode");
                            String ErrorText = ErrorInfoObj.getString("ErrorText").replace("\"", "");
                            if (ErrorCode==0) {
                                JSONObject MessageInfoObj = jObj.getJSONObject("MessageInfo");
                                int MessageID = MessageInfoObj.optInt("MessageID");
                                String MessageText = MessageInfoObj.getString("MessageText").replace("\"", "");
                                JSONObject DataObj = jObj.getJSONObject("Data");

                                double OperationSaldo = DataObj.getDouble("OperationSaldo");
                                int BookingCount = DataObj.getInt("BookingCount");
                                // The LastBooking fields are saved under the same keys as in the
                                // other edit replies.
                                JSONObject LastBookingObj = DataObj.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", LastBookingObj.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", LastBookingObj.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", LastBookingObj.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(LastBookingObj.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(LastBookingObj.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(LastBookingObj.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText", LastBookingObj.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", LastBookingObj.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", LastBookingObj.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", LastBookingObj.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText", LastBookingObj.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", LastBookingObj.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount", LastBookingObj.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", LastBookingObj.getInt("InHouseVoucher"));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OperationSaldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);
                                ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(currencyFormat.format(OperationSaldo)));
                                SelvoNorApplication.getInstance().hideProgress(getContext());

                                // Reload so the cancelled booking shows its new state.
                                getOpenOperation();

                            } else {
                                SelvoNorApplication.showToast(getActivity(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        // The progress dialog is closed first and then the HTTP message is shown.
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.showToast(getActivity(), response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // On network failure only the progress dialog is closed.
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });
        } catch (Exception e) {
            SelvoNorApplication.getInstance().hideProgress(getContext());
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }


    }


    


//    Get Additional Text

   private boolean checkerATV=true;
   /**
    * Text and sum sent from the additional text dialog, kept until the SETADDITIONALTEXT reply
    * arrives. A null pendingAddText means nothing is waiting to be applied.
    */
   private String pendingAddText, pendingAddValue;
    /**
     * Loads the additional text options for a booking. The order here is BID, PID, while
     * GetAdditionalTextData takes PID, BID. The date parameter hides the field of the same name
     * and is what gets sent. No progress dialog is shown in this flow.
     */
    public void getAdditionalText(int BID, int PID, String date) {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            ArrayList<GetAdditionalTextData> GetAdditionalTextDataArrayList = new ArrayList<>();
            // The data entry gets PID first and then BID.
            GetAdditionalTextData getAdditionalTextData = new GetAdditionalTextData(PID, BID);
            GetAdditionalTextDataArrayList.add(getAdditionalTextData);
            // "GETADDITIONALTEXTS" is the command name.
            GetAdditionalText getAdditionalText = new GetAdditionalText(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETADDITIONALTEXTS", GetAdditionalTextDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(getAdditionalText);
            Log.e("json B'fore base64", json);
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", dataValue);
            // BID, PID and date go along so the dialog can send them back with the chosen text.
            getAdditionalTextsApiApi(dataValue, BID, PID, date);
        } else {
            Toast.makeText(getContext(), getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Fills arr and arr2 from "AdditionalTexts" and then opens the additional text dialog. The
     * dialog opens only when ErrorCode is 0; otherwise the error text is shown.
     */
    private void getAdditionalTextsApiApi(String dataValue, int BID, int PID, String date) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            // The body is quoted the same way as in every other request.
            String testbas = "\"" + dataValue + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), testbas);

            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String baseDecode = response.body();
                            String str = new String(android.util.Base64.decode(baseDecode, Base64.DEFAULT));
                            JSONObject jObj = new JSONObject(str);
                            JSONObject ErrorInfoObj = jObj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfoObj.optInt("ErrorCode");

                            String ErrorText = ErrorInfoObj.getString("ErrorText").replace("\"", "");

                           // Only ErrorCode 0 reads Data and opens the dialog.
                           if(ErrorCode==0)
                           {
                               JSONObject MessageInfoObj = jObj.getJSONObject("MessageInfo");
                               int MessageID = MessageInfoObj.optInt("MessageID");

                               String MessageText = MessageInfoObj.getString("MessageText").replace("\"", "");


                               JSONObject DataObj = jObj.getJSONObject("Data");


                               String DisplayText = DataObj.getString("DisplayText");
                               // The options come as an array of objects with AdditionalText and
                               // AdditionalTextValue.
                               JSONArray AdditionalTextsObj = DataObj.getJSONArray("AdditionalTexts");
                               // Both arrays are replaced, sized to the count, so they always have
                               // the same length. With two options such as ("Extra", "1.5") and
                               // ("Note", ""), arr is {"Extra", "Note"} and arr2 is {"1.5", ""}.
                               arr = new String[AdditionalTextsObj.length()];
                               arr2 = new String[AdditionalTextsObj.length()];
                               for (int k=0; k<AdditionalTextsObj.length(); k++) {
                                   JSONObject data = AdditionalTextsObj.getJSONObject(k);
                                   arr[k] = data.getString("AdditionalText");
                                   // getString gives the value as text, so a number such as 1.5 is
                                   // kept as "1.5".
                                   arr2[k] = data.getString("AdditionalTextValue");
                                   Log.e("Werte", "AT: " +arr[k]+ " ATV: " +arr2[k]);
                               }
                               // The dialog reads arr and arr2, so it is opened only after both
                               // are filled.
                               showDialogAdditionalText(R.style.DialogTheme, getActivity(), BID, PID, date);
                           } else {
                               // On refusal no dialog opens, and arr and arr2 keep their previous
                               // contents.
                               SelvoNorApplication.showToast(getActivity(), ErrorText);
                           }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        // A non-2xx status is only logged; no toast, and no progress dialog to
                        // close.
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
     * Dialog for composing a booking's additional text from typed text and the options in arr.
     * Tapping an option appends its label; invisText collects the sum of the picked values; tick
     * sends both through setAdditionalText. arr and arr2 must be filled before this is called.
     */
    public void showDialogAdditionalText(int animation, Activity activity, int Bid, int Pid, String date){
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().getAttributes().windowAnimations = animation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable; it closes only through tick, clear or the cross.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_addtional_texts);

        Button tvMedium = dialog.findViewById(R.id.tvMedium);
        Button tvWell = dialog.findViewById(R.id.tvWelldone);
        Button tvRare = dialog.findViewById(R.id.tvRare);

        TextView tvGetData = dialog.findViewById(R.id.tvGetData);

        LinearLayout llGetData = dialog.findViewById(R.id.llGetData);
        LinearLayout llShowData = dialog.findViewById(R.id.llShowData);

        ImageView ivGetDataCross = dialog.findViewById(R.id.ivGetDataCross);
        ImageView clear = dialog.findViewById(R.id.ivClear);
        ImageView minus = dialog.findViewById(R.id.ivMinus);
        ImageView tick = dialog.findViewById(R.id.tick);
        EditText etText = dialog.findViewById(R.id.etText);
        EditText invisText = dialog.findViewById(R.id.invisText);

        // The field starts with the text saved under "AddText", which the edit replies write from
        // the last booking.
        etText.setText(SelvoNorApplication.getInstance().useString("AddText"));

        // First pass counts the options that carry a value, so checkArray can be sized exactly.
        int y = 0;
        for (int x=0; x<arr.length; x++)
        {
            // A value counts unless it is "", " " or exactly "0.0". For arr2 {"", "1.5", "0.0",
            // "2"} the count is 2. "0" or "0.00" would count, because only the exact text "0.0" is
            // excluded.
            if (!arr2[x].equalsIgnoreCase("") && !arr2[x].equalsIgnoreCase(" ") && !arr2[x].equalsIgnoreCase("0.0"))
            {
                y++;
            }
        }

        // checkArray holds only the labels of options that have a value.
        final String checkArray[] = new String[y];

        int z=0;

        for (int c=0; c<arr.length; c++)
        {
            // Second pass, same test as the first, so it fills exactly y slots; for the example
            // above checkArray becomes {arr[1], arr[3]}.
            if (!arr2[c].equalsIgnoreCase("") && !arr2[c].equalsIgnoreCase(" ") && !arr2[c].equalsIgnoreCase("0.0")) {

                checkArray[z] = arr[c];
                Log.e("ArrayTest", checkArray[z]);

                // If the starting text already holds an option with a value, the keyboard is not
                // shown when the field gets focus.
                if (etText.getText().toString().contains(checkArray[z]))
                {
                   etText.setShowSoftInputOnFocus(false);
                }
                z++;
            }

        }


        Log.e("EditText", etText.getText().toString());

        ListView listView = dialog.findViewById(R.id.listView);
        // The adapter shows every label in arr, including those without a value.
        listView.setAdapter(new GetAddtionalTestsAdapter(activity, arr));
        etText.requestFocus();
        // The keyboard stays hidden when the dialog opens, though the text field has focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        
        // Appends the tapped label and adds its value to the sum in invisText.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An entry that is already in the text is not appended a second time
                boolean carry = true;

                // Only options with a value are checked. A label without a value can be appended
                // any number of times. contains is a substring test, so a label "Rare" also
                // matches text that holds "Medium Rare".
                for (int p=0; p<checkArray.length; p++) {
                    Log.e("Test", checkArray[p] + " "+ String.valueOf(checkArray.length));

                    if (etText.getText().toString().contains(checkArray[p])) {
                        // The tap is blocked only when the tapped label equals an option with a
                        // value that is already in the text.
                        if (arr[position].equalsIgnoreCase(checkArray[p])){
                            carry = false;
                        }
                        // Any such option already in the text also hides the keyboard.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                }
                if (carry) {
                    // The label is padded with spaces so it stays apart from the text around it.
                    etText.append(" " + arr[position] + " ");
                    // The sum is added only when invisText already holds a value; otherwise the
                    // tapped value becomes the starting sum.
                    if (!invisText.getText().toString().equalsIgnoreCase("") && !invisText.getText().toString().equalsIgnoreCase(" ")) {
                        Log.e("Print AdditionalValue", invisText.getText().toString());

                        // A blank value adds 0; otherwise arr2[position] must parse as a float.
                        // With invisText "1.5" and arr2 "2" the sum is 3.5, stored as "3.5".
                        float xyz = (Float.parseFloat(invisText.getText().toString()) + (arr2[position].trim().equalsIgnoreCase("") ? 0f : Float.parseFloat(arr2[position])));
                        invisText.setText(String.valueOf(xyz));
                        etText.setShowSoftInputOnFocus(false);
                        Log.e("Print AdditionalValue", invisText.getText().toString());
                    } else {
                        // The first pick copies the value text as it is: "2" stays "2", and " "
                        // stays " ", which the check above still treats as empty.
                        invisText.setText(String.valueOf(arr2[position]));
                        
                    }
                }


                // Same value test as in the loops above: a tap on an option with a value hides the
                // keyboard.
                if (!arr2[position].equalsIgnoreCase("") && !arr2[position].equalsIgnoreCase(" ") && !arr2[position].equalsIgnoreCase("0.0")) {
                    etText.setShowSoftInputOnFocus(false);
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        });


        

        // With empty text only a toast is shown and the dialog stays open. Otherwise the text and
        // the sum are sent, and the text is saved locally as "AddText" once the server accepts it.
        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etText.getText().toString().equalsIgnoreCase("")) {
                    // Saved before sending, so setAdditionalTextsApiApi can apply them once the
                    // server accepts the text.
                    pendingAddText = etText.getText().toString();
                    pendingAddValue = invisText.getText().toString();
                    // The text and the sum are sent as they are; a blank sum is left out of the
                    // request.
                    setAdditionalText(Bid, Pid, date, etText.getText().toString(), invisText.getText().toString());

                    if (!invisText.getText().toString().equalsIgnoreCase("") && !invisText.getText().toString().equalsIgnoreCase(" ")) {
                        etText.setShowSoftInputOnFocus(false);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                    // Closes right after sending, before the reply.
                    dialog.dismiss();
                } else {
                    // Empty text: the dialog stays open and nothing is sent.
                    Toast.makeText(getContext(), R.string.NoData, Toast.LENGTH_SHORT).show();
                }
            }
        });

        

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes one character from the end; "Medium " becomes "Medium". Empty text is
                // left as it is.
                String text = etText.getText().toString();
                if (!text.equalsIgnoreCase("")) {
                    etText.setText(text.substring(0, text.length() - 1));
                }
            }
        });

        // Appends " Medium " only when "Medium" is not already in the text, then puts the cursor
        // at the end.
        tvMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etText.getText().toString().contains("Medium")) {
                    etText.setText(etText.getText().toString() + " Medium ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });

        // Empties the text and closes without sending, so no pending text is set.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etText.setText("");
                dialog.dismiss();
            }
        });


        // Closes without sending and without clearing anything.
        ivGetDataCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

//    Set Additional Text

    public void setAdditionalText(int BID, int PID, String date, String dataToText, String aValue) {
        // Sends SETADDITIONALTEXT with the text. aValue is attached only when non-blank, and must
        // then parse as a float.
        Log.e("Hallo", "Hier");
        // Offline, a toast is shown and the pending text set by the dialog is not applied.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            ArrayList<SetAdditionalTestsData> setAdditionalTestsDataArray = new ArrayList<>();
            // The data entry takes PID first and then BID, while this method receives BID first.
            SetAdditionalTestsData setAdditionalTestsData = new SetAdditionalTestsData(PID, BID, dataToText);
            if(!aValue.trim().equalsIgnoreCase(""))
            {
                setAdditionalTestsData.setAdditionalValue(Float.parseFloat(aValue));
            }
            setAdditionalTestsDataArray.add(setAdditionalTestsData);
            // "SETADDITIONALTEXT" is the command name.
            SetAddtionalText setAddtionalText = new SetAddtionalText(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETADDITIONALTEXT", setAdditionalTestsDataArray);
            Gson gson = new Gson();
            String json = gson.toJson(setAddtionalText);
            Log.e("json B'fore base64", json);
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", dataValue);
            // BID is passed on so the reply handler can compare it with the stored booking id.
            setAdditionalTextsApiApi(dataValue, BID, PID, date);
        } else {
            Toast.makeText(getContext(), getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Applies the text and picked sum sent from the additional text dialog to the stored values
     * once the server has accepted them. "GPrice" is only raised when it belongs to booking BID.
     */
    private void applyPendingAdditionalText(int BID) {
        String text = pendingAddText;
        String value = pendingAddValue;
        // Cleared before use, so each accepted reply applies the pending text at most once.
        pendingAddText = null;
        // Nothing pending, for example after a refusal has cleared it or when another reply
        // arrives later.
        if (text == null) {
            return;
        }
        // Saved even when no sum was picked.
        SelvoNorApplication.getInstance().saveString("AddText", text);
        // pendingAddValue is set together with pendingAddText from the text of invisText, so it is
        // not null here; a blank sum leaves both totals as they are.
        if (!value.trim().equalsIgnoreCase("")) {
            // The stored totals are raised by the picked sum: "Saldo" "12.5" and "GPrice" "4.0"
            // with a sum of 1.5 become "14.0" and "5.5". Both are stored as String.valueOf(float).
            float saldo = Float.parseFloat(SelvoNorApplication.getInstance().useString("Saldo"));
            // Float.parseFloat throws on any text that is not a number; nothing in this method
            // catches it.
            float aValue = Float.parseFloat(value);
            // The stored "BID" is the last booking reported by the server; only when it matches
            // the edited booking is its "GPrice" raised.
            if (SelvoNorApplication.getInstance().useInt("BID") == BID) {
                float BookingPrice = Float.parseFloat(SelvoNorApplication.getInstance().useString("GPrice"));
                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(BookingPrice + aValue));
            }
            // Saldo is raised in every case where a sum was picked.
            SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(saldo + aValue));
        }
    }

    /**
     * A successful reply triggers a reload and applies the dialog's text and sum to the stored
     * values. A non-zero ErrorCode shows the error text.
     */
    private void setAdditionalTextsApiApi(String dataValue, int BID, int PID, String date) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            String testbas = "\"" + dataValue + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), testbas);

            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String baseDecode = response.body();
                            String str = new String(android.util.Base64.decode(baseDecode, Base64.DEFAULT));
                            JSONObject jObj = new JSONObject(str);

                            // Error checks are the same as in the other reply handlers.
                            JSONObject ErrorInfoObj = jObj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfoObj.optInt("ErrorCode");
                            String ErrorText = ErrorInfoObj.getString("ErrorText").replace("\"", "");
                            if(ErrorCode==0)
                            {
                                // The reload and the update of the stored values are separate; the
                                // list shows the server's data, not the values saved here.
                                getOpenOperation();
                                applyPendingAdditionalText(BID);

                            } else {
                                // A refused text is dropped, so a later reply cannot apply it.
                                pendingAddText = null;
                                SelvoNorApplication.showToast(getActivity(), ErrorText);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        // No progress dialog was opened in this flow, so a non-2xx status is only
                        // logged.
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // On network failure pendingAddText stays set until the next accepted reply or
                    // refusal.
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
     * Confirms the cancel of booking Bid. If the stored "BonNr" is above 0, OK first asks the
     * server through CheckCancelBooking; otherwise it cancels quantity qty at once with an empty
     * reason. "BonNr" is the value the last edit reply saved.
     */
    public void showDialogForCancel(int resId, Context mCtx, int Bid, double qty){
        final Dialog dialog = new Dialog(mCtx);
        dialog.getWindow().getAttributes().windowAnimations = resId;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable; OK, abort or the close icon end it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_cancle);
        Button ok = dialog.findViewById(R.id.ok_button);
        Button tvAbort = dialog.findViewById(R.id.abort);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // useInt reads the "BonNr" saved from the last booking in an edit reply.
                if (SelvoNorApplication.getInstance().useInt("BonNr") > 0) {

                    CheckCancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), Bid, qty);

                } else {
                    // Direct cancel of the full quantity passed in, with no reason text.
                    CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")),Bid, qty,"", true);
                }

                // Closed right after the request starts.
                dialog.dismiss();

            }
        });

        ImageView iv = dialog.findViewById(R.id.dialog_close);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvAbort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Asks the server with CHECKCANCELBOOK which questions the cancel of booking bid needs; qty is
     * carried on to the dialogs that follow.
     */
    public void CheckCancelBooking(int pid, int bid, double qty) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<CheckCancelBookData> checkCancelBookDataArrayList = new ArrayList<>();
            CheckCancelBookData checkCancelBookData = new CheckCancelBookData(pid, bid);
            checkCancelBookDataArrayList.add(checkCancelBookData);
            // "CHECKCANCELBOOK" is the command name.
            CheckCancelBook checkCancelBook = new CheckCancelBook(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CHECKCANCELBOOK", checkCancelBookDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(checkCancelBook);
            Log.e("json B'fore base64", json);
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", dataValue);
            // bid and qty go along for the dialogs picked by the reply.
            CheckCancelBookingApi(dataValue, bid, qty);

        } else {
            Toast.makeText(getActivity(), getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Reads the three Ask flags into fields and picks the next step: withdrawal dialog first, else
     * quantity dialog, else reason dialog, else a direct cancel. With AskWithdrawal false,
     * AskQuantity true and AskCancellationReason true, the quantity dialog opens and then leads to
     * the reason dialog.
     */
    private void CheckCancelBookingApi(String dataValue, int Bid, double qty) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            String testbas = "\"" + dataValue + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), testbas);

            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {

                            String baseDecode = response.body();
                            String str = new String(android.util.Base64.decode(baseDecode, Base64.DEFAULT));
                            JSONObject jObj = new JSONObject(str);
                            JSONObject ErrorInfoObj = jObj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfoObj.optInt("ErrorCode");
                            String ErrorText = ErrorInfoObj.getString("ErrorText").replace("\"", "");
                            if (ErrorCode==0) {
                                JSONObject MessageInfoObj = jObj.getJSONObject("MessageInfo");
                                int MessageID = MessageInfoObj.optInt("MessageID");
                                String MessageText = MessageInfoObj.getString("MessageText").replace("\"", "");
                                JSONObject DataObj = jObj.getJSONObject("Data");
                                // getBoolean throws when a flag is missing, and the catch below
                                // then only logs it.
                                askWithdrawal = DataObj.getBoolean("AskWithdrawal");
                                askQuantity = DataObj.getBoolean("AskQuantity");
                                askCancellationReason = DataObj.getBoolean("AskCancellationReason");
                                // The flags are stored in fields because the dialogs read them
                                // later, after this reply has been handled.
                                if (askWithdrawal) {
                                    SelvoNorApplication.getInstance().hideProgress(getContext());

                                    checkCancelWithraw(R.style.DialogTheme, getActivity(), Bid, qty);
                                } else {
                                    if (askQuantity) {
                                        SelvoNorApplication.getInstance().hideProgress(getContext());

                                        // The progress dialog is closed before the quantity dialog
                                        // opens.
                                        checkCancelQuantityDialog(R.style.DialogTheme, getActivity(), Bid, qty);

                                    } else {
                                        if (askCancellationReason) {
                                            SelvoNorApplication.getInstance().hideProgress(getContext());

                                            // Without a quantity question, the reason dialog is
                                            // given "1" as the quantity.
                                            cancelCheckDialogReason(R.style.DialogTheme, Bid, getActivity(), "1");
                                        } else {
                                            SelvoNorApplication.getInstance().hideProgress(getContext());

                                            // With no question asked, one unit is cancelled,
                                            // whatever qty is.
                                            CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), Bid, 1,"", true);
                                        SelvoNorApplication.getInstance().hideProgress(getContext());
                                        }
                                    }
                                }
                            } else {
                                // On refusal the text is shown and no cancel happens.
                                SelvoNorApplication.showToast(getActivity(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }

                    } else {
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                        Log.i("ErrorBody", response.message());
                        // A non-2xx status also shows its HTTP message.
                        SelvoNorApplication.showToast(getActivity(), response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    // On network failure only the progress dialog is closed; no cancel is sent.
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });
        } catch (Exception e) {
            SelvoNorApplication.getInstance().hideProgress(getContext());
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }


    }


    /**
     * Flags from the last CHECKCANCELBOOK reply; the withdrawal and quantity dialogs read them
     * when their OK is pressed.
     */
    private boolean askWithdrawal, askQuantity, askCancellationReason;
        /**
         * Withdrawal question. OK goes on to the quantity or reason dialog, as flagged by the last
         * check. When neither is flagged, OK cancels a quantity of 1 with an empty reason.
         */
        public void checkCancelWithraw(int animationRes, Activity activity1, int Bid, double qty){
        final Dialog dialog = new Dialog(activity1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = animationRes;
        // Not cancelable; OK or cancel closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ask_withraw);
        Button ok = dialog.findViewById(R.id.ok_button);
        Button tvCancel = dialog.findViewById(R.id.cancel_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Read at click time, so the flags of the most recent check reply apply.
               if (FragCustomerAllBookings.this.askQuantity) {
                    checkCancelQuantityDialog(R.style.DialogTheme, getActivity(), Bid, qty);
                } else {
                    if (FragCustomerAllBookings.this.askCancellationReason) {
                        // The reason dialog gets "1" as the quantity, as in CheckCancelBookingApi.
                        cancelCheckDialogReason(R.style.DialogTheme, Bid, getActivity(), "1");
                    } else {
                        // Cancels one unit with an empty reason.
                        CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), Bid, 1, "", true);
                    }
                }
                    // Closes after the next step has started.
                    dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without cancelling the booking.
                dialog.dismiss();
            }
        });

        dialog.show();
    }



        /**
         * Asks for the quantity to cancel. A value is accepted when it is not 0 and not above qty;
         * with qty 3, "2,5" gives 2.5 and is accepted, while "4" or "0" shows a toast and keeps
         * the dialog open. Empty input shows a different toast.
         */
        public void checkCancelQuantityDialog(int res, Activity activity, int Bid, double qty){
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().windowAnimations = res;
            // Cancelable, unlike the other dialogs here, so back or an outside tap closes it
            // without cancelling.
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.add_quantity);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Button okButton = dialog.findViewById(R.id.ok_button);

            EditText etCount = dialog.findViewById(R.id.etQuantity);
            // The DecimalInputTextWatcher is given 2 as its setting for this field.
            etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!etCount.getText().toString().equalsIgnoreCase("")) {

                        // The comma is turned into a dot before parsing, so "2,5" reads as 2.5.
                        double EnteredQuantity = Double.parseDouble(etCount.getText().toString().replace(",", "."));
                        if ((EnteredQuantity<=qty) && EnteredQuantity!=0) {
                            if (askCancellationReason) {
                                // The quantity goes to the reason dialog as text; 2.5 becomes
                                // "2.5" and is parsed back there.
                                cancelCheckDialogReason(R.style.DialogTheme, Bid, getActivity(), String.valueOf(EnteredQuantity));
                            }
                            else {
                                // No reason needed: cancels the entered quantity with an empty
                                // reason.
                                CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), Bid, EnteredQuantity, "", true);


                            }
                            // Closes only after a valid quantity; invalid input keeps it open.
                            dialog.dismiss();
                        }
                        else {

                            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.Please_enter_quantity));
                        }
                    } else {
                        SelvoNorApplication.showToast(getContext(), getResources().getString(R.string.valuesIsMust));


                    }
                }
            });

            dialog.show();
        }


        /**
         * Asks for the cancellation reason, built by typing or by tapping reasons from
         * MainActivity.cancallationsLList. Tick sends CancelBooking with that text and the
         * quantity parsed from the quantity string; "1" becomes 1.0 and "2.5" becomes 2.5.
         */
        public void cancelCheckDialogReason(int res, int Bid, Activity activity, String quantity){

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().windowAnimations = res;
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.show_dialog_reason);
            ImageView tick = dialog.findViewById(R.id.tick);
            ImageView minus = dialog.findViewById(R.id.ivMinus);
            ImageView clear = dialog.findViewById(R.id.ivClear);
            ListView listView = dialog.findViewById(R.id.listviewStorno);
            ArrayList<String> arrayList = new ArrayList<>();
            // The reasons are copied into a new list, so the adapter and the tap handler use the
            // same snapshot.
            arrayList.addAll(MainActivity.cancallationsLList);
            CancelReasonAdapter adapter = new CancelReasonAdapter(getContext(), arrayList);
            EditText etText = dialog.findViewById(R.id.etText);
            listView.setAdapter(adapter);
            // requestFocus returns true only when the field got focus; only then is the keyboard
            // forced to show.
            if (etText.requestFocus()) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tapped reason is appended with a space after it, so several reasons stay
                    // apart.
                    etText.append(arrayList.get(position) + " ");
                }
            });

            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = etText.getText().toString();
                    if (!text.equalsIgnoreCase("")) {
                        // Removes the last character and moves the cursor back to the end of the
                        // shorter text.
                        etText.setText(text.substring(0, text.length() - 1));
                        etText.setSelection(etText.getText().length());
                    }
                }
            });

            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the text and closes without cancelling the booking.
                    etText.setText("");
                    dialog.dismiss();
                }
            });

            tick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text shows a toast and keeps the dialog open.
                    if (etText.getText().toString().equalsIgnoreCase("")) {
                        SelvoNorApplication.showToast(getActivity(), "No Data Found");
                    } else {
                        // The quantity text must parse as a double; the callers pass "1" or
                        // String.valueOf of a double.
                        CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), Bid, Double.parseDouble(quantity), etText.getText().toString(),true);
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        }
}

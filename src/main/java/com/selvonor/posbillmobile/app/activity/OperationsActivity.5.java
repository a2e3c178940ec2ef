package com.selvonor.posbillmobile.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.request.SetPrice;
import com.selvonor.posbillmobile.app.request.SetPriceData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity for working on an operation's bookings: it sets a booking's price on the server, then
 * starts the split or payment step, and asks for a service charge before a bill is created.
 */
public class OperationsActivity extends AppCompatActivity implements
        View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {

    public TextView mTitlePrice;
    public String spinner_item, spinner_Item2;
    boolean InvoiceNegativ;
    boolean receiptForGuestExpenses;
    boolean ServiceChargeAccept = false;
    String date;
    double ServiceChargeAmount;
    /**
     * Shows amounts in German currency style, e.g. 12.5 becomes "12,50 €".
     */
    NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    /**
     * addPrice reads the booking's BID from this list by position, so the list order must match
     * the positions passed in.
     */
    final ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The match ignores case and needs a top-level domain of 2 to 6 letters after the last dot.
     */
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",Pattern.CASE_INSENSITIVE);

    /**
     * Because the pattern is anchored with ^ and $, find() only succeeds when the whole string
     * matches.
     */
    public static boolean validateEmail(String email){
        Matcher matcher=VALID_EMAIL_ADDRESS_REGEX.matcher(email);
        return matcher.find();
    }

    // Price input dialog for a booking
    public void addPrice(final double ammount, final int position, int animations, final Context context, final int pid, final String b64Text, String stringPrice, final int decimQty, final View view,
                         final double saldo, final boolean SplitTend, final String PayMethodName) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = animations;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_VISIBLE);
        TextView title_text = dialog.findViewById(R.id.title);

        TextView tvDesc1 = dialog.findViewById(R.id.tvDesc);
        tvDesc1.setText(getResources().getText(R.string.PreiseingabeDesc1));
        title_text.setText(this.getResources().getText(R.string.Preiseingabe));
        // Every "*" in the description is replaced by the price with a space on each side.
        tvDesc1.setText((tvDesc1.getText().toString().replace("*", " " + stringPrice + " ")));
        Button ok_button = (Button) dialog.findViewById(R.id.ok_button);
        final EditText etCount = (EditText) dialog.findViewById(R.id.etCount);
        etCount.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));
        etCount.addTextChangedListener(new TextWatcher() {
            String sBackup;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Empty text returns early so that sBackup keeps the last non-empty value.
                    if (editable.toString().equals("")) {
                        return;
                    }
                    sBackup = editable.toString();
                } catch (Exception e) {
                    // If reading the text throws, the last non-empty value is restored and the
                    // cursor goes to its end.
                    etCount.setText(sBackup);
                    etCount.setSelection(etCount.getText().toString().length());
                }
            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field must hold more than blanks or end with a comma.
                if (!etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().endsWith(",")) {
                    // The PID comes from the stored "OprPID" value, not from the pid argument,
                    // which is only passed on to the next step. The comma becomes a decimal point,
                    // so "12,5" is sent as 12.5 and "12," as 12.0.
                    SetPriceAllBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), BookingOperationsModelList.get(position).getBID(), Double.parseDouble(etCount.getText().toString().replace(',', '.')), b64Text, view, saldo, SplitTend, PayMethodName);
                    // The request runs asynchronously, so the dialog closes before the server
                    // answers.
                    dialog.dismiss();
                }
            }
        });

        etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Done action runs the same check and request as the OK button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().endsWith(",")) {
                        Log.e("setpriceapicall","addpriceinmethod");
                        Log.e("setpriceapicall","setprice_ok_button");
                        SetPriceAllBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), BookingOperationsModelList.get(position).getBID(), Double.parseDouble(etCount.getText().toString().replace(',', '.')), b64Text, view, saldo, SplitTend, PayMethodName);
                        dialog.dismiss();
                        handled = true;
                    }
                }
                return handled;
            }
        });

        Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel hides the keyboard and any progress indicator, then clears the field so
                // nothing is sent.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                        SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                etCount.setText("");
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    private void SetPriceAllBooking(int pid, int bid, double qty, String b64Text, View view, double saldo, boolean SplitTend, String PayMethodName) {

        // With no network only a toast is shown and no request is built.
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", this.getResources().getString(R.string.loading));
            ArrayList<SetPriceData> setPriceDataia = new ArrayList<>();
            // The entered price goes into the third field of the single SetPriceData entry.
            setPriceDataia.add(new SetPriceData(pid, bid, qty));
            SetPrice setPrice = new SetPrice(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETPRICE", setPriceDataia);
            String jsonInString = new Gson().toJson(setPrice);
            Log.e("json B'fore base64", jsonInString);
            byte[] bytes = jsonInString.getBytes();
            // Base64.DEFAULT wraps lines every 76 characters, so the line breaks are removed to
            // keep the payload on one line.
            String data = Base64.encodeToString(bytes, Base64.DEFAULT).replace("\n", "");
            Log.e("datavaluevvffdfgfg", data);

            setPriceApi( data, b64Text, pid, view, saldo, SplitTend, PayMethodName);
        } else {
            SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
        }
    }

    private void setPriceApi(String data, String b64Text, int pid, View view, double saldo, boolean SplitTend, String PayMethodName) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The Base64 payload is sent wrapped in double quotes, e.g. abc is sent as "abc".
            String dataa = "\"" + data + "\"";

            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), dataa);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            Log.e("response", response.body());
                            String baseRes = response.body();
                            // A successful body is Base64-encoded JSON and is decoded before it is
                            // parsed.
                            byte[] data = Base64.decode(baseRes, Base64.DEFAULT);
                            String Resstring = new String(data);
                            JSONObject object = new JSONObject((String) Resstring.toString());
                            JSONObject objError = object.getJSONObject("ErrorInfo");
                            // A missing ErrorCode reads as 0 and so counts as success.
                            int ErrorCode = objError.optInt("ErrorCode");
                            String ErrorTest = objError.getString("ErrorText").replace("\"", "");
                            // A non-zero code shows the server's ErrorText as a toast and stops
                            // the flow here.
                            if (ErrorCode != 0) {
                                SelvoNorApplication.showToast(OperationsActivity.this, ErrorTest);
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            } else {
                                // Each getX call throws if its key is missing, and the catch below
                                // then ends the flow.
                                JSONObject object3 = object.getJSONObject("MessageInfo");
                                int messageID = object3.optInt("MessageID");
                                String messageText = object3.getString("MessageText").replace("\"", "");
                                JSONObject dataObject = object.getJSONObject("Data");
                                double OperationSaldo = dataObject.getDouble("OperationSaldo");
                                int bookingCount = dataObject.getInt("BookingCount");
                                JSONObject objLastBooking = dataObject.getJSONObject("LastBooking");
                                // The last booking's fields are cached in app storage; the doubles
                                // are stored as strings.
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
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OperationSaldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", bookingCount);
                                // The title shows the operation's new balance.
                                mTitlePrice.setText(String.valueOf(n.format(OperationSaldo)));//saldo
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                // The next step gets the saldo passed in by the caller, not the
                                // OperationSaldo just received.
                                if(SplitTend){
                                    SplitCheckBillApi(pid, b64Text, view, saldo);
                                }
                                else{
                                    SplitCheckBillApiPayment(pid, b64Text, view, PayMethodName, saldo);
                                }
                                 }
                        } catch (Exception e) {
                            // A parse failure hides the progress and logs the exception text to
                            // analytics under "API_CONNECTION".
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        // An HTTP error status is only logged and the user sees no message.
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A transport failure is only logged and the progress is hidden.
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                }
            });
        } catch (Exception e) {
            // This catches errors thrown while the call is built or queued, not the ones in the
            // callback.
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    // Service charge dialog
    public void showDialogServiceCharge(final int pid, int animationStyle, Context context, final double saldo) {
        final EditText etcalculatedQuantity;
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_extra_content);
        etcalculatedQuantity = (EditText) dialog.findViewById(R.id.etcalculatedQuantity);

        etcalculatedQuantity.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The watcher is added before the prefill, so the prefilled value also passes through it.
        etcalculatedQuantity.addTextChangedListener(new DecimalInputTextWatcher(etcalculatedQuantity, 2));
        // The field starts with the last amount, e.g. "0.0" before any charge has been entered.
        etcalculatedQuantity.setText(String.valueOf(ServiceChargeAmount));
        Button ok_button = (Button) dialog.findViewById(R.id.ok_button);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
        tvTitle.setText(getResources().getText(R.string.Servicegebühr));
        TextView priceCalText = (TextView) dialog.findViewById(R.id.priceCal);
        priceCalText.setVisibility(View.GONE);
        TextView tvG = (TextView) dialog.findViewById(R.id.tvG);
        tvG.setVisibility(View.GONE);
        priceCalText.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is set only for a non-empty value not ending in a comma. Nothing here sets
                // it back to false, so it stays true for later bills.
                if (!etcalculatedQuantity.getText().toString().equalsIgnoreCase("") && !etcalculatedQuantity.getText().toString().endsWith(",")) {
                    ServiceChargeAccept = true;
                }
                // The comma becomes a decimal point, e.g. "2,50" is stored as 2.5.
                ServiceChargeAmount = Double.parseDouble(etcalculatedQuantity.getText().toString().replace(",", "."));
                if (InvoiceNegativ) {
                    showDialogNegativeInvoice(pid, R.style.DialogTheme, OperationsActivity.this, saldo);
                } else {
                    // InvoiceNegativ is false on this branch and is passed for two arguments.
                    CreateBillRD(pid, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses, saldo, 0, "");
                }
                dialog.dismiss();
            }
        });

        Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                etcalculatedQuantity.setText("");
                dialog.dismiss();

            }
        });
        dialog.show();
    }
}

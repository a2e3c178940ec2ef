package com.selvonor.posbillmobile.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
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
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.request.Logout;
import com.selvonor.posbillmobile.app.request.LogoutData;
import com.selvonor.posbillmobile.app.request.SetTakeAway;
import com.selvonor.posbillmobile.app.request.SetTakeAwayData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen that hosts the booking fragment in oprFrameLayout and opens its dialogs. Every server
 * call here uses one envelope: JSON, Base64-encoded, then sent as a quoted string together with
 * the stored client id. Replies come back Base64-encoded and carry an ErrorInfo object.
 */
public class OperationsActivity extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {

    public TextView mProcessNumber;
    public TextView mTitlePrice;

    String date;
    NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    FirebaseAnalytics mFirebaseAnalytics;

    final ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();


    /**
     * This method is used to open the operation
     *
     * @param OprNo : The request data sent to the server
     * @param PID : The id of the operation
     * @param animation : The animation resource for the courses dialog
     */
    public void getOpenOperationApi(String OprNo, int PID, int animation) {
        Log.e("Codefinding","AOpenOperation");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The payload is wrapped in double quotes, so the request body is a JSON string
            // literal and not a bare token.
            String args = "\"" + OprNo + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), args);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {

                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            Log.e("response", response.body());
                            String convertedstring = response.body();
                            // The reply body is Base64 text holding JSON. If the body is not valid
                            // Base64 or not valid JSON, this throws and the catch below hides the
                            // progress indicator.
                            byte[] data = Base64.decode(convertedstring, Base64.DEFAULT);
                            String exception = new String(data);
                            JSONObject mJsonObject = new JSONObject(exception);
                            // getJSONObject throws when ErrorInfo is missing. optInt returns 0
                            // when ErrorCode is absent, and that counts as success below.
                            final JSONObject rObject = mJsonObject.getJSONObject("ErrorInfo");
                            final int ErrorCode = rObject.optInt("ErrorCode");
                            // Quotes are stripped so the text can go straight into a toast.
                            String ErrorText = rObject.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                final JSONObject rObjectMessageInfo = mJsonObject.getJSONObject("MessageInfo");
                                rObjectMessageInfo.optInt("MessageID");
                                rObjectMessageInfo.getString("MessageText").replace("\"", "");
                                JSONArray jsonData = mJsonObject.getJSONArray("Data");


                                // Each Data entry overwrites the title and balance texts, so the
                                // last entry is what stays on screen. The courses dialog is shown
                                // once per entry.
                                for (int i = 0; i < jsonData.length(); i++) {
                                    JSONObject mdata = jsonData.getJSONObject(i);

                                    mProcessNumber.setText(getResources().getText(R.string.Vorgang) + mdata.getString("TName"));

                                    double Saldo = mdata.getDouble("Saldo");
                                    // German currency format, e.g. 12.5 shows as "12,50 €".
                                    mTitlePrice.setText(String.valueOf(n.format((Saldo))));

                                    JSONArray BookingData = mdata.getJSONArray("BookingData");
                                    // Bookings are appended to a list that is never cleared here.
                                    // A second call on the same activity therefore hands the
                                    // dialog the earlier bookings as well.
                                    for (int y = 0; y < BookingData.length(); y++) {
                                        JSONObject mdata1 = BookingData.getJSONObject(y);
                                        BookingOperationsModel bookingOperationsModel = new BookingOperationsModel();
                                        bookingOperationsModel.setBType(mdata1.getInt("BType".replace("", "")));
                                        bookingOperationsModel.setBID(mdata1.getInt("BID".replace("", "")));
                                        // getInt and getBoolean throw on a missing or wrongly
                                        // typed field. One bad booking aborts the whole reply into
                                        // the catch, and no dialog is shown.
                                        bookingOperationsModel.setDiscount(mdata1.getInt("Discount".replace("", "")));
                                        bookingOperationsModel.setInHouseVoucher(mdata1.getInt("InHouseVoucher".replace("", "")));

                                        bookingOperationsModel.setBonNr(mdata1.getInt("BonNr".replace("", "")));
                                        bookingOperationsModel.setItemNr(mdata1.getString("ItemNr".replace("", "")));
                                        bookingOperationsModel.setQty(mdata1.getDouble("Qty".replace("", "")));
                                        bookingOperationsModel.setEPrice(mdata1.getDouble("EPrice".replace("", "")));
                                        bookingOperationsModel.setGPrice(mdata1.getDouble("GPrice".replace("", "")));
                                        bookingOperationsModel.setBText(mdata1.getString("BText".replace("", "")));
                                        bookingOperationsModel.setAddText(mdata1.getString("AddText".replace("", "")));


                                        bookingOperationsModel.setTakeAway(mdata1.getBoolean("TakeAway".replace("", "")));
                                        bookingOperationsModel.setDiscountable(mdata1.getBoolean("Discountable".replace("", "")));
                                        bookingOperationsModel.setCancel(mdata1.getBoolean("Cancel".replace("", "")));
                                        bookingOperationsModel.setAdditionalItem(mdata1.getBoolean("AdditionalItem".replace("", "")));
                                        bookingOperationsModel.setCourse(mdata1.getString("Course").replace("", ""));
                                        bookingOperationsModel.setCourseCall(mdata1.getBoolean("CourseCall".replace("", "")));
                                        BookingOperationsModelList.add(bookingOperationsModel);
                                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                    }

                                    // The static table plan view in FragOperations is hidden
                                    // before the courses dialog opens over the booking screen.
                                    FragOperations.tableplan.setVisibility(View.GONE);

                                    // This assumes the fragment in oprFrameLayout is a
                                    // FragBookingScreen. A different fragment or a missing one
                                    // throws, and the catch below handles it.
                                    FragBookingScreen oprnr = (FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
                                    oprnr.showCoursesDialog(PID, animation, BookingOperationsModelList);

                                }
                                // The analytics event is logged only when ErrorCode is 0, even if
                                // Data is empty.
                                Bundle bundle = new Bundle();
                                bundle.putString("OPEN_OPERATION", "OPEN_OPERATION");
                                mFirebaseAnalytics.logEvent("OPERATION", bundle);
                            } else {
                                Toast.makeText(OperationsActivity.this, ErrorText, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            }


                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            e.printStackTrace();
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
            // This catch covers only building and enqueuing the call. Errors raised inside the
            // callbacks are handled there.
            Bundle params = new Bundle();
            params.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }
    }
    /**
     * This method is used to show the discount dialog.
     *
     * @param animresource : The animation resource
     * @param PID : The id of the operation
     */
    public void getDiscountDialog(int animresource, int PID) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = animresource;
        dialog.setContentView(R.layout.dialog_add);

        ImageView dialog_close = dialog.findViewById(R.id.dialog_close);
        TextView subheading = dialog.findViewById(R.id.subHeading);
        TextView title = dialog.findViewById(R.id.title);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        Button abort = dialog.findViewById(R.id.abort);
        final EditText etOprNumber = dialog.findViewById(R.id.etOprNumber);
        etOprNumber.requestFocus();
        // The keyboard is forced open. Every exit path sets it hidden before dismissing so it does
        // not stay on screen.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etOprNumber.addTextChangedListener(new DecimalInputTextWatcher(etOprNumber, 2));

        abort.setVisibility(View.GONE);
        subheading.setVisibility(View.VISIBLE);
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());
                etOprNumber.setText("");
                dialog.dismiss();
            }
        });
        subheading.setText(getResources().getText(R.string.DiscountSubHeading));
        title.setText(getResources().getText(R.string.Discount));
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and input ending in a decimal comma are ignored, and the dialog
                // stays open. The comma becomes a dot for parseDouble, e.g. "12,5" gives 12.5.
                if (!etOprNumber.getText().toString().equalsIgnoreCase("") && !etOprNumber.getText().toString().endsWith(",")) {
                    FragBookingScreen oprnr = (FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
                    oprnr.SetDiscountOperation(PID, Double.parseDouble(etOprNumber.getText().toString().replace(",", ".").toString()));
                    dialog.dismiss();
                }
            }
        });

        etOprNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. Returning false lets the system handle other
                // actions and incomplete input.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        && !etOprNumber.getText().toString().equalsIgnoreCase("") && !etOprNumber.getText().toString().endsWith(",")) {
                    FragBookingScreen oprnr = (FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
                    oprnr.SetDiscountOperation(PID, Double.parseDouble(etOprNumber.getText().toString().replace(",", ".").toString()));
                    dialog.dismiss();
                    return true;
                }
                Log.e("Hallo", "Else");
                return false;
            }
        });
        dialog.show();

    }

    /**
     * This method is used to show Book Voucher dialog.
     *
     * @param animresource : The animation resource
     * @param PID : The id of the Booking
     */
    public void getBookVoucherDialog(int animresource, int PID) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = animresource;
        dialog.setContentView(R.layout.dialog_add);

        ImageView dialog_close = dialog.findViewById(R.id.dialog_close);
        TextView subheading = dialog.findViewById(R.id.subHeading);
        TextView title = dialog.findViewById(R.id.title);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        Button abort = dialog.findViewById(R.id.abort);
        final EditText etOprNumber = dialog.findViewById(R.id.etOprNumber);
        etOprNumber.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Only digits can be typed, so the value reaches parseInt without signs or separators.
        etOprNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        abort.setVisibility(View.GONE);
        subheading.setVisibility(View.VISIBLE);
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());
                etOprNumber.setText("");
                dialog.dismiss();
            }
        });
        subheading.setText(getResources().getText(R.string.Bille_geben_sie_die_gutscheinNr_Sin));
        title.setText(getResources().getText(R.string.Gutschein_einlösen));
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etOprNumber.getText().toString().equalsIgnoreCase("") && !etOprNumber.getText().toString().endsWith(",")) {
                    FragBookingScreen oprnr = (FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
                    // The voucher number must fit in an int (at most 2147483647). Longer digit
                    // strings make parseInt throw inside this click handler, where nothing catches
                    // it.
                    oprnr.GetBookVoucher(PID, Integer.parseInt(etOprNumber.getText().toString().replace(",", ".").toString()));
                    dialog.dismiss();
                }
            }
        });

        etOprNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        && !etOprNumber.getText().toString().equalsIgnoreCase("") && !etOprNumber.getText().toString().endsWith(",")) {
                    FragBookingScreen oprnr = (FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
                    oprnr.GetBookVoucher(PID, Integer.parseInt(etOprNumber.getText().toString().replace(",", ".").toString()));
                    dialog.dismiss();
                    return true;
                }
                Log.e("Hallo", "Else");
                return false;
            }
        });
        dialog.show();

    }
    /**
     * This method is used to show tip dialog.
     *
     * @param animresource : The animation resource
     * @param PID : The id of the operation
     */
    public void gettipdialog(int animresource, final int PID) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = animresource;
        dialog.setContentView(R.layout.dialog_add);

        ImageView dialog_close = dialog.findViewById(R.id.dialog_close);
        TextView subheading = dialog.findViewById(R.id.subHeading);
        TextView title = dialog.findViewById(R.id.title);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        Button abort = dialog.findViewById(R.id.abort);
        final EditText etOprNumber = dialog.findViewById(R.id.etOprNumber);
        etOprNumber.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etOprNumber.addTextChangedListener(new DecimalInputTextWatcher(etOprNumber, 2));


        abort.setVisibility(View.VISIBLE);
        subheading.setVisibility(View.GONE);
        title.setText(getResources().getText(R.string.Tip_Eingebin));
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());
                etOprNumber.setText("");
                dialog.dismiss();
            }
        });
        // Abort behaves exactly like the close icon: hide the keyboard, clear the input, dismiss.
        abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());
                etOprNumber.setText("");
                dialog.dismiss();
            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etOprNumber.getText().toString().equalsIgnoreCase("") && !etOprNumber.getText().toString().endsWith(",")) {
                    FragBookingScreen oprnr = (FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
                    // Same rule as the discount input: a trailing comma is rejected and a comma
                    // becomes a dot, e.g. "2,50" books a tip of 2.5.
                    oprnr.BookTip(PID, Double.parseDouble(etOprNumber.getText().toString().replace(",", ".")));
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    dialog.dismiss();
                }
            }
        });

        etOprNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("Hallo", "Listener");
                if (actionId == EditorInfo.IME_ACTION_DONE
                        && !etOprNumber.getText().toString().equalsIgnoreCase("") && !etOprNumber.getText().toString().endsWith(",")) {
                    FragBookingScreen oprnr = (FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
                    oprnr.BookTip(PID, Double.parseDouble(etOprNumber.getText().toString().replace(",", ".")));
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    dialog.dismiss();
                    return true;
                }
                Log.e("Hallo", "Else");
                return false;
            }
        });
        dialog.show();

    }


    /**
     * Sends a LOGOUT request with one empty LogoutData entry. Without a network only a toast is
     * shown, and no progress indicator is opened.
     */
    public void logout() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));

            ArrayList<LogoutData> list = new ArrayList<>();
            LogoutData data = new LogoutData();
            list.add(data);
            Logout getLogOutValue = new Logout(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "LOGOUT", list);
            String json = new Gson().toJson(getLogOutValue);
            Log.e("json B'fore base64", json);
            byte[] jsonByteArr = json.getBytes();
            // Base64.DEFAULT inserts line breaks into the output. They are removed so the value
            // stays on one line inside the quoted request string.
            String value = Base64.encodeToString(jsonByteArr, Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", value);
            LogOutApi(value);
        } else {
            SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * This method is used to logout from app.
     *
     * @param data : The information sent to server to logout
     */
    private void LogOutApi(String data) {
        ApiInterface apiservice = ApiClient.getClient().create(ApiInterface.class);
        try {
            String args = "\"" + data + "\"";
            Call<String> call = apiservice.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), args);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        try {
                            Log.e("response", response.body());
                            String convertedstring = response.body();
                            byte[] data = Base64.decode(convertedstring, Base64.DEFAULT);
                            String exception = new String(data);
                            JSONObject mJsonObject = new JSONObject(exception);
                            Log.e("getSetTakeAwayValue", String.valueOf(mJsonObject));
                            JSONObject rObject = mJsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = rObject.optInt("ErrorCode");
                            String ErrorText = rObject.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                // On success the user returns to MainActivity. The stored
                                // operation id is reset and the shared table colour list is
                                // cleared before this activity finishes.
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.logout));
                                Intent intent = new Intent(OperationsActivity.this, MainActivity.class);
                                startActivity(intent);
                                SelvoNorApplication.getInstance().saveString("OprPID", "0");
                                FragOperations.tablesandcolors.clear();
                                finish();

                            } else {

                                SelvoNorApplication.showToast(getApplicationContext(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            Bundle params = new Bundle();
                            params.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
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
            Bundle params = new Bundle();
            params.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }
        // enqueue is asynchronous, so this reset runs right after the request is queued. It
        // happens before any reply and whether or not logout succeeds.
        SelvoNorApplication.getInstance().saveString("OprPID", "0");


    }

    /**
     * Builds a SETTAKEAWAY request for one id using the same envelope as logout: Gson JSON, Base64
     * with line breaks removed. Without a network only a toast is shown.
     */
    private void SetTakeAway(int takeAwayid) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList<SetTakeAwayData> list = new ArrayList<>();
            SetTakeAwayData data = new SetTakeAwayData(takeAwayid);
            list.add(data);
            SetTakeAway getSetTakeAwayValue = new SetTakeAway(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETTAKEAWAY", list);
            String json = new Gson().toJson(getSetTakeAwayValue);
            Log.e("json B'fore base64", json);
            byte[] jsonByteArr = json.getBytes();
            String value = Base64.encodeToString(jsonByteArr, Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", value);
            SetTakeAwayApi(value);
        } else {
            SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
        }
    }

}

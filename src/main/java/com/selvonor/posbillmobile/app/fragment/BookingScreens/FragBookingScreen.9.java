package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.MainActivity;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.adapter.CancelReasonAdapter;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.request.CancelBook;
import com.selvonor.posbillmobile.app.request.CancelBookData;
import com.selvonor.posbillmobile.app.request.CheckCancelBook;
import com.selvonor.posbillmobile.app.request.CheckCancelBookData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the last booking of an operation and runs its cancellation: a check request decides which
 * prompts appear, then a cancel request updates the stored last booking and the screen.
 */
public class FragBookingScreen extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so one Bundle is shared by every instance of this fragment.
     */
    static Bundle bundle = new Bundle();
    String date;
    public TextView tvBtext;
    public TextView tvGprice;
    public TextView qty;
    public TextView bookingNumber;
    // Firebase Analytics Code
    FirebaseAnalytics mFirebaseAnalytics;
    public static TextView gang8;
    public static TextView fertig;
    public static TextView gang7;
    public static TextView gang6;
    public static TextView gang5;
    public static TextView gang4;
    public static TextView gang3;
    public static TextView gang2;
    public static TextView gang1;
    public LinearLayout LastOprLayout;
    public LinearLayout llZT;
    public LinearLayout llZA;
    public LinearLayout llStorno;
    private HorizontalScrollView horizontalScollView;
    private HorizontalScrollView horizontalScollView1;
    ImageView arrow;
    int Pid;
    /**
     * German currency formatter used for line prices and the operation balance.
     */
    NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    private boolean askQuantity;
    private boolean askWithdrawal;
    private boolean askCancellationReason;

    /**
     * Routes all these clicks to this fragment's onClick. Every view must be bound before this is
     * called.
     */
    public void initListners() {
        llZA.setOnClickListener(this);
        llZT.setOnClickListener(this);
        llStorno.setOnClickListener(this);
        arrow.setOnClickListener(this);
        horizontalScollView.setOnClickListener(this);
        horizontalScollView1.setOnClickListener(this);
        LastOprLayout.setOnClickListener(this);
        fertig.setOnClickListener(this);
        gang1.setOnClickListener(this);
        gang2.setOnClickListener(this);
        gang3.setOnClickListener(this);
        gang4.setOnClickListener(this);
        gang5.setOnClickListener(this);
        gang6.setOnClickListener(this);
        gang7.setOnClickListener(this);
        gang8.setOnClickListener(this);
    }

    /**
     * Non-cancelable confirmation: the user must press OK or Cancel. Cancel ends the flow without
     * any request.
     */
    public void checkCancelWithraw(int animationSource, Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ask_withraw);

        Button ok_button = dialog.findViewById(R.id.ok_button);
        Button cancel_button = dialog.findViewById(R.id.cancel_button);

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // After the withdrawal is confirmed, the quantity prompt takes precedence over
                    // the reason prompt. If neither flag is set, this dialog only closes and no
                    // CANCELBOOK request is sent from here.
                    if (askQuantity){
                        checkCancelQuantityDialog(R.style.DialogTheme, getActivity());
                    }else if (askCancellationReason){
                        // When only a reason is asked for, the cancelled quantity is fixed at 1.
                        cancelCheckDialogReason(R.style.DialogTheme, getActivity(), 1);
                    }
                dialog.dismiss();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks how much of the last booking to cancel. The entered amount must be non-zero and no more
     * than the stored "Qty".
     */
    public void checkCancelQuantityDialog(int animationSource, Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_quantity);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        final EditText etQuantity = dialog.findViewById(R.id.etQuantity);
        etQuantity.addTextChangedListener(new DecimalInputTextWatcher(etQuantity, 2));
        // requestFocus returns true only if the field actually took focus. Only then is the
        // keyboard forced to stay visible.
        if (etQuantity.requestFocus()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etQuantity.getText().toString().equalsIgnoreCase("")) {
                    // Both values have ',' replaced by '.' so German-style input parses. For
                    // example, a stored "3.0" and an entry "1,5" give 1.5 <= 3.0, which is
                    // accepted; an entry of "0" or "4" shows the quantity toast instead.
                    double saldo = Double.parseDouble(SelvoNorApplication.getInstance().useString("Qty").replace(",", "."));
                    final double qty = Double.parseDouble(etQuantity.getText().toString().replace(",", "."));

                    // Zero is rejected, and so is any amount above the quantity of the last
                    // booking.
                    if (qty <= saldo && qty != 0) {
                        // If a reason is also required, the chosen quantity is carried into the
                        // reason dialog and sent from there.
                        if (askCancellationReason){
                            cancelCheckDialogReason(R.style.DialogTheme, getActivity(), qty);
                        }else {
                            CancelBooking(Pid, SelvoNorApplication.getInstance().useInt("BID"), qty, "", true);
                        }
                        dialog.dismiss();
                    } else {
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
     * Collects the cancellation reason from preset entries or typing, then cancels the given
     * quantity.
     */
    public void cancelCheckDialogReason(int animationSource, Activity activity, final double quantity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_reason);
        ImageView tick = dialog.findViewById(R.id.tick);
        ImageView ivMinus = dialog.findViewById(R.id.ivMinus);
        ImageView ivClear = dialog.findViewById(R.id.ivClear);
        ListView listview_storno = dialog.findViewById(R.id.listviewStorno);
        final ArrayList<String> cancelReasonList = new ArrayList<>();
        // The shared reason list is copied, so this dialog's adapter and click handler index their
        // own list.
        cancelReasonList.addAll(MainActivity.cancallationsLList);
        CancelReasonAdapter adapter = new CancelReasonAdapter(getContext(), cancelReasonList);
        final EditText etText = dialog.findViewById(R.id.etText);
        if (etText.requestFocus()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        listview_storno.setAdapter(adapter);
        listview_storno.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tapped reason is appended with a trailing space so several reasons join
                // into one text, e.g. "A " then "B " gives "A B ".
                etText.append(cancelReasonList.get(position) + " ");
            }
        });
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = etText.getText().toString();
                // The guard avoids substring(0, -1) on an empty field. Each tap removes exactly
                // one trailing character.
                if (!str.equalsIgnoreCase("")) {
                    str = str.substring(0, str.length() - 1);
                    etText.setText(str);
                    etText.setSelection(etText.getText().length());
                }
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also closes the dialog; no cancellation is sent.
                etText.setText("");
                dialog.dismiss();
            }
        });
        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty reason blocks the request, so a CANCELBOOK from this dialog always
                // carries non-empty text.
                if (etText.getText().toString().equalsIgnoreCase("")) {
                    SelvoNorApplication.showToast(getActivity(), "No Data Found");
                } else {
                     CancelBooking(Pid, SelvoNorApplication.getInstance().useInt("BID"), quantity,etText.getText().toString(), true);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same dialog as cancelCheckDialogReason, but the quantity arrives as text and is parsed only
     * on confirm. It must use '.' as the decimal mark, because parseDouble rejects ','.
     */
    public void showDialogReason(int animationSource, Activity activity, final String quantity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_reason);
        ImageView tick = dialog.findViewById(R.id.tick);
        ImageView ivMinus = dialog.findViewById(R.id.ivMinus);
        ImageView ivClear = dialog.findViewById(R.id.ivClear);
        ListView listview_storno = dialog.findViewById(R.id.listviewStorno);
        final ArrayList<String> cancelReasonList = new ArrayList<>();
        cancelReasonList.addAll(MainActivity.cancallationsLList);
        CancelReasonAdapter adapter = new CancelReasonAdapter(getContext(), cancelReasonList);
        final EditText etText = dialog.findViewById(R.id.etText);
        listview_storno.setAdapter(adapter);
        listview_storno.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etText.append(cancelReasonList.get(position) + " ");
            }
        });
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = etText.getText().toString();
                if (!str.equalsIgnoreCase("")) {
                    str = str.substring(0, str.length() - 1);
                    etText.setText(str);
                    etText.setSelection(etText.getText().length());
                }
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etText.setText("");
                dialog.dismiss();
            }
        });
        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etText.getText().toString().equalsIgnoreCase("")) {
                    SelvoNorApplication.showToast(getActivity(), "No Data Found");
                } else {
                     // quantity is parsed here; text that is not a number throws
                     // NumberFormatException inside this click handler.
                     CancelBooking(Pid,SelvoNorApplication.getInstance().useInt("BID"), Double.parseDouble(quantity), etText.getText().toString(), true);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks the server which prompts (withdrawal, quantity, reason) must precede cancelling booking
     * Bid. Without a network only a toast is shown.
     */
    public void CheckCancelBooking(int Bid, int Kid) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<CheckCancelBookData> checkCancelBookData = new ArrayList<>();
            checkCancelBookData.add(new CheckCancelBookData(Bid, Kid));
            CheckCancelBook checkCancelBook = new CheckCancelBook(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CHECKCANCELBOOK", checkCancelBookData);
            String jsonString = (new Gson()).toJson(checkCancelBook);
            Log.e("json B'fore base64", jsonString);
            // Base64.DEFAULT breaks its output into lines; the newlines are removed so the payload
            // is one line.
            final String encodedString = Base64.encodeToString(jsonString.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", encodedString);
            CheckCancelBookingApi(encodedString);
        } else {
            Toast.makeText(getActivity(), getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    private void CheckCancelBookingApi(String encodedString) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The encoded payload is wrapped in double quotes, so it goes out as a JSON string
            // literal.
            String saveEncodeData = "\"" + encodedString + "\"";
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), saveEncodeData);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            String strResponse = response.body();
                            byte[] data = Base64.decode(strResponse, Base64.DEFAULT);
                            String decodeData = new String(data);
                            JSONObject jsonObjectClientlogin = new JSONObject(decodeData);
                            JSONObject error = jsonObjectClientlogin.getJSONObject("ErrorInfo");
                            // optInt yields 0 when ErrorCode is absent or not numeric, so a reply
                            // without a code counts as success.
                            int ErrorCode = error.optInt("ErrorCode");
                            String ErrorText = error.getString("ErrorText");
                            // Quote characters are removed from server text before it is shown.
                            ErrorText = ErrorText.replace("\"", "");
                            if (ErrorCode == 0) {
                                JSONObject message = jsonObjectClientlogin.getJSONObject("MessageInfo");
                                int MessageID = message.optInt("MessageID");
                                String MessageText = message.getString("MessageText");
                                MessageText = MessageText.replace("\"", "");
                                JSONObject data1 = jsonObjectClientlogin.getJSONObject("Data");
                                // getBoolean throws if any of the three flags is missing, so all
                                // three must be present in Data.
                                askWithdrawal = data1.getBoolean("AskWithdrawal");
                                askQuantity = data1.getBoolean("AskQuantity");
                                askCancellationReason = data1.getBoolean("AskCancellationReason");
                                // The server's flags are checked in a fixed order: withdrawal,
                                // then quantity, then reason. Each dialog hands on to the next
                                // flag that is set, so later prompts are reached through earlier
                                // ones.
                                if (askWithdrawal) {
                                    checkCancelWithraw(R.style.DialogTheme, getActivity());
                                }else if (askQuantity) {
                                    checkCancelQuantityDialog(R.style.DialogTheme, getActivity());
                                }else if (askCancellationReason) {
                                    cancelCheckDialogReason(R.style.DialogTheme, getActivity(), 1);
                                }else{
                                    // With no prompt requested, the full stored quantity of the
                                    // last booking is cancelled straight away. "Qty" is saved from
                                    // String.valueOf(double), so it holds a '.' that parseDouble
                                    // accepts.
                                    CancelBooking(Pid, SelvoNorApplication.getInstance().useInt("BID"), Double.parseDouble(SelvoNorApplication.getInstance().useString("Qty")), "", true);
                                }
                                SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.Success));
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
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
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

    /**
     * Sends a CANCELBOOK request for one item. Every caller in this class passes confirm = true,
     * and an empty reason when none was asked for.
     */
    private void CancelBooking(int pid, int bid, double qty, String reason, boolean confirm) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ArrayList<CancelBookData> cancelBookData = new ArrayList<>();
            cancelBookData.add(new CancelBookData(pid, bid, qty, reason, confirm));
            CancelBook cancelBook = new CancelBook(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CANCELBOOK", cancelBookData);
            String jsonString = (new Gson()).toJson(cancelBook);
            Log.e("json B'fore base64", jsonString);
            final String encodedString = Base64.encodeToString(jsonString.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", encodedString);
            CancelBookingApi(encodedString);
        } else {
            Toast.makeText(getActivity(), getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    private void CancelBookingApi(String encodedString) {
        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            String saveEncodeData = "\"" + encodedString + "\"";
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), saveEncodeData);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            String strResponse = response.body();
                            byte[] data = Base64.decode(strResponse, Base64.DEFAULT);
                            String decodeData = new String(data);
                            JSONObject jsonObjectClientlogin = new JSONObject(decodeData);
                            JSONObject error = jsonObjectClientlogin.getJSONObject("ErrorInfo");
                            int ErrorCode = error.optInt("ErrorCode");
                            String ErrorText = error.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            if (ErrorCode == 0) {
                                JSONObject message = jsonObjectClientlogin.getJSONObject("MessageInfo");
                                int MessageID = message.optInt("MessageID");
                                String MessageText = message.getString("MessageText");
                                MessageText = MessageText.replace("\"", "");
                                JSONObject data1 = jsonObjectClientlogin.getJSONObject("Data");
                                double operationSaldo = data1.getDouble("OperationSaldo");
                                int bookingcount = data1.getInt("BookingCount");
                                JSONObject lastbooking = data1.getJSONObject("LastBooking");
                                // The reply's LastBooking replaces the stored last booking, so the
                                // next cancel targets the new BID and Qty.
                                SelvoNorApplication.getInstance().saveInt("BID", lastbooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", lastbooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", lastbooking.getString("ItemNr"));
                                double lastQty = lastbooking.getDouble("Qty");
                                // Saved as String.valueOf(double), e.g. 2.0 becomes "2.0" and 2.5
                                // becomes "2.5".
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(lastQty));
                                String Qty = String.valueOf(SelvoNorApplication.getInstance().useString("Qty"));
                                // The quantity is shown with a German comma and whole numbers lose
                                // ",0": "2.0" becomes "2,0" and then "2", while "2.5" becomes
                                // "2,5".
                                Qty = Qty.replace(".", ",");
                                if (Qty.endsWith(",0")) {
                                    Qty = Qty.replace(",0", "");
                                    qty.setText(Qty);
                                } else {
                                    qty.setText(SelvoNorApplication.getInstance().useString("Qty").replace(".", ","));
                                }
                                double eprice = lastbooking.getDouble("EPrice");
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(eprice));
                                double gprice = lastbooking.getDouble("GPrice");
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(gprice));
                                // Shown in German currency format, e.g. 3.5 becomes "3,50 €".
                                tvGprice.setText(String.valueOf(n.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("GPrice")))));
                                String btext = lastbooking.getString("BText");
                                SelvoNorApplication.getInstance().saveString("BText", btext);
                                tvBtext.setText(SelvoNorApplication.getInstance().useString("BText"));
                                boolean takeaway = lastbooking.getBoolean("TakeAway");
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", takeaway);
                                boolean discountable = lastbooking.getBoolean("Discountable");
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", discountable);
                                int btype = lastbooking.getInt("BType");
                                SelvoNorApplication.getInstance().saveInt("BType", btype);
                                String addtext = lastbooking.getString("AddText");
                                SelvoNorApplication.getInstance().saveString("AddText", addtext);
                                boolean cancel = lastbooking.getBoolean("Cancel");
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", cancel);
                                int discount = lastbooking.getInt("Discount");
                                SelvoNorApplication.getInstance().saveInt("Discount", discount);
                                int inhousevoucher = lastbooking.getInt("InHouseVoucher");
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", inhousevoucher);
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(operationSaldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", bookingcount);
                                bookingNumber.setText(String.valueOf(SelvoNorApplication.getInstance().useInt("BookingCount")));
                                ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(n.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("Saldo")))));
                                // Cancelled bookings are drawn in red, others in white.
                                if (SelvoNorApplication.getInstance().useBoolean("Cancel")) {
                                    qty.setTextColor(Color.RED);
                                    tvBtext.setTextColor(Color.RED);
                                    tvGprice.setTextColor(Color.RED);
                                } else {
                                    qty.setTextColor(Color.WHITE);
                                    tvBtext.setTextColor(Color.WHITE);
                                    tvGprice.setTextColor(Color.WHITE);
                                }
                                // The progress indicator is hidden only after every field has been
                                // stored and shown.
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.Success));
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
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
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
}

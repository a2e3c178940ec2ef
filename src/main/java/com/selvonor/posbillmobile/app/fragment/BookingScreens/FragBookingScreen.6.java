package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.model.Artikel;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageMainHeading;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageSubHeading;
import com.selvonor.posbillmobile.app.tableplan.Base64DeEncode;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Booking screen fragment that hosts the receipt-choice dialog and the manual price dialog for a
 * booking. The static lists are shared by every instance of this fragment. The instance fields
 * Pid, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ and date are passed unchanged into
 * every CreateBill call.
 */
public class FragBookingScreen extends BaseFragment implements OnClickListener {
    public List<Artikel> artikelsList = new ArrayList<>();
    public static ArrayList<ViewGetHgugartPageMainHeading> mainHeadLsit = new ArrayList<>();
    public static List<Artikel> artikelLists = new ArrayList<>();
    public static ArrayList<Artikel> artikelToalLists = new ArrayList<>();
    public ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();
    public TextView bookingNumber;
    static Bundle bundle = new Bundle();
    int Pid;
    FirebaseAnalytics mFirebaseAnalytics;
    boolean InvoiceNegativ;
    String date;
    double ServiceChargeAmount;
    ArrayList<String> title = new ArrayList<>();
    /**
     * German currency format for the operation balance shown in the title, e.g. 12.5 is shown as
     * 12,50 €.
     */
    NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    boolean ServiceChargeAccept = false;

    /**
     * Shows the dialog for choosing how the receipt is delivered. QRcode selects the layout: 1
     * hides the email option, 2 hides the eBon option, and 0 shows only the QR image with the
     * invoice number. Any other value leaves all options visible. emailknown must not be null
     * because it is compared with equalsIgnoreCase; an empty string means no address is known. The
     * host activity must be an OperationsActivity.
     */
    public void showdialogBonSelection(final int style, final int animationSource, final Context mContext, double amountToPay, final int QRcode, final String qrString, final String InvoiceNumber, final String emailknown) {
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_q_or_email);
        ImageView qRCode = (ImageView) dialog.findViewById(R.id.QRCode);
        Button sendEmail = (Button) dialog.findViewById(R.id.send_email);
        Button printBill = (Button) dialog.findViewById(R.id.print_bill);
        Button showeBon = (Button) dialog.findViewById(R.id.show_eBon);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        Button Cancel = (Button) dialog.findViewById(R.id.cancel_button);
        Button PrintQR = (Button) dialog.findViewById(R.id.printQRCode);
        TextView InvoiceNR = (TextView) dialog.findViewById(R.id.textRechnungNRQR);
        LinearLayout EmailLL = (LinearLayout) dialog.findViewById(R.id.EmailLL);
        final LinearLayout EbonLL = (LinearLayout) dialog.findViewById(R.id.EbonLL);

        final EditText editText = (EditText) dialog.findViewById(R.id.etText);
        final LinearLayout editwrapper = (LinearLayout) dialog.findViewById(R.id.editwrapper);
        final LinearLayout print_bill_wrapper = (LinearLayout) dialog.findViewById(R.id.print_bill_wrapper);

        editwrapper.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);


        if (QRcode == 1) {
            sendEmail.setVisibility(View.GONE);
            EmailLL.setVisibility(View.GONE);
        }

        if (QRcode == 2) {
            showeBon.setVisibility(View.GONE);
            EbonLL.setVisibility(View.GONE);

        }

        // In QR mode, print, email and eBon are hidden and Cancel reads as OK, so the dialog only
        // displays the code.
        if (QRcode == 0) {
            title.setText(R.string.QRCode_show);
            qRCode.setVisibility(View.VISIBLE);
            printBill.setVisibility(View.GONE);
            sendEmail.setVisibility(View.GONE);
            showeBon.setVisibility(View.GONE);
            Cancel.setText(R.string.ok);
            InvoiceNR.setVisibility(View.VISIBLE);
            InvoiceNR.setText(InvoiceNumber);
            try {
                // qrString is passed as a stream to Base64DeEncode.decodeImageBitmap. If decoding
                // throws, the exception is only printed, and PrintQR stays in its layout state
                // because it is made visible only after the bitmap is set.
                InputStream stream = new ByteArrayInputStream(qrString.getBytes());
                qRCode.setImageBitmap(Base64DeEncode.decodeImageBitmap(stream));
                int Width = qRCode.getWidth();
                int Height = qRCode.getHeight();

                PrintQR.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        PrintQR.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OperationsActivity) getActivity()).printqrcode(qrString);
                dialog.dismiss();

            }
        });


        // This listener is replaced by the one set on Cancel further down, so only that later
        // listener runs.
        Cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager keyboard = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });


        // The Done key repeats the email button's flow. It returns true only for IME_ACTION_DONE
        // so that other editor actions keep their default handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("Hallo", "infragBookingscreen");

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // A known address bills straight away. Otherwise the first Done reveals the
                    // input field, and a later Done validates what was typed.
                    if (!emailknown.equalsIgnoreCase("")) {

                        ((OperationsActivity) getActivity()).CreateBill(
                                Pid,
                                SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                                ServiceChargeAmount,
                                ServiceChargeAccept,
                                InvoiceNegativ,
                                InvoiceNegativ,
                                date,
                                Double.parseDouble(bookingNumber.getText().toString()),
                                emailknown,
                                2);
                    } else {
                        // The visibility of editText records which step the user is on: GONE means
                        // the address has not been asked for yet.
                        if (editText.getVisibility() == View.GONE) {
                            //Make the editText visible so that the user can enter mail
                            print_bill_wrapper.setVisibility(View.GONE);
                            editText.setVisibility(View.VISIBLE);
                            editwrapper.setVisibility(View.VISIBLE);
                            editText.requestFocus();
                            InputMethodManager keyboard = (InputMethodManager) getActivity().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                            // The eBon row is hidden while the email field is open, so only the
                            // email path stays on screen.
                            if (EbonLL.getVisibility() == View.VISIBLE)
                                EbonLL.setVisibility(View.GONE);

                        } else {
                            //Make an API call only if the user entered a valid mail in EditText

                            String strEmail = String.valueOf(editText.getText()).toString().trim();
                            // An invalid address leaves the dialog open with the field visible, so
                            // the user can correct it and try again.
                            if (OperationsActivity.validateEmail(strEmail)) {
                                ((OperationsActivity) getActivity()).CreateBill(
                                        Pid,
                                        SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                                        ServiceChargeAmount,
                                        ServiceChargeAccept,
                                        InvoiceNegativ,
                                        InvoiceNegativ,
                                        date,
                                        Double.parseDouble(bookingNumber.getText().toString()),
                                        strEmail,
                                        2);

                                InputMethodManager keyboard = (InputMethodManager) getActivity().
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                dialog.dismiss();
                            } else {
                                SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noValidEmail));
                            }


                        }
                    }
                    return true;
                }
                else {
                    Log.e("Hallo", "Else");

                    return false;
                }

            }
        });

        // Delivery code 2 is passed for email, 1 for eBon and 0 for print. In every path,
        // bookingNumber must hold text that Double.parseDouble accepts, or the click throws
        // NumberFormatException.
        sendEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!emailknown.equalsIgnoreCase("")) {

                    ((OperationsActivity) getActivity()).CreateBill(
                            Pid,
                            SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                            ServiceChargeAmount,
                            ServiceChargeAccept,
                            InvoiceNegativ,
                            InvoiceNegativ,
                            date,
                            Double.parseDouble(bookingNumber.getText().toString()),
                            emailknown,
                            2);
                } else {
                    // The first tap only reveals the address field. Billing happens on the next
                    // tap, once a valid address is entered.
                    if (editText.getVisibility() == View.GONE) {
                        //When the user clicks on the email, make the editText visible so that the user can enter mail
                        print_bill_wrapper.setVisibility(View.GONE);
                        editwrapper.setVisibility(View.VISIBLE);
                        editText.setVisibility(View.VISIBLE);
                        editText.requestFocus();
                        InputMethodManager keyboard = (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                        if (EbonLL.getVisibility() == View.VISIBLE)
                            EbonLL.setVisibility(View.GONE);

                    } else {
                        //Make an API call only if the user entered a valid mail in EditText

                        String strEmail = String.valueOf(editText.getText()).toString().trim();
                        if (OperationsActivity.validateEmail(strEmail)) {
                            ((OperationsActivity) getActivity()).CreateBill(
                                    Pid,
                                    SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                                    ServiceChargeAmount,
                                    ServiceChargeAccept,
                                    InvoiceNegativ,
                                    InvoiceNegativ,
                                    date,
                                    Double.parseDouble(bookingNumber.getText().toString()),
                                    strEmail,
                                    2);

                            InputMethodManager keyboard = (InputMethodManager) getActivity().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            dialog.dismiss();
                        } else {
                            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noValidEmail));
                        }

                    }
                }

            }
        });

        // The eBon and print buttons call CreateBill with an empty address, then close the dialog
        // right away.
        showeBon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OperationsActivity) getActivity()).CreateBill(
                        Pid,
                        SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                        ServiceChargeAmount,
                        ServiceChargeAccept,
                        InvoiceNegativ,
                        InvoiceNegativ,
                        date,
                        Double.parseDouble(bookingNumber.getText().toString()),
                        "",
                        1);
                dialog.dismiss();

            }
        });

        printBill.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ((OperationsActivity) getActivity()).CreateBill(
                        Pid,
                        SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                        ServiceChargeAmount,
                        ServiceChargeAccept,
                        InvoiceNegativ,
                        InvoiceNegativ,
                        date,
                        Double.parseDouble(bookingNumber.getText().toString()),
                        "",
                        0);

                dialog.dismiss();

            }
        });

        // This last listener only dismisses the dialog. It does not hide the soft keyboard.
        Cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // All listeners must be attached before show, because the buttons are live as soon as the
        // dialog is visible.
        dialog.show();
    }

    /**
     * Rebuilds the article lists from mainHeadLsit and then shows the manual price dialog for the
     * booking at position. headingIndex must be a valid index into mainHeadLsit whenever that list
     * is not empty. position must be a valid index into BookingOperationsModelList, or confirming
     * the dialog throws.
     */
    public void addPrice(double amount, final int position, int animationSource, Context mContext, int headingIndex, final String stringToBase64, String itemName) {
        // All three lists are cleared first, so each call starts from empty. With an empty
        // mainHeadLsit they stay empty.
        artikelToalLists.clear();
        artikelsList.clear();
        artikelLists.clear();
        for (int i = 0; i < mainHeadLsit.size(); i++) {
            List<ViewGetHgugartPageSubHeading> subHeadings = mainHeadLsit.get(headingIndex).getViewGetHgugartPageSubHeadings();
            for (int j = 0; j < subHeadings.size(); j++) {
                // artikelLists is pointed at each sub-heading's own list rather than filled, so it
                // ends up referring to the last sub-heading's list.
                artikelLists = subHeadings.get(j).getArtikel();
                artikelToalLists.addAll(artikelLists);
            }
        }
        // From here on artikelsList and artikelToalLists are the same object, so the clear calls
        // at the top of the next call empty both.
        artikelsList = artikelToalLists;

        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView tvDesc = (TextView) dialog.findViewById(R.id.tvDesc);
        tvDesc.setText(getResources().getText(R.string.PreiseingabeDesc1));
        title.setText(getResources().getText(R.string.Preiseingabe));
        // The "*" placeholder in the description text is replaced by the item name, with a space
        // on each side.
        tvDesc.setText(tvDesc.getText().toString().replace("*", " " + itemName + " "));
        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        final EditText etCount = (EditText) dialog.findViewById(R.id.etCount);
        etCount.requestFocus();
        // This replaces the SOFT_INPUT_STATE_VISIBLE mode set above, so the keyboard is requested
        // on every focus change, not just on first show.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // This watcher is given 2 as its second argument. The commas handled below are turned into
        // dots before parsing.
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));
        etCount.addTextChangedListener(new TextWatcher() {
            String sBackup;

            @Override
            public void afterTextChanged(Editable editable) {
                // sBackup keeps the last non-empty text. It is written back, with the cursor at
                // the end, only if reading the text throws.
                try {
                    if (!editable.toString().equals("")) {
                        sBackup = editable.toString();
                    }
                } catch (Exception e) {
                    etCount.setText(sBackup);
                    etCount.setSelection(etCount.getText().toString().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input does nothing and keeps the dialog open.
                if (etCount.getText().toString().trim().equalsIgnoreCase("")
                        && !etCount.getText().toString().endsWith(",")) {
                    return;
                }
                Log.e("setpriceapicall", "setprice_ok_button");
                // OprPID must be stored as an integer string. The comma is turned into a dot
                // before parsing, e.g. "12,50" becomes 12.5. Text that still does not parse, such
                // as a single ",", throws NumberFormatException before the dialog is dismissed.
                SetPriceAllBooking(
                        Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")),
                        BookingOperationsModelList.get(position).getBID(),
                        Double.parseDouble(etCount.getText().toString().replace(',', '.')),
                        stringToBase64);
                dialog.dismiss();
            }
        });

        etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // On blank input, returning false lets the keyboard handle Done in its default
                    // way instead of consuming it.
                    if (etCount.getText().toString().trim().equalsIgnoreCase("")
                            && !etCount.getText().toString().endsWith(",")) {
                        return false;
                    }
                    Log.e("setpriceapicall", "addpriceinmethod");
                    Log.e("setpriceapicall", "setprice_ok_button");
                    SetPriceAllBooking(
                            Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")),
                            BookingOperationsModelList.get(position).getBID(),
                            Double.parseDouble(etCount.getText().toString().replace(',', '.')),
                            stringToBase64);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        ((Button) dialog.findViewById(R.id.cancel_button)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // SelvoNorApplication.mProgressDialog must already exist here. If it is showing,
                // the keyboard and progress are hidden and the field is cleared before closing.
                // The dialog is dismissed in both cases.
                if (SelvoNorApplication.mProgressDialog.isShowing()) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    etCount.setText("");
                    dialog.dismiss();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends OID to submitData, and on success stores the returned last booking and balance before
     * starting SplitCheckBillApi with RID. The progress indicator is hidden on every exit path.
     */
    private void setPriceApi(final String OID, final String RID) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The id is wrapped in double quotes so that the body is a JSON string literal, e.g.
            // OID 42 is sent as "42" including the quotes.
            String ProposedJasonString = "\"" + OID + "\"";

            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), ProposedJasonString);
            call.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        try {
                            SelvoNorApplication.getInstance().hideProgress(getContext());

                            Log.e("setpriceapi", "hierkommtapicode");
                            Log.e("response", response.body());
                            String originalString = response.body();
                            // The response body is Base64 text that decodes to the JSON object. A
                            // body that is not Base64 or not JSON ends in the catch below.
                            byte[] data = Base64.decode(originalString, Base64.DEFAULT);
                            String text = new String(data);

                            JSONObject JsonResponse = new JSONObject(text.toString());
                            JSONObject ErrorInfo = JsonResponse.getJSONObject("ErrorInfo");
                            // optInt yields 0 when ErrorCode is absent, so a missing code takes
                            // the success branch. A missing ErrorInfo or ErrorText throws instead.
                            int Error_Code = ErrorInfo.optInt("ErrorCode");
                            String Error_TExt = ErrorInfo.getString("ErrorText");
                            String strError_TExt = Error_TExt.replace("\"", "");
                            //MessageInfo

                            if (Error_Code == 0) {
                                // Each getX call throws JSONException if its key is missing or has
                                // the wrong type. The catch then hides progress and logs the
                                // failure under API_CONNECTION.
                                JSONObject MessageInfo = JsonResponse.getJSONObject("MessageInfo");
                                int Message_Code = MessageInfo.optInt("MessageID");
                                String Message_Text = MessageInfo.getString("MessageText");
                                String MessageText = Message_Text.replace("\"", "");

                                JSONObject Data = JsonResponse.getJSONObject("Data");
                                double OPerationSaldu = Data.getDouble("OperationSaldo");

                                int getBookingCount = Data.getInt("BookingCount");
                                JSONObject LastBooking = Data.getJSONObject("LastBooking");

                                // The values are saved one at a time, so a key missing halfway
                                // leaves the earlier values saved and the later ones unchanged.
                                // SplitCheckBillApi is not reached in that case.
                                SelvoNorApplication.getInstance().saveInt("BID", LastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", LastBooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", LastBooking.getString("ItemNr"));
                                // The prices and quantity are stored as text using String.valueOf
                                // on a double, e.g. 2.0 is saved as "2.0".
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(LastBooking.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(LastBooking.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(LastBooking.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText", LastBooking.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", LastBooking.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", LastBooking.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", LastBooking.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText", LastBooking.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", LastBooking.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount", LastBooking.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", LastBooking.getInt("InHouseVoucher"));

                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OPerationSaldu));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", getBookingCount);
                                ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(n.format(OPerationSaldu)));
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                // The split call is made only after the booking data and balance
                                // are saved, so it runs with the updated values.
                                SplitCheckBillApi(RID);


                            } else {
                                // A non-zero ErrorCode shows ErrorText with its double quotes
                                // removed. Nothing is saved in that case.
                                SelvoNorApplication.showToast(getActivity(), strError_TExt);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }


                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }


                    } else {
                        // On a non-success HTTP status only the status message is logged. The user
                        // sees no toast.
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
            // This catch covers only exceptions thrown while building or enqueuing the call.
            // Exceptions that happen later in the callback are handled in onResponse.
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }

    }

}

package com.selvonor.posbillmobile.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.request.QRPrint;
import com.selvonor.posbillmobile.app.request.QRPrintData;
import com.selvonor.posbillmobile.app.tableplan.Base64DeEncode;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity hosting the billing dialogs (receipt output, negative invoice, print invoice) and the
 * QR print request. Shared state such as ServiceChargeAmount, InvoiceNegativ and the spinner
 * values lives in fields that the dialog buttons read when tapped.
 */
public class OperationsActivity extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {

    private Dialog dialog;
    public String spinner_Item2;
    public String spinner_item;
    boolean InvoiceNegativ, receiptForGuestExpenses,ServiceChargeAccept=false;
    double ServiceChargeAmount;
     String date;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Shows the receipt-output choice after billing. PaymentMethod and emailAddressExist must be
     * non-null, since every button compares them with equalsIgnoreCase. An empty PaymentMethod
     * means the bill is created through CreateBillRD with the spinner selections.
     */
    public void showdialogBonSelection(final int PID, int animationSource, Context context, final double saldo, int opt, final String qrString, String rechnungsnr, String emailAddressExist, String PaymentMethod) {

        Log.e("BonSelection", "inoperationactivitiy");
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_q_or_email);
        ImageView QRCode = (ImageView) dialog.findViewById(R.id.QRCode);
        Button sendEmail = (Button) dialog.findViewById(R.id.send_email);
        Button printBill = (Button) dialog.findViewById(R.id.print_bill);
        Button showEBon = (Button) dialog.findViewById(R.id.show_eBon);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
        Button printqrcode = (Button) dialog.findViewById(R.id.printQRCode);
        TextView rechnungnrtxt = (TextView) dialog.findViewById(R.id.textRechnungNRQR);
        final LinearLayout emailll = (LinearLayout) dialog.findViewById(R.id.EmailLL);
        final LinearLayout eBonll = (LinearLayout) dialog.findViewById(R.id.EbonLL);
        final EditText editText = (EditText) dialog.findViewById(R.id.etText);
        final LinearLayout editWrapper = (LinearLayout) dialog.findViewById(R.id.editwrapper);
        final LinearLayout print_bill_wrapper = (LinearLayout) dialog.findViewById(R.id.print_bill_wrapper);
        editWrapper.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);

        // opt picks the layout. 1 hides email, 2 hides the eBon option, and 0 turns the dialog
        // into a QR display with only OK and print-QR. Any other value leaves every option
        // visible.
        if (opt == 1) {
            sendEmail.setVisibility(View.GONE);
            emailll.setVisibility(View.GONE);
        }
        if (opt == 2) {
            showEBon.setVisibility(View.GONE);
            eBonll.setVisibility(View.GONE);
        }
        if (opt == 0) {
            title.setText(R.string.QRCode_show);
            QRCode.setVisibility(View.VISIBLE);
            printBill.setVisibility(View.GONE);
            sendEmail.setVisibility(View.GONE);
            showEBon.setVisibility(View.GONE);
            cancel.setText(R.string.ok);
            rechnungnrtxt.setVisibility(View.VISIBLE);
            rechnungnrtxt.setText(rechnungsnr);
            try {
                Bitmap bitmap;
                // getBytes uses the platform default charset, which gives the same bytes for ASCII
                // Base64 text.
                InputStream inputStream = new ByteArrayInputStream(qrString.getBytes());
                bitmap = Base64DeEncode.decodeImageBitmap(inputStream);
                QRCode.setImageBitmap(bitmap);
                QRCode.getWidth();
                QRCode.getHeight();

                // Print-QR is shown only after the bitmap was decoded and set without throwing. A
                // qrString that fails to decode leaves the dialog without that button.
                printqrcode.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        printqrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printqrcode(qrString);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action is consumed. Other actions return false so the keyboard
                // handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e("Listener", "emailtest");
                    String email = editText.getText().toString().trim();
                    Log.e("Listener", email);
                    if (validateEmail(email)) {
                        Log.e("Listener", "valid");
                        if (!PaymentMethod.equalsIgnoreCase("")) {
                            Log.e("Listener", "createbill");
                            // The last int picks the output: printBill passes 0, showEBon 1, and
                            // the email paths 2 with the address. A non-empty PaymentMethod goes
                            // to CreateBill, an empty one to CreateBillRD. The service charge,
                            // flag and spinner fields are read when the listener runs, not when
                            // the dialog was built.
                            CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, email, 2);
                        } else {
                            CreateBillRD(PID, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses, saldo, 2, email);
                        }

                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        dialog.dismiss();
                    } else {
                        SelvoNorApplication.showToast(getApplicationContext(),
                                getResources().getString(R.string.noValidEmail));

                    }
                    return true;
                } else {
                    Log.e("Hallo", "Else");
                }
                return false;
            }
        });


        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stored address is sent as given; only a typed address goes through
                // validateEmail.
                if (!emailAddressExist.equalsIgnoreCase("")) {
                    if (!PaymentMethod.equalsIgnoreCase("")) {
                        CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, emailAddressExist, 2);
                    } else {
                        CreateBillRD(PID, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses, saldo, 2, emailAddressExist);
                    }

                } else {
                    // With no stored address, email takes two taps. The first only reveals the
                    // input field and keyboard, and the next one validates and sends.
                    if (editText.getVisibility() == View.GONE) {
                        print_bill_wrapper.setVisibility(View.GONE);
                        editWrapper.setVisibility(View.VISIBLE);
                        editText.setVisibility(View.VISIBLE);
                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        if (eBonll.getVisibility() == View.VISIBLE) {
                            eBonll.setVisibility(View.GONE);
                        }
                    } else {
                        String email = String.valueOf(editText.getText()).toString().trim();

                        if (validateEmail(email)) {

                            if (!PaymentMethod.equalsIgnoreCase("")) {
                                CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, email, 2);
                            } else {
                                CreateBillRD(PID, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses, saldo, 2, email);
                            }
                            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            dialog.dismiss();
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(),
                                    getResources().getString(R.string.noValidEmail));
                        }
                    }
                }

            }
        });

        showEBon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!PaymentMethod.equalsIgnoreCase("")) {
                    CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 1);
                } else {
                    CreateBillRD(PID, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses, saldo, 1, "");
                }
                dialog.dismiss();

            }
        });


        printBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PaymentMethod.equalsIgnoreCase("")) {
                    CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);
                } else {
                    CreateBillRD(PID, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses, saldo, 0, "");
                }
                dialog.dismiss();
            }
        });


        // replaces the keyboard-hiding listener set above
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Both buttons go on to CreateBillRD and differ only in the InvoiceNegativ flag. The flag
     * stays set on the activity and is passed to later bills too.
     */
    public void showDialogNegativeInvoice(final int PID, int animationResource, Context context, final double saldo) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = animationResource;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.negative_invoice);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        TextView Titledialog = (TextView) dialog.findViewById(R.id.title);
        Titledialog.setText(getResources().getText(R.string.InvoiceNegativ));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceNegativ = true;
                CreateBillRD(PID, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses, saldo, 0, "");
                dialog.dismiss();
            }
        });


        Button cancecelBtn = (Button) dialog.findViewById(R.id.cancel_button);
        cancecelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InvoiceNegativ = false;
                CreateBillRD(PID, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses, saldo, 0, "");
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Offers printing the bill, with a guest-expense receipt switch outside snack mode.
     * BookItemsCount is compared as text against "0,00" to choose between fetching the bill and
     * closing the operation.
     */
    public void RDPrintInvoiceDialog(final int PID, int animationResource, Activity activity, final String date, View view, final String source, final String BookItemsCount) {

        Log.e("Invoice", "Invoicedialog ist aktiv");
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rd_print_invoice);
        Switch sw = (Switch) dialog.findViewById(R.id.mySwitch);
        ImageView ivCross = (ImageView) dialog.findViewById(R.id.ivCross);
        dialog.setCancelable(true);
        // The switch is reset before its listener is attached, so this reset does not fire
        // onCheckedChanged. receiptForGuestExpenses keeps whatever value an earlier dialog left
        // until the user toggles the switch.
        sw.setChecked(false);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    receiptForGuestExpenses = true;
                } else {
                    receiptForGuestExpenses = false;
                }

            }
        });

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button billPrintBtn = (Button) dialog.findViewById(R.id.billPrinter);
        LinearLayout llBewirtungsbeleg = (LinearLayout) dialog.findViewById(R.id.llBewirtungsbeleg);

        // In snack mode the guest-expense row is hidden, so receiptForGuestExpenses can only be
        // changed outside snack mode.
        if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
            llBewirtungsbeleg.setVisibility(View.GONE);
        } else {
            llBewirtungsbeleg.setVisibility(View.VISIBLE);
        }

        billPrintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                    // The zero check compares text, so only exactly "0,00" matches. "0" or "0.00"
                    // take the non-zero branch.
                    if(BookItemsCount.equalsIgnoreCase("0,00")){
                        GetCheckBillFromBookings(PID, spinner_item, date, view,Double.parseDouble(BookItemsCount));

                    }else {

                        if (source.equalsIgnoreCase("fromFragOperations")) {
                            if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                // Only this path, snack mode opened from the operations fragment,
                                // sets the fromOperationOverview flag before fetching.
                                SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", true);
                                GetCheckBillFromBookings(PID, spinner_item, date, view,Double.parseDouble(BookItemsCount));
                            } else {
                                GetCheckBillFromBookings(PID, spinner_item, date, view,Double.parseDouble(BookItemsCount));

                            }
                        } else {
                            GetCheckBill(PID, spinner_item, date, view, Double.parseDouble(BookItemsCount));
                        }
                    }
                    
                } else {
                    // Outside snack mode, a call from the operations fragment always goes through
                    // bookings, even when the count is "0,00". Only other sources close the
                    // operation on zero.
                    if (source.equalsIgnoreCase("fromFragOperations")) {
                        GetCheckBillFromBookings(PID, spinner_item, date, view, Double.parseDouble(BookItemsCount));
                    } else if (BookItemsCount.equalsIgnoreCase("0,00")) {
                        getCloseOperation(PID);
                    } else {
                        GetCheckBill(PID, spinner_item, date, view, Double.parseDouble(BookItemsCount));
                    }
                }
                dialog.dismiss();
            }
        });
        // Overrides setCancelable(true) above: back and outside taps cannot dismiss it. Only the
        // cross or the print button close it.
        dialog.setCancelable(false);
        spin();
        spin1();
        dialog.show();

    }

    /**
     * Sends a QRPRINT request for one receipt as JSON, Base64 encoded and posted under the stored
     * client id. Without network nothing is sent and a toast is shown instead.
     */
    public void printqrcode(String receiptno) {

        if (NetworkUtils.isNetworkAvailable(this)) {

            ArrayList<QRPrintData> values = new ArrayList<QRPrintData>();
            values.add(new QRPrintData(receiptno));
            QRPrint data1 = new QRPrint(
                    SelvoNorApplication.getInstance().useString("mEtClientId"),
                    date,
                    "QRPRINT",
                    values);
            Gson gson = new Gson();
            String json = gson.toJson(data1);
            Log.e("json B'fore base64", json);

            String to64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            String copyto64 = to64;
            // Base64.DEFAULT breaks its output every 76 characters and ends it with a newline, and
            // removing them leaves one line. A 100-byte JSON becomes 136 characters, split 76 and
            // 60, then joined here.
            String convertto64 = copyto64.replace("\n", "");
            Log.e("datavalue", convertto64);

            if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {

                printqrcodeAPI(convertto64);

            } else {

                printqrcodeAPI(convertto64);
            }
        } else {
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The reply is Base64-encoded JSON with an ErrorInfo object, and a nonzero ErrorCode is shown
     * as a toast with its text. Retrofit delivers callbacks on the main thread on Android, so
     * showing toasts here is allowed.
     */
    public void printqrcodeAPI(String requestQRPrint) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            // The quotes send the payload as a JSON string literal instead of raw text.
            String str = "\"" + requestQRPrint.toString() + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), str);


            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try
                        {
                            Log.e("response",response.body());
                            String base64 = response.body();
                            String text = new String(Base64.decode(base64, Base64.DEFAULT));
                            JSONObject obj=new JSONObject(text);
                            JSONObject errorobj=obj.getJSONObject("ErrorInfo");
                            // optInt yields 0 when ErrorCode is absent, so a reply without a code
                            // counts as success. A reply without an ErrorInfo object makes
                            // getJSONObject throw, and it lands in the catch below.
                            int ErrorCode= errorobj.optInt("ErrorCode");
                            // Quote characters are stripped from ErrorText before it is shown.
                            String ErrorMsg = (errorobj.getString("ErrorText")).replace("\"","");

                            if (ErrorCode != 0){
                                Toast.makeText(OperationsActivity.this, ErrorMsg, Toast.LENGTH_SHORT).show();
                                Log.i("ErrorBody", response.message());
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                return;
                            }
                        }
                        catch (Exception e)
                        {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            // mFirebaseAnalytics must be set before any failure reaches this
                            // point.
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }


                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }

    }



}

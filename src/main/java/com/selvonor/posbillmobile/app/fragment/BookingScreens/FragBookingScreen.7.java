package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.adapter.GetAddtionalTestsAdapter;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.model.Artikel;
import com.selvonor.posbillmobile.app.request.BookItem;
import com.selvonor.posbillmobile.app.request.BookItemData;
import com.selvonor.posbillmobile.app.request.SetPrice;
import com.selvonor.posbillmobile.app.request.SetPriceData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Booking screen that gathers an article's options through a chain of dialogs (age, calculated
 * quantity, portion, additional text) and sends the result as a Base64-encoded JSON request.
 * Choices pass between the dialogs as SelvoNorApplication keys, so the key names must stay
 * identical across methods, including the spellings "FromaAgeByUser" and "AdditonalText".
 */
public class FragBookingScreen extends BaseFragment implements View.OnClickListener {
    String date;
    public String[] arr;
    RelativeLayout relProgress;
    public List<Artikel> artikelsList = new ArrayList<>();

    /**
     * Sends a SETPRICE request carrying exactly one article, its quantity and its price.
     * sCBAresult is passed through unchanged to setPriceApi.
     */
    private void SetPriceAllBooking(int artikelNr, int calculatedQty, double price, String sCBAresult) {


        if (NetworkUtils.isNetworkAvailable(getContext())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<SetPriceData> setPriceDataArrayList = new ArrayList<>();
            SetPriceData setPriceData = new SetPriceData(artikelNr, calculatedQty, price);
            setPriceDataArrayList.add(setPriceData);
            SetPrice objSetPrice = new SetPrice(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETPRICE", setPriceDataArrayList);
            String jsonString = new Gson().toJson(objSetPrice);
            Log.e("json B'fore base64", jsonString);
            // Base64.DEFAULT breaks its output into lines every 76 characters, so the newlines are
            // stripped to keep the payload on one line. For example, a 100-byte JSON string
            // encodes to 136 characters, which DEFAULT would split after the 76th.
            String base64Encode = Base64.encodeToString(jsonString.toString().getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavaluevvffdfgfg", base64Encode);
            setPriceApi(base64Encode, sCBAresult);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }

    }


    /**
     * Sends a BOOKITEM request for one article. OPR_PID must hold an integer, or Integer.parseInt
     * throws, and additionalText must not be null because it is trimmed.
     */
    public void BookItem(String OPR_PID, String artNr,
                         double price, double reqQuant,
                         double calcQuant, boolean FromAgeByUser, double specialPrice, String additionalText,
                         String course, boolean CourseCall) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ArrayList<BookItemData> bookItemDataList = new ArrayList<>();
            BookItemData bookItemData = new BookItemData(Integer.parseInt(OPR_PID), artNr, price, reqQuant,
                    calcQuant, FromAgeByUser, additionalText.trim(), specialPrice, course, CourseCall);
            // A non-zero course number from getCourseNumber() replaces the course argument. Zero
            // keeps the value the caller passed.
            if (getCourseNumber() != 0) {
                bookItemData.setCourse(String.valueOf(getCourseNumber()));
            }
            Log.e("AdditionalTextinFBS", additionalText.trim() + additionalText.length());
            bookItemDataList.add(bookItemData);
            BookItem objBookItem = new BookItem(SelvoNorApplication.getInstance().useString("mEtClientId"), date,
                    "BOOKITEM", bookItemDataList);
            String jsonString = new Gson().toJson(objBookItem);
            Log.e("CheckQty", additionalText + "Hier beginnt JSON:" + jsonString);
            // Same single-line Base64 encoding as the SETPRICE request.
            String base64Encode = Base64.encodeToString(jsonString.toString().getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", base64Encode);
            // The request is sent through the fragment currently in oprFrameLayout. That fragment
            // must be a FragBookingScreen, or the cast throws.
            FragBookingScreen fragBookingScreen = (FragBookingScreen) getActivity().getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
            fragBookingScreen.getBookItemApi(base64Encode);
            // Both values are cleared after every booking so a portion price or text cannot carry
            // over into the next article.
            SelvoNorApplication.getInstance().saveString("SpecialPrice", "");
            SelvoNorApplication.getInstance().saveString("AdditonalText", "");
        } else {
            // relProgress must already be set when the network is unavailable, since it is hidden
            // here.
            relProgress.setVisibility(View.GONE);
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }

    }

    /**
     * Asks the user to confirm the age limit. On OK the chain continues in a fixed order:
     * calculated quantity first, then portion size, then forced texts, and otherwise the item is
     * booked at once.
     */
    public void showDialogAge(int animationStyle, Context context, int age, int position, double required_quantity) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_age);
        Button btnOk = dialog.findViewById(R.id.ok_button);
        TextView ageText = dialog.findViewById(R.id.ageText);
        ageText.setText(age + " JAHREN");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is saved before any later dialog opens, because every BookItem call in
                // the chain reads it back from storage.
                SelvoNorApplication.getInstance().saveBoolean("FromaAgeByUser", true);

                if (SelvoNorApplication.getInstance().useBoolean("CheckPriceCalculation").equals(true)) {
                    showDialogExtraContent(R.style.DialogTheme, getActivity(), position, 0);
                } else {
                    if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                        showDialogDrinkSize(R.style.DialogTheme, getActivity(), position, required_quantity);
                    } else if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                        showDialogAdditionalText(R.style.DialogTheme, getActivity(), position, required_quantity);
                    } else {
                        // CalculatedQuantity is stored as typed, possibly with a decimal comma.
                        // The comma is swapped for a dot because Double.parseDouble accepts only a
                        // dot, so "1,5" becomes 1.5.
                        BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(position).getArtikelNr(),
                                artikelsList.get(position).getPrice(), required_quantity,
                                Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")),
                                SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                                0.0, "", SelvoNorApplication.getInstance().useString("Course"),
                                SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                    }
                }
            }
        });

        Button btnCancel = dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is hidden only if it is showing. The item is not booked.
                if (SelvoNorApplication.mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showDialogDrinkSize(int animationStyle, Context context, int position, double required_quantity) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        // requestWindowFeature has to run before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_drink_size);
        Button btnCancel = dialog.findViewById(R.id.cancel_button);
        TextView portionGreat = dialog.findViewById(R.id.portionGreat);
        TextView portionSmall = dialog.findViewById(R.id.portionSmall);
        TextView portionNormal = dialog.findViewById(R.id.portionNormal);

        // German currency format puts a no-break space before the euro sign, so 3.5 is shown as
        // "3,50 €".
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);
        String ButtomSmall = numberFormat.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionSmall")));
        // The trailing no-break space and euro sign are removed so a value stored in German
        // currency form still parses. PortionSmall gets no such stripping and must hold a plain
        // number.
        String ButtomNormal = numberFormat.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionNormal").replace("\u00A0\u20AC", "")));
        String ButtomGreat = numberFormat.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionGreat").replace("\u00A0\u20AC", "")));

        // The prices are captured as final values so the click listeners below can read them.
        final double smallPrice = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionSmall"));
        final double normalPrice = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionNormal"));
        final double greatPrice = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionGreat"));

        portionSmall.setText(ButtomSmall);
        portionNormal.setText(ButtomNormal);
        portionGreat.setText(ButtomGreat);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelvoNorApplication.mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
                dialog.dismiss();
            }
        });
        LinearLayout llShort = dialog.findViewById(R.id.llShort);
        LinearLayout llNormal = dialog.findViewById(R.id.llNormal);
        LinearLayout llLarge = dialog.findViewById(R.id.llLarge);
        llShort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The price is stored as a string and parsed again further down.
                // String.valueOf(double) writes a dot, so 2.5 round-trips as "2.5".
                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(smallPrice));
                // The small and large portions store a label as additional text. The normal
                // portion leaves the stored text as it is.
                SelvoNorApplication.getInstance().saveString("AdditonalText", String.valueOf(getContext().getResources().getString(R.string.kleinePortion)));

                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, context, position, required_quantity);
                } else {
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(position).getArtikelNr(),
                            artikelsList.get(position).getPrice(), required_quantity,
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")),
                            SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")),
                            SelvoNorApplication.getInstance().useString("AdditonalText"),
                            SelvoNorApplication.getInstance().useString("Course"),
                            SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }

            }
        });

        llNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // AdditonalText is not written here, so whatever value is stored at this point is
                // sent with the booking.
                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(normalPrice));

                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, context, position, required_quantity);
                } else {
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(position).getArtikelNr(),
                            artikelsList.get(position).getPrice(), required_quantity,
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")),
                            SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")),
                            SelvoNorApplication.getInstance().useString("AdditonalText"),
                            SelvoNorApplication.getInstance().useString("Course"),
                            SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }
            }
        });

        llLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(greatPrice));
                SelvoNorApplication.getInstance().saveString("AdditonalText", String.valueOf(getContext().getResources().getString(R.string.GrossePortion)));
                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, context, position, required_quantity);
                } else {
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(position).getArtikelNr(),
                            artikelsList.get(position).getPrice(), required_quantity,
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")),
                            SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")),
                            SelvoNorApplication.getInstance().useString("AdditonalText"),
                            SelvoNorApplication.getInstance().useString("Course"),
                            SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }

            }
        });
        dialog.show();
    }

    public void showDialogAdditionalText(int animationStyle, Context context, int position, double required_quantity) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_addtional_texts);

        Button tvMedium = dialog.findViewById(R.id.tvMedium);
        Button tvWellDone = dialog.findViewById(R.id.tvWelldone);
        Button tvRare = dialog.findViewById(R.id.tvRare);
        final ImageView ivMinus = dialog.findViewById(R.id.ivMinus);

        TextView getdata = dialog.findViewById(R.id.tvGetData);
        LinearLayout llGetData = dialog.findViewById(R.id.llGetData);
        LinearLayout llShowData = dialog.findViewById(R.id.llShowData);
        ImageView ivGetDataCross = dialog.findViewById(R.id.ivGetDataCross);
        ImageView clearText = dialog.findViewById(R.id.ivClear);
        final EditText etText = dialog.findViewById(R.id.etText);
        etText.requestFocus();
        // Keeps the keyboard open so text can be typed right away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ImageView tick = dialog.findViewById(R.id.tick);
        ListView listView = dialog.findViewById(R.id.listView);

        // Each list row maps to arr by index, so arr must be non-null and in the same order the
        // adapter shows.
        GetAddtionalTestsAdapter getAddtionalTestsAdapter = new GetAddtionalTestsAdapter(context, arr);
        listView.setAdapter(getAddtionalTestsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Spaces are added on both sides so appended entries do not run together.
                etText.append(" " + arr[i] + " ");

            }
        });

        // The article number and price come from the stored "getArtikelNr" and "getPrice" keys
        // rather than from artikelsList. Those keys must be saved before this dialog opens.
        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The typed text replaces any portion label stored earlier.
                SelvoNorApplication.getInstance().saveString("AdditonalText", etText.getText().toString());
                BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                        SelvoNorApplication.getInstance().useString("getArtikelNr"),
                        Double.parseDouble(SelvoNorApplication.getInstance().useString("getPrice")),
                        required_quantity,
                        Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")),
                        SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                        0.0,
                        SelvoNorApplication.getInstance().useString("AdditonalText"),
                        SelvoNorApplication.getInstance().useString("Course"),
                        SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                if (SelvoNorApplication.mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
                SelvoNorApplication.hideKeyBoard(v, getContext());
                dialog.dismiss();
            }
        });

        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = etText.getText().toString();
                // The empty check prevents substring(0, -1) from throwing on an empty field.
                if (!(str.equalsIgnoreCase(""))) {
                    str = str.substring(0, str.length() - 1);
                    etText.setText(str);
                }
            }
        });


        tvMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cooking level is added only once. The check is case-sensitive, so a typed
                // "medium" does not block it.
                if (!etText.getText().toString().contains("Medium")) {
                    etText.setText(etText.getText().toString() + " Medium ");
                    // setText moves the cursor to the start, so it is put back at the end.
                    etText.setSelection(etText.getText().length());
                }
            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the text dialog without booking and hides the keyboard first.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etText.setText("");
                dialog.dismiss();
            }
        });
        tvWellDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etText.getText().toString().contains("Well done")) {
                    etText.setText(etText.getText().toString() + " Well done ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });
        tvRare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etText.getText().toString().contains("Rare")) {
                    etText.setText(etText.getText().toString() + " Rare ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });


        ivGetDataCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    public void showDialogExtraContent(int animationStyle, Context context, int position, double req_qty) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_extra_content);
        final EditText etcalculatedQuantity = dialog.findViewById(R.id.etcalculatedQuantity);
        // Focus and a visible keyboard let the quantity be typed at once.
        etcalculatedQuantity.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etcalculatedQuantity.addTextChangedListener(new DecimalInputTextWatcher(etcalculatedQuantity, 2));
        Button btnOk = dialog.findViewById(R.id.ok_button);
        TextView criteria = (TextView) dialog.findViewById(R.id.tvG);
        TextView priceCal = (TextView) dialog.findViewById(R.id.priceCal);
        criteria.setText("Menge far den  Artikel in " + SelvoNorApplication.getInstance().useString("PriceCalculationUnit") + " cingeben");
        priceCal.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry, or one ending in a comma, is ignored and the dialog stays open.
                if (!etcalculatedQuantity.getText().toString().equalsIgnoreCase("") && !etcalculatedQuantity.getText().toString().endsWith(",")) {

                    // The quantity is stored raw, with its comma, so every later reader must swap
                    // the comma for a dot before parsing.
                    SelvoNorApplication.getInstance().saveString("CalculatedQuantity", etcalculatedQuantity.getText().toString());

                    if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                        // For portion articles the portion dialog opens next. It reads the
                        // quantity saved just above.
                        showDialogDrinkSize(R.style.DialogTheme, getActivity(), position, req_qty);
                    } else {
                        BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(position).getArtikelNr(),
                                artikelsList.get(position).getPrice(), req_qty,
                                Double.parseDouble(etcalculatedQuantity.getText().toString().replace(",", ".")),
                                SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                                0.0,
                                "", SelvoNorApplication.getInstance().useString("Course"),
                                SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                    }

                    dialog.dismiss();
                }
            }
        });

        Button btnCancel = dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only acts while the progress dialog is showing.
                if (SelvoNorApplication.getInstance().mProgressDialog.isShowing()) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    etcalculatedQuantity.setText("");
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}

/*
 * A lazily created shared instance that does three jobs: it holds one MyPojo for other code,
 * parses JSON asset files into model objects with Gson, and builds the modal dialogs of the
 * article-ordering flow. The dialogs return nothing. They pass results to each other through
 * string and boolean values saved in SelvoNorApplication. Depending on stored flags, the age
 * dialog can open the quantity dialog, which can open the portion dialog, which can open the
 * additional-text dialog. Every dialog is made non-cancelable, so back presses and outside taps do
 * not close it and only its own buttons do.
 */
package com.selvonor.posbillmobile.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.JsonReader;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.adapter.GetAddtionalTestsAdapter;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.ChildBookingFrags.FragSubGroupsArticles;
import com.selvonor.posbillmobile.app.model.AGETARTICLEINFO.GetArticleInfo;
import com.selvonor.posbillmobile.app.model.PreviousOperations.Aoperation;
import com.selvonor.posbillmobile.app.model.TabBarTiles_Items.MyPojo;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

public class DataHandler {
    private static DataHandler instance;
    private DataHandler() { }
    /**
     * Builds the object on the first call and hands back that same object on every later call, so
     * the MyPojo stored below is shared by all callers.
     */
    public static DataHandler newInstance() {
        if (instance == null) {
            instance = new DataHandler();
        }
        return instance;
    }
    /**
     * Nothing in this class fills this field; it changes only through setMyPojo, and
     * readDataFromAssets returns its result without storing it here.
     */
    private MyPojo myPojo;

    public MyPojo getMyPojo() {
        return myPojo;
    }

    public void setMyPojo(MyPojo myPojo) {
        this.myPojo = myPojo;
    }

    /**
     * It will read input json data to MyPojo
     *
     * @param assetFileName json file name in assets directory
     * @return the parsed data, or null on failure
     */
    public MyPojo readDataFromAssets(Context context, String assetFileName, MyPojo myPojo) {
        MyPojo myPojoNew = null;
        try {
            // Reads the whole asset into one string; a missing file throws here and is caught
            // below, so the caller gets null instead of an exception.
            String json = inputStreamToString(context.getResources().getAssets().open(assetFileName));
            Log.i("JsonDAta",json);
            // Only the runtime class of the passed object matters: it tells Gson which type to
            // build, and its contents are ignored. A null argument throws at getClass, is caught,
            // and gives null.
            myPojoNew = (new Gson().fromJson(json, myPojo.getClass()));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return myPojoNew;
    }



    /**
     * Same steps as readDataFromAssets, typed for Aoperation; the third argument again only
     * supplies the class for Gson.
     */
    public Aoperation readDataFromAssetsOperations(Context context, String assetFileName, Aoperation myPojo) {
        Aoperation myPojoNew = null;
        try {
            String json = inputStreamToString(context.getResources().getAssets().open(assetFileName));
            Log.i("JsonDAta",json);
            myPojoNew = (new Gson().fromJson(json, myPojo.getClass()));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return myPojoNew;
    }



    /**
     * Overload of the method above, picked at compile time by the declared type of the third
     * argument; it returns null on any read or parse failure.
     */
    public GetArticleInfo readDataFromAssetsOperations(Context context, String assetFileName, GetArticleInfo myPojo) {
        GetArticleInfo myPojoNew = null;
        try {
            String json = inputStreamToString(context.getResources().getAssets().open(assetFileName));
            Log.i("JsonDAta",json);
            Gson gson = new Gson();
            JsonReader jsonReader = new JsonReader(new StringReader(json));
            jsonReader.setLenient(true);
            myPojoNew = (gson.fromJson(json, myPojo.getClass()));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return myPojoNew;
    }




    /**
     * Sizes the buffer from available() and fills it with one read call, then decodes the bytes
     * with the platform default charset, which on Android is UTF-8.
     */
    private String inputStreamToString(InputStream is) {
        try {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer, 0, size);
            return new String(buffer);
        } catch (IOException exc) {
            // An IOException gives null, and Gson returns null when handed a null string, so the
            // read methods above then return null as well.
            return null;
        } finally {
            // Runs on every path, after the return value has been computed, so the asset stream is
            // closed whether reading succeeded or not; a failure to close is ignored.
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }
    public void showDialogAge(int resId, final Context context, int type) {
        final Dialog dialog = new Dialog(context);
        // A window feature must be requested before content is set, so the title bar is removed
        // ahead of setContentView; resId is used as the window animation style.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = resId;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_age);

        Button ivOk = dialog.findViewById(R.id.ok_button);
        TextView tvAgeText = dialog.findViewById(R.id.ageText);
        ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                // The confirmation is saved as a boolean flag before any follow-up dialog opens,
                // so code reading it later sees the age as confirmed.
                SelvoNorApplication.getInstance().saveBoolean("FromaAgeByUser",true);
                // The setting is stored as a string and compared case-insensitively, so both
                // "true" and "TRUE" open the quantity dialog; any other value ends the chain here.
                if(SelvoNorApplication.getInstance().useString("CheckPriceCalculation").equalsIgnoreCase("true")){
                    showDialogExtraContent(R.style.DialogTheme,context);
                }


            }
        });
        // Cancel only closes the dialog: the age flag is not saved and no follow-up dialog opens.
        Button tvCancel = dialog.findViewById(R.id.cancel_button);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    public void showDialogDrinkSize(int resId, final Context activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().getAttributes().windowAnimations = resId;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_drink_size);

        Button tvCancel = dialog.findViewById(R.id.cancel_button);
        TextView portionGreat = dialog.findViewById(R.id.portionGreat);
        final TextView portionSmall = dialog.findViewById(R.id.portionSmall);
        final TextView portionNormal = dialog.findViewById(R.id.portionNormal);
        // The three labels come from stored strings, and tapping a row saves that row's label text
        // as "SpecialPrice", so the saved value is whatever the label shows.
        portionGreat.setText(SelvoNorApplication.getInstance().useString("PortionGreat"));
        portionSmall.setText(SelvoNorApplication.getInstance().useString("PortionSmall"));
        portionNormal.setText(SelvoNorApplication.getInstance().useString("PortionNormal"));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout llShort = dialog.findViewById(R.id.llShort);
        LinearLayout llNormal = dialog.findViewById(R.id.llNormal);
        LinearLayout llLarge = dialog.findViewById(R.id.llLarge);
        llShort.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Example: tapping the small row stores its label as "SpecialPrice" and the
                // small-portion resource text as "AdditonalText". If ForceTexts is "true", the
                // text dialog opens next, and its tick button can replace "AdditonalText" with
                // typed text.
                SelvoNorApplication.getInstance().saveString("SpecialPrice", portionSmall.getText().toString());
                SelvoNorApplication.getInstance().saveString("AdditonalText", String.valueOf(SelvoNorApplication.getInstance().getResources().getString(R.string.kleinePortion)));
               if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, activity);
                }
            }
        });
        llNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The normal row saves only "SpecialPrice" and leaves whatever "AdditonalText" was
                // stored before.
                SelvoNorApplication.getInstance().saveString("SpecialPrice", portionNormal.getText().toString());
                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, activity);
                }
            }
        });
        llLarge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SelvoNorApplication.getInstance().saveString("SpecialPrice", portionGreat.getText().toString());
                SelvoNorApplication.getInstance().saveString("AdditonalText", String.valueOf(SelvoNorApplication.getInstance().getResources().getString(R.string.GrossePortion)));
                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, activity);
                }
            }
        });
        dialog.show();
    }
    public void showDialogAdditionalText(int resId, final Context activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().getAttributes().windowAnimations = resId;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_addtional_texts);

        Button tvMedium = dialog.findViewById(R.id.tvMedium);
        Button tvWelldone = dialog.findViewById(R.id.tvWelldone);
        Button tvRare = dialog.findViewById(R.id.tvRare);
        TextView tvGetData = dialog.findViewById(R.id.tvGetData);

        LinearLayout llGetData = dialog.findViewById(R.id.llGetData);
        LinearLayout llShowData = dialog.findViewById(R.id.llShowData);
        ImageView ivGetDataCross = dialog.findViewById(R.id.ivGetDataCross);

        final ImageView ivClear = dialog.findViewById(R.id.ivClear);
        final ImageView ivMinus = dialog.findViewById(R.id.ivMinus);

        final EditText etText = dialog.findViewById(R.id.etText);
        ImageView tick = dialog.findViewById(R.id.tick);
        final ListView listView = dialog.findViewById(R.id.listView);

        // The adapter and the click handler both index the same static array from
        // FragSubGroupsArticles, so a tapped position maps directly to an entry, which is appended
        // with a space on each side.
        listView.setAdapter(new GetAddtionalTestsAdapter(activity, FragSubGroupsArticles.arr));
        etText.requestFocus();
        // Focus goes to the text field and the window asks for the soft keyboard to stay visible
        // while the dialog is open.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etText.append(" " + FragSubGroupsArticles.arr[position] + " ");
            }
        });
        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the field exactly as typed, including the spaces added around appended
                // entries, then closes the dialog.
                SelvoNorApplication.getInstance().saveString("AdditonalText", etText.getText().toString());
                dialog.dismiss();
            }
        });
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String processDeccription = etText.getText().toString();
                // Empty text is left alone so substring is never asked for a negative length; for
                // example, "Rare " becomes "Rare" on one tap.
                if (!processDeccription.equalsIgnoreCase("")) {
                    processDeccription = processDeccription.substring(0, processDeccription.length() - 1);
                    etText.setText(processDeccription);
                }
            }
        });
        tvMedium.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // The check is case-sensitive, so a typed "Medium" does not stop "medium" from
                // being added; after setText the cursor is moved to the end of the new text.
                if (!etText.getText().toString().contains("medium")) {
                    etText.setText(etText.getText().toString() + " " + "medium" + " ");
                    etText.setSelection(etText.getText().length());
                }


            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Hides the keyboard, clears the field and closes the dialog without saving,
                    // so a previously stored "AdditonalText" stays in place.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    SelvoNorApplication.getInstance().hideProgress(activity);
                    etText.setText("");
                    dialog.dismiss();

            }
        });
        tvWelldone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same add-once rule as medium, using the exact text "Well done".
                if (!etText.getText().toString().contains("Well done")) {
                    etText.setText(etText.getText().toString() + " " + "Well done" + " ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });
        tvRare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same add-once rule, using the exact text "Rare".
                if (!etText.getText().toString().contains("Rare")) {
                    etText.setText(etText.getText().toString() + " " + "Rare" + " ");
                    etText.setSelection(etText.getText().length());
                }

            }
        });
        ivGetDataCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without saving and, unlike the clear button, leaves the keyboard mode and
                // field text untouched.
                dialog.dismiss();
            }
        });
        dialog.show();

    }
    /**
     * Asks for a quantity in the stored price-calculation unit; a valid entry is saved and can
     * lead to the portion dialog.
     */
    public void showDialogExtraContent(int resId, final Context activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().getAttributes().windowAnimations = resId;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_extra_content);
        final EditText etcalculatedQuantity = dialog.findViewById(R.id.etcalculatedQuantity);
        etcalculatedQuantity.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        Button tvOk = dialog.findViewById(R.id.ok_button);
        TextView priceCal = dialog.findViewById(R.id.priceCal);
        TextView tvG = dialog.findViewById(R.id.tvG);
        // The prompt is built around the stored unit, and the explanatory line below is also read
        // from settings.
        tvG.setText("Menge far den  Artikel in " + SelvoNorApplication.getInstance().useString("PriceCalculationUnit")+" cingeben");
        priceCal.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));
        tvOk.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                // Accepts the entry only when it is non-empty and does not end with a comma, so a
                // half-typed decimal such as "1," leaves the dialog open and the tap does nothing.
                if (!etcalculatedQuantity.getText().toString().equalsIgnoreCase("") && !etcalculatedQuantity.getText().toString().endsWith(",")) {
                    // Stored as the raw typed text; no number parsing happens here.
                    SelvoNorApplication.getInstance().saveString("CalculatedQuantity", etcalculatedQuantity.getText().toString());

                    // The portion dialog is opened before this one is dismissed, and only when the
                    // stored "IsPortion" string equals "true" in any letter case.
                    if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                       showDialogDrinkSize(R.style.DialogTheme,activity);
                    }
                    dialog.dismiss();

                }
            }
        });

        Button tvCancel = dialog.findViewById(R.id.cancel_button);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the keyboard, clears the field and closes; nothing is saved, so a
                // "CalculatedQuantity" from an earlier run stays stored.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(activity);
                etcalculatedQuantity.setText("");
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Static, so it can be called without the shared instance; it shows the given message, and the
     * three buttons only replace the displayed text with a doneness label.
     */
    public static void showDialogFeedBack(int resId, final Activity activity, String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().getAttributes().windowAnimations = resId;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_feedback);

        Button tvMedium = dialog.findViewById(R.id.tvMedium);
        Button tvWelldone = dialog.findViewById(R.id.tvWelldone);
        Button tvRare = dialog.findViewById(R.id.tvRare);
        TextView tvGetData = dialog.findViewById(R.id.tvGetData);
        Button tvOk = dialog.findViewById(R.id.ok_button);
        tvGetData.setText(message);

        tvMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label is only displayed; it is not saved anywhere, so it is lost when the
                // dialog closes.
                tvGetData.setText("Medium");
            }
        });


        tvWelldone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tvGetData.setText("Well done");
            }
        });

        tvRare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tvGetData.setText("Rare");
            }
        });
        ImageView ivCross = dialog.findViewById(R.id.ivGetDataCross);
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // OK and the cross icon both just close the dialog; neither reads the displayed text.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }

}

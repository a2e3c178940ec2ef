/*
 * Application subclass that serves as a process-wide helper. onCreate stores the instance, the
 * application context and a private preferences file, and the other methods then use them. The
 * save and use methods wrap that one file with typed reads that fall back to fixed defaults. The
 * remaining methods are UI helpers for toasts, dialogs, one shared progress dialog, touch
 * blocking, the keyboard and locale switching, plus a day-difference calculation. Methods that
 * touch preferences work only after onCreate has run.
 */
package com.selvonor.posbillmobile.app.volly;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.selvonor.posbillmobile.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SelvoNorApplication extends Application {

    private SharedPreferences sharedPreferences;
    /**
     * Set only in onCreate, so getInstance returns null if it is called before the application is
     * created.
     */
    private static SelvoNorApplication instance;
    private boolean action = false;

    /**
     * Holds the application context, not an activity, so keeping it static does not pin any
     * activity in memory. It is null until onCreate runs.
     */
    private static Context context;

    public static Context getAppContext() {
        return SelvoNorApplication.context;
    }

    public static void showToast (Context context , String text){
        Toast.makeText(context , text , Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong (Context context , String text){
        Toast.makeText(context , text , Toast.LENGTH_LONG).show();
    }

    public static synchronized SelvoNorApplication getInstance() {
        return instance;
    }

    public void showDialog(Context context,String title ,String txt){

        final AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(title);
        alert.setMessage(txt);
        // The listener does nothing. AlertDialog dismisses itself on any button click, so this
        // button only closes the dialog.
        alert.setButton("Connect", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });
        alert.show();

    }

    public void disableTouch(Activity activity)
    {
        // While FLAG_NOT_TOUCHABLE is set, the window receives no touch events. Each call needs a
        // matching enbleTouch on the same activity, or the screen stays unresponsive.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE ,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enbleTouch(Activity activity)
    {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Mode 0 is MODE_PRIVATE. All save and use methods read and write this one "SelvoNor" file.
        sharedPreferences = getApplicationContext().getSharedPreferences("SelvoNor",0);

        context = getApplicationContext();
    }


    public static final void setAppLocale(final String localeCode,Activity activity){
        android.content.res.Resources resources=activity.getResources();
        android.content.res.Configuration configuration=resources.getConfiguration();
        configuration.setLocale(new java.util.Locale(localeCode));
        // Only this activity's resources change. The application's resources and the JVM default
        // locale stay as they were, unlike in changeLocale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }


    public void saveString(String key,String data){
        // apply writes to disk asynchronously, but the new value is visible to the use methods at
        // once.
        sharedPreferences.edit().putString(key, data).apply();
    }

    public void saveBoolean(String key,Boolean data){
        sharedPreferences.edit().putBoolean(key, data).apply();
    }

    public boolean containsKey(String str) {
        // Tells a missing key apart from one saved with the default value, which useString, useInt
        // and useBoolean cannot do.
        if (sharedPreferences.contains(str)) {
            return true;
        } else {
            return false;
        }
    }


    public void showKeyboard(EditText editText){
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInputFromWindow toggles, so calling this while the keyboard is already shown
        // may hide it instead.
        inputMethodManager.toggleSoftInputFromWindow(
                editText.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED,  0);
        editText.requestFocus();
    }

    public static void hideKeyBoard (View view , Context context){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public String useString(String key){
        return sharedPreferences.getString(key, "");
    }

    public void saveInt(String key,int data){
        sharedPreferences.edit().putInt(key, data).apply();
    }

    public int useInt(String key){
        return sharedPreferences.getInt(key,0);
    }



    public Boolean useBoolean(String key){
        // A key that was never saved reads as true, not false.
        return sharedPreferences.getBoolean(key,true);
    }

    /**
     * Static, so one dialog is shared across all activities. showProgress replaces any earlier
     * dialog, and hideProgress closes the current one.
     */
    public static ProgressDialog mProgressDialog;

    public void showProgress(Context context, String title, String message) {

        // Closing the previous dialog first keeps repeated showProgress calls from stacking
        // spinners.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog.hide();
        }
        mProgressDialog = new ProgressDialog(context);

        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(message);
        mProgressDialog.setMessage(context.getResources().getString(R.string.loading));
        // Neither back nor an outside touch closes it, so only hideProgress or a new showProgress
        // removes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

    }

    public void hideProgress(Context context) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog.hide();
        }

    }

    public  long getDays(String from ,String to) {
        Date dateBefore;
        Date dateAfter;
        long difference = 0;
        // Parses both strings as yyyy-MM-dd in the default time zone. The result is the whole days
        // from 'from' to 'to', and it is negative when 'to' is earlier.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            dateBefore = myFormat.parse(from);
            dateAfter = myFormat.parse(to);
            difference = dateAfter.getTime() - dateBefore.getTime();

            System.out.println("Days: " + TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS));
        } catch (ParseException e) {
            // If either string fails to parse, difference stays 0 and the method returns 0, the
            // same as for equal dates.
            e.printStackTrace();
        }
        // convert truncates toward zero. For example, 259,200,000 ms gives 3 days, and a 23-hour
        // span across a daylight-saving change gives 0.
        return TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
    }

    public void changeLocale(String lanCode) {
        Locale locale = new Locale(lanCode);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Also changes the JVM default locale, so later formatting that relies on
        // Locale.getDefault follows the new language.
        Locale.setDefault(locale);
        // Layout direction follows the locale, so choosing a right-to-left language mirrors the
        // layouts.
        configuration.setLayoutDirection(configuration.locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public void BookTem(Context context){

    }
}

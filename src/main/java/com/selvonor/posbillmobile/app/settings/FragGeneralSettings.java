/*
 * Builds a settings screen in which each switch writes one flag into the SelvoNorApplication
 * key-value store, and most switches also log a Firebase Analytics event. onCreateView inflates
 * the layout and records the stored language twice. It then runs initViews, which finds every
 * view, attaches the switch listeners and sets each switch from its stored flag. Every switch
 * except the interval one gets its listener before its state is restored. Restoring a state that
 * differs from the switch's current one therefore runs the listener, which saves the same flag
 * again and logs an event. Two dialogs edit the interval and the language, and the settings button
 * closes the activity only after a login.
 */
package com.selvonor.posbillmobile.app.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.activity.SettingsActivity;
import com.selvonor.posbillmobile.app.activity.SplashScreen;
import com.selvonor.posbillmobile.app.fragment.FragOperations;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Settings screen. Each switch persists one flag through SelvoNorApplication and most also log a
 * SETTINGS analytics event. Switch states are restored from those flags when the view is built.
 */
public class FragGeneralSettings extends Fragment implements View.OnClickListener {
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    static private final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    ArrayList<String> dataList = new ArrayList<String>();
    Calendar cal = Calendar.getInstance();
    private TextView intervalText;
    private Button mButtonSettings;
    private TextView tvChangeLanguage;
    /**
     * One Bundle per analytics topic, reused for every event. Each listener clears its Bundle
     * before putting a value, so an event carries only the latest key. numberFieldT is shared by
     * the number pad switch and the number picker switch, so the clear also keeps their keys from
     * mixing.
     */
    private Bundle mengenlisteT = new Bundle();
    private Bundle artikelsearchT = new Bundle();
    private Bundle runnerListT = new Bundle();
    private Bundle courseSelectionT = new Bundle();
    private Bundle numberFieldT = new Bundle();
    private Bundle additionalTextsT = new Bundle();
    private Bundle artikelColorsT = new Bundle();
    private Bundle warncolorsT = new Bundle();
    private Bundle intervallT = new Bundle();
    /**
     * Both fields start as the SelectedLanguage stored when the view is built. language is
     * overwritten by the language dialog's switches. language1 stays fixed and is written back
     * when that dialog is closed without applying.
     */
    private String language, language1;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Switch mSwitchTabBar, mSwitchNumberPicker, switchShowAS, switchShowRunnerList, switchTableplanRatio,
            switchShowAdditionalText, switchShowWarningColors, switchChangeArticleColors, switchSetInterval,
            switchKassenLade, switchSelectCourse, switchNumberPadOp;
    /**
     * numberfieldline is the divider shown with the number pad switch; it is hidden and shown
     * together with that switch in snack mode.
     */
    View rootView, numberfieldline;

    /**
     * initViews must run before initListners, because mButtonSettings is only looked up at the end
     * of initViews. The interval text is written again after initViews, so it shows
     * localIntervalSet after initViews may have reset it to 60.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_general_settings, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(inflater.getContext());
        language = SelvoNorApplication.getInstance().useString("SelectedLanguage");
        language1 = SelvoNorApplication.getInstance().useString("SelectedLanguage");
        initViews();
        initListners();

        String interval = String.valueOf(SelvoNorApplication.getInstance().useInt("localIntervalSet"));
        intervalText.setText((getResources().getText(R.string.Intervall_is) + interval + " " + getResources().getString(R.string.Sekunden)));
        return rootView;
    }

    /**
     * Only the settings button is wired here. tvChangeLanguage gets its listener inside initViews,
     * and both clicks end up in onClick below.
     */
    public void initListners() {
        mButtonSettings.setOnClickListener(this);
    }

    /**
     * Finds the views, attaches the listeners and then restores the switches from stored flags.
     * Because the listeners come first, every restore that changes a switch's state runs its
     * listener. For example, restoring a stored "true" on an unchecked switch saves "true" again
     * and logs an ACTIVATE event.
     */
    public void initViews() {
        intervalText = rootView.findViewById(R.id.intervalText);
        mSwitchTabBar = rootView.findViewById(R.id.switchTabBar);
        // Stores "showTabbar" or "hideTabbar". The restore further down tests only with
        // contains("showTabbar"), so "hideTabbar" and any other value give an unchecked switch.
        mSwitchTabBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SelvoNorApplication.getInstance().saveString("StatusTabbar", "showTabbar");
                } else {
                    SelvoNorApplication.getInstance().saveString("StatusTabbar", "hideTabbar");
                }
            }
        });

        tvChangeLanguage = rootView.findViewById(R.id.tvChangeLanguage);
        tvChangeLanguage.setOnClickListener(this);


        switchShowAS = rootView.findViewById(R.id.switchShowArtikelSearch);
        switchShowWarningColors = rootView.findViewById(R.id.switchShowWarningColors);
        mSwitchNumberPicker = rootView.findViewById(R.id.switchNumberPicker);
        switchShowAdditionalText = rootView.findViewById(R.id.switchShowAdditionalText);
        switchSetInterval = rootView.findViewById(R.id.switchSetInterval);
        switchShowRunnerList = rootView.findViewById(R.id.switchShowRunnerList);
        switchChangeArticleColors = rootView.findViewById(R.id.switchChangeArticleColors);
        switchSelectCourse = rootView.findViewById(R.id.switchSelectCourse);
        switchNumberPadOp = rootView.findViewById(R.id.switchNumberPadOperations);
        switchKassenLade = rootView.findViewById(R.id.switchKassenLade);
        switchTableplanRatio = rootView.findViewById(R.id.switchTableplanView);
        numberfieldline = rootView.findViewById(R.id.lineNumberPadOP);


        // Saves "True" or "False" under SwitchTischPlanView. Both branches then set the static
        // OperationsActivity.timestforwindowchanged to -1 and call
        // FragOperations.tableplansidereleation().
        switchTableplanRatio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Long l = Long.valueOf(-1);
                if(isChecked){
                    SelvoNorApplication.getInstance().saveString("SwitchTischPlanView", "True");
                    // A NullPointerException from the static calls is swallowed. The flag saved
                    // just above stays stored and the toggle completes either way.
                    try {
                        OperationsActivity.timestforwindowchanged = l;
                        FragOperations.tableplansidereleation();
                    } catch (NullPointerException e) {
                    }
                }else{
                    SelvoNorApplication.getInstance().saveString("SwitchTischPlanView", "False");
                    try {
                        OperationsActivity.timestforwindowchanged = l;
                        FragOperations.tableplansidereleation();
                    } catch (NullPointerException e) {
                    }
                }
            }
        });



        // Uses capitalised "True"/"False". The restore compares with equalsIgnoreCase, so either
        // case reads back as checked.
        switchKassenLade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SelvoNorApplication.getInstance().saveString("SwitchKassenlade", "True");
                } else {
                    SelvoNorApplication.getInstance().saveString("SwitchKassenlade", "False");
                }
            }
        });


        // Article search and the runner list exclude each other. Checking this switch saves
        // ShowRunnerListOnTaskopen "false" and unchecks the runner switch. If that switch was on,
        // its own listener runs, saves "false" again and logs RUNNERLIST DEACTIVATE before this
        // listener logs ARTIKELSEARCH ACTIVATE. Unchecking this switch leaves the runner list flag
        // untouched.
        switchShowAS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SelvoNorApplication.getInstance().saveString("ShowRunnerListOnTaskopen", "false");
                    SelvoNorApplication.getInstance().saveString("ArticleSearch", "true");
                    switchShowRunnerList.setChecked(false);
                    artikelsearchT.clear();
                    artikelsearchT.putString("ARTIKELSEARCH", "ACTIVATE");

                } else {
                    SelvoNorApplication.getInstance().saveString("ArticleSearch", "false");
                    artikelsearchT.clear();
                    artikelsearchT.putString("ARTIKELSEARCH", "DEACTIVATE");
                }
                mFirebaseAnalytics.logEvent("SETTINGS", artikelsearchT);
            }
        });

        // Mirrors the additional-text switch into the switchShowAdditionalText flag and logs
        // ADDITIONALT ACTIVATE or DEACTIVATE.
        switchShowAdditionalText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SelvoNorApplication.getInstance().saveString("switchShowAdditionalText", "true");
                    additionalTextsT.clear();
                    additionalTextsT.putString("ADDITIONALT", "ACTIVATE");

                } else {
                    SelvoNorApplication.getInstance().saveString("switchShowAdditionalText", "false");
                    additionalTextsT.clear();
                    additionalTextsT.putString("ADDITIONALT", "DEACTIVATE");
                }
                mFirebaseAnalytics.logEvent("SETTINGS", additionalTextsT);
            }
        });
        switchShowWarningColors.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SelvoNorApplication.getInstance().saveString("ShowWaringColors", "true");
                    warncolorsT.clear();
                    warncolorsT.putString("WARNCOLOR", "ACTIVATE");

                } else {
                    SelvoNorApplication.getInstance().saveString("ShowWaringColors", "false");
                    warncolorsT.clear();
                    warncolorsT.putString("WARNCOLORS", "DEACTIVATE");
                }
                mFirebaseAnalytics.logEvent("SETTINGS", warncolorsT);
            }
        });
        switchChangeArticleColors.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SelvoNorApplication.getInstance().saveString("AllowChangeArticleColors", "true");
                    artikelColorsT.clear();
                    artikelColorsT.putString("ARTIKELCOLOR", "ACTIVATE");
                } else {
                    SelvoNorApplication.getInstance().saveString("AllowChangeArticleColors", "false");
                    artikelColorsT.clear();
                    artikelColorsT.putString("ARTIKELCOLOR", "DEACTIVATE");
                }
                mFirebaseAnalytics.logEvent("SETTINGS", artikelColorsT);
            }
        });
        // The counterpart of the article search listener. Checking it saves ArticleSearch "false",
        // sets ShowRunnerListOnTaskopen "true" and unchecks switchShowAS, whose listener then logs
        // its own DEACTIVATE event.
        switchShowRunnerList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SelvoNorApplication.getInstance().saveString("ArticleSearch", "false");
                    SelvoNorApplication.getInstance().saveString("ShowRunnerListOnTaskopen", "true");
                    switchShowAS.setChecked(false);
                    runnerListT.clear();
                    runnerListT.putString("RUNNERLIST", "ACTIVATE");

                } else {
                    SelvoNorApplication.getInstance().saveString("ShowRunnerListOnTaskopen", "false");
                    runnerListT.clear();
                    runnerListT.putString("RUNNERLIST", "DEACTIVATE");
                }
                mFirebaseAnalytics.logEvent("SETTINGS", runnerListT);
            }
        });
        // Course selection is saved twice: as the string ShowSelectCourseOn, which the restore
        // below reads, and as the boolean boolCourse.
        switchSelectCourse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SelvoNorApplication.getInstance().saveString("ShowSelectCourseOn", "true");
                    SelvoNorApplication.getInstance().saveBoolean("boolCourse", true);
                    courseSelectionT.clear();
                    courseSelectionT.putString("COURSESELECTION", "ACTIVATE");

                } else {
                    SelvoNorApplication.getInstance().saveString("ShowSelectCourseOn", "false");
                    SelvoNorApplication.getInstance().saveBoolean("boolCourse", false);
                    courseSelectionT.clear();
                    courseSelectionT.putString("COURSESELECTION", "deactivate");
                }
                mFirebaseAnalytics.logEvent("SETTINGS", courseSelectionT);
            }
        });

        // In snack mode the number pad switch and its divider are hidden. The switch still gets
        // its listener and is restored below, so its flag keeps being re-saved while hidden.
        if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
            switchNumberPadOp.setVisibility(View.GONE);
            numberfieldline.setVisibility(View.GONE);
        } else {
            switchNumberPadOp.setVisibility(View.VISIBLE);
            numberfieldline.setVisibility(View.VISIBLE);
        }
        switchNumberPadOp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SelvoNorApplication.getInstance().saveString("NumberPadOP", "true");
                    numberFieldT.clear();
                    numberFieldT.putString("NUMBERFIELD", "ACTIVATE");
                } else {
                    SelvoNorApplication.getInstance().saveString("NumberPadOP", "false");
                    numberFieldT.clear();
                    numberFieldT.putString("NUMBERFIELD", "DEACTIVATE");
                }
                mFirebaseAnalytics.logEvent("SETTINGS", numberFieldT);
            }
        });


        // The runner list is restored before article search. If both flags were stored "true",
        // checking the runner switch saves ArticleSearch "false" through its listener. The read of
        // ArticleSearch below then sees "false", so the runner list wins.
        if (SelvoNorApplication.getInstance().useString("ShowRunnerListOnTaskopen").equalsIgnoreCase("true")) {
            switchShowRunnerList.setChecked(true);
        } else {
            switchShowRunnerList.setChecked(false);
        }

        if (SelvoNorApplication.getInstance().useString("SwitchTischPlanView").equalsIgnoreCase("true")) {
            switchTableplanRatio.setChecked(true);
        } else {
            switchTableplanRatio.setChecked(false);
        }


        if (SelvoNorApplication.getInstance().useString("ArticleSearch").equalsIgnoreCase("true")) {
            switchShowAS.setChecked(true);
        } else {
            switchShowAS.setChecked(false);
        }


        if (SelvoNorApplication.getInstance().useString("SwitchKassenlade").equalsIgnoreCase("true")) {
            switchKassenLade.setChecked(true);
        } else {
            switchKassenLade.setChecked(false);
        }


        if (SelvoNorApplication.getInstance().useString("ShowSelectCourseOn").equalsIgnoreCase("true")) {
            switchSelectCourse.setChecked(true);
        } else {
            switchSelectCourse.setChecked(false);
        }


        if (SelvoNorApplication.getInstance().useString("NumberPadOP").equalsIgnoreCase("true")) {
            switchNumberPadOp.setChecked(true);
        } else {
            switchNumberPadOp.setChecked(false);
        }

        if (SelvoNorApplication.getInstance().useString("ShowWaringColors").equalsIgnoreCase("true")) {
            switchShowWarningColors.setChecked(true);
        } else {
            switchShowWarningColors.setChecked(false);
        }

        // Unlike the other restores, this one always logs an ADDITIONALTEXTS event, whether the
        // switch changes or not. When the state does change, the listener logs a second,
        // ADDITIONALT event as well.
        if (SelvoNorApplication.getInstance().useString("switchShowAdditionalText").equalsIgnoreCase("true")) {
            switchShowAdditionalText.setChecked(true);
            additionalTextsT.clear();
            additionalTextsT.putString("ADDITIONALTEXTS", "ACTIVATE");
            mFirebaseAnalytics.logEvent("SETTINGS", additionalTextsT);
        } else {
            switchShowAdditionalText.setChecked(false);
            additionalTextsT.clear();
            additionalTextsT.putString("ADDITIONALTEXTS", "DEACTIVATE");
            mFirebaseAnalytics.logEvent("SETTINGS", additionalTextsT);
        }

        if (SelvoNorApplication.getInstance().useString("AllowChangeArticleColors").equalsIgnoreCase("true")) {
            switchChangeArticleColors.setChecked(true);
        } else {
            switchChangeArticleColors.setChecked(false);
        }
        switchKassenLade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SelvoNorApplication.getInstance().saveString("SwitchKassenlade", "True");
                } else {
                    SelvoNorApplication.getInstance().saveString("SwitchKassenlade", "False");
                }
            }
        });

        // Reuses numberFieldT with the key NUMBERPICKER. Its restore further down runs after this
        // listener is attached, so a stored "showNumberPicker" logs an ACTIVATE event on every
        // view build.
        mSwitchNumberPicker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SelvoNorApplication.getInstance().saveString("StatusNumberPicker", "showNumberPicker");
                    numberFieldT.clear();
                    numberFieldT.putString("NUMBERPICKER", "ACTIVATE");
                    mFirebaseAnalytics.logEvent("SETTINGS", numberFieldT);
                } else {
                    SelvoNorApplication.getInstance().saveString("StatusNumberPicker", "hideNumberPicker");
                    numberFieldT.clear();
                    numberFieldT.putString("NUMBERPICKER", "DEACTIVATE");
                    mFirebaseAnalytics.logEvent("SETTINGS", numberFieldT);
                }
            }
        });

        // The interval switch is restored before its listener is attached, so building the view
        // never opens the interval dialog. When the stored flag is not "true", localIntervalSet is
        // reset to 60 and the text shows 60 seconds.
        if (SelvoNorApplication.getInstance().useString("checkIntervalIsOn").equalsIgnoreCase("true")) {
            switchSetInterval.setChecked(true);
            intervalText.setText("" + getResources().getText(R.string.Intervall_is)
                    + SelvoNorApplication.getInstance().useInt("localIntervalSet") + " "
                    + getActivity().getResources().getString(R.string.Sekunden));
        } else {
            switchSetInterval.setChecked(false);
            SelvoNorApplication.getInstance().saveInt("localIntervalSet", 60);
            intervalText.setText("" + getResources().getText(R.string.Intervall_is)
                    + SelvoNorApplication.getInstance().useInt("localIntervalSet") + " "
                    + getActivity().getResources().getString(R.string.Sekunden));
        }
        // Checking this switch only opens the dialog. checkIntervalIsOn and localIntervalSet are
        // saved later, by the dialog's OK button. Unchecking it turns the flag off, restores the
        // value 60 and shows it at once.
        switchSetInterval.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showDialogForInterval(getContext());
                    intervallT.clear();
                    intervallT.putString("intervall", "activate");
                    mFirebaseAnalytics.logEvent("settings", intervallT);
                } else {
                    SelvoNorApplication.getInstance().saveString("checkIntervalIsOn", "false");
                    SelvoNorApplication.getInstance().saveInt("localIntervalSet", 60);
                    intervalText.setText("" + getResources().getText(R.string.Intervall_is)
                            + SelvoNorApplication.getInstance().useInt("localIntervalSet") + " "
                            + getActivity().getResources().getString(R.string.Sekunden));
                    intervallT.clear();
                    intervallT.putString("intervall", "deactivate");
                    mFirebaseAnalytics.logEvent("settings", intervallT);
                }
            }
        });
        // This button is looked up only here, which is why initListners must run after initViews.
        mButtonSettings = rootView.findViewById(R.id.btnSettings);
        mButtonSettings.setBackgroundResource(R.drawable.ripple_green_white);
        if (SelvoNorApplication.getInstance().useString("StatusTabbar").contains("showTabbar")) {
            mSwitchTabBar.setChecked(true);
        } else {
            mSwitchTabBar.setChecked(false);
        }

        if (SelvoNorApplication.getInstance().useString("StatusNumberPicker").contains("showNumberPicker")) {
            mSwitchNumberPicker.setChecked(true);
        } else {
            mSwitchNumberPicker.setChecked(false);
        }

    }


    /**
     * Shows a modal input for the interval in seconds. The dialog can't be cancelled, so it ends
     * only through the close icon, which unchecks the interval switch, or through OK with a
     * number.
     */
    public void showDialogForInterval(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_interval);
        ImageView dialogClose = dialog.findViewById(R.id.dialog_close);
        TextView subHeading = dialog.findViewById(R.id.subHeading);
        TextView title = dialog.findViewById(R.id.title);
        Button okButton = dialog.findViewById(R.id.ok_button);
        Button abortButton = dialog.findViewById(R.id.abort);
        EditText etOprNumber=dialog.findViewById(R.id.etOprNumber);

        // Focuses the field and asks for the soft keyboard to stay visible. Both exits set the
        // keyboard state to hidden before dismissing.
        etOprNumber.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        subHeading.setVisibility(View.GONE);
        title.setText(getResources().getText(R.string.settings5));
        okButton.setBackgroundResource(R.drawable.ripple_green_white);

        // Unchecking the switch here runs its listener. That listener saves checkIntervalIsOn
        // "false" and localIntervalSet 60, updates the text and logs "deactivate". A cancelled
        // dialog therefore ends with the interval off at 60 seconds.
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSetInterval.setChecked(false);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_HIDDEN);
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or unparsable input leaves the dialog open. Non-empty text goes to
                // Integer.parseInt; typing "30" stores 30 and shows the interval as 30 seconds.
                if (!etOprNumber.getText().toString().equalsIgnoreCase("")) {
                    int intervalValue;
                    try {
                        intervalValue = Integer.parseInt(etOprNumber.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The value is saved first and then read back through useInt to build the
                    // label, so the label shows what the store holds.
                    SelvoNorApplication.getInstance().saveInt("localIntervalSet", intervalValue);
                    SelvoNorApplication.getInstance().saveString("checkIntervalIsOn", "true");
                    intervalText.setText("" + getResources().getText(R.string.Intervall_is)
                            + SelvoNorApplication.getInstance().useInt("localIntervalSet") + " "
                            + getActivity().getResources().getString(R.string.Sekunden));
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                            SOFT_INPUT_STATE_HIDDEN);
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                if (grantResults.length > 0) {
                    int grantResult = grantResults[i];

                }
            }
        }
    }


    /**
     * Handles the settings button and the language label, the two views registered with this
     * fragment as their click listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSettings:
                // The activity must be a SettingsActivity. The screen closes only when its check
                // field is non-empty; otherwise a toast asks the user to log in first.
                if (!((SettingsActivity) getActivity()).check.equalsIgnoreCase("")) {
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), getResources().getText(R.string.loginfirst), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvChangeLanguage:
                // The language dialog opens only while OprPID is "0". Any other value shows the
                // BookingInProgress toast instead.
                if (SelvoNorApplication.getInstance().useString("OprPID").equalsIgnoreCase("0")) {
                    tvChangeLanguage.setFocusable(true);
                    tvChangeLanguage.setClickable(true);
                    showLanguageChangeDialog(R.style.DialogTheme, getActivity());
                } else {
                    // After this the label ignores further taps until the view is rebuilt. On a
                    // rebuild, initViews calls setOnClickListener again, which makes the label
                    // clickable once more.
                    tvChangeLanguage.setFocusable(false);
                    tvChangeLanguage.setClickable(false);
                    SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.BookingInProgress));
                }
                break;

        }
    }

    /**
     * The language switches save SelectedLanguage as soon as one is checked, before Apply is
     * pressed. The close icon writes language1 back, and Apply restarts the app through
     * SplashScreen with whatever value is stored.
     */
    public void showLanguageChangeDialog(int animationStyle, Context context) {

        final Dialog dialog = new Dialog(context);
        // The window animation is set on the dialog window's attributes before setContentView,
        // using the style passed in, R.style.DialogTheme from onClick.
        dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.change_language_dialog);
        Button applyChangesButton = dialog.findViewById(R.id.applyChanges);
        Switch switchToGerman = dialog.findViewById(R.id.switchToGerman);
        Switch switchToEnglish = dialog.findViewById(R.id.switchToEnglish);
        Switch switchToDutch = dialog.findViewById(R.id.switchToDutch);

        String selectedLanguage = SelvoNorApplication.getInstance().useString("SelectedLanguage");

        // Pre-checks the switch matching the stored code "de", "en" or "nl". Any other stored
        // value leaves all three unchecked.
        switch (selectedLanguage) {
            case "de":
                switchToGerman.setChecked(true);
                break;
            case "en":
                switchToEnglish.setChecked(true);
                break;
            case "nl":
                switchToDutch.setChecked(true);
                break;
        }

        applyChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no switch checked, Apply does nothing and the dialog stays open.
                if (switchToDutch.isChecked() || switchToEnglish.isChecked() || switchToGerman.isChecked()) {

                    switch (language) {
                        case "DE":
                            Log.e("German", "German");
                            SelvoNorApplication.getInstance().saveString("SelectedLanguage", "de");
                            break;
                        case "en":
                            Log.e("English", "English");
                            SelvoNorApplication.getInstance().saveString("SelectedLanguage", "en");
                            break;
                        case "nl":
                            Log.e("Dutch", "Dutch");
                            SelvoNorApplication.getInstance().saveString("SelectedLanguage", "nl");
                            break;
                    }
                    // Blanks the six stored sub-menu entries. It then hands the stored
                    // SelectedLanguage to the SettingsActivity's networkStateReceiver, opens
                    // SplashScreen and dismisses the dialog.
                    clearSessionFabMenu();
                    ((SettingsActivity) getActivity()).networkStateReceiver.changeLang(SelvoNorApplication.getInstance().useString("SelectedLanguage"));
                    Intent intent = new Intent(getContext(), SplashScreen.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
        // The three language switches act as a radio group. Checking one unchecks the other two,
        // whose listeners ignore the unchecked state, and saves its code right away.
        switchToGerman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    language = "German";
                    switchToDutch.setChecked(false);
                    switchToEnglish.setChecked(false);
                    SelvoNorApplication.getInstance().saveString("SelectedLanguage", "de");
                }
            }
        });

        switchToEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    language = "English";
                    switchToDutch.setChecked(false);
                    switchToGerman.setChecked(false);
                    SelvoNorApplication.getInstance().saveString("SelectedLanguage", "en");
                }
            }
        });
        switchToDutch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    language = "Dutch";
                    switchToEnglish.setChecked(false);
                    switchToGerman.setChecked(false);
                    SelvoNorApplication.getInstance().saveString("SelectedLanguage", "nl");
                }
            }
        });

        // The close icon is needed as the way out without applying, because each switch has
        // already saved its language code by the time the user decides.
        ImageView dialogClose = dialog.findViewById(R.id.dialog_close);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // restore the language that was active when the fragment was opened
                SelvoNorApplication.getInstance().saveString("SelectedLanguage", language1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a Locale from the code, for example "de". It puts that locale into the resources'
     * Configuration and also makes it the JVM default. The layout direction is taken from the
     * locale, and the resources are then updated with the current display metrics.
     */
    public void changeLang(String lang) {
        Log.e("Lang", lang);
        Locale locale = new Locale(lang);
        Configuration configuration = getResources().getConfiguration();
        configuration.locale = locale;
        Locale.setDefault(locale);
        configuration.setLayoutDirection(configuration.locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Writes an empty string to subMenuItem1 through subMenuItem6. The language dialog calls this
     * before restarting through SplashScreen.
     */
    public void clearSessionFabMenu() {
        SelvoNorApplication.getInstance().saveString("subMenuItem1", "");
        SelvoNorApplication.getInstance().saveString("subMenuItem2", "");
        SelvoNorApplication.getInstance().saveString("subMenuItem3", "");
        SelvoNorApplication.getInstance().saveString("subMenuItem4", "");
        SelvoNorApplication.getInstance().saveString("subMenuItem5", "");
        SelvoNorApplication.getInstance().saveString("subMenuItem6", "");
    }

}

package com.selvonor.posbillmobile.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.activity.QrcodeScanner.ScannerActivity;
import com.selvonor.posbillmobile.app.adapter.ExpandableListAdapter;
import com.selvonor.posbillmobile.app.adapter.SpinnerAdapterPaymentType;
import com.selvonor.posbillmobile.app.adapter.SpinnerAdapterPrinterType;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;
import com.selvonor.posbillmobile.app.fragment.FragOperations;
import com.selvonor.posbillmobile.app.model.BookedItemsModel;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.request.GetOperation;
import com.selvonor.posbillmobile.app.request.GetOperationData;
import com.selvonor.posbillmobile.app.request.GetPriceLists;
import com.selvonor.posbillmobile.app.request.PrintLastBill;
import com.selvonor.posbillmobile.app.request.SetTakeAway;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Hosts the operations list or the booking screen in oprFrameLayout, together with the drawer menu
 * that drives them. It also listens for connectivity changes and shows a dialog when the network
 * is lost.
 */
public class OperationsActivity extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {
    public static String PaymentInfo;
    public static int PaymentType;
    public static float InvoiceAmount;
    /**
     * Produces the timestamp sent as "date" in requests. 'Z' is a quoted literal, so no zone
     * offset is written.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    public static int cpucores = Runtime.getRuntime().availableProcessors();
    public static HashMap<String, List<String>> listDataChild;
    public static List<String> listDataHeader;
    /**
     * Matches without regard to case. The last label must be 2 to 6 letters, so a longer top-level
     * domain is rejected.
     */
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    public static List<String> tablelist = new ArrayList<>();
    /**
     * -1 is the value this field is reset to whenever a table plan is selected from the drawer.
     */
    public static Long timestforwindowchanged = new Long(-1);
    public boolean mAlreadyLogin = false;
    public DrawerLayout mDrawerLayout;
    public DrawerLayout mDrawerLayout2;
    public DrawerLayout mBottomDrawer;
    public EditText mEtSearch;
    public RelativeLayout rlSearch;
    public RelativeLayout rlBookingTitle;
    public ImageView mIvBack, mIvSearch, mIvRunnerStar, mIvRunnerStarBorder, mIvInfo, mIvInfoBorder, mIvRefresh, mAdd, mIvCross, mIvHome, mIvArrow;
    public ExpandableListView expListView;
    public ExpandableListAdapter listAdapter;
    public String[] arr;
    public String ChaangeOperation = "false";
    public String mAddText;
    public LinearLayout llFragOpertitle, llReSeAdd, llLogoTitle, llMain;
    public TextView mProcessNumber, mTitlePrice;
    public String spinner_item, spinner_Item2;
    public String[] arr2;
    public TextView Bar;
    public NetworkStateReceiver networkStateReceiver;
    public RelativeLayout mRelBon, mRelTabBar, mRelBar, mRelRechnung, mRelSplitten, mRelParken;
    ArrayList<BookedItemsModel> bookedItemsModelsList = new ArrayList<>();
    public String tmpBillString = "";
    private Dialog dialog;
    LinearLayout rLayout;
    SpinnerAdapterPrinterType spinnerAdapterPrinterType;
    SpinnerAdapterPaymentType spinnerAdapterPrintInVoice;
    private Toolbar mToolBar;
    private Toolbar mToolBarRight;
    private ActionBarDrawerToggle mDrawerToggle;
    private ActionBarDrawerToggle mDrawerToggle2;
    FirebaseAnalytics mFirebaseAnalytics;
    boolean InvoiceNegativ, ServiceCharge, receiptForGuestExpenses, showOverView, ZeroPriceItems;
    double ServiceChargeAmount;
    Runnable r;
    Handler handler;
    String convertedStringToBase64;
    Calendar cal = Calendar.getInstance();
    boolean ServiceChargeEnter;
    String date;
    boolean ServiceChargeAccept = false;
    ArrayList<String> fabList = new ArrayList<>();
    /**
     * Uses German currency formatting, so 1234.5 becomes "1.234,50 €".
     */
    NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    final ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();

    /**
     * The listener is removed before the receiver is unregistered. Only the receiver created by
     * the most recent onResume is unregistered here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void networkUnavailable() {
        networkStateReceiver.showDialog(OperationsActivity.this);
    }

    /**
     * Closes the start drawer so that returning from another screen shows the content rather than
     * the menu. The receiver is created, registered and then given the selected language, in that
     * order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mDrawerLayout.closeDrawer(GravityCompat.START);
        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        networkStateReceiver.changeLang(SelvoNorApplication.getInstance().useString("SelectedLanguage"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();
        setContentView(R.layout.activity_operations);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showOverView = extras.getBoolean("showOverView");
        }
        runBackThread();
        initViews();
        initListners();

        // get the listview
        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        // preparing list data
        prepareListData();

        // The timestamp is taken once, at creation. Every request this activity sends later
        // (payments, GETOPERATION) reuses this value rather than the current time.
        date = sdf.format(cal.getTime());

        // The toggle needs mDrawerLayout and mToolBar, which initViews assigns above. This line
        // must therefore stay after initViews.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerToggle.syncState();
        Bar.setText(SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"));


        // Any extra on the intent makes this branch open the booking screen, including
        // showOverView passed alone. Without ChaangeOperation in the extras, getString leaves the
        // field null.
        if (bundle != null) {

            ChaangeOperation = bundle.getString("ChaangeOperation");
            mIvSearch.setVisibility(View.GONE);
            FragBookingScreen fragBookingScreen = new FragBookingScreen();
            getSupportFragmentManager().beginTransaction().replace(R.id.oprFrameLayout, fragBookingScreen).commit();

        } else {
            mIvSearch.setVisibility(View.VISIBLE);
            // The stored setting is compared as text, ignoring case, so "TRUE" also selects the
            // overview.
            if (SelvoNorApplication.getInstance().useString("showOperationsOverView").equalsIgnoreCase("true")) {
                Log.e("checking", "1");
                FragOperations fragRegistoration = new FragOperations();
                getSupportFragmentManager().beginTransaction().replace(R.id.oprFrameLayout, fragRegistoration).commit();
            } else {
                // In SnackModus without the overview, a new operation is created straight away and
                // the operations list is skipped.
                if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                    Log.e("checking", "2");
                    createNewOperation("", 0);

                } else {
                    Log.e("checking", "3");
                    FragOperations fragRegistoration = new FragOperations();
                    getSupportFragmentManager().beginTransaction().replace(R.id.oprFrameLayout, fragRegistoration).commit();
                }
            }
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    public void siderelationaftertableplanselection() {
        FragOperations.tableplansidereleation();
        // An empty CurrentTablePlan means no plan has been chosen. SnackModus never shows a table
        // plan.
        if (!SelvoNorApplication.getInstance().useString("CurrentTablePlan").equalsIgnoreCase("") && !SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
            FragOperations.setTableplanVisible();
            FragOperations.setSpecialTablePlan(SelvoNorApplication.getInstance().useString("CurrentTablePlan"));
        }
        // The NullPointerException is caught and ignored so that a call made before FragOperations
        // has created tableplan skips only the position labels.
        try {
            if (!SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                if (FragOperations.tableplan.getVisibility() == View.VISIBLE) {
                    FragOperations.addTextViewsForPositions();
                }
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Returns the first visible fragment in fragment-manager order, or null when none is visible.
     */
    public Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {

                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }

        return null;
    }

    /**
     * hasFocus is not checked, so the plan is re-laid out when focus is gained and also when it is
     * lost. Nothing happens until FragOperations has built tableplan and made it visible.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (FragOperations.tableplan != null) {
            if (FragOperations.tableplan.getVisibility() == View.VISIBLE) {
                if (FragOperations.textViewArrayList != null) {
                    if (!FragOperations.textViewArrayList.isEmpty()) {
                    }
                }
                if (!SelvoNorApplication.getInstance().useString("CurrentTablePlan").equalsIgnoreCase("") && !SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                    FragOperations.tableplansidereleation();
                    FragOperations.setTableplanVisible();
                    FragOperations.setSpecialTablePlan(SelvoNorApplication.getInstance().useString("CurrentTablePlan"));

                }
            }
        }
    }

    /**
     * grpPos and chdPos are positions in the drawer menu, so these cases must be changed together
     * with the menu order. Most entries need an open operation (pID != 0) and otherwise show
     * noOprFound. Group 5 is the reverse.
     */
    public void checkApiCallForChild(int pID, int grpPos, int chdPos, String closeOperationFlag, String TextBarButton, String TotalPrice) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        Log.e("grpPos", String.valueOf(grpPos) + " - " + String.valueOf(chdPos));
        Log.e("chdPos", String.valueOf(chdPos));

        switch (grpPos) {
            case 0:
                switch (chdPos) {
                    case 0:
                        // An instant payment slot that is empty or a single space counts as
                        // unconfigured, and tapping it does nothing, with no toast.
                        if (!SelvoNorApplication.getInstance().useString("InstantPaymentMethod1").equalsIgnoreCase("") && !SelvoNorApplication.getInstance().useString("InstantPaymentMethod1").equalsIgnoreCase(" ")) {
                            if (pID != 0) {
                                if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                    // TotalPrice has to parse with Double.parseDouble, which needs
                                    // a dot decimal such as "12.50". "12,50" or an empty string
                                    // throws NumberFormatException. In SnackModus even a zero
                                    // total goes through payment.
                                    GetCheckBillPayment(pID, SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date, getCurrentFocus(), Double.parseDouble(TotalPrice));
                                } else {
                                    // Only the literal string "0" counts as an empty bill and
                                    // closes the operation without payment. "0.00" or "0,00" goes
                                    // to the payment path instead.
                                    if (TotalPrice.equalsIgnoreCase("0")) {
                                        getCloseOperation(pID);
                                    } else {
                                        GetCheckBillPayment(pID, SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date, getCurrentFocus(), Double.parseDouble(TotalPrice));

                                    }

                                }

                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                            }
                        }
                        break;
                    case 1:
                        if (!SelvoNorApplication.getInstance().useString("InstantPaymentMethod2").equalsIgnoreCase("") && !SelvoNorApplication.getInstance().useString("InstantPaymentMethod2").equalsIgnoreCase(" ")) {
                            if (pID != 0) {
                                if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                    GetCheckBillPayment(pID, SelvoNorApplication.getInstance().useString("InstantPaymentMethod2"), date, getCurrentFocus(), Double.parseDouble(TotalPrice));
                                } else {
                                    if (TotalPrice.equalsIgnoreCase("0")) {
                                        getCloseOperation(pID);
                                    } else {
                                        GetCheckBillPayment(pID, SelvoNorApplication.getInstance().useString("InstantPaymentMethod2"), date, getCurrentFocus(), Double.parseDouble(TotalPrice));

                                    }
                                }
                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                            }
                        }
                        break;
                    case 2:
                        if (!SelvoNorApplication.getInstance().useString("InstantPaymentMethod3").equalsIgnoreCase("") && !SelvoNorApplication.getInstance().useString("InstantPaymentMethod3").equalsIgnoreCase(" ")) {
                            if (pID != 0) {
                                if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                    GetCheckBillPayment(pID, SelvoNorApplication.getInstance().useString("InstantPaymentMethod3"), date, getCurrentFocus(), Double.parseDouble(TotalPrice));
                                } else {
                                    if (TotalPrice.equalsIgnoreCase("0")) {
                                        getCloseOperation(pID);
                                    } else {
                                        GetCheckBillPayment(pID, SelvoNorApplication.getInstance().useString("InstantPaymentMethod3"), date, getCurrentFocus(), Double.parseDouble(TotalPrice));

                                    }
                                }
                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                            }
                        }
                        break;
                    // Bill copies and reprinting the last bill work without an open operation, so
                    // these two entries skip the pID check.
                    case 3:
                        startActivity(new Intent(OperationsActivity.this, GetBillsCopyActivity.class));

                        break;
                    case 4:
                        PrintLastBill();

                        break;
                }
                break;
            case 1:

                switch (chdPos) {
                    case 0:
                        if (pID != 0) {
                            getDiscountDialog(R.style.DialogTheme, pID);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;
                    case 1:
                        // The cast requires FragBookingScreen to be the fragment in
                        // oprFrameLayout. With FragOperations there, it throws ClassCastException.
                        if (pID != 0) {
                            ((FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout)).GetInHouseText(pID);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }


                        break;
                    case 2:
                        if (pID != 0) {
                            GetPriceLists(pID);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;


                    case 3:
                        if (pID != 0) {
                            SetTakeAway(pID);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }
                        break;
                    case 4:
                        if (pID != 0) {
                            // A BookingCount of 0 means nothing is booked on the operation, so
                            // there is nothing to move and only NoData is shown.
                            if (SelvoNorApplication.getInstance().useInt("BookingCount") != 0) {
                                startActivity(new Intent(this, OperationChangeActivity.class));
                            } else {
                                SelvoNorApplication.showToast(this, getResources().getString(R.string.NoData));
                            }
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }
                        break;
                    case 5:
                        if (pID != 0) {
                            Log.e("Method:", "FragBookingScreen.actCourseView(); started");
                            FragBookingScreen.actCourseView();
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }
                        break;
                    case 6:
                        if (pID != 0) {
                            getUsedCourses(pID, R.style.DialogTheme);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;
                }
                break;
            case 2:
                switch (chdPos) {
                    case 0:
                        if (pID != 0) {
                            Intent intent = new Intent(this, GetCustomersActivity.class);
                            intent.putExtra("PID", pID);
                            startActivity(intent);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }
                        break;
                    case 1:
                        if (pID != 0) {
                            startActivity(new Intent(this, NewAddressCapture.class));

                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;
                    case 2:
                        if (pID != 0) {
                            Intent intent = new Intent(this, ScannerActivity.class);
                            intent.putExtra("ForCustomerInfo", true);
                            startActivity(intent);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;
                    case 3:
                        break;
                }
                break;
            case 3:
                switch (chdPos) {
                    case 0:
                        if (pID != 0) {
                            gettipdialog(R.style.DialogTheme, pID);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;
                    case 1:
                        if (pID != 0) {
                            getBookVoucherDialog(R.style.DialogTheme, pID);

                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;
                    case 2:
                        if (pID != 0) {
                            Intent in = new Intent(this, GetDeposits.class);
                            in.putExtra("PID", pID);
                            startActivity(in);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;
                    case 3:
                        break;
                }
                break;
            case 4:
                switch (chdPos) {
                    case 0:
                        if (pID != 0) {
                            ((FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout)).combineAllArtikel();
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;
                    case 1:
                        if (pID != 0) {
                            Intent intent = new Intent(this, ScannerActivity.class);
                            intent.putExtra("Artikelscannen", true);
                            startActivity(intent);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }
                        break;
                    case 2:
                        break;
                }
                break;
            case 5:
                FragOperations fragOperations = new FragOperations();

                // table plans are only switched while no operation is open
                switch (chdPos) {
                    case 0:
                        if (pID == 0) {
                            FragOperations.setListViewVisible();
                        }
                        break;
                    default:
                        if (pID == 0) {
                            // Both timestamps are reset before the new plan is shown, so the
                            // table-plan code handles it as a fresh switch.
                            timestforwindowchanged = -1L;
                            FragOperations.lasttime = 0L;
                            FragOperations.setTableplanVisible();
                            // Child i of this group maps to tablelist index i, and index 0 sits
                            // behind the list-view entry. tablelist therefore needs at least
                            // chdPos + 1 entries, or get throws IndexOutOfBoundsException.
                            FragOperations.setSpecialTablePlan(tablelist.get(chdPos));
                            // This is persisted so that onWindowFocusChanged and
                            // siderelationaftertableplanselection reapply the same plan later.
                            SelvoNorApplication.getInstance().saveString("CurrentTablePlan", tablelist.get(chdPos));
                            siderelationaftertableplanselection();
                        }
                        break;
                }
        }


    }

    /**
     * Asks the server for the open operation and hands the reply to getOpenOperationApi. When
     * offline, only a toast is shown and nothing is sent.
     */
    public void getUsedCourses(final int pID, final int animation) {
        // Any progress dialog still open is dismissed first, so the showProgress call below does
        // not stack a second one.
        SelvoNorApplication.getInstance().hideProgress(this);

        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", "Please Wait..");
            final ArrayList<GetOperationData> getOperationDataArrayList = new ArrayList<>();
            // The request reads the operation id from the stored OprPID, not from the pID
            // argument. A missing or non-numeric value throws NumberFormatException here. pID and
            // animation are only passed through to getOpenOperationApi.
            getOperationDataArrayList.add(new GetOperationData(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID"))));

            GetOperation getOperation = new GetOperation(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    date, "GETOPERATION", getOperationDataArrayList);


            GetOperation yourData = getOperation;
            String json = new Gson().toJson(yourData);
            Log.e("json B'fore base64", json);
            // Base64.DEFAULT breaks the output into lines of 76 characters, and the next line
            // removes those breaks so the payload is a single line. For example, a 100-byte JSON
            // encodes to 136 characters, and DEFAULT would break it after the 76th.
            String encodedJson = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            encodedJson = encodedJson.replace("\n", "");

            Log.e("openOperation", encodedJson);

            getOpenOperationApi(encodedJson, pID, animation);
        } else {

            SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
        }

    }


}

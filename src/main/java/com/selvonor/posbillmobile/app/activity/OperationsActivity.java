/*
 * Hosts the operation screens of a billing app: it puts FragOperations or FragBookingScreen in
 * oprFrameLayout, builds the side-drawer menu, routes its taps and runs the server commands behind
 * them. Each request is a Gson-serialized object with client id, timestamp, command name and data
 * list; it is Base64-encoded, quoted and posted through ApiInterface.submitData. The Base64 reply
 * decodes to JSON in which ErrorInfo.ErrorCode 0 means success. State is shared through
 * SelvoNorApplication's stored values and through static fields here and in both fragments.
 * Billing runs in order: check bill, price zero-priced bookings, service-charge and
 * negative-invoice questions, receipt choice, then create the bill.
 */
package com.selvonor.posbillmobile.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import android.widget.Toast;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.QrcodeScanner.ScannerActivity;
import com.selvonor.posbillmobile.app.adapter.BookedListItemsadapter;
import com.selvonor.posbillmobile.app.adapter.ExpandableListAdapter;
import com.selvonor.posbillmobile.app.adapter.GetAddtionalTestsAdapter;
import com.selvonor.posbillmobile.app.adapter.SpinnerAdapterPaymentType;
import com.selvonor.posbillmobile.app.adapter.SpinnerAdapterPrinterType;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;
import com.selvonor.posbillmobile.app.fragment.FragOperations;
import com.selvonor.posbillmobile.app.model.BookedItemsModel;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;
import com.selvonor.posbillmobile.app.model.GetPriceListModel;
import com.selvonor.posbillmobile.app.request.CheckBill;
import com.selvonor.posbillmobile.app.request.CheckBillData;
import com.selvonor.posbillmobile.app.request.CloseOperation;
import com.selvonor.posbillmobile.app.request.CloseOperationData;
import com.selvonor.posbillmobile.app.request.CreateBill;
import com.selvonor.posbillmobile.app.request.CreateBillData;
import com.selvonor.posbillmobile.app.request.CreateBillDataRD;
import com.selvonor.posbillmobile.app.request.CreateBillRD;
import com.selvonor.posbillmobile.app.request.CreateOperation;
import com.selvonor.posbillmobile.app.request.CreateOperationData;
import com.selvonor.posbillmobile.app.request.GETAL_TISCHPLAN;
import com.selvonor.posbillmobile.app.request.GETAL_TISCHPLANData;
import com.selvonor.posbillmobile.app.request.GetAdditionalText;
import com.selvonor.posbillmobile.app.request.GetAdditionalTextData;
import com.selvonor.posbillmobile.app.request.GetCourseCall;
import com.selvonor.posbillmobile.app.request.GetCourseCallData;
import com.selvonor.posbillmobile.app.request.GetCurrentTPHash;
import com.selvonor.posbillmobile.app.request.GetCurrentTPHashData;
import com.selvonor.posbillmobile.app.request.GetHgugArt;
import com.selvonor.posbillmobile.app.request.GetHgugArtData;
import com.selvonor.posbillmobile.app.request.GetOperation;
import com.selvonor.posbillmobile.app.request.GetOperationData;
import com.selvonor.posbillmobile.app.request.GetPriceLists;
import com.selvonor.posbillmobile.app.request.GetPriceListsData;
import com.selvonor.posbillmobile.app.request.Logout;
import com.selvonor.posbillmobile.app.request.LogoutData;
import com.selvonor.posbillmobile.app.request.OpenOperation;
import com.selvonor.posbillmobile.app.request.OpenOperationData;
import com.selvonor.posbillmobile.app.request.PrintLastBill;
import com.selvonor.posbillmobile.app.request.PrintLastBillData;
import com.selvonor.posbillmobile.app.request.QRPrint;
import com.selvonor.posbillmobile.app.request.QRPrintData;
import com.selvonor.posbillmobile.app.request.SetAdditionalTestsData;
import com.selvonor.posbillmobile.app.request.SetAddtionalText;
import com.selvonor.posbillmobile.app.request.SetPrice;
import com.selvonor.posbillmobile.app.request.SetPriceData;
import com.selvonor.posbillmobile.app.request.SetTakeAway;
import com.selvonor.posbillmobile.app.request.SetTakeAwayData;
import com.selvonor.posbillmobile.app.tableplan.Base64DeEncode;
import com.selvonor.posbillmobile.app.tableplan.PositionsStored;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OperationsActivity extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {
    /**
     * Static, so it outlives this instance. It is set from the optional PaymentInfo field of a
     * CHECKBILL reply and forwarded to ShowBillActivity as an extra. A reply without the field
     * leaves the previous value in place.
     */
    public static String PaymentInfo;
    /**
     * Static payment type from the last CHECKBILL reply. GetCheckBill, GetCheckBillPayment and
     * createBillApi write it into Data[0] of their outgoing JSON, so a check bill carries the
     * value left by the previous reply. Before any reply has set it, that value is 0.
     */
    public static int PaymentType;
    /**
     * Invoice total from a CHECKBILL reply, narrowed from double to float. It is passed on to
     * ShowBillActivity together with PaymentType and PaymentInfo.
     */
    public static float InvoiceAmount;
    /**
     * Formats the request timestamp. 'T' and 'Z' are quoted literals and no time zone is set, so
     * the time is written in the device's default zone with a literal Z appended.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Processor count, read once when the class is loaded.
     */
    public static int cpucores = Runtime.getRuntime().availableProcessors();
    /**
     * Drawer child entries keyed by header text. prepareListData fills it for every header, giving
     * settings and logout empty lists.
     */
    public static HashMap<String, List<String>> listDataChild;
    /**
     * Drawer headers in display order: Rechnung, Vorgang, Kunden, Extras, Artikel, then Tableplan
     * only when table plans are active, then Einstellungen and Abmelden. checkApiCallForGroup
     * relies on this order: settings and logout sit at 6 and 7 with the Tableplan header and at 5
     * and 6 without it.
     */
    public static List<String> listDataHeader;
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    /**
     * Entries of the Tableplan drawer group. Index 0 is the operation-view label and each later
     * index is a table plan name, so the child position tapped in that group indexes this list
     * directly in checkApiCallForChild.
     */
    public static List<String> tablelist = new ArrayList<>();
    /**
     * Reset to -1 whenever a table plan is chosen from the drawer.
     */
    public static Long timestforwindowchanged = new Long(-1);
    /**
     * Set to true by each path that opens the settings screen from here, and set back to false by
     * the logout click.
     */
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
    /**
     * Copied from the "ChaangeOperation" extra when the activity starts with extras.
     * Bundle.getString yields null when that key is absent.
     */
    public String ChaangeOperation = "false";
    public String mAddText;
    public LinearLayout llFragOpertitle, llReSeAdd, llLogoTitle, llMain;
    public TextView mProcessNumber, mTitlePrice;
    /**
     * Selections of the two spinners in the print-invoice dialog: spinner_item is the payment
     * method and spinner_Item2 the printer type. Both stay null until a spinner reports a
     * selection. Both are passed to the check-bill calls and to CreateBillRD.
     */
    public String spinner_item, spinner_Item2;
    /**
     * Paired with arr from a GETADDITIONALTEXTS reply. arr[i] is an additional text and arr2[i]
     * its value as a string, for example "2.5", "0.0" or empty.
     */
    public String[] arr2;
    public TextView Bar;
    public NetworkStateReceiver networkStateReceiver;
    public RelativeLayout mRelBon, mRelTabBar, mRelBar, mRelRechnung, mRelSplitten, mRelParken;
    /**
     * Cleared before each CREATEBILL request is sent.
     */
    ArrayList<BookedItemsModel> bookedItemsModelsList = new ArrayList<>();
    public String tmpBillString = "";
    /**
     * Dialog shared by RDPrintInvoiceDialog and bookedItemsList. spin and spin1 look up their
     * spinners in it, so they only work after RDPrintInvoiceDialog has set its content view.
     */
    private Dialog dialog;
    LinearLayout rLayout;
    SpinnerAdapterPrinterType spinnerAdapterPrinterType;
    SpinnerAdapterPaymentType spinnerAdapterPrintInVoice;
    private Toolbar mToolBar;
    private Toolbar mToolBarRight;
    private ActionBarDrawerToggle mDrawerToggle;
    private ActionBarDrawerToggle mDrawerToggle2;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The first four flags are copied from each CHECKBILL reply and decide which dialog follows
     * it. receiptForGuestExpenses instead mirrors the switch in the print-invoice dialog.
     */
    boolean InvoiceNegativ, ServiceCharge, receiptForGuestExpenses, showOverView, ZeroPriceItems;
    /**
     * Service charge proposed by the last CHECKBILL reply. It is replaced by the amount confirmed
     * in a service-charge dialog and sent as the paid-amount value of the bill.
     */
    double ServiceChargeAmount;
    Runnable r;
    Handler handler;
    String convertedStringToBase64;
    /**
     * Captured when the activity object is created. onCreate formats it once into date, so every
     * request of this instance carries that same start time.
     */
    Calendar cal = Calendar.getInstance();
    boolean ServiceChargeEnter;
    String date;
    /**
     * Reset to false by each CHECKBILL reply. It is set to true when the service-charge dialog is
     * confirmed with usable text.
     */
    boolean ServiceChargeAccept = false;
    ArrayList<String> fabList = new ArrayList<>();
    /**
     * German currency format used for every total shown here; for example 12.5 is shown as "12,50
     * €".
     */
    NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    /**
     * Bookings of the open operation. A GETOPERATION reply refills it. Each check-bill reply
     * appends its first zero-priced booking, whose list index addPrice later reads back to find
     * the booking id.
     */
    final ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();

    /**
     * Undoes the registration made in onResume: the listener is removed first, then the broadcast
     * receiver is unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void networkUnavailable() {
        // Asks the receiver to show its dialog over this activity.
        networkStateReceiver.showDialog(OperationsActivity.this);
    }

    /**
     * Each resume replaces the connectivity receiver. An earlier one is detached and unregistered
     * first, so repeated resumes never leave two receivers registered. The drawer is closed so the
     * activity reappears with the menu shut.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mDrawerLayout.closeDrawer(GravityCompat.START);
        if (networkStateReceiver != null) {
            networkStateReceiver.removeListener(this);
            this.unregisterReceiver(networkStateReceiver);
        }
        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Hands the stored SelectedLanguage value to the new receiver.
        networkStateReceiver.changeLang(SelvoNorApplication.getInstance().useString("SelectedLanguage"));
    }

    /**
     * Builds views, listeners and drawer data, then picks the first fragment from the extras and
     * the stored settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();
        setContentView(R.layout.activity_operations);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showOverView = extras.getBoolean("showOverView");
        }
        // Posts GETHGUGART to run about 100 ms later on the main thread. It therefore starts after
        // onCreate returns, when date below has been set for its request.
        runBackThread();
        // initViews must run before initListners, which attaches click handlers to the views found
        // there. It must also run before onResume, which closes mDrawerLayout.
        initViews();
        initListners();

        // get the listview
        expListView = findViewById(R.id.lvExp);

        // preparing list data
        prepareListData();

        // The single timestamp put into every request this activity sends.
        date = sdf.format(cal.getTime());

        // Ties the drawer to the toolbar icon; syncState makes the indicator match the drawer's
        // current state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerToggle.syncState();
        // Labels the bar with the name of the first instant payment method.
        Bar.setText(SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"));


        // Any extras at all, even one that only carries showOverView, open the booking screen
        // directly and hide the search icon.
        if (bundle != null) {

            ChaangeOperation = bundle.getString("ChaangeOperation");
            mIvSearch.setVisibility(View.GONE);
            FragBookingScreen fragBookingScreen = new FragBookingScreen();
            getSupportFragmentManager().beginTransaction().replace(R.id.oprFrameLayout, fragBookingScreen).commit();

        } else {
            mIvSearch.setVisibility(View.VISIBLE);
            // Without extras the stored "showOperationsOverView" string decides. "true" in any
            // case shows the operation list. Otherwise snack mode creates an operation at once,
            // with no table name and 0 persons, and the normal mode also shows the list.
            if (SelvoNorApplication.getInstance().useString("showOperationsOverView").equalsIgnoreCase("true")) {
                Log.e("checking", "1");
                FragOperations fragRegistoration = new FragOperations();
                getSupportFragmentManager().beginTransaction().replace(R.id.oprFrameLayout, fragRegistoration).commit();
            } else {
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

        // Assigned last. Callbacks of the requests started above run on the main thread after
        // onCreate returns, so they already see it set.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    /**
     * Redraws the table plan after a plan was picked. It calls tableplansidereleation and
     * reapplies the stored CurrentTablePlan unless snack mode is on or no plan is stored. It also
     * places the position views when the plan image is visible. A NullPointerException, for
     * example while the plan view does not exist yet, is caught and ignored.
     */
    public void siderelationaftertableplanselection() {
        FragOperations.tableplansidereleation();
        if (!SelvoNorApplication.getInstance().useString("CurrentTablePlan").equalsIgnoreCase("") && !SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
            FragOperations.setTableplanVisible();
            FragOperations.setSpecialTablePlan(SelvoNorApplication.getInstance().useString("CurrentTablePlan"));
        }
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
     * Returns the first fragment the manager reports as visible, or null when none is.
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
     * On every focus change the stored CurrentTablePlan is applied again. This happens only while
     * the table plan view exists and is visible, snack mode is off and a plan name is stored.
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
     * Dispatches a tap on a drawer child. grpPos is the header index and chdPos the child index,
     * in the order prepareListData built them. A pID of 0 means no operation is open, and most
     * entries then only show the noOprFound toast. TotalPrice is the operation total as text.
     */
    public void checkApiCallForChild(int pID, int grpPos, int chdPos, String closeOperationFlag, String TextBarButton, String TotalPrice) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        Log.e("grpPos", String.valueOf(grpPos) + " - " + String.valueOf(chdPos));
        Log.e("chdPos", String.valueOf(chdPos));

        switch (grpPos) {
            case 0:
                switch (chdPos) {
                    case 0:
                        // Instant payment 1. A blank or single-space method name, which
                        // prepareListData lists as "ignore", does nothing. In snack mode the bill
                        // is always checked. Otherwise a total of exactly "0" closes the operation
                        // without a bill, and any other text, e.g. "0.00" or "12.5", must parse as
                        // a double for GetCheckBillPayment.
                        if (!SelvoNorApplication.getInstance().useString("InstantPaymentMethod1").equalsIgnoreCase("") && !SelvoNorApplication.getInstance().useString("InstantPaymentMethod1").equalsIgnoreCase(" ")) {
                            if (pID != 0) {
                                if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                    // getCurrentFocus can be null when no view has focus; further
                                    // on, the view is only used to hide the keyboard.
                                    GetCheckBillPayment(pID, SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date, getCurrentFocus(), Double.parseDouble(TotalPrice));
                                } else {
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
                    // Same rules as the first entry, for the second instant payment method.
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
                    // Same rules again, for the third instant payment method.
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
                    // Opens the bill-copy screen; this entry works even with no operation open.
                    case 3:
                        startActivity(new Intent(OperationsActivity.this, GetBillsCopyActivity.class));

                        break;
                    // Reprints the last bill; this entry is not tied to an open operation either.
                    case 4:
                        PrintLastBill();

                        break;
                }
                break;
            case 1:
                // SnackModus leaves "Vorgangswechsel" (4) out of the menu; the entries after it keep their cases.
                if (SelvoNorApplication.getInstance().useBoolean("SnackModus") && chdPos >= 4) chdPos++;
                // Worked case: in snack mode the menu lists Gangakt at index 4. The shift turns it
                // into case 5, so the case numbers always follow the full list.
                switch (chdPos) {
                    case 0:
                        if (pID != 0) {
                            // Opens the discount dialog for the whole operation.
                            getDiscountDialog(R.style.DialogTheme, pID);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;
                    case 1:
                        // Casts the fragment in oprFrameLayout to FragBookingScreen. This entry
                        // assumes the booking screen is showing; any other fragment there makes
                        // the cast throw ClassCastException.
                        if (pID != 0) {
                            ((FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout)).GetInHouseText(pID);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }


                        break;
                    case 2:
                        if (pID != 0) {
                            // Loads the price lists first; the choice dialog opens when the reply
                            // arrives.
                            GetPriceLists(pID);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;


                    case 3:
                        if (pID != 0) {
                            // Asks the server to switch the take-away state; the home icon flips
                            // on success.
                            SetTakeAway(pID);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }
                        break;
                    case 4:
                        // Switching operations needs a stored BookingCount other than 0; otherwise
                        // a NoData toast appears.
                        if (pID != 0) {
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
                            // Static call on FragBookingScreen; no fragment lookup is involved.
                            FragBookingScreen.actCourseView();
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }
                        break;
                    case 6:
                        if (pID != 0) {
                            // Fetches the operation again so the courses dialog can list its
                            // bookings.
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
                            // Opens customer assignment with the operation id passed as the PID
                            // extra.
                            Intent intent = new Intent(this, GetCustomersActivity.class);
                            intent.putExtra("PID", pID);
                            startActivity(intent);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }
                        break;
                    case 1:
                        if (pID != 0) {
                            // The new-address screen gets no operation id; pID only decides
                            // whether it may open.
                            startActivity(new Intent(this, NewAddressCapture.class));

                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;
                    case 2:
                        if (pID != 0) {
                            // Starts the scanner flagged for a customer card.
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
                            // Opens the tip dialog for this operation.
                            gettipdialog(R.style.DialogTheme, pID);
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;
                    case 1:
                        if (pID != 0) {
                            // Opens the voucher dialog; the number is checked before
                            // GetBookVoucher runs.
                            getBookVoucherDialog(R.style.DialogTheme, pID);

                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;
                    case 2:
                        if (pID != 0) {
                            // Opens the deposit screen with the operation id as the PID extra.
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
                        // Again assumes FragBookingScreen fills the container, or the cast fails.
                        if (pID != 0) {
                            ((FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout)).combineAllArtikel();
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noOprFound));
                        }

                        break;
                    case 1:
                        if (pID != 0) {
                            Intent intent = new Intent(this, ScannerActivity.class);
                            // Starts the scanner flagged for article scanning.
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
                    // Child 0 is the operation-view label and shows the operation list instead of
                    // a plan.
                    case 0:
                        if (pID == 0) {
                            FragOperations.setListViewVisible();
                        }
                        break;
                    default:
                        // Any other child is a plan name taken from tablelist at the same index,
                        // e.g. child 2 selects tablelist.get(2). Both timestamps are reset and the
                        // plan is shown. It is stored as CurrentTablePlan so later focus changes
                        // reapply it, and its position views are placed.
                        if (pID == 0) {
                            timestforwindowchanged = -1L;
                            FragOperations.lasttime = 0L;
                            FragOperations.setTableplanVisible();
                            FragOperations.setSpecialTablePlan(tablelist.get(chdPos));
                            SelvoNorApplication.getInstance().saveString("CurrentTablePlan", tablelist.get(chdPos));
                            siderelationaftertableplanselection();
                        }
                        break;
                }
        }


    }

    /**
     * Reloads the stored operation (OprPID, not pID) with GETOPERATION, then opens the courses
     * dialog. Any open progress dialog is closed before a new one is shown. OprPID must hold an
     * integer string, or parseInt throws NumberFormatException before anything is sent.
     */
    public void getUsedCourses(final int pID, final int animation) {
        SelvoNorApplication.getInstance().hideProgress(this);

        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", "Please Wait..");
            final ArrayList<GetOperationData> getOperationDataArrayList = new ArrayList<>();
            getOperationDataArrayList.add(new GetOperationData(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID"))));

            GetOperation getOperation = new GetOperation(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    date, "GETOPERATION", getOperationDataArrayList);


            GetOperation yourData = getOperation;
            // The request goes out Base64-encoded without line breaks, as every request here does;
            // getOpenOperationApi adds the quotes.
            String json = new Gson().toJson(yourData);
            Log.e("json B'fore base64", json);
            String encodedJson = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            encodedJson = encodedJson.replace("\n", "");

            Log.e("openOperation", encodedJson);

            getOpenOperationApi(encodedJson, pID, animation);
        } else {

            SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
        }

    }

    /**
     * This method is used to open the operation
     *
     * @param OprNo : The request data sent to the server
     * @param PID : The id of the operation
     * @param animation : The animation resource for the courses dialog
     */
    public void getOpenOperationApi(String OprNo, int PID, int animation) {
        // Posts the quoted request. On ErrorCode 0 each Data entry sets the header's operation
        // name and balance, appends its bookings, hides the table plan and opens the courses
        // dialog of the booking screen. Any other code shows ErrorText as a toast. Parse errors,
        // HTTP errors and failures only close the progress.
        Log.e("Codefinding","AOpenOperation");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The body is the Base64 text wrapped in double quotes, so abc is sent as "abc".
            String args = "\"" + OprNo + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), args);
            // enqueue returns at once, and Retrofit delivers the reply on the main thread, so the
            // callbacks may touch views.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {

                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            Log.e("response", response.body());
                            String convertedstring = response.body();
                            // The reply body is itself Base64; decoding it yields the JSON text
                            // parsed below.
                            byte[] data = Base64.decode(convertedstring, Base64.DEFAULT);
                            String exception = new String(data);
                            JSONObject mJsonObject = new JSONObject(exception);
                            final JSONObject rObject = mJsonObject.getJSONObject("ErrorInfo");
                            // optInt yields 0 when ErrorCode is missing or not a number, so such a
                            // reply takes the success branch.
                            final int ErrorCode = rObject.optInt("ErrorCode");
                            String ErrorText = rObject.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                final JSONObject rObjectMessageInfo = mJsonObject.getJSONObject("MessageInfo");
                                rObjectMessageInfo.optInt("MessageID");
                                rObjectMessageInfo.getString("MessageText").replace("\"", "");
                                JSONArray jsonData = mJsonObject.getJSONArray("Data");
                                BookingOperationsModelList.clear();


                                for (int i = 0; i < jsonData.length(); i++) {
                                    JSONObject mdata = jsonData.getJSONObject(i);

                                    mProcessNumber.setText(getResources().getText(R.string.Vorgang) + mdata.getString("TName"));

                                    double Saldo = mdata.getDouble("Saldo");
                                    // Balance in German currency; for example 23.4 is shown as
                                    // "23,40 €".
                                    mTitlePrice.setText(String.valueOf(n.format((Saldo))));

                                    JSONArray BookingData = mdata.getJSONArray("BookingData");
                                    // Bookings are appended to a list that is cleared once per
                                    // reply, before the Data loop.
                                    for (int y = 0; y < BookingData.length(); y++) {
                                        JSONObject mdata1 = BookingData.getJSONObject(y);
                                        BookingOperationsModel bookingOperationsModel = new BookingOperationsModel();
                                        bookingOperationsModel.setBType(mdata1.getInt("BType".replace("", "")));
                                        bookingOperationsModel.setBID(mdata1.getInt("BID".replace("", "")));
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

                                    // FragOperations.tableplan must exist. If it is null the
                                    // exception lands in the catch below, which closes the
                                    // progress and shows no dialog.
                                    FragOperations.tableplan.setVisibility(View.GONE);

                                    // The courses dialog needs FragBookingScreen in the container
                                    // and receives the whole list built so far.
                                    FragBookingScreen oprnr = (FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
                                    oprnr.showCoursesDialog(PID, animation, BookingOperationsModelList);

                                }
                                // Logged once per successful reply, after all Data entries.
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
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                }
            });

        } catch (Exception e) {
            // Only exceptions raised while building or enqueuing the call arrive here; they are
            // logged to analytics.
            e.printStackTrace();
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
        // Builds the discount dialog on the dialog_add layout, which the voucher and tip dialogs
        // reuse with other labels. Back and outside taps cannot cancel it; only the close icon, OK
        // or the keyboard's done action end it.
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

        // The abort button is hidden, so the close icon is the only way out without a discount.
        abort.setVisibility(View.GONE);
        subheading.setVisibility(View.VISIBLE);
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the keyboard, clears the field and dismisses without sending a
                // request.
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
                // Empty text or text ending in a comma keeps the dialog open. The comma becomes a
                // decimal point, so "7,5" reaches SetDiscountOperation as 7.5.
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
                // Done with acceptable text behaves like OK and consumes the action. Any other
                // action returns false so the default keyboard handling runs.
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
        // Voucher dialog on the same layout as the discount dialog; here the field takes only
        // digits.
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
        // DigitsKeyListener limits typed input to 0-9, so the comma checks below do not match
        // typed text.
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
                // With only digits the comma swap changes nothing; for example "1234" becomes
                // voucher 1234.
                if (!etOprNumber.getText().toString().equalsIgnoreCase("") && !etOprNumber.getText().toString().endsWith(",")) {
                    FragBookingScreen oprnr = (FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
                    // The voucher number must fit in an int (at most 2147483647); longer digit
                    // strings leave the dialog open.
                    int voucherNumber;
                    try {
                        voucherNumber = Integer.parseInt(etOprNumber.getText().toString().replace(",", ".").toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    oprnr.GetBookVoucher(PID, voucherNumber);
                    dialog.dismiss();
                }
            }
        });

        etOprNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done action mirrors OK. When parsing fails it still returns true, so the
                // keyboard action counts as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        && !etOprNumber.getText().toString().equalsIgnoreCase("") && !etOprNumber.getText().toString().endsWith(",")) {
                    FragBookingScreen oprnr = (FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
                    int voucherNumber;
                    try {
                        voucherNumber = Integer.parseInt(etOprNumber.getText().toString().replace(",", ".").toString());
                    } catch (NumberFormatException e) {
                        return true;
                    }
                    oprnr.GetBookVoucher(PID, voucherNumber);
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
        // Tip dialog. Unlike the discount dialog it shows the abort button and hides the
        // subheading.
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
        // Abort does exactly what the close icon does.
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
                // "2,50" is booked as a tip of 2.5 through the booking screen's BookTip, and the
                // keyboard is hidden before the dialog closes.
                if (!etOprNumber.getText().toString().equalsIgnoreCase("") && !etOprNumber.getText().toString().endsWith(",")) {
                    FragBookingScreen oprnr = (FragBookingScreen) getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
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
     * Sends LOGOUT with one empty data entry behind a progress dialog; without a network only a
     * toast appears.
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
        // On ErrorCode 0 the app returns to MainActivity, the stored operation id is reset,
        // FragOperations' table colour data is cleared and this activity finishes. Any other code
        // shows ErrorText and keeps the user here.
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
        // Runs right after the call is enqueued, before any reply arrives, so the stored operation
        // id is "0" even when the logout later fails.
        SelvoNorApplication.getInstance().saveString("OprPID", "0");


    }

    /**
     * Sends SETTAKEAWAY for the given operation id; SetTakeAwayApi handles the reply.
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

    // Sends the take away request and toggles the home button on success
    private void SetTakeAwayApi(String encoded) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            encoded = "\""+ encoded + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), encoded);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String getEncyclopedia = response.body();
                            byte[] data = Base64.decode(getEncyclopedia, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject getSetTakeAwayValue = new JSONObject(text);
                            Log.e("getSetTakeAwayValue", String.valueOf(getSetTakeAwayValue));
                            JSONObject ErrorInfo = getSetTakeAwayValue.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText").replace("\"", "");

                            if (ErrorCode == 0) {
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                // No field of the reply is read, so two successful calls bring the
                                // icon back to its first visibility.
                                if (mIvHome.getVisibility() == View.GONE) {
                                    mIvHome.setVisibility(View.VISIBLE);
                                } else {
                                    mIvHome.setVisibility(View.GONE);
                                }
                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }
    }

    // Call GETCOURSE list api
    public void getCourses(int mPlanId) {

        // mPlanId is sent as the only data value of GETCOURSECALL; createNewOperationApi passes
        // the stored OprPID here.
        if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
            SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<GetCourseCallData> courseCallData = new ArrayList<>();
            courseCallData.add(new GetCourseCallData(mPlanId));

            GetCourseCall model = new GetCourseCall(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETCOURSECALL", courseCallData);
            Gson gson = new Gson();
            String jsonString = gson.toJson(model);
            Log.e("json B'fore base64", jsonString);
            byte[] data = jsonString.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("COURSES SELECTION", "Hier ist die Course Selection");
            Log.e("datavalue", base64);
            getCoursesApi(mPlanId, base64);
        } else {
            SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

    // GET COURSE List api call here
    private void getCoursesApi(int mPId, String encoded) {

        // On ErrorCode 0, Data is an object whose listCourse array becomes a list of (course,
        // time, call) models for FragBookingScreen.setcolorCoursesini. CourseCall stays a string
        // as sent. A missing listCourse throws into the catch, which closes the progress and logs
        // to analytics.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            encoded = "\"" + encoded + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), encoded);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        ArrayList<GetCourseCallListModel> mCoursesList = new ArrayList<>();

                        try {
                            Log.e("response", response.body());
                            String getEncyclopedia = response.body();
                            byte[] data = Base64.decode(getEncyclopedia, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject getDatavalue = new JSONObject(text);
                            Log.e("getDatavalue", String.valueOf(getDatavalue));
                            JSONObject ErrorInfo = getDatavalue.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                JSONObject Data = getDatavalue.getJSONObject("Data");
                                JSONArray listCourse = Data.getJSONArray("listCourse");

                                for (int i = 0; i < listCourse.length(); i++) {
                                    JSONObject mCObj = listCourse.getJSONObject(i);
                                    Log.e("Courses_List", mCObj.toString());
                                    String CourseName = mCObj.getString("Course");
                                    String CourseTime = mCObj.getString("CourseTime");
                                    String CourseCall = mCObj.getString("CourseCall");

                                    mCoursesList.add(new GetCourseCallListModel(CourseName, CourseTime, CourseCall));

                                }
                                for (int i = 0; i < mCoursesList.size(); i++) {
                                    Log.e("Gang " + i + " wurde abgerufen: ",
                                            mCoursesList.get(i).getCourseCall()
                                    );
                                }
                                FragBookingScreen.setcolorCoursesini(mCoursesList);

                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }
    }

    // PRICE Select Api Call
    private void GetPriceLists(int PID) {
        // GETPRICELISTS takes one empty data entry; PID is kept only for the dialog that follows.
        if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
            SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<GetPriceListsData> getPriceListsData = new ArrayList<>();
            getPriceListsData.add(new GetPriceListsData());

            GetPriceLists model = new GetPriceLists(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETPRICELISTS", getPriceListsData);
            Gson gson = new Gson();
            String jsonString = gson.toJson(model);
            Log.e("json B'fore base64", jsonString);
            byte[] data = jsonString.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);
            GetPriceListsApi(PID, base64);
        } else {
            SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

    // Get Price List Api call api
    private void GetPriceListsApi(int PID, String encoded) {
        // Each Data entry gives a price-list id and name, both kept as strings. The list, possibly
        // empty, goes to the booking screen's price-list dialog for PID. That step needs
        // FragBookingScreen in the container, otherwise the cast fails into the catch.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            encoded = "\"" + encoded + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), encoded);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        ArrayList<GetPriceListModel> getPriceListModel = new ArrayList<>();
                        try {
                            Log.e("response", response.body());
                            String getEncyclopedia = response.body();
                            byte[] data = Base64.decode(getEncyclopedia, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject getDatavalue = new JSONObject(text);
                            Log.e("getDatavalue", String.valueOf(getDatavalue));
                            JSONObject ErrorInfo = getDatavalue.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                JSONArray Data = getDatavalue.getJSONArray("Data");

                                for (int i = 0; i < Data.length(); i++) {
                                    JSONObject mCObj = Data.getJSONObject(i);
                                    String PricelistID = mCObj.getString("PricelistID");
                                    String Pricelist = mCObj.getString("Pricelist");

                                    getPriceListModel.add(new GetPriceListModel(PricelistID, Pricelist
                                    ));

                                }
                                FragBookingScreen fragment = (FragBookingScreen) getSupportFragmentManager()
                                        .findFragmentById(R.id.oprFrameLayout);

                                fragment.showPriceListDialog(PID, R.style.DialogTheme, getPriceListModel);
                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }
    }

    /**
     * Runs getGetHgugart about 100 ms later on the main thread. onCreate already runs on that
     * thread, so runOnUiThread executes the block at once, and the Handler made there posts to the
     * main looper.
     */
    public void runBackThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getGetHgugart();
                    }
                }, 100);
            }
        });
    }

    //Get Get HGU GArt
    public void getGetHgugart() {
        // Sends GETHGUGART without a progress dialog; only the no-network case shows a message.
        if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {

            ArrayList<GetHgugArtData> getHgugArtData = new ArrayList<>();
            getHgugArtData.add(new GetHgugArtData());

            GetHgugArt model = new GetHgugArt(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETHGUGART", getHgugArtData);
            Gson gson = new Gson();
            String jsonString = gson.toJson(model);
            Log.e("json B'fore base64", jsonString);
            byte[] data = jsonString.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);
            getHgugartApi(base64);
        } else {
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    // Get Get HGU GART
    private void getHgugartApi(String encoded) {
        // The decoded reply is stored whole under GetHgugartApi, and ChangePrice is set to true.
        // ErrorInfo is not inspected, and a non-2xx reply changes nothing.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            encoded = "\"" + encoded + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), encoded);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        try {
                            Log.e("response", response.body());
                            String getEncyclopedia = response.body();
                            byte[] data = Base64.decode(getEncyclopedia, Base64.DEFAULT);
                            String text = new String(data);

                            SelvoNorApplication.getInstance().saveBoolean("ChangePrice", true);
                            SelvoNorApplication.getInstance().saveString("GetHgugartApi", text);


                        } catch (Exception e) {
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", e + "");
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
            SelvoNorApplication.getInstance().hideProgress(this);
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }
    }

    /**
     * Sends PRINTLASTBILL with one empty data entry; success shows a plain "Success" toast.
     */
    private void PrintLastBill() {
        if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
            SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));

            ArrayList<PrintLastBillData> getPrintLastBillData = new ArrayList<>();
            getPrintLastBillData.add(new PrintLastBillData());

            PrintLastBill model = new PrintLastBill(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "PRINTLASTBILL", getPrintLastBillData);
            Gson gson = new Gson();
            String jsonString = gson.toJson(model);
            Log.e("json B'fore base64", jsonString);
            byte[] data = jsonString.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);
            PrintLastBillApi(base64);
        } else {
            SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

    // Print Last Bill Api Call
    private void PrintLastBillApi(String encoded) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            encoded = "\"" + encoded + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), encoded);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        try {
                            Log.e("response", response.body());
                            String getEncyclopedia = response.body();
                            byte[] data = Base64.decode(getEncyclopedia, Base64.DEFAULT);
                            String text = new String(data);

                            JSONObject getDatavalue = new JSONObject(text);
                            JSONObject ErrorInfo = getDatavalue.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                SelvoNorApplication.showToast(getApplicationContext(), "Success");

                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }
    }

    // Opens the settings or logs out / closes the operation, depending on the menu position
    public void checkApiCallForGroup(int position, String mId, int mFromPrice) {
        // mFromPrice is an operation id, 0 when none is open. With no operation and active table
        // plans, the Tableplan header puts settings at 6 and logout at 7; otherwise they sit at 5
        // and 6. With an operation open, 5 and 6 are used and the logout slot closes that
        // operation, setting FromOprScreen so the close reply returns to MainActivity. Example:
        // mFromPrice 42 with position 6 closes operation 42.
        if (mFromPrice == 0) {
            if (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0 && !SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                if (position == 6) {

                    Intent intent = new Intent(OperationsActivity.this, SettingsActivity.class);
                    intent.putExtra("loginAlready", "loginAlready");
                    mAlreadyLogin = true;
                    startActivity(intent);
                } else if (position == 7) {
                    if (mFromPrice == 0) {
                        logout();
                        // Cleared so the next prepareListData run skips the first-start table plan
                        // checks.
                        MainActivity.isStartedFirstTime = false;
                    } else {
                        getCloseOperation(mFromPrice);
                        SelvoNorApplication.getInstance().saveBoolean("FromOprScreen", true);
                    }
                }
            } else {
                if (position == 5) {
                    Intent intent = new Intent(OperationsActivity.this, SettingsActivity.class);
                    intent.putExtra("loginAlready", "loginAlready");
                    mAlreadyLogin = true;
                    startActivity(intent);
                } else if (position == 6) {
                    if (mFromPrice == 0) {
                        logout();
                        MainActivity.isStartedFirstTime = false;
                    } else {
                        getCloseOperation(mFromPrice);
                        SelvoNorApplication.getInstance().saveBoolean("FromOprScreen", true);
                    }
                }
            }
        } else {
            if (position == 5) {
                Intent intent = new Intent(OperationsActivity.this, SettingsActivity.class);
                intent.putExtra("loginAlready", "loginAlready");
                mAlreadyLogin = true;
                startActivity(intent);
            } else if (position == 6) {
                if (mFromPrice == 0) {
                    logout();
                    MainActivity.isStartedFirstTime = false;
                } else {
                    getCloseOperation(mFromPrice);
                    SelvoNorApplication.getInstance().saveBoolean("FromOprScreen", true);
                }
            }
        }
    }

    /**
     * Looks up the views used across this class. The two spinner adapters are built from
     * MainActivity's payment and printer lists, which must already be filled. The tab bar starts
     * hidden.
     */
    public void initViews()
    {
        spinnerAdapterPrintInVoice = new SpinnerAdapterPaymentType(this, MainActivity.paymentMethodList);
        spinnerAdapterPrinterType = new SpinnerAdapterPrinterType(this, MainActivity.printerTypesList);
        llMain=findViewById(R.id.llMain);
        Bar=findViewById(R.id.Bar);
        mRelParken = findViewById(R.id.RelParken);
        mRelRechnung = findViewById(R.id.relRechnung);
        mRelBar = findViewById(R.id.mRelBar);
        mRelBon = findViewById(R.id.mRelBon);
        mRelSplitten = findViewById(R.id.relSplitten);
        mRelTabBar = findViewById(R.id.rlTabBar);
        mRelTabBar.setVisibility(View.GONE);
        mIvArrow = findViewById(R.id.ivArrow);
        mIvSearch = findViewById(R.id.search);
        mIvCross = findViewById(R.id.ivCross);
        rlSearch = findViewById(R.id.rlSearch);
        mEtSearch = findViewById(R.id.etSearchText);
        mIvRunnerStarBorder = findViewById(R.id.ivRunnerStarborder);
        mIvRunnerStar = findViewById(R.id.ivRunnerStar);
        mIvHome=findViewById(R.id.ivHome);
        mIvInfo=findViewById(R.id.ivInfo);
        mIvInfoBorder=findViewById(R.id.ivInfoBorderStar);
        llReSeAdd=findViewById(R.id.llReSeAdd);
        rLayout=findViewById(R.id.rLayout);
        rlBookingTitle=findViewById(R.id.rlBookingTitle);
        llFragOpertitle=findViewById(R.id.llFragOpertitle);
        mIvBack=findViewById(R.id.ivBack);
        mAdd=findViewById(R.id.add);
        mIvRefresh=findViewById(R.id.ivRefresh);
        mDrawerLayout=findViewById(R.id.drawer_layout);
        mTitlePrice=findViewById(R.id.titlePrice);
        mProcessNumber=findViewById(R.id.processNumber);


    }
    /**
     * Makes this activity the click handler of the toolbar and search views and of rLayout;
     * onClick routes by view id.
     */
    public void initListners()
    {
        mIvRefresh.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvArrow.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);
        mIvCross.setOnClickListener(this);
        rLayout.setOnClickListener(this);

    }

    /**
     * Routes clicks by view id. The arrow toggles the start drawer and logs which way it went. The
     * other cases close the drawer, clear the search text, or leave for settings, the scanner or
     * MainActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ivArrow:

                Log.e("Sidemenu","Sidemenu is active not an Arrow");
                if(mDrawerLayout.isDrawerVisible(Gravity.START)){
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    Bundle params = new Bundle();
                    params.putString("COSE", "TRUE");
                    mFirebaseAnalytics.logEvent("SETTINGS", params);
                }
                else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                    Bundle params = new Bundle();
                    params.putString("OPEN", "TRUE");
                    mFirebaseAnalytics.logEvent("SETTINGS", params);
                }
                break;
            case R.id.llLogout:
               // This logout only navigates to MainActivity and finishes; unlike logout(), it
               // sends no LOGOUT request.
               mAlreadyLogin = false;
                mDrawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(OperationsActivity.this,MainActivity.class));
                finish();
                break;
            case R.id.llScanner:
                startActivity(new Intent(OperationsActivity.this, ScannerActivity.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.ivCloseMenu:
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id. ivCross:
                mEtSearch.setText("");
                break;
            case R.id.llSettings:
                Intent intent = new Intent(OperationsActivity.this, SettingsActivity.class);
                intent.putExtra("loginAlready", "loginAlready");
                mAlreadyLogin = true;
                startActivity(intent);
                break;
                case R.id.rLayout:
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    break;

        }

    }

    /**
     * Queues a pop for each existing back-stack entry, then replaces the container's fragment and
     * records that transaction. Pops and the new transaction run in queue order, so afterwards the
     * back stack holds only this entry.
     */
    public void OpenFragment(Fragment fragment) {
        clearFromStack();
        getSupportFragmentManager().beginTransaction().replace(R.id.oprFrameLayout, fragment).addToBackStack(null).commit();

    }

    /**
     * Same as above, with the bundle set as the fragment's arguments before the transaction.
     */
    public void OpenFragment(Fragment fragment, Bundle data) {
        clearFromStack();
        fragment.setArguments(data);
        getSupportFragmentManager().beginTransaction().replace(R.id.oprFrameLayout, fragment).addToBackStack(null).commit();

    }
    /**
     * The entry count is read on each pass. popBackStack is asynchronous, so the count does not
     * shrink during the loop, and exactly one pop is queued per entry.
     */
    private void clearFromStack() {
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); ++i) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Builds a CHECKBILLWITHLOCK request. The second CheckBill argument receives urserid where
     * other requests pass the timestamp; RDPrintInvoiceDialog passes date there. itemNr fills the
     * second CheckBillData slot. Unlike GetCheckBill, no workstation or payment type is added.
     * SplitCheckBillApi handles the reply.
     */
    public void GetCheckBillFromBookings(int pid,String itemNr,String urserid,View view,double saldo) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<CheckBillData> CheckBillDataList=new ArrayList<>();
            CheckBillDataList.add(new CheckBillData(pid,itemNr));
            CheckBill mCheckBill = new CheckBill(SelvoNorApplication.getInstance().useString("mEtClientId"), urserid, "CHECKBILLWITHLOCK",CheckBillDataList);
            String json_data1 = new Gson().toJson(mCheckBill);
            Log.e("json B'fore base64", json_data1);
            String stringToBase64 = Base64.encodeToString(json_data1.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", stringToBase64);
            SplitCheckBillApi(pid, stringToBase64,view,saldo);
        } else {
            SelvoNorApplication.hideKeyBoard(view, getApplicationContext());
            SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.noInternet));

        }
    }

    /**
     * Plain CHECKBILL. The encoded request is decoded again so Workstation and the static
     * PaymentType can be added to Data[0], then re-encoded. If that JSON step fails, the unchanged
     * request is sent.
     */
    public void GetCheckBill(int pid, String itemNr, String urserid, View view, double saldo) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<CheckBillData> CheckBillDataList=new ArrayList<>();
            CheckBillDataList.add(new CheckBillData(pid,itemNr));
            CheckBill mCheckBill = new CheckBill(SelvoNorApplication.getInstance().useString("mEtClientId"), urserid, "CHECKBILL",CheckBillDataList);
            String json_data1 = new Gson().toJson(mCheckBill);
            Log.e("json B'fore base64", json_data1);
            String stringToBase64 = Base64.encodeToString(json_data1.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", stringToBase64);
            try {
                JSONObject mInputJson = new JSONObject(new String(Base64.decode(stringToBase64, Base64.DEFAULT)));
                JSONArray arr = mInputJson.getJSONArray("Data");
                JSONObject jObj = arr.getJSONObject(0);
                jObj.put("Workstation",MainActivity.workStationName);
                jObj.put("PaymentType",PaymentType);
                stringToBase64 = Base64.encodeToString(mInputJson.toString().getBytes(), Base64.DEFAULT).replace("\n", "");
            } catch (JSONException e) {
                Log.e("sptrans","i'm to stupid to add new things to an existing json therefore i need to throm some error...");
            }
            SplitCheckBillApi(pid, stringToBase64,view,saldo);
        } else {
            SelvoNorApplication.hideKeyBoard(view, getApplicationContext());
            SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.noInternet));

        }
    }

    /**
     * Sends a check-bill request and acts on the reply, for the print-invoice path that has no
     * fixed payment method. StringToBase64 is kept so setPriceApi can send the very same request
     * again after a price is entered. The one-element arrays let the callback write flags declared
     * outside it.
     */
    public void SplitCheckBillApi(final int PID, final String StringToBase64,View view,double saldo) {
        final boolean[] eBon = {false};
        final boolean[] emailabfrage = {false};
        final boolean[] auswahlEbon={false};
        final String[] emailknown ={""};
        Log.e("CheckBillAOI", "inside");
        boolean ckecklast[]={false};
        ApiInterface mFoodApi = ApiClient.getClient().create(ApiInterface.class);
        try {
            String finalDate = '"' + StringToBase64 + '"';
            Call<String> call2 = mFoodApi.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),finalDate);
            call2.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                        if(response.isSuccessful()){
                            try {
                                Log.e("response", response.body());
                                String finalResponse = response.body();
                                String data1 = new String(Base64.decode(finalResponse, Base64.DEFAULT));
                                JSONObject mmainObj = new JSONObject(data1);
                                JSONObject mCheckError = mmainObj.getJSONObject("ErrorInfo");
                                int mMainErrorRespCode = mCheckError.optInt("ErrorCode");
                                String ErrorText = "";
                                ErrorText = mCheckError.getString("ErrorText").replace("\"", "");
                                if (mMainErrorRespCode == 0) {
                                    JSONObject jobj_HomeList = mmainObj.getJSONObject("Data");
                                    // These five fields are required. A missing one throws, and
                                    // the catch below closes the progress without any dialog.
                                    ZeroPriceItems = jobj_HomeList.getBoolean("ZeroPriceItems");
                                    ServiceCharge = jobj_HomeList.getBoolean("ServiceCharge");
                                    ServiceChargeEnter = jobj_HomeList.getBoolean("ServiceChargeEnter");
                                    ServiceChargeAmount = jobj_HomeList.getDouble("ServiceChargeAmount");
                                    ServiceChargeAccept = false;
                                    InvoiceNegativ = jobj_HomeList.getBoolean("InvoiceNegativ");
                                    try{
                                        // InvoiceAmount, PaymentType and PaymentInfo are optional.
                                        // A missing one skips the rest of this block, and the
                                        // static values not yet reached keep what an earlier reply
                                        // set.
                                        InvoiceAmount = (float)jobj_HomeList.getDouble("InvoiceAmount");
                                        PaymentType = jobj_HomeList.getInt("PaymentType");
                                        PaymentInfo = jobj_HomeList.getString("PaymentInfo");
                                    }catch (JSONException ex) {
                                        Log.e("versionerror", "old version, value missing");
                                    }
                                         // e-bon fields are optional; missing ones keep their defaults
                                         try {
                                            eBon[0] = jobj_HomeList.getBoolean("EBonDefault");
                                            auswahlEbon[0] = jobj_HomeList.getBoolean("Auswahl");
                                            emailabfrage[0] = jobj_HomeList.getBoolean("EMailAbfrage");
                                             // A missing EMailadresse leaves emailknown empty, and
                                             // the e-mail choice then asks for an address.
                                             try {
                                                 emailknown[0] =jobj_HomeList.getString("EMailadresse");
                                             } catch (Exception emailex) {
                                             }
                                        } catch (JSONException ex) {
                                     }
                                            // BookingsNull lists bookings without a price; an
                                            // empty list means nothing blocks the bill. Otherwise
                                            // only the first entry is priced here: addPrice sends
                                            // SETPRICE and setPriceApi repeats this same check.
                                            // The next unpriced booking then appears, until the
                                            // list comes back empty.
                                            JSONArray jarray = jobj_HomeList.getJSONArray("BookingsNull");
                                            if (jarray.length() == 0) {
                                                ckecklast[0]=true;
                                            }else {
                                                JSONObject object = jarray.getJSONObject(0);
                                                BookingOperationsModel model = new BookingOperationsModel();
                                                model.setBType(object.getInt("BType".replace("", "")));
                                                model.setBID(object.getInt("BID".replace("", "")));
                                                model.setDiscount(object.getInt("Discount".replace("", "")));
                                                model.setInHouseVoucher(object.getInt("InHouseVoucher".replace("", "")));
                                                model.setBonNr(object.getInt("BonNr".replace("", "")));
                                                model.setItemNr(object.getString("ItemNr".replace("", "")));
                                                model.setQty(object.getDouble("Qty".replace("", "")));
                                                model.setEPrice(object.getDouble("EPrice".replace("", "")));
                                                model.setGPrice(object.getDouble("GPrice".replace("", "")));
                                                model.setBText(object.getString("BText".replace("", "")));
                                                model.setAddText(object.getString("AddText".replace("", "")));
                                                model.setTakeAway(object.getBoolean("TakeAway".replace("", "")));
                                                model.setDiscountable(object.getBoolean("Discountable".replace("", "")));
                                                model.setCancel(object.getBoolean("Cancel".replace("", "")));
                                                model.setAdditionalItem(object.getBoolean("AdditionalItem".replace("", "")));
                                                model.setCourse(object.getString("Course").replace("", ""));
                                                model.setCourseCall(object.getBoolean("CourseCall".replace("", "")));
                                                BookingOperationsModelList.add(model);
                                                // SplitTend is true, so the re-check after SETPRICE
                                                // returns to this method.
                                                addPrice(model.getQty(), BookingOperationsModelList.indexOf(model), R.style.DialogTheme, OperationsActivity.this,0,StringToBase64,model.getBText(), PID,view,saldo,true,"");
                                            }
                                    // The follow-up is chosen in order: zero-price warning only,
                                    // else service-charge dialog, else negative-invoice question,
                                    // else the receipt choice once nothing is unpriced. Receipt
                                    // choice: e-bon and e-mail query give option 3, e-bon alone 1,
                                    // e-mail alone 2, and neither creates and prints the bill
                                    // directly. This chain also runs after a price dialog was
                                    // opened.
                                    if (ZeroPriceItems) {
                                        SelvoNorApplication.showToast(OperationsActivity.this, "Nullpreisartikel vorhanden");
                                    } else if (ServiceCharge) {
                                        showDialogServiceCharge(PID, R.style.DialogTheme, OperationsActivity.this,saldo);
                                    }else if (InvoiceNegativ) {
                                        showDialogNegativeInvoice(PID,R.style.DialogTheme,OperationsActivity.this,saldo);
                                    } else if (ckecklast[0]) {
                                         if (eBon[0] && emailabfrage[0]) {
                                             showdialogBonSelection(PID, R.style.DialogTheme, OperationsActivity.this,saldo,3,"","",emailknown[0],"");
                                         }else if (eBon[0]) {
                                             showdialogBonSelection(PID,R.style.DialogTheme,OperationsActivity.this,saldo,1,"","",emailknown[0],"");
                                         } else if (emailabfrage[0]) {
                                             showdialogBonSelection(PID,R.style.DialogTheme,OperationsActivity.this,saldo,2,"","",emailknown[0],"");
                                         } else if (!eBon[0] && !emailabfrage[0]) {
                                             CreateBillRD(PID, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses,saldo,0,"");
                                         }
                                    }
                                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                } else {
                                    Toast.makeText(OperationsActivity.this, ErrorText, Toast.LENGTH_SHORT).show();
                                    SelvoNorApplication.hideKeyBoard(view, getApplicationContext());
                                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                }
                            } catch (Exception e) {
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                e.printStackTrace();
                                Bundle params = new Bundle();
                                params.putString("FAIL", "" + e);
                                mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                            }
                        } else {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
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
            Bundle params = new Bundle();
            params.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }

    }

    /**
     * find with ^ and $ and no MULTILINE flag succeeds only when the whole text matches. A null
     * email makes matcher throw NullPointerException. Callers trim the address before calling.
     */
    public static boolean validateEmail(String email){
        Matcher matcher=VALID_EMAIL_ADDRESS_REGEX.matcher(email);
        return matcher.find();
    }

    // Price input dialog for a booking
    public void addPrice(final double ammount, final int position, int animations, final Context context, final int pid, final String b64Text, String stringPrice, final int operationPID, final View view,
                         final double saldo, final boolean SplitTend, final String PayMethodName) {
        // position must index BookingOperationsModelList, since the OK handlers read the booking
        // id there. b64Text, view, saldo, SplitTend and PayMethodName are handed on unchanged, so
        // the check can be repeated after SETPRICE.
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
        // Every * in the description text is replaced by the booking text with a space on either
        // side.
        tvDesc1.setText((tvDesc1.getText().toString().replace("*", " " + stringPrice + " ")));
        Button ok_button = dialog.findViewById(R.id.ok_button);
        final EditText etCount = dialog.findViewById(R.id.etCount);
        etCount.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));
        // Keeps the last non-empty text. If reading the edit fails, that text is restored and the
        // cursor moved to its end.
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
                    if (editable.toString().equals("")) {
                        return;
                    }
                    sBackup = editable.toString();
                } catch (Exception e) {
                    etCount.setText(sBackup);
                    etCount.setSelection(etCount.getText().toString().length());
                }
            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field must hold more than blanks or end with a comma, and be more than a
                // lone comma.
                if ((!etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().endsWith(",")) && !etCount.getText().toString().trim().equals(",")) {
                    // operationPID is the operation being billed. The comma becomes a
                    // decimal point, so "12,5" is sent as 12.5 and "12," as 12.0.
                    SetPriceAllBooking(operationPID, BookingOperationsModelList.get(position).getBID(), Double.parseDouble(etCount.getText().toString().replace(',', '.')), b64Text, view, saldo, SplitTend, PayMethodName);
                    dialog.dismiss();
                }
            }
        });

        etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done with acceptable text acts like OK and marks the action handled; anything
                // else returns false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if ((!etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().endsWith(",")) && !etCount.getText().toString().trim().equals(",")) {
                        Log.e("setpriceapicall","addpriceinmethod");
                        Log.e("setpriceapicall","setprice_ok_button");
                        SetPriceAllBooking(operationPID, BookingOperationsModelList.get(position).getBID(), Double.parseDouble(etCount.getText().toString().replace(',', '.')), b64Text, view, saldo, SplitTend, PayMethodName);
                        dialog.dismiss();
                        handled = true;
                    }
                }
                return handled;
            }
        });

        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        // Cancel hides the keyboard and the progress and closes without SETPRICE, so the billing
        // flow stops at this booking.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                        SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                etCount.setText("");
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * Sends SETPRICE for booking bid of operation pid. The parameter named qty carries the price
     * entered in addPrice, for example 12.5.
     */
    private void SetPriceAllBooking(int pid, int bid, double qty, String b64Text, View view, double saldo, boolean SplitTend, String PayMethodName) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", this.getResources().getString(R.string.loading));
            ArrayList<SetPriceData> setPriceDataia = new ArrayList<>();
            setPriceDataia.add(new SetPriceData(pid, bid, qty));
            SetPrice setPrice = new SetPrice(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETPRICE", setPriceDataia);
            String jsonInString = new Gson().toJson(setPrice);
            Log.e("json B'fore base64", jsonInString);
            byte[] bytes = jsonInString.getBytes();
            String data = Base64.encodeToString(bytes, Base64.DEFAULT).replace("\n", "");
            Log.e("datavaluevvffdfgfg", data);

            setPriceApi( data, b64Text, pid, view, saldo, SplitTend, PayMethodName);
        } else {
            SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * On success this stores the returned last booking, balance and booking count and shows the
     * new balance. It then repeats the check-bill request b64Text: through SplitCheckBillApi when
     * SplitTend is true, else through SplitCheckBillApiPayment with PayMethodName. A non-zero
     * ErrorCode shows ErrorText and ends the flow.
     */
    private void setPriceApi(String data, String b64Text, int pid, View view, double saldo, boolean SplitTend, String PayMethodName) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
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
                            byte[] data = Base64.decode(baseRes, Base64.DEFAULT);
                            String Resstring = new String(data);
                            JSONObject object = new JSONObject((String) Resstring.toString());
                            JSONObject objError = object.getJSONObject("ErrorInfo");
                            int ErrorCode = objError.optInt("ErrorCode");
                            String ErrorTest = objError.getString("ErrorText").replace("\"", "");
                            if (ErrorCode != 0) {
                                SelvoNorApplication.showToast(OperationsActivity.this, ErrorTest);
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            } else {
                                JSONObject object3 = object.getJSONObject("MessageInfo");
                                int messageID = object3.optInt("MessageID");
                                String messageText = object3.getString("MessageText").replace("\"", "");
                                JSONObject dataObject = object.getJSONObject("Data");
                                double OperationSaldo = dataObject.getDouble("OperationSaldo");
                                int bookingCount = dataObject.getInt("BookingCount");
                                JSONObject objLastBooking = dataObject.getJSONObject("LastBooking");
                                // These stored values are what the rest of the app reads as the
                                // current last booking.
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
                                // Shows the balance in German format; for example 31.0 appears as
                                // "31,00 €".
                                mTitlePrice.setText(String.valueOf(n.format(OperationSaldo)));//saldo
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                if(SplitTend){
                                    SplitCheckBillApi(pid, b64Text, view, saldo);
                                }
                                else{
                                    SplitCheckBillApiPayment(pid, b64Text, view, PayMethodName, saldo);
                                }
                                 }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                        Log.i("ErrorBody", response.message());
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

    // Service charge dialog
    public void showDialogServiceCharge(final int pid, int animationStyle, Context context, final double saldo) {
        // Service-charge dialog for the print-invoice path. Confirming leads to the
        // negative-invoice question or straight to CreateBillRD.
        final EditText etcalculatedQuantity;
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_extra_content);
        etcalculatedQuantity = dialog.findViewById(R.id.etcalculatedQuantity);

        etcalculatedQuantity.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The decimal watcher is attached before the field is prefilled, so the proposed amount,
        // e.g. 2.5 shown as "2.5", already passes through it.
        etcalculatedQuantity.addTextChangedListener(new DecimalInputTextWatcher(etcalculatedQuantity, 2));
        etcalculatedQuantity.setText(String.valueOf(ServiceChargeAmount));
        Button ok_button = dialog.findViewById(R.id.ok_button);
        TextView tvTitle = dialog.findViewById(R.id.title);
        tvTitle.setText(getResources().getText(R.string.Servicegebühr));
        TextView priceCalText = dialog.findViewById(R.id.priceCal);
        priceCalText.setVisibility(View.GONE);
        TextView tvG = dialog.findViewById(R.id.tvG);
        tvG.setVisibility(View.GONE);
        priceCalText.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked cases: "3,5" sets ServiceChargeAccept and bills 3.5. "3," does not set
                // it, yet is parsed as 3.0 and billed, with ServiceChargeAccept left at its
                // earlier value, which is false after a fresh check-bill reply. Empty text keeps
                // the dialog open.
                if (!etcalculatedQuantity.getText().toString().equalsIgnoreCase("") && !etcalculatedQuantity.getText().toString().endsWith(",")) {
                    ServiceChargeAccept = true;
                }
                if (etcalculatedQuantity.getText().toString().equalsIgnoreCase("")) {
                    return;
                }
                ServiceChargeAmount = Double.parseDouble(etcalculatedQuantity.getText().toString().replace(",", "."));
                if (InvoiceNegativ) {
                    // A negative invoice still needs a yes or no answer before the bill is
                    // created.
                    showDialogNegativeInvoice(pid, R.style.DialogTheme, OperationsActivity.this, saldo);
                } else {
                    CreateBillRD(pid, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses, saldo, 0, "");
                }
                dialog.dismiss();
            }
        });

        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        // Cancel closes without creating a bill.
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

    /**
     * Receipt-choice dialog. opt 0 shows a QR code decoded from qrString with the invoice number;
     * 1 hides the e-mail choice; 2 hides the e-bon choice; 3 shows both. Each choice creates the
     * bill: CreateBill with PaymentMethod when one is given, otherwise CreateBillRD with the
     * print-invoice spinner values. The last numeric argument is 0 for print, 1 for e-bon and 2
     * for e-mail.
     */
    public void showdialogBonSelection(final int PID, int animationSource, Context context, final double saldo, int opt, final String qrString, String rechnungsnr, String emailAddressExist, String PaymentMethod) {

        Log.e("BonSelection", "inoperationactivitiy");
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_q_or_email);
        ImageView QRCode = dialog.findViewById(R.id.QRCode);
        Button sendEmail = dialog.findViewById(R.id.send_email);
        Button printBill = dialog.findViewById(R.id.print_bill);
        Button showEBon = dialog.findViewById(R.id.show_eBon);
        TextView title = dialog.findViewById(R.id.title);
        Button cancel = dialog.findViewById(R.id.cancel_button);
        Button printqrcode = dialog.findViewById(R.id.printQRCode);
        TextView rechnungnrtxt = dialog.findViewById(R.id.textRechnungNRQR);
        final LinearLayout emailll = dialog.findViewById(R.id.EmailLL);
        final LinearLayout eBonll = dialog.findViewById(R.id.EbonLL);
        final EditText editText = dialog.findViewById(R.id.etText);
        final LinearLayout editWrapper = dialog.findViewById(R.id.editwrapper);
        final LinearLayout print_bill_wrapper = dialog.findViewById(R.id.print_bill_wrapper);
        // The address field starts hidden and appears only when the e-mail choice needs an
        // address.
        editWrapper.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);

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
            // The print-QR button is made visible only after the image decoded; a failed decode is
            // only printed.
            try {
                Bitmap bitmap;
                InputStream inputStream = new ByteArrayInputStream(qrString.getBytes());
                bitmap = Base64DeEncode.decodeImageBitmap(inputStream);
                QRCode.setImageBitmap(bitmap);
                QRCode.getWidth();
                QRCode.getHeight();

                printqrcode.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        printqrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends QRPRINT with the same text the code image was made from.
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
                // Done on the address field: a valid trimmed address creates the e-mail bill and
                // closes the dialog. An invalid one shows noValidEmail and keeps it open. Either
                // way the action is consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e("Listener", "emailtest");
                    String email = editText.getText().toString().trim();
                    Log.e("Listener", email);
                    if (validateEmail(email)) {
                        Log.e("Listener", "valid");
                        if (!PaymentMethod.equalsIgnoreCase("")) {
                            Log.e("Listener", "createbill");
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

                // A known address from the check-bill reply is billed at once. Without one, the
                // first tap swaps the print row and the e-bon row for the address field and forces
                // the keyboard up; the next tap validates the typed address.
                if (!emailAddressExist.equalsIgnoreCase("")) {
                    if (!PaymentMethod.equalsIgnoreCase("")) {
                        CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, emailAddressExist, 2);
                    } else {
                        CreateBillRD(PID, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses, saldo, 2, emailAddressExist);
                    }

                } else {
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

                // E-bon choice: the bill is created with 1 and no address.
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
                // Print choice: the bill is created with 0 and no address.
                if (!PaymentMethod.equalsIgnoreCase("")) {
                    CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);
                } else {
                    CreateBillRD(PID, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses, saldo, 0, "");
                }
                dialog.dismiss();
            }
        });


        // replaces the keyboard-hiding listener set above, and hides the keyboard too
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Negative-invoice question for the print-invoice path. Both answers create the bill through
     * CreateBillRD, OK with InvoiceNegativ true and cancel with it false.
     */
    public void showDialogNegativeInvoice(final int PID, int animationResource, Context context, final double saldo) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = animationResource;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.negative_invoice);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button okButton = dialog.findViewById(R.id.ok_button);
        TextView Titledialog = dialog.findViewById(R.id.title);
        Titledialog.setText(getResources().getText(R.string.InvoiceNegativ));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceNegativ = true;
                CreateBillRD(PID, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses, saldo, 0, "");
                dialog.dismiss();
            }
        });


        Button cancecelBtn = dialog.findViewById(R.id.cancel_button);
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
     * Print-invoice dialog: the user picks a payment method and a printer type and may ask for a
     * hospitality receipt; the bill button then starts the check-bill flow. It assigns the shared
     * dialog field that spin and spin1 need.
     */
    public void RDPrintInvoiceDialog(final int PID, int animationResource, Activity activity, final String date, View view, final String source, final String BookItemsCount) {

        Log.e("Invoice", "Invoicedialog ist aktiv");
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rd_print_invoice);
        Switch sw = dialog.findViewById(R.id.mySwitch);
        ImageView ivCross = dialog.findViewById(R.id.ivCross);
        dialog.setCancelable(true);
        // The switch is reset before its listener is attached, so this reset does not fire
        // onCheckedChanged; receiptForGuestExpenses is reset directly to match the switch.
        sw.setChecked(false);
        receiptForGuestExpenses = false;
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

        Button billPrintBtn = dialog.findViewById(R.id.billPrinter);
        LinearLayout llBewirtungsbeleg = dialog.findViewById(R.id.llBewirtungsbeleg);

        // The hospitality-receipt row is hidden in snack mode.
        if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
            llBewirtungsbeleg.setVisibility(View.GONE);
        } else {
            llBewirtungsbeleg.setVisibility(View.VISIBLE);
        }

        // BookItemsCount is the German-formatted total, e.g. "12,50", which becomes 12.5. In snack
        // mode "0,00" or a call from FragOperations, which first sets fromOperationOverview, sends
        // CHECKBILLWITHLOCK; anything else sends CHECKBILL. Without snack mode a call from
        // FragOperations sends CHECKBILLWITHLOCK whatever the total, "0,00" closes the operation
        // without a bill, and anything else sends CHECKBILL.
        billPrintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                    if(BookItemsCount.equalsIgnoreCase("0,00")){
                        GetCheckBillFromBookings(PID, spinner_item, date, view,Double.parseDouble(BookItemsCount.replace(",", ".")));

                    }else {

                        if (source.equalsIgnoreCase("fromFragOperations")) {
                            if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", true);
                                GetCheckBillFromBookings(PID, spinner_item, date, view,Double.parseDouble(BookItemsCount.replace(",", ".")));
                            } else {
                                GetCheckBillFromBookings(PID, spinner_item, date, view,Double.parseDouble(BookItemsCount.replace(",", ".")));

                            }
                        } else {
                            GetCheckBill(PID, spinner_item, date, view, Double.parseDouble(BookItemsCount.replace(",", ".")));
                        }
                    }
                    
                } else {
                    if (source.equalsIgnoreCase("fromFragOperations")) {
                        GetCheckBillFromBookings(PID, spinner_item, date, view, Double.parseDouble(BookItemsCount.replace(",", ".")));
                    } else if (BookItemsCount.equalsIgnoreCase("0,00")) {
                        getCloseOperation(PID);
                    } else {
                        GetCheckBill(PID, spinner_item, date, view, Double.parseDouble(BookItemsCount.replace(",", ".")));
                    }
                }
                dialog.dismiss();
            }
        });
        // This later call is the one in effect: back and outside taps cannot cancel the dialog.
        dialog.setCancelable(false);
        // The spinners are wired only now, after the shared dialog has its content view.
        spin();
        spin1();
        dialog.show();

    }

    /**
     * Sends QRPRINT for the given receipt text; both branches send the same request.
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
     * Only a non-zero ErrorCode is reported, as a toast. Success and HTTP errors show nothing.
     */
    public void printqrcodeAPI(String requestQRPrint) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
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
                            int ErrorCode= errorobj.optInt("ErrorCode");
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

    /**
     * Builds CREATEBILL for a known payment method. A total (invoiceAmount) of exactly 0 is sent
     * at once through createBillApi; any other total opens ShowBillActivity with the encoded
     * request and the static invoice values. At every call here paidAmount receives the service
     * charge, isCard the accept flag, isCash and withoutPrint the negative-invoice flag, and
     * bookingID the receipt choice.
     */
    public void CreateBill(int pid, String paymentMethod, double paidAmount, boolean isCard, boolean isCash, boolean withoutPrint, String date, double invoiceAmount, String document, int bookingID) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayList<CreateBillData> data = new ArrayList<>();
            CreateBillData billData = new CreateBillData(pid, paymentMethod, paidAmount, isCard, isCash,
                    withoutPrint, bookingID, SelvoNorApplication.getInstance().useString("SwitchKassenlade"), document);
            data.add(billData);

            CreateBill createBill = new CreateBill(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CREATEBILL", data);
            Gson gson = new Gson();
            String json = gson.toJson(createBill);
            Log.e("json B'fore base64", json);


            //Base64
            String value = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", value);

            if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                // The comparison is exact: 0.0 goes straight to the server, while 0.01 opens the
                // bill screen. In snack mode saldoIsZero records which case applied.
                if (invoiceAmount == 0) {
                    SelvoNorApplication.getInstance().saveBoolean("saldoIsZero", true);
                    createBillApi(value);
                } else {
                    SelvoNorApplication.getInstance().saveBoolean("saldoIsZero", false);
                    Intent intent = new Intent(this, ShowBillActivity.class);
                    intent.putExtra("encodedString", value);
                    intent.putExtra("splitBoolean", false);
                    intent.putExtra("paymentMethod", paymentMethod);
                    intent.putExtra("InvoiceAmount", InvoiceAmount);
                    intent.putExtra("PaymentType", PaymentType);
                    intent.putExtra("PaymentInfo", PaymentInfo);
                    startActivity(intent);
                }
            } else {
                if (invoiceAmount == 0) {
                    createBillApi(value);
                } else {
                    Intent intent = new Intent(this, ShowBillActivity.class);
                    intent.putExtra("encodedString", value);
                    intent.putExtra("splitBoolean", false);
                    intent.putExtra("paymentMethod", paymentMethod);
                    intent.putExtra("InvoiceAmount", InvoiceAmount);
                    intent.putExtra("PaymentType", PaymentType);
                    intent.putExtra("PaymentInfo", PaymentInfo);
                    startActivity(intent);
                }
            }
        } else {
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends CREATEBILL after adding Workstation and PaymentType to Data[0], keeping the original
     * request if that fails. On success the activity starts a fresh copy of itself and finishes. A
     * non-2xx reply runs no branch, so the progress is not closed here.
     */
    public void createBillApi(String value) {
        bookedItemsModelsList.clear();
        try {
            JSONObject json = new JSONObject(new String(Base64.decode(value, Base64.DEFAULT)));
            JSONArray dataList = json.getJSONArray("Data");
            JSONObject dataObject = dataList.getJSONObject(0);
            dataObject.put("Workstation", MainActivity.workStationName);
            dataObject.put("PaymentType", PaymentType);
            // Base64.DEFAULT breaks lines every 76 characters. Removing the
            // newlines keeps the value on one line inside the quoted body below.
            value = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT).replace("\n", "");
        } catch (JSONException e) {
            Log.e("sptrans", "i'm to stupid to add new things to an existing json therefore i need to throm some error...");
        }

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), "\"" + value + "\"");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String result = response.body();
                            String decodedResult = new String(Base64.decode(result, Base64.DEFAULT));
                            JSONObject jsonObject = new JSONObject(decodedResult);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int code = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText").replace("\"", "");
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("Data");
                                // All three snack-mode branches clear fromOperationOverview and
                                // restart the activity the same way; they differ only in whether
                                // the progress is closed here.
                                if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                    if (SelvoNorApplication.getInstance().useBoolean("fromOperationOverview") && SelvoNorApplication.getInstance().useBoolean("saldoIsZero")) {
                                        SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", false);
                                        Intent intent = new Intent(OperationsActivity.this, OperationsActivity.class);
                                        startActivity(intent);
                                        finish();
                                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                    } else if (SelvoNorApplication.getInstance().useBoolean("fromOperationOverview")) {
                                        SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", false);
                                        Intent intent = new Intent(OperationsActivity.this, OperationsActivity.class);
                                        startActivity(intent);
                                        finish();
                                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                    } else {
                                        SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", false);
                                        Intent intent = new Intent(OperationsActivity.this, OperationsActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    Intent intent = new Intent(OperationsActivity.this, OperationsActivity.class);
                                    startActivity(intent);
                                    finish();
                                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                }

                            } else {
                                Toast.makeText(OperationsActivity.this, errorText, Toast.LENGTH_SHORT).show();
                                Log.i("ErrorBody", response.message());
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            }
                            return;
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                            return;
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
            SelvoNorApplication.getInstance().hideProgress(this);
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Print-invoice counterpart of CreateBill. At every call here paidAmount receives the service
     * charge, isCard the accept flag, isCash and withoutPrint the negative-invoice flag,
     * paymentMethod and document the two spinner values, useCreditInvoice the hospitality switch,
     * invoiceReceiver the receipt choice and comment the e-mail address. The same 0 or non-0 rule
     * picks the route, but no saldoIsZero flag is stored.
     */
    public void CreateBillRD(int pid, String paymentMethod, double paidAmount, boolean isCard, boolean isCash, boolean withoutPrint, String date, String document, boolean useCreditInvoice, double invoiceAmount, int invoiceReceiver, String comment) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayList<CreateBillDataRD> data = new ArrayList<>();
            CreateBillDataRD billData = new CreateBillDataRD(pid, paymentMethod, paidAmount, isCard, isCash,
                    withoutPrint, document, useCreditInvoice, comment, invoiceReceiver, SelvoNorApplication.getInstance().useString("SwitchKassenlade"));
            data.add(billData);

            CreateBillRD createBill = new CreateBillRD(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CREATEBILL", data);
            Gson gson = new Gson();
            String json = gson.toJson(createBill);
            Log.e("json B'fore base64", json);


            //Base64
            String value = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", value);

            if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                if (invoiceAmount == 0) {
                    createBillApi(value);
                } else {
                    Intent intent = new Intent(this, ShowBillActivity.class);
                    intent.putExtra("encodedString", value);
                    intent.putExtra("splitBoolean", false);
                    intent.putExtra("paymentMethod", paymentMethod);
                    intent.putExtra("InvoiceAmount", InvoiceAmount);
                    intent.putExtra("PaymentType", PaymentType);
                    intent.putExtra("PaymentInfo", PaymentInfo);
                    startActivity(intent);
                }
            } else {
                if (invoiceAmount == 0) {
                    createBillApi(value);
                } else {
                    Intent intent = new Intent(this, ShowBillActivity.class);
                    intent.putExtra("encodedString", value);
                    intent.putExtra("splitBoolean", false);
                    intent.putExtra("paymentMethod", paymentMethod);
                    intent.putExtra("InvoiceAmount", InvoiceAmount);
                    intent.putExtra("PaymentType", PaymentType);
                    intent.putExtra("PaymentInfo", PaymentInfo);
                    startActivity(intent);
                }

            }

        } else {
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Binds the payment spinner in the shared dialog. A Spinner reports its initial selection once
     * laid out, so spinner_item normally holds the first method even if the user never touches it.
     */
    public void spin() {
        Spinner spinner = dialog.findViewById(R.id.spinner1);
        spinner.setAdapter(spinnerAdapterPrintInVoice);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinner_item = MainActivity.paymentMethodList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Same for the printer-type spinner, writing spinner_Item2.
     */
    public void spin1() {
        Spinner spinner = dialog.findViewById(R.id.spinner2);
        spinner.setAdapter(spinnerAdapterPrinterType);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinner_Item2 = MainActivity.printerTypesList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Lists the given booked items on the shared dialog, replacing whatever dialog that field
     * held. No close action is attached here.
     */
    public void bookedItemsList(ArrayList<BookedItemsModel> booked, int pid, Activity operationsActivity) {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.booked_items_list);
        dialog.setCancelable(false);

        ListView customListView2 = dialog.findViewById(R.id.listviewBookedItems);
        BookedListItemsadapter customListAdapter2 = new BookedListItemsadapter(this, booked);
        customListView2.setAdapter(customListAdapter2);
        dialog.show();
    }

    /**
     * Sends GETADDITIONALTEXTS for booking bid of operation pid; GetAdditionalTextData takes bid
     * before pid. The reply opens the additional-text dialog.
     */
    public void getAdditionalText(int pid, int bid, String date) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayList<GetAdditionalTextData> data = new ArrayList<>();
            GetAdditionalTextData additionalTextData = new GetAdditionalTextData(bid, pid);
            data.add(additionalTextData);
            GetAdditionalText getAdditionalText = new GetAdditionalText(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETADDITIONALTEXTS", data);
            Gson gson = new Gson();
            String json = gson.toJson(getAdditionalText);
            Log.e("json B'fore base64", json);

            //Base64
            String value = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", value);

            getAdditionalTextsApiApi(value, pid, bid, date);
        } else {
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * On ErrorCode 0 the AdditionalTexts array fills arr and arr2 before the dialog opens, since
     * the dialog reads those fields. Any other code, HTTP error or failure is only logged; no
     * progress dialog is involved.
     */
    private void getAdditionalTextsApiApi(String value, int pid, int bid, String date) {
        Log.e("Additonal", "TEXT TEST");
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            Call<String> call = apiService.submitData((SelvoNorApplication.getInstance().useString("mEtClientId")), "\"" + value + "\"");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String result = response.body();
                            String decodedResult = new String(Base64.decode(result, Base64.DEFAULT));
                            JSONObject jsonObject = new JSONObject(decodedResult);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int code = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText").replace("\"", "");
                            if (code == 0) {
                                JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                                int messageId = messageInfo.optInt("MessageID");
                                String messageText = messageInfo.getString("MessageText").replace("\"", "");
                                JSONObject data = jsonObject.getJSONObject("Data");
                                String display = data.getString("DisplayText");
                                JSONArray additionalTexts = data.getJSONArray("AdditionalTexts");
                                arr = new String[additionalTexts.length()];
                                arr2 = new String[additionalTexts.length()];
                                for (int i = 0; i < additionalTexts.length(); i++) {
                                    JSONObject textObject = additionalTexts.getJSONObject(i);
                                    arr[i] = textObject.getString("AdditionalText");
                                    arr2[i] = textObject.getString("AdditionalTextValue");
                                    Log.e("Werte", "AT: " + arr[i] + " ATV: " + arr2[i]);
                                }

                                showDialogAdditionalText(R.style.DialogTheme, OperationsActivity.this, pid, bid, date);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Re-reads the stored operation with GETOPERATION. The reply is only checked for an error,
     * whose text is shown. OprPID must be an integer string.
     */
    public void getOperations() {
        SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList<GetOperationData> data = new ArrayList<>();
            GetOperationData getOperationData = new GetOperationData(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
            data.add(getOperationData);

            GetOperation getOperation = new GetOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETOPERATION", data);
            Gson gson = new Gson();
            String json = gson.toJson(getOperation);
            Log.e("json B'fore base64", json);


            //Base64
            String value = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", value);

            getOperationApi(value);
        } else SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
    }

    private void getOperationApi(String value) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            Call<String> call = apiService.submitData((SelvoNorApplication.getInstance().useString("mEtClientId")), "\"" + value + "\"");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            Log.e("response", response.body());
                            String result = response.body();
                            String decodedResult = new String(Base64.decode(result, Base64.DEFAULT));
                            JSONObject jsonObject = new JSONObject(decodedResult);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int code = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText").replace("\"", "");
                            if (code == 0) {
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            } else {
                                Toast.makeText(OperationsActivity.this, errorText, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                        Log.i("ErrorBody", response.message());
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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * An empty or blank Value leaves the additional value unset. A non-empty Value must parse as a float,
     * or NumberFormatException reaches the caller. A null Value throws at equalsIgnoreCase.
     */
    public void setAdditionalText(int PID, int BID, String date, String ItemValue, String Value) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayList<SetAdditionalTestsData> data = new ArrayList<>();
            // BID and PID go to SetAdditionalTestsData in that order; ItemValue is the full text
            // of the field.
            SetAdditionalTestsData setAdditionalTestsData = new SetAdditionalTestsData(BID, PID, ItemValue);
            if (!Value.trim().equalsIgnoreCase("")) {
                setAdditionalTestsData.setAdditionalValue(Float.parseFloat(Value));
            }
            data.add(setAdditionalTestsData);
            SetAddtionalText setAddtionalText = new SetAddtionalText(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETADDITIONALTEXT", data);
            Gson gson = new Gson();
            String json = gson.toJson(setAddtionalText);
            Log.e("json B'fore base64", json);

            //Base64
            String value = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", value);

            setAdditionalTextsApiApi(value, PID, BID, date);
        } else {
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Bid receives the operation id and Nr the booking id from setAdditionalText. On ErrorCode 0
     * the operation is reloaded through getOperations.
     */
    private void setAdditionalTextsApiApi(final String data, final int Bid, final int Nr, final String date) {
        final ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        try {
            final String afterjsonData = "\"" + data + "\"";
            Call<String> call = ai.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), afterjsonData);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            final String res = response.body();
                            final String Base64EncodedStr = "" + res;
                            final byte[] Base64EncodedBytes = Base64.decode(Base64EncodedStr, Base64.DEFAULT);
                            final String Base64EncodedString = new String(Base64EncodedBytes);

                            final JSONObject jsonRootObject = new JSONObject(Base64EncodedString);
                            final JSONObject jsonRootObject2 = jsonRootObject.getJSONObject("ErrorInfo");
                            int ErrorCode = jsonRootObject2.optInt("ErrorCode");
                            String ErrorText = jsonRootObject2.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");

                            if (ErrorCode == 0) {
                                getOperations();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            //FireBase
                            final Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        String message = response.message();
                        Log.i("ErrorBody", message);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            //FireBase
            final Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Additional-text dialog. List taps append texts to etText and add their values to the hidden
     * invisText; the tick sends the result. Bid and Nr arrive as the operation and booking ids and
     * go to setAdditionalText in that order. arr and arr2 must be filled first.
     */
    public void showDialogAdditionalText(final int animationSource, final Activity activity, final int Bid, final int Nr, final String date) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_addtional_texts);

        Button btnMedium = dialog.findViewById(R.id.tvMedium);
        Button btnWelldone = dialog.findViewById(R.id.tvWelldone);
        Button btnRare = dialog.findViewById(R.id.tvRare);
        TextView getdata = dialog.findViewById(R.id.tvGetData);
        LinearLayout llGetData = dialog.findViewById(R.id.llGetData);
        LinearLayout llShowData = dialog.findViewById(R.id.llShowData);
        ImageView ivGetDataCross = dialog.findViewById(R.id.ivGetDataCross);
        ImageView ivClear = dialog.findViewById(R.id.ivClear);
        ImageView ivMinus = dialog.findViewById(R.id.ivMinus);
        ImageView tick = dialog.findViewById(R.id.tick);
        final EditText etText = dialog.findViewById(R.id.etText);
        final EditText invisibleText = dialog.findViewById(R.id.invisText);
        // Looked up in the activity's layout, not in the dialog.
        TextView tvGprice = findViewById(R.id.tvGprice);


        // Starts from the stored AddText of the last booking.
        etText.setText(SelvoNorApplication.getInstance().useString("AddText"));

        // count the additional texts that carry a price
        int calc = 0;
        for (int i = 0; i < arr.length; i++) {
            if (!arr2[i].equalsIgnoreCase("") && !arr2[i].equalsIgnoreCase(" ") && !arr2[i].equalsIgnoreCase(("0.0"))) {
                calc++;
            }
        }
        // checkArray holds the texts with a real value: not empty, not a single space and not
        // "0.0". If the field already contains one of them, the keyboard is not raised on focus.
        final String[] checkArray = new String[calc];
        int index_Arr = 0;
        for (int i = 0; i < arr.length; i++) {
            if (!arr2[i].equalsIgnoreCase("") && !arr2[i].equalsIgnoreCase(" ") && !arr2[i].equalsIgnoreCase(("0.0"))) {
                checkArray[index_Arr] = arr[i];

                Log.e("ArrayTest", checkArray[index_Arr]);
                String test = etText.getText().toString();
                if (test.contains(checkArray[index_Arr])) {
                    etText.setShowSoftInputOnFocus(false);
                }
                index_Arr++;
            }
        }

        Log.e("EditText", etText.getText().toString());


        ListView listView = dialog.findViewById(R.id.listView);
        GetAddtionalTestsAdapter getAddtionalTestAdapter = new GetAddtionalTestsAdapter(activity, arr);
        listView.setAdapter(getAddtionalTestAdapter);
        etText.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A priced text already contained in the field is not added again; texts without a
                // value may be appended repeatedly.
                boolean checkForAdditional = true;

                for (int i = 0; i < checkArray.length; i++) {
                    Log.e("Test", checkArray[i] + " " + String.valueOf(checkArray.length));
                    if (etText.getText().toString().contains(checkArray[i])) {
                        if (arr[position].equalsIgnoreCase(checkArray[i])) {
                            checkForAdditional = false;
                        }
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                }
                if (checkForAdditional) {
                    etText.append(" " + arr[position] + " ");
                    float taddValue;
                    // Values add up as floats. An empty hidden field and a tap on a text worth
                    // "1.5" store "1.5"; a later tap on one worth "2.0" stores "3.5". An empty
                    // value counts as 0.
                    if (!invisibleText.getText().toString().equalsIgnoreCase("") && !invisibleText.getText().toString().equalsIgnoreCase(" ")) {
                        Log.e("Print AdditionalValue", invisibleText.getText().toString());
                        taddValue = Float.parseFloat(invisibleText.getText().toString());
                        Float addValue = arr2[position].trim().equals("") ? 0f : Float.parseFloat(arr2[position]);
                        float totalAdditionalValue = taddValue + addValue;
                        invisibleText.setText(String.valueOf(totalAdditionalValue));
                        etText.setShowSoftInputOnFocus(false);
                        Log.e("Print AdditionalValue", invisibleText.getText().toString());
                    } else {
                        invisibleText.setText(String.valueOf(arr2[position]));
                    }
                }
                // Tapping a priced text also keeps the keyboard down.
                if (!arr2[position].equalsIgnoreCase("") && !arr2[position].equalsIgnoreCase(" ") && !arr2[position].equalsIgnoreCase(("0.0"))) {
                    etText.setShowSoftInputOnFocus(false);
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        });
        tick.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Non-empty text is sent and stored as AddText. A value in the hidden
                        // field is also added locally to the stored Saldo and GPrice and shown:
                        // Saldo "10.0" plus 3.5 displays "13,50 €". Empty text shows NoData and
                        // closes without a request.
                        if (!etText.getText().toString().equalsIgnoreCase("")) {
                            setAdditionalText(Bid, Nr, date, etText.getText().toString(), invisibleText.getText().toString());
                            SelvoNorApplication.getInstance().saveString("AddText", etText.getText().toString());

                            if (!invisibleText.getText().toString().equalsIgnoreCase("") && !invisibleText.getText().toString().equalsIgnoreCase(" ")) {
                                float oldSaldo = Float.parseFloat(SelvoNorApplication.getInstance().useString("Saldo"));
                                float newSaldo = Float.parseFloat((invisibleText.getText().toString()));
                                float oldGPrice = Float.parseFloat(SelvoNorApplication.getInstance().useString("GPrice"));
                                mTitlePrice.setText(String.valueOf(n.format(oldSaldo + newSaldo)));
                                tvGprice.setText(String.valueOf(n.format(oldGPrice + newSaldo)));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(oldGPrice + newSaldo));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(oldSaldo + newSaldo));
                                etText.setShowSoftInputOnFocus(false);
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            }
                            dialog.dismiss();
                        } else {
                            Toast.makeText(OperationsActivity.this, R.string.NoData, Toast.LENGTH_SHORT).show();
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            dialog.dismiss();
                        }
                        SelvoNorApplication.hideKeyBoard(v, OperationsActivity.this.getApplicationContext());
                    }
                });

        ivMinus.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the last character; an empty field is left as is.
                        String str = etText.getText().toString();
                        if (!str.equalsIgnoreCase("")) {
                            etText.setText(str.substring(0, str.length() - 1));
                        }
                    }
                });
        btnMedium.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Appends " Medium " only when the text does not already contain Medium.
                        if (!etText.getText().toString().contains("Medium")) {
                            etText.setText(etText.getText().toString() + " Medium ");
                            etText.setSelection(etText.getText().length());
                        }
                    }
                });

        ivClear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the field and closes without sending anything.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                        etText.setText("");
                        dialog.dismiss();
                    }
                });
        ivGetDataCross.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Hides the soft keyboard of the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);

    }

    /**
     * Sends OPENOPERATION for operation opr. tableName fills the second OpenOperation argument,
     * where other requests pass the timestamp.
     */
    public void getOpenOperation(int opr, String tableName) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));

            String command = "OPENOPERATION";
            ArrayList<OpenOperationData> data = new ArrayList<>();
            data.add(new OpenOperationData(opr));
            OpenOperation operation = new OpenOperation(SelvoNorApplication.getInstance().
                    useString("mEtClientId"),
                    tableName, command, data);

            String json = new Gson().toJson(operation);
            Log.e("json B'fore base64", json);

            final byte[] data1 = json.getBytes();
            String afterbase64 = Base64.encodeToString(data1, Base64.DEFAULT);
            String encodedString = afterbase64.replace("\n", "");
            Log.e("first OpenOperation:::::", encodedString);
            getAOpenOperationApi(encodedString);
        } else {
            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On ErrorCode 0, for each Data entry it collects the course list and colours the courses,
     * stores the operation and last-booking values, drops the Tableplan header when table plans
     * are active, opens a fresh booking screen and hides the table plan. getCourseCallsArrayList
     * is created once per call, so with several entries the course lists accumulate.
     */
    private void getAOpenOperationApi(final String data) {
        final ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        final ArrayList<GetCourseCallListModel> getCourseCallsArrayList = new ArrayList<>();
        try {
            final String afterjsonData = "\"" + data + "\"";
            Call<String> call = ai.submitData((SelvoNorApplication.getInstance().useString("mEtClientId")), afterjsonData);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            final Bundle bundle = new Bundle();


                            Log.e("response", response.body());
                            String res = response.body();
                            String Base64EncodedStr = "" + res;
                            byte[] Base64EncodedBytes = Base64.decode(Base64EncodedStr, Base64.DEFAULT);
                            String Base64EncodedString = new String(Base64EncodedBytes);

                            JSONObject jsonRootObject = new JSONObject(Base64EncodedString);
                            JSONObject jsonRootObject2;
                            jsonRootObject2 = jsonRootObject.getJSONObject("ErrorInfo");
                            int ErrorCode = jsonRootObject2.optInt("ErrorCode");
                            String ErrorText = jsonRootObject2.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");

                            if (ErrorCode == 0) {

                                JSONArray jsonArray;
                                jsonArray = jsonRootObject.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                                    String TName = jsonObj.getString("TName");
                                    String Info = jsonObj.getString("Info");
                                    double Saldo = jsonObj.getDouble("Saldo");
                                    int BookingCount = jsonObj.getInt("BookingCount");
                                    boolean TakeAway = jsonObj.getBoolean("TakeAway");
                                    JSONArray getCoursCallTimeArray = jsonObj.getJSONArray("ListCourse");
                                    Log.e("Laenge der Arrayliste", String.valueOf(getCoursCallTimeArray.length()));
                                    for (int j = 0; j < getCoursCallTimeArray.length(); j++) {
                                        JSONObject jsonObj2 = getCoursCallTimeArray.getJSONObject(j);
                                        Log.e("Test JSON Structure", jsonObj2.toString());
                                        String Course = jsonObj2.getString("Course");
                                        String CourseTime = jsonObj2.getString("CourseTime");
                                        String CourseCall = jsonObj2.getString("CourseCall");
                                        GetCourseCallListModel getCourseCallsList = new GetCourseCallListModel(Course, CourseTime, CourseCall);
                                        getCourseCallsArrayList.add(getCourseCallsList);
                                    }
                                    FragBookingScreen.setcolorCoursesini(getCourseCallsArrayList);
                                    JSONObject jsonobj = jsonObj.getJSONObject("LastBooking");
                                    FragBookingScreen bookingScreen = new FragBookingScreen();
                                    SelvoNorApplication.getInstance().saveInt("BID", (jsonobj.getInt("BID")));
                                    SelvoNorApplication.getInstance().saveInt("BonNr", (jsonobj.getInt("BonNr")));
                                    SelvoNorApplication.getInstance().saveString("ItemNr", (jsonobj.getString("ItemNr")));
                                    SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(jsonobj.getDouble("Qty")));
                                    SelvoNorApplication.getInstance().saveString("Info", Info);
                                    SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(Saldo));
                                    SelvoNorApplication.getInstance().saveString("TName", TName);
                                    SelvoNorApplication.getInstance().saveBoolean("TakeAway", TakeAway);
                                    SelvoNorApplication.getInstance().saveString("AddText", jsonobj.getString("AddText"));
                                    SelvoNorApplication.getInstance().saveBoolean("Cancel", jsonobj.getBoolean("Cancel"));
                                    SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(jsonobj.getDouble("GPrice")));
                                    SelvoNorApplication.getInstance().saveString("BText", jsonobj.getString("BText"));
                                    SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);

                                    SelvoNorApplication.getInstance().saveString("Course", jsonobj.getString("Course"));
                                    SelvoNorApplication.getInstance().saveBoolean("CourseCall", jsonobj.getBoolean("CourseCall"));

                                    // without snack mode the table plan entry is removed from the menu
                                    if (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0 && !SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                        Log.e("Test der ListView/Tischplan", "Tischplan wird geloescht");
                                        // size - 3 is the Tableplan header only while the list has
                                        // all eight entries, where it sits at index 5; the drawer
                                        // adapter is then told to refresh.
                                        listDataHeader.remove(listDataHeader.size() - 3);
                                        listAdapter.notifyDataSetChanged();
                                    }
                                    // OpenFragment clears the back stack before showing the
                                    // booking screen.
                                    OpenFragment(bookingScreen);
                                    FragOperations.tableplan.setVisibility(View.GONE);
                                    Log.e("setCourseText wird mit", SelvoNorApplication.getInstance().useBoolean("CourseCall") + " " + SelvoNorApplication.getInstance().useString("Course") + "aufgerufen");
                                }

                            } else {
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                SelvoNorApplication.showToast(OperationsActivity.this, ErrorText);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            //FireBase
                            final Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        String message = response.message();
                        Log.i("ErrorBody", message);
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
            //FireBase
            final Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Builds the drawer headers and children. With table plans active (TablePlanCount above 0,
     * snack mode off) it also syncs the local plan files, fills tablelist and shows either the
     * current plan or the list.
     */
    public void prepareListData() {
        Log.e("prepareListData", "Hier bin ich in der Methode");
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        listDataHeader.add(getResources().getString(R.string.Rechnung));
        listDataHeader.add(getResources().getString(R.string.Vorgang));
        listDataHeader.add(getResources().getString(R.string.Kunden));
        listDataHeader.add(getResources().getString(R.string.Extras));
        listDataHeader.add(getResources().getString(R.string.Artikel));



                tablelist = new ArrayList<>();

            if (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0 && !SelvoNorApplication.getInstance().useBoolean("SnackModus")) {

                FragOperations.lasttable = "";

                listDataHeader.add(getResources().getString(R.string.Tableplan));
                // Index 0 is the operation-view entry; plan names follow it.
                tablelist.add(getResources().getString(R.string.Vorgangsansicht));

                try {
                    Log.e("Test der Hashcheck", "VorHashcheck 1");
                    // First start after login: the server hash check, which runs asynchronously,
                    // and loading of the stored plans.
                    if (MainActivity.isStartedFirstTime) {
                        Log.e("Test der Hashcheck", "VorHashcheck 2");

                        getCurrentTP_Hash();
                        FragOperations.readInTablePlans();

                        Log.e("Test der Hashcheck", "NachHashCheck");

                        Log.e("isStartedFirstTime", "succes");
                        Log.e("isStartedFirstTime", "Hallo zweiter Test");
                    }

                    ArrayList<String> dataNames = FragOperations.getTablePlanNames();
                    Log.e("datanames size", String.valueOf(dataNames.size()));
                    // If no plan files are stored, or their number differs from TablePlanCount,
                    // the files count as stale. The folder is created if absent, the listed files
                    // are deleted and tablelist is rebuilt with numbered placeholders; a count of
                    // 3 gives the operation view, then the Table resource text with 1, 2 and 3
                    // appended.
                    if (dataNames.size() == 0 || dataNames.size() != SelvoNorApplication.getInstance().useInt("TablePlanCount")) {
                        boolean success;

                        try {

                            // Plan images live in the app's private files directory under
                            // tableplans.
                            File folder = new File("/data/data/com.selvonor.posbillmobile.app/files/tableplans");

                            success = true;
                            if (!folder.exists()) {
                                success = folder.mkdir();
                            }

                            if (success) {
                                Log.e("Folder create", "success");
                            } else {
                                Log.e("Folder create", "fail");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        Log.e("Delete File ", " vor Methode");

                        try {

                            Log.e("Test, ob in Methode", " in der Methode");

                            Log.e("Delete File ", " in Methode 1");

                            ArrayList<String> directoryCountFiles = FragOperations.readIn();

                            for(int i=0;i<directoryCountFiles.size();i++)
                            { Log.e("Delete File ", " in Methode");
                                File file = new File("/data/data/com.selvonor.posbillmobile.app/files/tableplans/" + directoryCountFiles.get(i));

                                if (file.exists()) {
                                    Log.e("Delete File ", String.valueOf(file.getCanonicalFile().delete()));
                                    if (file.delete()) {
                                        Log.e("file Deleted", directoryCountFiles.get(i));
                                    } else {
                                        Log.e("file not Deleted", directoryCountFiles.get(i));
                                    }
                                }
                            }



                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Delete File ", " in catch");
                        }



                        tablelist.clear();
                        tablelist.add(getResources().getString(R.string.Vorgangsansicht));
                        for (int i = 0; i < SelvoNorApplication.getInstance().useInt("TablePlanCount"); i++) {
                            tablelist.add(getResources().getString(R.string.Table) + (i + 1));
                        }
                    }
                    // Each stored name has the form "<plan>~<hash>.jpg", and the part before ~ is
                    // added; for example "Bar~7f.jpg" adds "Bar". Names of one character are
                    // skipped. When placeholders were added above, these names follow them.
                    if (dataNames.size() > 0) {
                        for (int i = 0; i < dataNames.size(); i++) {
                            int spot = dataNames.get(i).indexOf("~");
                            if (dataNames.get(i).length() > 1)
                                tablelist.add(dataNames.get(i).substring(0, spot));

                            Log.e("Tablelistsize", tablelist.size() + "");
                        }
                        // Shows the plan whose name equals CurrentTablePlan, with its background
                        // and positions. If no name has matched by the last file, the operation
                        // list is shown.
                        boolean tableFound = false;
                        try {
                            for (int i = 0; i < dataNames.size(); i++) {
                                int spot = dataNames.get(i).indexOf("~");
                                Log.e("For Schleifen Test", dataNames.get(i).substring(0, spot) + "   " + SelvoNorApplication.getInstance().useString("CurrentTablePlan"));
                                if (dataNames.get(i).substring(0, spot).equals(SelvoNorApplication.getInstance().useString("CurrentTablePlan"))) {
                                    FragOperations.setTableplanVisible();
                                    FragOperations.setBackground(dataNames.get(i));
                                    FragOperations.addTextViewsForPositions();
                                    tableFound = true;
                                } else {
                                    if (!tableFound) {
                                        if (i + 1 == dataNames.size())
                                            FragOperations.setListViewVisible();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The first-start flag is spent here. A stored TablePlanName found in
                    // tablelist selects the first-time plan.
                    if (MainActivity.isStartedFirstTime) {
                        MainActivity.isStartedFirstTime = false;
                        Log.e("isStartedFirstTime", "succes");


                        for (int i = 0; i < tablelist.size(); i++) {
                            Log.e("isStartedFirstTime", "Schleife");
                            if (SelvoNorApplication.getInstance().useString("TablePlanName").equalsIgnoreCase(tablelist.get(i))) {
                                Log.e("isStartedFirstTime", "Schleife+if");
                                FragOperations.setFirstTimeTablePlan();
                            }
                        }
                    }

                } catch (NullPointerException e) {
                    // A NullPointerException anywhere above appends placeholders numbered from 0
                    // to tablelist.
                    e.printStackTrace();
                    for (int i = 0; i < SelvoNorApplication.getInstance().useInt("TablePlanCount"); i++) {
                        tablelist.add(getResources().getString(R.string.Table) + String.valueOf(i));
                    }
                }
            }
            // Settings and logout are always the last two headers.
            listDataHeader.add(getResources().getString(R.string.Einstellungen));
            listDataHeader.add(getResources().getString(R.string.Abmelden));

        List<String> Rechnung;
        List<String> Vorgang;
        List<String> Extras;
        List<String> Kunden;
        List<String> Artikel;

        Rechnung = new ArrayList<>();

        // Adding child data; empty instant payment methods are marked "ignore"
        if (SelvoNorApplication.getInstance().useString("InstantPaymentMethod1").equalsIgnoreCase("")
                || SelvoNorApplication.getInstance().useString("InstantPaymentMethod1").equalsIgnoreCase(" ")) {
            // The placeholder keeps child positions 0 to 2 fixed for the three instant payments,
            // as checkApiCallForChild expects.
            Rechnung.add("ignore");
            Log.e("Menu Pay", SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"));
        }
        else {
            Rechnung.add(SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"));
            Log.e("Menu Pay", SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"));
        }
        if (SelvoNorApplication.getInstance().useString("InstantPaymentMethod2").equalsIgnoreCase("")
                || SelvoNorApplication.getInstance().useString("InstantPaymentMethod2").equalsIgnoreCase(" ")) {
            Rechnung.add("ignore");
        }
        else {
            Rechnung.add(SelvoNorApplication.getInstance().useString("InstantPaymentMethod2"));
        }
        if (SelvoNorApplication.getInstance().useString("InstantPaymentMethod3").equalsIgnoreCase("")
                || SelvoNorApplication.getInstance().useString("InstantPaymentMethod3").equalsIgnoreCase(" ")) {
            Rechnung.add("ignore");
        }
        else {
            Rechnung.add(SelvoNorApplication.getInstance().useString("InstantPaymentMethod3"));
        }
        // Bill copy and last bill stay at positions 3 and 4.
        Rechnung.add(getResources().getString(R.string.Rechnungskopiedrucken));
        Rechnung.add(getResources().getString(R.string.LetzteRechnungdrucken));


        Vorgang = new ArrayList<>();
        // Adding child data
        Vorgang.add(getResources().getString(R.string.RabattfürVorgangvergeben));
        Vorgang.add(getResources().getString(R.string.VorgangalsHausbonbuchen));
        Vorgang.add(getResources().getString(R.string.AktivePreislisteändern));
        Vorgang.add(getResources().getString(R.string.VorgangaufAußerHaussetzen));
        // Left out in snack mode; checkApiCallForChild shifts the later indexes to match.
        if(!SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
            Vorgang.add(getResources().getString(R.string.Vorgangswechsel));
        }
        Vorgang.add(getResources().getString(R.string.Gangakt));
        Vorgang.add(getResources().getString(R.string.GangAbruf));


        Kunden = new ArrayList<>();
        Kunden.add(getResources().getString(R.string.Kundenzuordnung));
        Kunden.add(getResources().getString(R.string.NeueAdresseerfassen));
        Kunden.add(getResources().getString(R.string.Kundenkartescannen));

        Extras = new ArrayList<>();
        Extras.add(getResources().getString(R.string.Tipbuchen));
        Extras.add(getResources().getString(R.string.Gutscheineinlösen));
        Extras.add(getResources().getString(R.string.Pfandbuchen));

        Artikel = new ArrayList<>();
        Artikel.add(getResources().getString(R.string.Artikelsuche));
        Artikel.add(getResources().getString(R.string.Artikelscannen));


        // Header, Child data
        listDataChild.put(listDataHeader.get(0), Rechnung);
        listDataChild.put(listDataHeader.get(1), Vorgang);
        listDataChild.put(listDataHeader.get(2), Kunden);
        listDataChild.put(listDataHeader.get(3), Extras);
        listDataChild.put(listDataHeader.get(4), Artikel);
        // With table plans, the Tableplan header at index 5 gets tablelist, and settings and
        // logout at 6 and 7 get empty lists. Otherwise settings and logout sit at 5 and 6.
        if (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0 && !SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
            listDataChild.put(listDataHeader.get(7), new ArrayList<String>());
            listDataChild.put(listDataHeader.get(5), tablelist);
            listDataChild.put(listDataHeader.get(6), new ArrayList<String>());
        } else {
            listDataChild.put(listDataHeader.get(5), new ArrayList<String>());
            listDataChild.put(listDataHeader.get(6), new ArrayList<String>());
        }

    }



    /**
     * Runs the hash check of a newly created FragOperations instance.
     */
    private void checkHash() {
        FragOperations fragOperation = new FragOperations();
        fragOperation.ceckhash();
    }

    /**
     * CHECKBILL for an instant payment. PaymentMethod fills the second CheckBillData slot, and
     * Checkbill fills the timestamp slot, where callers pass date. Workstation and the static
     * PaymentType are added to Data[0] before SplitCheckBillApiPayment sends it. Without a network
     * the keyboard is hidden and a toast shown.
     */
    public void GetCheckBillPayment(final int PID, final String PaymentMethod, String Checkbill, final View view, final double saldo) {

        ArrayList<CheckBillData> data = new ArrayList<>();

        if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
            SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));

            data.add(new CheckBillData(PID, PaymentMethod));

            CheckBill CloseData = new CheckBill(SelvoNorApplication.getInstance().useString("mEtClientId"), Checkbill,
                    "CHECKBILL", data);

            Gson getson = new Gson();
            String gsonCloseBill = getson.toJson(CloseData);

            Log.e("json B'fore base64", gsonCloseBill);

            String gsonValue = Base64.encodeToString(gsonCloseBill.getBytes(), Base64.DEFAULT);
            String finalValue = gsonValue.replace("\n", "");

            // Add workstation and payment type to the first data entry
            Log.e("datavalue", finalValue);
            JSONObject jsonFile = null;
            try {
                jsonFile = new JSONObject(new String(Base64.decode(finalValue, Base64.DEFAULT)));
                JSONArray portions = jsonFile.getJSONArray("Data");
                JSONObject test = portions.getJSONObject(0);

                test.put("Workstation", MainActivity.workStationName);
                test.put("PaymentType", PaymentType);
                finalValue = Base64.encodeToString(jsonFile.toString().getBytes(), Base64.DEFAULT);
                finalValue = finalValue.replace("\n", "");

            } catch (JSONException e) {
                Log.e("devuser", "i'm to stupid to add new things to an existing json therefore i need to throm some error...");
            }

            SplitCheckBillApiPayment(PID, finalValue, view, PaymentMethod, saldo);

        } else {
            SelvoNorApplication.hideKeyBoard(view, getApplicationContext());
            SelvoNorApplication.showToast(OperationsActivity.this,
                    getResources().getString(R.string.noInternet));
        }

    }

    /**
     * Payment-method version of SplitCheckBillApi. It reads the same reply fields and prices one
     * booking at a time in the same way, with SplitTend false so setPriceApi returns here. Bills
     * are created through CreateBill with PaymentMethod.
     */
    public void SplitCheckBillApiPayment(final int PID, final String StringToBase64, final View view, final String PaymentMethod, final double saldo){

        final boolean[] checklast = {false};
        final boolean[] eBon = {false};
        final boolean[] emailabfrage = {false};
        final boolean[] auswahlEbon = {false};
        final String[] emailknown = {""};



        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        try {
            String payload = "\"" + StringToBase64 + "\"";

            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    payload);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String decode = response.body();
                            decode = new String(Base64.decode(decode, Base64.DEFAULT));

                            JSONObject jObjInner = new JSONObject(decode);

                            JSONObject jObjInnerInner = jObjInner
                                    .getJSONObject("ErrorInfo");

                            int errorCode = jObjInnerInner.optInt("ErrorCode");
                            String errorText = jObjInnerInner.getString("ErrorText");
                            errorText = errorText.replace("\"","");

                            if (errorCode == 0) {



                                JSONObject jsonObject = jObjInner.getJSONObject("Data");
                                ZeroPriceItems = jsonObject.getBoolean(("ZeroPriceItems".replace("\"", "")));
                                ServiceCharge = jsonObject.getBoolean("ServiceCharge".replace("\"", ""));
                                ServiceChargeEnter = jsonObject.getBoolean("ServiceChargeEnter".replace("\"", ""));
                                ServiceChargeAmount = jsonObject.getDouble("ServiceChargeAmount".replace("\"", ""));
                                ServiceChargeAccept = false;
                                InvoiceNegativ = jsonObject.getBoolean("InvoiceNegativ".replace("\"", ""));
                                // Optional fields; a missing one leaves the static values from an
                                // earlier reply.
                                try {
                                    InvoiceAmount = (float) jsonObject.getDouble("InvoiceAmount".replace("\"", ""));
                                    PaymentType = jsonObject.getInt("PaymentType".replace("\"", ""));
                                    PaymentInfo = jsonObject.getString("PaymentInfo".replace("\"", ""));
                                }catch (JSONException e){
                                    Log.e("versionerror", "old version, value missing");
                                }
                                Log.i("PaymentInfo",String.valueOf(PaymentInfo));
                                Log.i("InvoiceAmount",String.valueOf(InvoiceAmount));


                                // e-bon and e-mail fields are optional; missing ones keep their defaults
                                try {
                                    eBon[0] = jsonObject.getBoolean("EBonDefault".replace("\"", ""));
                                    auswahlEbon[0] = jsonObject.getBoolean("Auswahl".replace("\"", ""));
                                    emailabfrage[0] = jsonObject.getBoolean("EMailAbfrage".replace("\"", ""));
                                    try{
                                        emailknown[0] = jsonObject.getString("EMailadresse".replace("\"", ""));
                                    }catch (Exception e){
                                    }

                                }catch (JSONException e){
                                }



                                // An empty BookingsNull allows billing. Otherwise the first
                                // unpriced booking is priced through addPrice, and the check
                                // repeats after SETPRICE.
                                JSONArray jsobookings = jsonObject.getJSONArray("BookingsNull");

                                if(jsobookings.length()==0){
                                    checklast[0] =true;
                                }else {

                                    JSONObject jsonTable = jsobookings.getJSONObject(0);


                                    BookingOperationsModel BookingOperations = new BookingOperationsModel();

                                    BookingOperations.setBType(jsonTable.getInt("BType".replace("", "")));
                                    BookingOperations.setBID(jsonTable.getInt("BID".replace("", "")));
                                    BookingOperations.setDiscount(jsonTable.getInt("Discount".replace("", "")));
                                    BookingOperations.setInHouseVoucher(jsonTable.getInt("InHouseVoucher".replace("", "")));
                                    BookingOperations.setBonNr(jsonTable.getInt("BonNr".replace("", "")));
                                    BookingOperations.setItemNr(jsonTable.getString("ItemNr".replace("", "")));
                                    double mQty = jsonTable.getDouble("Qty".replace("", ""));
                                    BookingOperations.setQty(mQty);
                                    double mEprice = jsonTable.getDouble("EPrice".replace("", ""));
                                    BookingOperations.setEPrice(mEprice);
                                    double mGprice= jsonTable.getDouble("GPrice".replace("", ""));
                                    BookingOperations.setGPrice(mGprice);
                                    String mBText=jsonTable.getString("BText".replace("", ""));
                                    BookingOperations.setBText(mBText);
                                    BookingOperations.setAddText(jsonTable.getString("AddText".replace("", "")));
                                    BookingOperations.setTakeAway(jsonTable.getBoolean("TakeAway".replace("", "")));
                                    BookingOperations.setDiscountable(jsonTable.getBoolean("Discountable".replace("", "")));
                                    BookingOperations.setCancel(jsonTable.getBoolean("Cancel".replace("", "")));
                                    BookingOperations.setAdditionalItem(jsonTable.getBoolean("AdditionalItem".replace("", "")));
                                    BookingOperations.setCourse(jsonTable.getString("Course".replace("", "")));
                                    BookingOperations.setCourseCall(jsonTable.getBoolean("CourseCall".replace("", "")));

                                    BookingOperationsModelList.add(BookingOperations);
                                    addPrice(BookingOperations.getQty(), BookingOperationsModelList.indexOf(BookingOperations), R.style.DialogTheme, OperationsActivity.this, 0, StringToBase64, BookingOperations.getBText(), PID, view, saldo, false, PaymentMethod);

                                }
                                // Zero-price warning, else service charge, else negative invoice,
                                // else the receipt choice once nothing is unpriced. Both e-bon and
                                // e-mail query give option 3; exactly one gives 1 or 2; neither
                                // creates and prints the bill directly through CreateBill.
                                if(ZeroPriceItems){
                                    SelvoNorApplication.showToast(OperationsActivity.this, "Nullpreisartikel vorhanden");
                                }else   {
                                    if(ServiceCharge){
                                        showDialogServiceChargePayment(PID,R.style.DialogTheme, OperationsActivity.this, PaymentMethod, saldo);
                                    }else{
                                        if(InvoiceNegativ){
                                            showDialogNegativeInvoicePayment(PID,R.style.DialogTheme, OperationsActivity.this, PaymentMethod, saldo);
                                        }else {
                                            if (checklast[0]) {
                                                if (eBon[0] && emailabfrage[0]) {
                                                    showdialogBonSelection(PID, R.style.DialogTheme, OperationsActivity.this, saldo,3,"","",emailknown[0], PaymentMethod);
                                                }else {
                                                    if (eBon[0]) {
                                                        showdialogBonSelection(PID, R.style.DialogTheme, OperationsActivity.this, saldo, 1,"","",emailknown[0], PaymentMethod);
                                                    }
                                                    if (emailabfrage[0]) {
                                                        showdialogBonSelection(PID, R.style.DialogTheme, OperationsActivity.this, saldo,2,"","",emailknown[0], PaymentMethod);
                                                    }
                                                    if (!eBon[0] && !emailabfrage[0]) {
                                                        CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);

                            }else {
                                Toast.makeText(OperationsActivity.this, errorText, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.hideKeyBoard(view, getApplicationContext());
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("FAIL", "" +e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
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
            Bundle params = new Bundle();
            params.putString("FAIL", "" +e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }
    }

    /**
     * Service-charge dialog for the payment path. Here any non-empty text, even "3,", sets
     * ServiceChargeAccept, and "3," is billed as 3.0.
     */
    public void showDialogServiceChargePayment(final int PID, final int Style, final Context context, final String PaymentMethod, final double saldo) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = Style;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_extra_content);

        final EditText etcalculatedQuantity = dialog.findViewById(R.id.etcalculatedQuantity);
        etcalculatedQuantity.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The field is prefilled before the decimal watcher is attached, so the prefill does not
        // pass through it.
        etcalculatedQuantity.setText(String.valueOf(ServiceChargeAmount));
        etcalculatedQuantity.addTextChangedListener(new DecimalInputTextWatcher(etcalculatedQuantity, 2));
        final Button ok_button = dialog.findViewById(R.id.ok_button);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(getResources().getText(R.string.Servicegebühr));
        final TextView priceCal = dialog.findViewById(R.id.priceCal);
        final TextView tvG = dialog.findViewById(R.id.tvG);

        priceCal.setVisibility(View.GONE);
        tvG.setVisibility(View.GONE);

        priceCal.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));


        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etcalculatedQuantity.getText().toString().equalsIgnoreCase("")) {
                    ServiceChargeAccept = true;
                }
                if (etcalculatedQuantity.getText().toString().equalsIgnoreCase("")) {
                    return;
                }
                ServiceChargeAmount = Double.parseDouble(etcalculatedQuantity.getText().toString().replace(",", "."));
                if (InvoiceNegativ){
                    showDialogNegativeInvoicePayment(PID, R.style.DialogTheme, OperationsActivity.this, PaymentMethod, saldo);
                }else {
                    CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);
                }
                dialog.dismiss();
            }
        });

        final Button cancel_button = dialog.findViewById(R.id.cancel_button);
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

    /**
     * Negative-invoice question for the payment path. Both answers bill through CreateBill and
     * differ only in InvoiceNegativ.
     */
    public void showDialogNegativeInvoicePayment(final int PID, final int Style, final Context context, final String PaymentMethod, final double saldo) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = Style;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.negative_invoice);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button ok_button = dialog.findViewById(R.id.ok_button);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.InvoiceNegativ));
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceNegativ = true;
                CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);
                dialog.dismiss();
            }
        });

        final Button cancel_button = dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceNegativ = false;
                CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);

                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Starts CREATEOPERATION for table Tname, clearing the stored Course and resetting the booking
     * screen's activate counter first. The person count is Iteration only when AskNumberOfPersons
     * is on, else 0. The second CreateOperationData value is always true, and the third is the
     * snack-mode flag.
     */
    public void createNewOperation(String Tname, int Iteration) {
        SelvoNorApplication.getInstance().saveString("Course", "");
        FragBookingScreen.activate = 0;
        SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));
        List<CreateOperationData> CreateOperationDatalist = new ArrayList<>();

/*************************** Nachgefragte Personenzahl ***********************************************/
        if (SelvoNorApplication.getInstance().useBoolean("AskNumberOfPersons")){
            CreateOperationDatalist.add(
                    new CreateOperationData(Tname, true, SelvoNorApplication.getInstance().useBoolean("SnackModus"), Iteration));

        }else {
            CreateOperationDatalist.add(
                    new CreateOperationData(Tname, true, SelvoNorApplication.getInstance().useBoolean("SnackModus"),0));
        }
        CreateOperation createOperation = new CreateOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CREATEOPERATION", CreateOperationDatalist);

        String json = new Gson().toJson(createOperation);
        Log.e("json B'fore base64", json);

        String dataebase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");

        Log.e("datavalue", dataebase64);
        /*
         * Add the workstation name to the first data entry.
         */
        try {
            JSONObject object = new JSONObject(new String(Base64.decode(dataebase64, Base64.DEFAULT)));
            object.getJSONArray("Data").getJSONObject(0).put("Workstation",MainActivity.workStationName);
            dataebase64 = Base64.encodeToString(object.toString().getBytes(), Base64.DEFAULT).replace("\n", "");
        } catch (JSONException e1) {
            Log.e("sptrans","i'm to stupid to add new things to an existing json therefore i need to throm some error...");
        }
        createNewOperationApi(dataebase64);
    }

    /**
     * Person-count dialog shown before a new operation for Tname. Empty text shows a toast, text
     * starting with a space is ignored and a non-integer keeps the dialog open. A valid number
     * starts createNewOperation, clears lasttable and closes. Without a network the dialog just
     * closes.
     */
    public void showAskNumberOfPersonsDialog(final String Tname) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ask_number_persons);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        ImageView dialog_close = dialog.findViewById(R.id.dialog_close);
        TextView subHeading = dialog.findViewById(R.id.subHeading);
        TextView title = dialog.findViewById(R.id.title);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        Button abort = dialog.findViewById(R.id.abort);

        final EditText etOprNumber = dialog.findViewById(R.id.etOprNumber);
        etOprNumber.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
                    /**
                     * check whether the number field is empty
                     * */
                    if (etOprNumber.getText().toString().equalsIgnoreCase("")) {

                        Toast.makeText(OperationsActivity.this, "Das Feld ist leer...", Toast.LENGTH_SHORT).show();

                    } else if (etOprNumber.getText().toString().startsWith(" ")) {
                    } else {

                        SelvoNorApplication.hideKeyBoard(v, getApplicationContext());

                        // The field must parse as an int, else the dialog stays open; that value
                        // becomes the person count of the new operation.
                        int Iteration;
                        try {
                            Iteration = Integer.parseInt(etOprNumber.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        createNewOperation(Tname, Iteration);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                        etOprNumber.setText("");
                        FragOperations.lasttable = "";
                        dialog.dismiss();
                    }
                } else {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                    etOprNumber.setText("");
                    dialog.dismiss();
                }
            }
        });

        etOprNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
                        /**
                         * check whether the number field is empty
                         * */
                        if (etOprNumber.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(OperationsActivity.this, "Das Feld ist leer...", Toast.LENGTH_SHORT).show();
                        } else if (etOprNumber.getText().toString().startsWith(" ")) {
                        } else {
                            SelvoNorApplication.hideKeyBoard(v, getApplicationContext());

                            int Iteration;
                            try {
                                Iteration = Integer.parseInt(etOprNumber.getText().toString());
                            } catch (NumberFormatException e) {
                                return true;
                            }
                            createNewOperation(Tname, Iteration);
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            etOprNumber.setText("");
                            FragOperations.lasttable = "";
                            dialog.dismiss();
                        }
                    } else {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                        etOprNumber.setText("");
                        dialog.dismiss();
                    }
                    return true;
                } else {
                    Log.e("Hallo", "Else");
                    return false;
                }
            }
        });


        ok_button.setBackgroundResource(R.drawable.ripple_green_white);

        // Close clears lasttable and the field and dismisses without creating anything.
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragOperations.lasttable = "";
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                etOprNumber.setText("");
                dialog.dismiss();

                if (!SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                    SelvoNorApplication.getInstance().useInt("TablePlanCount");
                }
            }
        });
        dialog.show();
    }


    /**
     * Sends the encoded CREATEOPERATION request. On success it stores the returned operation and
     * last booking in SelvoNorApplication and opens the booking screen.
     */
    private void createNewOperationApi(String dataa) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            String dataebase64 = "\"" + dataa + "\"";

            Call<String> userRegister = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), dataebase64);
            userRegister.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        String responseString;
                        ArrayList<GetCourseCallListModel> arrayList = new ArrayList<GetCourseCallListModel>();
                        try {
                            responseString = response.body();

                            String DecryptedData = new String(Base64.decode(responseString, Base64.DEFAULT));

                            JSONObject obj = new JSONObject(DecryptedData);
                            Log.e("Obj", String.valueOf(obj));
                            JSONObject ErrorInfo = obj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            if (ErrorCode == 0) {
                                
                                // With table plans active the drawer drops the header at size - 3,
                                // which is Tableplan while all eight headers are present.
                                if (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0) {
                                    if (!SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                        /*
                                          while creating a new operation the old table plan get removed...
                                         */
                                        Log.e("Test der ListView/Tischplan","Tischplan wird geloescht");
                                        listDataHeader.remove(listDataHeader.size()-3);
                                        listAdapter.notifyDataSetChanged();
                                    }
                                }
                                JSONArray data = obj.getJSONArray("Data");

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject ob = data.getJSONObject(i);
                                    String PID = String.valueOf(ob.getInt("PID"));
                                    // The new operation id becomes the stored OprPID used by later
                                    // requests.
                                    SelvoNorApplication.getInstance().saveString("OprPID", PID);
                                    String TName = (ob.getString("TName"));
                                    String Info = (ob.getString("Info"));
                                    double Saldo = (ob.getDouble("Saldo"));
                                    int BookingCount = (ob.getInt("BookingCount"));
                                    boolean TakeAway = (ob.getBoolean("TakeAway"));
                                    JSONObject LastBooking = ob.getJSONObject("LastBooking");
                                    JSONArray ListCourse = ob.getJSONArray("ListCourse");

                                    SelvoNorApplication.getInstance().saveInt("BID", LastBooking.getInt("BID"));
                                    SelvoNorApplication.getInstance().saveInt("BonNr", LastBooking.getInt("BonNr"));
                                    SelvoNorApplication.getInstance().saveString("ItemNr", LastBooking.getString("ItemNr"));
                                    SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(LastBooking.getDouble("Qty")));
                                    SelvoNorApplication.getInstance().saveString("Info", Info);
                                    SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(Saldo));
                                    SelvoNorApplication.getInstance().saveString("TName", TName);
                                    SelvoNorApplication.getInstance().saveBoolean("TakeAway", TakeAway);
                                    SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(LastBooking.getDouble("GPrice")));
                                    SelvoNorApplication.getInstance().saveString("BText", LastBooking.getString("BText"));
                                    SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);
                                    SelvoNorApplication.getInstance().saveBoolean("Cancel", LastBooking.getBoolean("Cancel"));

                                    try {
                                        FragOperations.tableplan.setVisibility(View.GONE);
                                    } catch (NullPointerException exception) {
                                        // the table plan view may not exist
                                    }

                                    FragBookingScreen fragBookingScreen = new FragBookingScreen();
                                    // Replaced without a back-stack entry.
                                    getSupportFragmentManager().beginTransaction().replace(R.id.oprFrameLayout, fragBookingScreen).commit();
                                    SelvoNorApplication.getInstance().saveString("Fragbookingscreen", "True");

                                    // Eight placeholder courses named 1 to 8, none of them called,
                                    // colour the booking screen until GETCOURSECALL replaces them;
                                    // that request is sent right after for the new OprPID.
                                    for (int j = 0; j < 8; j++) {

                                        arrayList.add(new GetCourseCallListModel(String.valueOf(j + 1), "", "false"));
                                        
                                    }
                                    FragBookingScreen.setcolorCoursesini(arrayList);

                                    getCourses(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));

                                    // Fetched again with the application context before logging
                                    // CREATE_OPERATION.
                                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplication().getApplicationContext());
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Success", "TRUE");
                                    mFirebaseAnalytics.logEvent("CREATE_OPERATION", bundle);

                                }
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);

                            } else {
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                SelvoNorApplication.showToast(OperationsActivity.this, ErrorText);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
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

    /**
     * Sends CLOSEOPERATION for PID without a progress dialog.
     */
    public void getCloseOperation(int PID) {
        if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
            ArrayList<CloseOperationData> CloseOperationDatalist = new ArrayList<>();
            CloseOperationDatalist.add(new CloseOperationData(PID));

            CloseOperation closeOperation = new CloseOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CLOSEOPERATION", CloseOperationDatalist);

            String json = new Gson().toJson(closeOperation);
            Log.e("json B'fore base64", json);

            String datavalue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");

            Log.e("datavalue", datavalue);
            getCloseOperationApi(datavalue);
        } else {
            SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * On ErrorCode 0 with FromOprScreen set, it stores ShowOverView true and OprPID "0" and
     * returns to MainActivity. Otherwise it stores showOperationsOverView "true" so the restarted
     * activity shows the operation list. Errors only show a toast or are logged.
     */
    private void getCloseOperationApi(String listhash) {
        ApiInterface mainInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            listhash = "\"" + listhash + "\"";
            Call<String> call1 = mainInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), listhash);
            call1.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());

                            byte[] text2 = Base64.decode(response.body(), Base64.DEFAULT);
                            String decode = new String(text2);
                            JSONObject jsonObject = new JSONObject(decode);
                            JSONObject errorInfoJson = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfoJson.optInt("ErrorCode");

                            String errorText = errorInfoJson.getString("ErrorText");
                            errorText = errorText.replace("\"", "");

                            if (errorCode == 0) {
                                if (SelvoNorApplication.getInstance().useBoolean("FromOprScreen")) {
                                    SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.logout));
                                    SelvoNorApplication.getInstance().saveBoolean("ShowOverView", true);
                                    SelvoNorApplication.getInstance().saveString("OprPID", "0");
                                    Intent intent = new Intent(OperationsActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    SelvoNorApplication.getInstance().saveString("showOperationsOverView", "true");

                                    Intent intent = new Intent(OperationsActivity.this, OperationsActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Toast.makeText(OperationsActivity.this, errorText, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle1);
                        }
                    } else {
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
            Bundle bundle1 = new Bundle();
            bundle1.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle1);
        }
    }

    /**
     * Makes sure the tableplans and tplist folders exist and deletes the listed plan files that
     * resolve inside tableplans. It then requests all table plans with GETAL_TISCHPLAN, also
     * keeping the encoded request in convertedStringToBase64.
     */
    public void getAL_TISCHPLAN() {
        Log.e("getAL API", "Test der APi");
        try {
            String path = "/data/data/com.selvonor.posbillmobile.app/files/tableplans";
            File newdir = new File(path);
            Boolean folder;
            if (!newdir.exists()) {
                 folder = newdir.mkdir();
            } else {
                folder = true;
            }
                if (folder) {
                    Log.e("Folder create", "success");
                } else {
                    Log.e("Folder create", "fail");
                }


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String path = "/data/data/com.selvonor.posbillmobile.app/files/tplist";
            File newdir = new File(path);
            Boolean folder;
            if (!newdir.exists()) {
                 folder = newdir.mkdir();
            } else {
                folder = true;
            }if (folder) {
                    Log.e("Folder create", "success");
                } else {
                    Log.e("Folder create", "fail");
                }


        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("Delete File ", " vor Methode");
        try {
            Log.e("Test, ob in Methode", " in der Methode");
            Log.e("Delete File ", " in Methode 1");

            ArrayList<String> filenameslog = FragOperations.readIn();



            for(int i = 0; i < filenameslog.size(); i++) {
                Log.e("Delete File ", " in Methode");
            File handle = new File("/data/data/com.selvonor.posbillmobile.app/files/tableplans/" + filenameslog.get(i));
                // Files whose canonical path is not inside the tableplans folder are left alone.
                if (handle.exists() && isInsideFolder(new File("/data/data/com.selvonor.posbillmobile.app/files/tableplans"), handle)){
            Log.e("Delete File ", handle.getCanonicalFile().delete()+"");
            boolean deleted = handle.delete();

            if (deleted) {
                Log.e("file Deleted", filenameslog.get(i));

            } else
                {
                    Log.e("file not Deleted", filenameslog.get(i));

            }
            }



        } }catch (Exception e) {
            e.printStackTrace();
            Log.e("Delete File ", " in catch");
        }

        ArrayList<GETAL_TISCHPLANData> data = new ArrayList<>();
        GETAL_TISCHPLANData data2 = new GETAL_TISCHPLANData();
        data.add(data2);
        GETAL_TISCHPLAN paymentTable = new GETAL_TISCHPLAN(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETAL_TISCHPLAN", data);
        final Gson gson = new Gson();
        String json = gson.toJson(paymentTable);
        Log.e("json B'fore base64", json);
        String convertedStringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
        this.convertedStringToBase64 = convertedStringToBase64;
        getAL_TISCHPLANApi(convertedStringToBase64);
    }
    /**
     * Handles the full table-plan reply. The decoded text is first written to
     * tplist/tableplanlist.txt, whatever its ErrorCode. On success the fragment's plan lists are
     * cleared and rebuilt plan by plan: the name goes into tablelist and tableplanList, positions
     * become [Tischname, POSX, POSY, POSW, POSH] strings, and the image is saved. Data is read
     * before the error check, so a reply without it ends in the catch.
     */
    private void getAL_TISCHPLANApi(String Table_Payment) {
        ApiInterface mainInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            Table_Payment = "\"" + Table_Payment + "\"";
            Call<String> call1 = mainInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), Table_Payment);
            call1.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());

                            byte[] text2 = Base64.decode(response.body(), Base64.DEFAULT);
                            String decodedHeaderResponse = new String(text2);


                            try {

                                Log.e("Pfad:", "/data/data/com.selvonor.posbillmobile.app/files/tplist/");
                                // Overwrites the saved list file with each reply.
                                FileOutputStream fileoutput = new FileOutputStream("/data/data/com.selvonor.posbillmobile.app/files/" + "tplist/tableplanlist.txt");
                                fileoutput.write(decodedHeaderResponse.getBytes());
                                fileoutput.close();

                                Log.e("fileoutputStream ", "hat funktioniert");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                            JSONObject jsonObject = new JSONObject(decodedHeaderResponse);
                            JSONObject errorInfoJson = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfoJson.optInt("ErrorCode");

                            String errorText = errorInfoJson.getString("ErrorText");
                            errorText = errorText.replace("\"", "");

                            JSONObject DataJson = jsonObject.getJSONObject("Data");


                            if (errorCode == 0) {


                                if (!SelvoNorApplication.getInstance().useString("TablePlanName").equalsIgnoreCase("")) {
                                    FragOperations.setListViewVisible();


                                }

                                //wrapper is set for selectedTablePlan.................
                                FragOperations.wrapper.clear();
                                FragOperations.allPositions.clear();
                                FragOperations.tableplanList.clear();

                                //Get the List of jsonArray
                                JSONArray jsonArray = DataJson.getJSONArray("List");

                                //Index of the current table plan, -1 if none matched
                                int TPlancount = -1;
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject data = jsonArray.getJSONObject(i);
                                    String hash = data.getString("Hash");
                                    String tableplanname = data.getString("TischPlanName");
                                    // Overwrites the entry at i + 1, after the operation-view
                                    // entry. tablelist must already hold that index, as it does
                                    // with the placeholders from prepareListData; otherwise remove
                                    // throws into the outer catch and the remaining plans are
                                    // skipped.
                                    tablelist.remove(i + 1);
                                    tablelist.add(i + 1, tableplanname);

                                    //Add TablePlan Name to arrayList
                                    FragOperations.tableplanList.add(tableplanname);

                                    JSONArray positions = data.getJSONArray("Positions");
                                    ArrayList<ArrayList<String>> inside = new ArrayList<ArrayList<String>>();

                                    Log.e("Schleife", "Test der Schleife");
                                    for (int k = 0; k < positions.length(); k++) {
                                        ArrayList<String> positionList = new ArrayList<>();
                                        JSONObject jsonObject1 = positions.getJSONObject(k);
                                        String tableNo = jsonObject1.getString("Tischname");
                                        String xpos1 = jsonObject1.getString("POSX");
                                        String ypos1 = jsonObject1.getString("POSY");
                                        String width1 = jsonObject1.getString("POSW");
                                        String height1 = jsonObject1.getString("POSH");
                                        positionList.add(tableNo);
                                        positionList.add(xpos1);
                                        positionList.add(ypos1);
                                        positionList.add(width1);
                                        positionList.add(height1);

                                        inside.add(positionList);

                                    }
                                    // positionsArray is set to each plan in turn; after the loop
                                    // it is replaced by the matching plan's positions when one
                                    // matched.
                                    FragOperations.positionsArray = inside;
                                    FragOperations.wrapper.add(FragOperations.positionsArray);

                                    PositionsStored storedAllPositions = new PositionsStored(data.getString("TischPlanName"), FragOperations.positionsArray);
                                    FragOperations.allPositions.add(storedAllPositions); //All the positions arrayList with table Coordinates in one arrayList

                                    try {
                                         String strBase64 = data.getString("Bild");
                                        Bitmap decodedBitmap = null;

                                        decodedBitmap = Base64DeEncode.decodeImageBitmap(new ByteArrayInputStream(strBase64.getBytes()));

                                        Log.e("Tischplanname CurrentTablePlan", tableplanname + "," + SelvoNorApplication.getInstance().useString("TablePlanName"));

                                        // The plan named TablePlanName is shown at once, stored as
                                        // CurrentTablePlan and its index kept.
                                        if (tableplanname.equalsIgnoreCase(SelvoNorApplication.getInstance().useString("TablePlanName"))) {
                                            FragOperations.setTableplanVisible();
                                            FragOperations.tableplan.setImageBitmap(decodedBitmap);
                                            Log.e("Bitmap", "image is set");
                                            SelvoNorApplication.getInstance().saveString("CurrentTablePlan", tableplanname);
                                            TPlancount = i;
                                        }

                                        try {
                                            Log.e("Pfad:", "/data/data/com.selvonor.posbillmobile.app/files/tableplans");
                                            File planFolder = new File("/data/data/com.selvonor.posbillmobile.app/files/" + "tableplans");
                                            // For example, plan "Bar" with hash "7f" is saved as
                                            // Bar~7f.jpg. A name that resolves outside the folder
                                            // raises IOException, which is caught below, and
                                            // nothing is written for that plan.
                                            File planFile = new File(planFolder, tableplanname + "~" + hash + ".jpg");
                                            if (!isInsideFolder(planFolder, planFile)) {
                                                throw new IOException("Invalid table plan file name: " + planFile.getName());
                                            }
                                            FileOutputStream fos = new FileOutputStream(planFile);
                                            try {
                                                // Saved as JPEG at quality 100; the stream is closed
                                                // even when compress throws.
                                                decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            } finally {
                                                fos.close();
                                            }
                                            // Holds the file name of the last plan written.
                                            SelvoNorApplication.getInstance().saveString("InitialFileName", tableplanname + "~" + hash + ".jpg");



                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.e("Api Test", data.getString("TischPlanName") + "   " + data.getString("Hash"));

                                }
                                if (TPlancount != -1) {
                                    FragOperations.positionsArray = FragOperations.wrapper.get(TPlancount);

                                }

                            } else {
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());

                                SelvoNorApplication.showToast(OperationsActivity.this.getApplicationContext(), errorText);
                            }

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());

                            e.printStackTrace();
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail_error", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());

                    Bundle bundleFailure = new Bundle();
                    bundleFailure.putString("FAILURE_LOGINBUTTON", "YES");
                    mFirebaseAnalytics.logEvent("CONNECTION", bundleFailure);
                    Toast.makeText(OperationsActivity.this.getApplicationContext(), OperationsActivity.this.getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The separator suffix rules
     * out prefix look-alikes: with folder .../tableplans, the file .../tableplans2/a.jpg gives
     * false, and so does the folder itself.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
    }

    /**
     * Requests the current table-plan names and hashes with GETCURRENTTP_HASH; the reply decides
     * whether all plans must be downloaded again.
     */
    public void getCurrentTP_Hash() {
        ArrayList<GetCurrentTPHashData> data = new ArrayList<>();
        GetCurrentTPHashData data2 = new GetCurrentTPHashData();
        data.add(data2);
        GetCurrentTPHash paymentTable = new GetCurrentTPHash(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETCURRENTTP_HASH", data);


        final Gson gson = new Gson();
        String json = gson.toJson(paymentTable);
        Log.e("json B'fore base64", json);
        String convertedStringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
        this.convertedStringToBase64 = convertedStringToBase64;
        getCurrentTP_HashApi(convertedStringToBase64);
    }

    /**
     * Compares server hashes with the stored file names. A different count, a name whose hash
     * differs, or a server plan with no stored file calls getAL_TISCHPLAN once and stops. Matching
     * sets do nothing, and an empty server list does nothing because every check runs per server
     * plan.
     */
    private void getCurrentTP_HashApi(String Table_Payment) {
        ApiInterface mainInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            Table_Payment = "\"" + Table_Payment + "\"";
            Call<String> call1 = mainInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), Table_Payment);
            call1.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response Hash", response.body());

                            byte[] text2 = Base64.decode(response.body(), Base64.DEFAULT);
                            String decodedHeaderResponse = new String(text2);
                            JSONObject jsonObject = new JSONObject(decodedHeaderResponse);
                            JSONObject errorInfoJson = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfoJson.optInt("ErrorCode");

                            String errorText = errorInfoJson.getString("ErrorText");
                            errorText = errorText.replace("\"", "");

                            JSONObject DataJson = jsonObject.getJSONObject("Data");


                            if (errorCode == 0) {

                                List<String[]> listTPName = new ArrayList<>();

                                //Get the List of jsonArray
                                JSONArray jsonArray = DataJson.getJSONArray("List");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String[] tPNameHash = new String[2];
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    tPNameHash[0] = data.getString("Hash");
                                    tPNameHash[1] = data.getString("TischPlanName");
                                    listTPName.add(tPNameHash);
                                }

                                List<String> dataNames = FragOperations.getTablePlanNames();
                                Log.e("datanames in getHashAPI", "Size: " + dataNames.size());
                                Log.e("Hashlist in getHashAPI", "Size: " + listTPName.size());

                                for (int k = 0; k < listTPName.size(); k++) {
                                    if (listTPName.size() == dataNames.size()) {
                                        String tPHash = listTPName.get(k)[0];
                                        String tPName = listTPName.get(k)[1];
                                        boolean x = false;

                                        //Stored files are named "<table plan name>~<hash>.jpg"
                                        for (int j = 0; j < dataNames.size(); j++) {
                                            // "Bar~7f.jpg" gives s1 "Bar" and s2 "7f"; the last
                                            // four characters are dropped as the extension.
                                            String s1 = dataNames.get(j).substring(0, dataNames.get(j).indexOf("~"));
                                            String s2 = dataNames.get(j).substring(dataNames.get(j).indexOf("~") + 1, dataNames.get(j).length() - 4);
                                            if (s1.equals(tPName)) {
                                                Log.e("TPNameOriginal+HashHandy+TNameAPI+HashAPI", s1 + "+++" + s2 + "+++" + tPName + "+++" + tPHash);
                                                if (!s2.equals(tPHash)) {
                                                    Log.e("getHashif", "else");
                                                    //call the API GETAL
                                                    getAL_TISCHPLAN();
                                                    return;
                                                } else x = true;
                                            }
                                            // Reached at the last stored file when no file carried
                                            // this plan's name.
                                            if (j == dataNames.size() - 1 && !x) {
                                                getAL_TISCHPLAN();
                                                return;
                                            }

                                        }
                                    } else {
                                        getAL_TISCHPLAN();
                                        return;
                                    }
                                }

                            } else {
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());
                                SelvoNorApplication.showToast(OperationsActivity.this.getApplicationContext(), errorText);
                            }

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());
                            e.printStackTrace();
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail_error", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());

                    Bundle bundleFailure = new Bundle();
                    bundleFailure.putString("FAILURE_LOGINBUTTON", "YES");
                    mFirebaseAnalytics.logEvent("CONNECTION", bundleFailure);
                    Toast.makeText(OperationsActivity.this.getApplicationContext(), OperationsActivity.this.getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
        }
    }

    /**
     * Nothing happens when connectivity returns; only networkUnavailable reacts.
     */
    @Override
    public void networkAvailable() {

    }

    /**
     * Back presses are swallowed: without the super call the key neither pops fragments nor closes
     * the activity.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * RecyclerView adapter that shows Product cards. Only the first card opens a screen, the
     * booking screen; the other two show a toast. Each of these clicks also tints the search icon.
     */
    public class OperationAdapter extends RecyclerView.Adapter<OperationAdapter.OperationViewHolder> {

        private Context mCtx;
        private List<Product> productList;

        public OperationAdapter(Context mCtx, List<Product> productList) {
            this.mCtx = mCtx;
            this.productList = productList;
        }

        @Override
        public OperationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the card's root layout parameters from the XML are
            // not applied.
            View view = LayoutInflater.from(mCtx).inflate(R.layout.cardview, null);
            return new OperationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OperationViewHolder holder, int position) {
            // The click handler keeps the position passed at bind time.
            Product product = productList.get(position);

            holder.textViewTitle.setText(product.getTitle());
            holder.imageView.setImageDrawable(mCtx.getResources().getDrawable(product.getImage()));
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position 0 closes the drawer, hides the search bar and opens a fresh booking
                    // screen through OpenFragment.
                    if (position == 0) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        rlSearch.setVisibility(View.GONE);
                        FragBookingScreen fragBooking = new FragBookingScreen();
                        OpenFragment(fragBooking);
                        int green = Color.parseColor("#275119");
                        mIvSearch.setColorFilter(green);
                    } else if (position == 1) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        Toast.makeText(mCtx, "About Us", Toast.LENGTH_SHORT).show();
                        int green = Color.parseColor("#275119");
                        mIvSearch.setColorFilter(green);
                    } else if (position == 2) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        Toast.makeText(mCtx, "Settings", Toast.LENGTH_SHORT).show();
                        int green = Color.parseColor("#275119");
                        mIvSearch.setColorFilter(green);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return productList.size();
        }

        /**
         * Holds the title, image and card views of one card.
         */
        public class OperationViewHolder extends RecyclerView.ViewHolder {

            TextView textViewTitle;
            ImageView imageView;
            CardView cardView;

            public OperationViewHolder(View itemView) {
                super(itemView);

                textViewTitle = itemView.findViewById(R.id.person_name);
                imageView = itemView.findViewById(R.id.imageView);
                cardView = itemView.findViewById(R.id.cv);
            }
        }
    }

    /**
     * Immutable card data: id, title and the drawable resource id the adapter loads.
     */
    public class Product {

        private int id;
        private String title;
        private int image;

        public Product(int id, String title, int image) {
            this.id = id;
            this.title = title;
            this.image = image;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getImage() {
            return image;
        }
    }
}

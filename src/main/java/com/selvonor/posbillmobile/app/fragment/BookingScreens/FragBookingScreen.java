/*
 * Runs the booking screen inside OperationsActivity: it shows the last booking, loads the article
 * catalogue into pages and turns taps and dialog answers into requests. Each request carries the
 * client ID, a date stamp and an operation keyword, and is serialised with Gson, Base64-encoded,
 * quoted and posted through ApiInterface.submitData; most handlers decode the Base64 answer and
 * act only when ErrorInfo.ErrorCode is 0. Many responses store the last booking in the application
 * singleton's values, which onResume reads back into the views. Static course helpers use views
 * that initViews assigns, so it must run first. Dialog chains end in a booking, a cancellation or
 * a bill.
 */
package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.CustomerAllBookingsActivity;
import com.selvonor.posbillmobile.app.activity.GetAdditionalItemsZA;
import com.selvonor.posbillmobile.app.activity.MainActivity;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.activity.QrcodeScanner.ScannerActivity;
import com.selvonor.posbillmobile.app.activity.split.SplitActivity;
import com.selvonor.posbillmobile.app.adapter.CancelReasonAdapter;
import com.selvonor.posbillmobile.app.adapter.CourseListAdapter;
import com.selvonor.posbillmobile.app.adapter.ExpandableListAdapter;
import com.selvonor.posbillmobile.app.adapter.GetAddtionalTestsAdapter;
import com.selvonor.posbillmobile.app.adapter.GetInHouseVoucherAdapter;
import com.selvonor.posbillmobile.app.adapter.MyAdapter;
import com.selvonor.posbillmobile.app.adapter.PriceListAdapter;
import com.selvonor.posbillmobile.app.adapter.SpinnerAdapter;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.ChildBookingFrags.FragMainGroups;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.ChildBookingFrags.FragSubGroupsArticles;
import com.selvonor.posbillmobile.app.model.Artikel;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;
import com.selvonor.posbillmobile.app.model.GetInHouseTextModel;
import com.selvonor.posbillmobile.app.model.GetPriceListModel;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageMainHeading;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageSubHeading;
import com.selvonor.posbillmobile.app.multithreading.MyThreadHandler;
import com.selvonor.posbillmobile.app.request.BookItem;
import com.selvonor.posbillmobile.app.request.BookItemData;
import com.selvonor.posbillmobile.app.request.BookTip;
import com.selvonor.posbillmobile.app.request.BookTipData;
import com.selvonor.posbillmobile.app.request.BookVoucher;
import com.selvonor.posbillmobile.app.request.BookVoucherData;
import com.selvonor.posbillmobile.app.request.CancelBook;
import com.selvonor.posbillmobile.app.request.CancelBookData;
import com.selvonor.posbillmobile.app.request.CheckBill;
import com.selvonor.posbillmobile.app.request.CheckBillData;
import com.selvonor.posbillmobile.app.request.CheckCancelBook;
import com.selvonor.posbillmobile.app.request.CheckCancelBookData;
import com.selvonor.posbillmobile.app.request.CloseOperation;
import com.selvonor.posbillmobile.app.request.CloseOperationData;
import com.selvonor.posbillmobile.app.request.GetHgugArt;
import com.selvonor.posbillmobile.app.request.GetHgugArtData;
import com.selvonor.posbillmobile.app.request.GetInHouseTexts;
import com.selvonor.posbillmobile.app.request.GetInHouseTextsData;
import com.selvonor.posbillmobile.app.request.GetRunner;
import com.selvonor.posbillmobile.app.request.GetRunnerData;
import com.selvonor.posbillmobile.app.request.SetCourseCall;
import com.selvonor.posbillmobile.app.request.SetCourseCallData;
import com.selvonor.posbillmobile.app.request.SetDiscountOperation;
import com.selvonor.posbillmobile.app.request.SetDiscountOperationData;
import com.selvonor.posbillmobile.app.request.SetInHouseOperation;
import com.selvonor.posbillmobile.app.request.SetInHouseOperationData;
import com.selvonor.posbillmobile.app.request.SetPrice;
import com.selvonor.posbillmobile.app.request.SetPriceData;
import com.selvonor.posbillmobile.app.request.SetPriceList;
import com.selvonor.posbillmobile.app.request.SetPriceListData;
import com.selvonor.posbillmobile.app.request.Ticket;
import com.selvonor.posbillmobile.app.request.TicketData;
import com.selvonor.posbillmobile.app.tableplan.Base64DeEncode;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Booking screen fragment. Declares the screen's views, shared state and formatters,
// and holds the course-number helpers and the pause handling.
public class FragBookingScreen extends BaseFragment implements View.OnClickListener {

    /**
     * Builds the date stamp sent with every request. The trailing Z is quoted, so it is a literal
     * letter and the time is formatted in the device's default time zone; the format object is
     * static and shared by every instance of the fragment.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Set in initViews and filled by setupViewPager with one FragMainGroups page per entry of
     * mainHeadLsit.
     */
    public static ViewPager mViewPager;
    /**
     * Static so the static course helpers can reach it: its measured height sets the course button
     * height in setCoursesHeight, and actCourseView and deactivateCourseView switch its width
     * between 83 percent of the screen and full width.
     */
    public static LinearLayout viewpager_wrapper;
    /**
     * Column holding the eight course buttons and Fertig; actCourseView shows it with a slide
     * animation and deactivateCourseView sets it to GONE so the other containers can take the full
     * width.
     */
    public static LinearLayout courseList;
    /**
     * Shows the course of the last booking, taken from the stored LastCourse; it is hidden while
     * that value is empty or "0", and initCourses turns its text red when the course it shows has
     * been called.
     */
    public static TextView coursenumber;
    /**
     * Catalogue from the GETHGUGART answer: each main heading holds sub-headings, each with its
     * articles. getGetHgugart clears it before each request, so it is empty until the answer has
     * been parsed; combineAllArtikel, addPrice, showDialogNum and setupViewPager all read it.
     */
    public static ArrayList<ViewGetHgugartPageMainHeading> mainHeadLsit = new ArrayList<>();
    /**
     * Scratch reference that several methods point at different lists: a sub-heading's article
     * list while flattening, or a fresh list filled by the runner and multi-item answers before it
     * is handed to FragSubGroupsArticles.
     */
    public static List<Artikel> artikelLists = new ArrayList<>();
    /**
     * Flat list of every catalogue article, emptied and refilled from mainHeadLsit by
     * combineAllArtikel and addPrice; combineAllArtikel hands it to CombineListFragment.
     */
    public static ArrayList<Artikel> artikelToalLists = new ArrayList<>();
    /**
     * Hosts the runner article list that getRunnerListApi places there; its visibility decides
     * which branch the back button and the Bon button take.
     */
    public static FrameLayout containerRunnerList;
    /**
     * Hosts the combined article search list from combineAllArtikel; while it is visible the view
     * pager wrapper is INVISIBLE.
     */
    public static FrameLayout artikelSearchList;
    public static RelativeLayout rlFabLayout;
    /**
     * Floating menu whose mini buttons come from the six stored slots in initArcMenu; its right
     * margin is moved by actCourseView and deactivateCourseView so it stays clear of the course
     * column.
     */
    static FloatingActionMenu fabMenu;
    /**
     * Number of the selected course, 1 to 8, or 0 when none is selected; activateCourseID writes
     * it and getCourseNumber hands it to BookItem, which then puts it into the request instead of
     * the course argument.
     */
    public static int activate = 0;
    /**
     * Holds the most recently loaded animation; each user loads a new one before attaching it to a
     * view, so no view depends on an earlier value.
     */
    static Animation animation;
    static int storedWidth;
    /**
     * Count of filled floating-menu slots, read from the stored values once when the class is
     * loaded; addMenu and removeFabButton change it by one per slot and store it back under the
     * same key.
     */
    static int arrayListSize = SelvoNorApplication.getInstance().useInt("arrayListSize");
    /**
     * Course list of the operation as the server last sent it. Entry i belongs to course i + 1 and
     * its getCourseCall() holds "true" or "false"; it stays null until the first BOOKITEM or
     * COURSECALL answer or a call to setcolorCoursesini, and initCourses catches the
     * NullPointerException that a null list causes.
     */
    private static ArrayList<GetCourseCallListModel> courseCall_class;
    /**
     * Six entries, one for each floating-menu slot index 0 to 5, passed to initArcMenu with the
     * slot arrays.
     */
    private static final int[] ITEM_DRAWABLES = {R.drawable.info, R.drawable.info,
            R.drawable.info
            , R.drawable.info, R.drawable.info, R.drawable.info};
    /**
     * Static bundle reused for the combined search list; combineAllArtikel clears it before
     * filling and gives the fragment a copy, and SetInHouseOperationApi also clears it on success.
     */
    static Bundle bundle = new Bundle();
    /**
     * Show text, total price and quantity of the last booking; answers that return a last booking
     * refresh them and colour them red when that booking is a cancellation.
     */
    public TextView tvBtext, tvGprice, qty;
    public String mAddText;
    public String ItemNr;
    public String Info;
    /**
     * Suggestion words for showDialogAdditionalText, which builds its list adapter from it and
     * appends arr[i] on a tap; it must be set before that dialog opens.
     */
    public String[] arr;
    public String[] arr2;
    public String TName;
    public float InvoiceAmount;
    public LinearLayout llZT, LastOprLayout;
    public TextView zt, za;
    /**
     * Static course-column button that ends course selection: onClick hides the column and resets
     * the selection to none.
     */
    public static TextView fertig;
    public LinearLayout llZA, llStorno;
    /**
     * The eight course buttons, static for the static helpers; index 0 to 7 in activateCourseID
     * and initCourses maps to course 1 to 8.
     */
    public static TextView gang1, gang2, gang3, gang4, gang5, gang6, gang7, gang8;
    /**
     * Main booking area; the back button and the Bon button branch on whether it is visible.
     */
    public LinearLayout llMainViewBooking;
    /**
     * Hosts the multi-item article list from MultiItemsApi; while it is visible the main booking
     * area is GONE.
     */
    public FrameLayout multiItemsFrameLayout;
    public int PaymentType;
    /**
     * Shows the operation's booking count as text. Several flows compare this text with "0" to
     * decide whether the operation has bookings, and CreateBill receives it parsed as a double, so
     * it must always hold a plain number when a bill is created.
     */
    public TextView bookingNumber;
    public String bookingNumberCount;
    public String PaymentInfo;
    /**
     * Set at the end of onCreateView; the catch blocks log request failures as API_CONNECTION
     * events with the exception text under FAIL.
     */
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Operation balance read from the stored Saldo in onResume and shown in the activity title.
     */
    double Saldo;
    RelativeLayout relProgress;
    View mRootView;
    SpinnerAdapter Spinnerdapter;
    ProgressBar progressBar;
    /**
     * Flags and amount from the CHECKBILL answer; they decide which bill dialog SplitCheckBillApi
     * opens next and are passed on to CreateBill.
     */
    boolean InvoiceNegativ;
    boolean ServiceCharge;
    double ServiceChargeAmount;
    boolean ZeroPriceItems;
    boolean ServiceChargeEnter;
    boolean TakeAway;
    ImageView arrow, crossQuantity, ivCross;
    /**
     * flag tracks the arrow: true while rlHideShow is hidden. flag1 flips on each menu toggle so
     * the menu button alternates between two colours.
     */
    boolean flag = true, flag1 = true;
    ArrayList<String> title = new ArrayList<>();
    /**
     * Captured when the fragment is constructed; onCreateView formats it once into date, so every
     * request from this instance carries that same time.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Last article built while parsing an answer; each parse loop overwrites it.
     */
    Artikel artikel;
    /**
     * Article list that the position arguments of the booking dialogs index into; addPrice makes
     * it refer to the same object as artikelToalLists.
     */
    public List<Artikel> artikelsList = new ArrayList<>();
    public ArrayList<ViewGetHgugartPageSubHeading> subHeadingLsits = new ArrayList<>();
    /**
     * Zero-price bookings taken from CHECKBILL answers; addPrice looks up a BID in it by position,
     * and getGetHgugart clears it before reloading the catalogue.
     */
    public ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();
    /**
     * German currency format used for all prices on this screen: 12.5 is shown as 12,50 followed
     * by the euro sign.
     */
    NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    /**
     * Created with the fragment; getHgugartApi uses it to hide the progress dialog a second time
     * 1.5 seconds after a catalogue answer.
     */
    Handler handler = new Handler();
    TabLayout tabLayout;
    /**
     * Reset to false on each CHECKBILL answer and set to true only when the service-charge dialog
     * is confirmed; CreateBill receives it together with the amount.
     */
    boolean ServiceChargeAccept = false;
    /**
     * Operation id parsed from the stored OprPID in onResume; the requests and Artikel objects
     * built after that use it.
     */
    int Pid;
    /**
     * Set in onCreateView when ArticleSearch is "true"; getHgugartApi then opens the combined
     * search list as soon as the catalogue has been parsed.
     */
    private boolean inititalize = false;
    private HorizontalScrollView horizontalScollView;
    private HorizontalScrollView horizontalScollView1;
    /**
     * Cleared whenever the runner list is closed by the back button or the bordered runner star.
     */
    boolean isRunnerlistActive = false;
    /**
     * Group and child of the last long-pressed drawer entry, passed on to showDialogForAddButton.
     */
    int groupPosition, childPosition;
    /**
     * Labels of the six floating-menu slots, read when the instance is created; an empty label
     * marks a free slot. Because they are read only here, addMenu and removeFabButton replace the
     * fragment with a new instance to make a change visible.
     */
    public String[] strForArcSubMenu = { SelvoNorApplication.getInstance().useString("subMenuItem1" ),
             SelvoNorApplication.getInstance().useString("subMenuItem2" ),
             SelvoNorApplication.getInstance().useString("subMenuItem3" ),
             SelvoNorApplication.getInstance().useString("subMenuItem4"),
            SelvoNorApplication.getInstance().useString("subMenuItem5" ),
            SelvoNorApplication.getInstance().useString("subMenuItem6" )};

    /**
     * Drawer group index for each slot; a tap on the slot's button passes it with the child index
     * to checkApiCallForChild.
     */
    public int[] strForArcSubMenuGrpPosition = {SelvoNorApplication.getInstance().useInt("subMenuItemGroupPos1"), SelvoNorApplication.getInstance().useInt("subMenuItemGroupPos2"), SelvoNorApplication.getInstance().useInt("subMenuItemGroupPos3"),
            SelvoNorApplication.getInstance().useInt("subMenuItemGroupPos4"), SelvoNorApplication.getInstance().useInt("subMenuItemGroupPos5"), SelvoNorApplication.getInstance().useInt("subMenuItemGroupPos6")};

    /**
     * Drawer child index for each slot, paired by position with strForArcSubMenuGrpPosition.
     */
    public int[] strForArcSubMenuChildPosition = {SelvoNorApplication.getInstance().useInt("subMenuItemchildPos1"),
             SelvoNorApplication.getInstance().useInt("subMenuItemchildPos2"),
             SelvoNorApplication.getInstance().useInt("subMenuItemchildPos3"),
             SelvoNorApplication.getInstance().useInt("subMenuItemchildPos4"),
             SelvoNorApplication.getInstance().useInt("subMenuItemchildPos5"),
             SelvoNorApplication.getInstance().useInt("subMenuItemchildPos6")};
    /**
     * Request date stamp, formatted once in onCreateView from cal and sent with every request of
     * this instance.
     */
    String date;
    RelativeLayout rlHideShow;
    /**
     * Cancellation options from the CHECKCANCELBOOK answer; checkCancelWithraw and
     * checkCancelQuantityDialog read them to decide which prompt comes next.
     */
    private boolean askQuantity;
    private boolean askWithdrawal;
    private boolean askCancellationReason;








    /**
     * Writes the stored LastCourse into the course number view unless it is "0" or empty, in which
     * case the view keeps whatever it showed. It changes neither visibility nor colour; onResume
     * and getBookItemApi handle those themselves.
     */
    public static void setcourseNumberColor() {
        if (SelvoNorApplication.getInstance().useString("LastCourse").equalsIgnoreCase("0") ||
                SelvoNorApplication.getInstance().useString("LastCourse").equalsIgnoreCase("")) {
        } else {
            coursenumber.setText( SelvoNorApplication.getInstance().useString("LastCourse"));
        }
    }



    /**
     * Stores "true" under the key "CourseNumber" plus the course of each booking that has one, so
     * course "3" sets CourseNumber3. Bookings with an empty course are skipped, a course seen
     * twice just writes the same key again, and no key is cleared here.
     */
    public void setUsedCourseChecker(ArrayList<BookingOperationsModel> BookingOperations) {
        for (int i = 0; i < BookingOperations.size(); i++) {
            if (!BookingOperations.get(i).getCourse().equalsIgnoreCase("")) {
                SelvoNorApplication.getInstance().saveString("CourseNumber" + BookingOperations.get(i).getCourse(), "true");
            }
        }
    }


    /**
     * Hands the title area back to the activity: the booking title and tab bar are hidden and the
     * general operation title is shown again. The host must be an OperationsActivity, or the cast
     * throws.
     */
    @Override
    public void onPause() {
        super.onPause();
        // getActivity() is null once the fragment is detached, so the title views are touched only
        // while attached.
        if(getActivity()!=null){
            OperationsActivity BotActivity = ((OperationsActivity) getActivity());
            BotActivity.rlBookingTitle.setVisibility(View.GONE);
            BotActivity.llFragOpertitle.setVisibility(View.VISIBLE);
            BotActivity.mRelTabBar.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the screen from the stored values each time the fragment comes to the front: Bon
     * and Parken layout by SnackModus, operation data, last booking, course number and info icons.
     * It also registers the back, runner star and drawer listeners again, so they always act on
     * this instance's views.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The Bon button's layout weight is changed below, so its params are read first; the
        // parent must be a LinearLayout for this cast to work.
        LinearLayout.LayoutParams relLayoutParam = (LinearLayout.LayoutParams) ((RelativeLayout) getActivity().findViewById(R.id.mRelBon)).getLayoutParams();

        // In SnackModus the Bon button is relabelled Ausparken, Parken replaces Splitten and Bon
        // takes weight 0.3 instead of 0.2.
        if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
            ((TextView) getActivity().findViewById(R.id.Bon)).setText(getActivity().getResources().getString(R.string.Ausparken));
            ((RelativeLayout) getActivity().findViewById(R.id.relSplitten)).setVisibility(View.GONE);
            ((RelativeLayout) getActivity().findViewById(R.id.RelParken)).setVisibility(View.VISIBLE);
            relLayoutParam.weight = 0.3f;
            ((RelativeLayout) getActivity().findViewById(R.id.mRelBon)).setLayoutParams(relLayoutParam);
            ((TextView) getActivity().findViewById(R.id.Bon)).setTextColor(getResources().getColor(R.color.colorDarkGreen));
            ((TextView) getActivity().findViewById(R.id.Bon)).setTextColor(getResources().getColor(R.color.colorDarkGreen));
            ((TextView) getActivity().findViewById(R.id.Parken)).setTextColor(getResources().getColor(R.color.colorDarkGreen));
        } else {
            ((TextView) getActivity().findViewById(R.id.Bon)).setText(getActivity().getResources().getString(R.string.Bon));
            relLayoutParam.weight = 0.2f;
            ((RelativeLayout) getActivity().findViewById(R.id.mRelBon)).setLayoutParams(relLayoutParam);
            ((RelativeLayout) getActivity().findViewById(R.id.relSplitten)).setVisibility(View.VISIBLE);
            ((RelativeLayout) getActivity().findViewById(R.id.RelParken)).setVisibility(View.GONE);
            ((TextView) getActivity().findViewById(R.id.Bon)).setTextColor(getResources().getColor(R.color.colorTextGreen));
            ((TextView) getActivity().findViewById(R.id.Parken)).setTextColor(getResources().getColor(R.color.colorTextGreen));
        }

        // OprPID must hold a number here; an empty or non-numeric value throws
        // NumberFormatException out of onResume.
        this.Pid = Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID"));
        SelvoNorApplication.getInstance().saveInt("BID", SelvoNorApplication.getInstance().useInt("BID"));
        this.ItemNr = SelvoNorApplication.getInstance().useString("ItemNr");
        SelvoNorApplication.getInstance().useString("Qty");
        this.Info = SelvoNorApplication.getInstance().useString("Info");
        // Saldo must also parse as a double; answers store it with String.valueOf, so it arrives
        // with a dot, e.g. "23.5".
        this.Saldo = Double.parseDouble(SelvoNorApplication.getInstance().useString("Saldo"));
        this.TName = SelvoNorApplication.getInstance().useString("TName");
        this.TakeAway = SelvoNorApplication.getInstance().useBoolean("TakeAway");
        ((OperationsActivity) getActivity()).mAddText = SelvoNorApplication.getInstance().useString("AddText");
        // The stored BookingCount as text for the booking number view.
        this.bookingNumberCount = String.valueOf(SelvoNorApplication.getInstance().useInt("BookingCount"));
        // The home icon appears only for take-away operations.
        if (TakeAway == true) {
            ((OperationsActivity) getActivity()).mIvHome.setVisibility(View.VISIBLE);
        } else {
            ((OperationsActivity) getActivity()).mIvHome.setVisibility(View.GONE);
        }

        // Two info icons exist: the bordered one is used while the bordered runner star is
        // visible, the plain one otherwise; with no Info text both are hidden.
        if (!Info.isEmpty()) {
            if (((OperationsActivity) getActivity()).mIvRunnerStarBorder.getVisibility() == View.VISIBLE) {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            } else {
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
            }
        } else {
            ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
        }
        bookingNumber.setText(bookingNumberCount);
        // The course number is hidden when LastCourse is "0" or empty and shown otherwise.
        if (SelvoNorApplication.getInstance().useString("LastCourse").equalsIgnoreCase("0") || SelvoNorApplication.getInstance().useString("LastCourse").equalsIgnoreCase("")) {
            coursenumber.setVisibility(View.INVISIBLE);
        } else {
            coursenumber.setText(SelvoNorApplication.getInstance().useString("LastCourse"));
            coursenumber.setVisibility(View.VISIBLE);
        }

        // With no bookings the course number is hidden even if LastCourse held a value, and
        // LastCourse is cleared so the next resume starts without a course.
        if (SelvoNorApplication.getInstance().useInt("BookingCount") == 0) {
            coursenumber.setVisibility(View.INVISIBLE);
            SelvoNorApplication.getInstance().saveString("LastCourse", "");
        }
        ((OperationsActivity) getActivity()).mProcessNumber.setText(getResources().getText(R.string.Vorgang) + " " + TName);
        tvBtext.setText(SelvoNorApplication.getInstance().useString("BText"));

        // Quantity is shown with a decimal comma and a trailing ",0" dropped: stored "2.0" becomes
        // "2", while "1.5" becomes "1,5".
        String QtyDecimal = SelvoNorApplication.getInstance().useString("Qty").replace(".", ",");
        if (QtyDecimal.endsWith(",0"))
            qty.setText(QtyDecimal.replace(",0", ""));
        else
            qty.setText(SelvoNorApplication.getInstance().useString("Qty").replace(".", ","));
        // GPrice is parsed with a dot and formatted as German currency, e.g. 7.9 becomes 7,90 with
        // the euro sign.
        tvGprice.setText(String.valueOf(n.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("GPrice")))));
        ((OperationsActivity) getActivity()).mTitlePrice.setText(n.format(Saldo));
        // A cancelled last booking is shown in red, any other in white, on all three fields.
        if (SelvoNorApplication.getInstance().useBoolean("Cancel") == true) {
            qty.setTextColor(Color.RED);
            tvBtext.setTextColor(Color.RED);
            tvGprice.setTextColor(Color.RED);
        } else {
            qty.setTextColor(Color.WHITE);
            tvBtext.setTextColor(Color.WHITE);
            tvGprice.setTextColor(Color.WHITE);
        }

        // The click listeners on both info icons read Info when clicked, so a later change to the
        // stored Info shows without registering them again.
        if (!SelvoNorApplication.getInstance().useString("Info").equalsIgnoreCase("")) {

            if (((OperationsActivity) getActivity()).mIvRunnerStarBorder.getVisibility() == View.VISIBLE) {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            } else {
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
            }


            ((OperationsActivity) getActivity()).mIvInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelvoNorApplication.showToastLong(getContext(), SelvoNorApplication.getInstance().useString("Info"));
                }
            });
            ((OperationsActivity) getActivity()).mIvInfoBorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelvoNorApplication.showToastLong(getContext(), SelvoNorApplication.getInstance().useString("Info"));
                }
            });
        } else {
            if (!Info.isEmpty()) {
                if (((OperationsActivity) getContext()).mIvRunnerStarBorder.getVisibility() != View.VISIBLE) {
                    ((OperationsActivity) getContext()).mIvInfo.setVisibility(View.VISIBLE);
                }
                ((OperationsActivity) getContext()).mIvInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelvoNorApplication.showToastLong(getActivity(), SelvoNorApplication.getInstance().useString("Info"));
                    }
                });
                ((OperationsActivity) getContext()).mIvInfoBorder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelvoNorApplication.showToastLong(getActivity(), SelvoNorApplication.getInstance().useString("Info"));
                    }
                });
            } else {
                ((OperationsActivity) getContext()).mIvInfo.setVisibility(View.GONE);
                ((OperationsActivity) getContext()).mIvInfoBorder.setVisibility(View.GONE);
            }
        }
        // The ActiveSearchList flag starts as false on every resume.
        SelvoNorApplication.getInstance().saveBoolean("ActiveSearchList", false);

        // Actionbar
        if (getActivity() != null) {

            ((OperationsActivity) getActivity()).rlBookingTitle.setVisibility(View.VISIBLE);
            ((OperationsActivity) getActivity()).llFragOpertitle.setVisibility(View.GONE);

            // Either way the tab bar ends up visible; only when StatusTabbar is not "showTabbar"
            // does it also get the slide_out_bottom animation.
            if (SelvoNorApplication.getInstance().useString("StatusTabbar").equalsIgnoreCase("showTabbar")) {
                ((OperationsActivity) getActivity()).mRelTabBar.setVisibility(View.VISIBLE);
            } else {
                ((OperationsActivity) getActivity()).mRelTabBar.setVisibility(View.VISIBLE);
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                ((OperationsActivity) getActivity()).mRelTabBar.setAnimation(animation);
            }

            ((OperationsActivity) getActivity()).mIvBack.setOnClickListener(new View.OnClickListener() {

                // Back walks out one layer at a time: from the plain booking view it leaves the
                // operation; otherwise it closes the multi-item, runner or search overlay, checked
                // in that order, and only the first match is closed.
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden first so it does not stay over the next screen.
                    SelvoNorApplication.hideKeyBoard(mRootView, getContext());

                    // Only the main view with no runner or search overlay counts as leaving the
                    // operation.
                    if (llMainViewBooking.getVisibility() == View.VISIBLE && containerRunnerList.getVisibility() == View.GONE && artikelSearchList.getVisibility() == View.GONE) {

                        // In SnackModus an operation with no bookings is settled with CHECKBILL
                        // using the stored instant payment method, with the two flags set so the
                        // overview shows afterwards; any other operation is closed with
                        // CLOSEOPERATION.
                        if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                            if (bookingNumber.getText().toString().equalsIgnoreCase("0")) {
                                SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", true);
                                SelvoNorApplication.getInstance().saveString("showOperationsOverView", "true");
                                GetCheckBill(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date);
                            } else {
                                getCloseOperation(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
                            }
                        } else {
                            getCloseOperation(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));

                        }

                        // OprPID is reset right after the request is queued; the request already
                        // holds the id parsed above.
                        SelvoNorApplication.getInstance().saveString("OprPID", "0");
                        ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
                        ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.GONE);
                        // -1 clears the course selection and repaints every uncalled course light
                        // green.
                        final int param = -1;
                        activateCourseID(param);
                    } else if (multiItemsFrameLayout.getVisibility() == View.VISIBLE) {
                        multiItemsFrameLayout.setVisibility(View.GONE);
                        artikelSearchList.setVisibility(View.GONE);
                        llMainViewBooking.setVisibility(View.VISIBLE);
                        containerRunnerList.setVisibility(View.GONE);

                    } else if (containerRunnerList.getVisibility() == View.VISIBLE) {
                        artikelSearchList.setVisibility(View.GONE);
                        llMainViewBooking.setVisibility(View.VISIBLE);
                        containerRunnerList.setVisibility(View.GONE);
                        multiItemsFrameLayout.setVisibility(View.GONE);
                        ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
                        ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.GONE);

                        if (((OperationsActivity) getActivity()).mIvInfoBorder.getVisibility() == View.VISIBLE) {
                            ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                            ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                        }

                        isRunnerlistActive = false;
                    } else if (artikelSearchList.getVisibility() == View.VISIBLE) {
                        artikelSearchList.setVisibility(View.GONE);
                        llMainViewBooking.setVisibility(View.VISIBLE);
                        viewpager_wrapper.setVisibility(View.VISIBLE);
                        containerRunnerList.setVisibility(View.GONE);
                        multiItemsFrameLayout.setVisibility(View.GONE);
                        ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
                        ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.GONE);
                    }
                    Log.e("RunnerInfoStar", "nicht runner " + String.valueOf(((OperationsActivity) getActivity()).mIvInfo.getVisibility() == View.VISIBLE) + " mit runner: " + String.valueOf(((OperationsActivity) getActivity()).mIvInfoBorder.getVisibility() == View.VISIBLE));
                }
            });


            ((OperationsActivity) getActivity()).listAdapter = new ExpandableListAdapter(getActivity(), ((OperationsActivity) getActivity()).listDataHeader, ((OperationsActivity) getActivity()).listDataChild);
            ((OperationsActivity) getActivity()).expListView.setAdapter(((OperationsActivity) getActivity()).listAdapter);

            // Long click on a child item offers to add it as a button
            ((OperationsActivity) getActivity()).expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                // Long-press on a drawer child offers to add it as a floating-menu button; a group
                // row returns false so its default long-press handling continues.
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ((OperationsActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.START);
                    //Get group and child position from the list view
                    long packedPosition = ((OperationsActivity) getActivity()).expListView.getExpandableListPosition(position);
                    // The flat list position is decoded into group and child, and only child rows
                    // go further.
                    if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                        groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                        childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                        String listChildName = ((OperationsActivity) getActivity()).listDataChild.get(((OperationsActivity) getActivity()).listDataHeader.get(groupPosition)).get(childPosition);
                        // A child labelled "ignore" gets no dialog, but the long-press is still
                        // consumed by returning true.
                        if (!listChildName.equalsIgnoreCase("ignore")) {
                            showDialogForAddButton(R.style.DialogTheme, getActivity(), groupPosition, childPosition, listChildName);
                        }
                        return true;
                    }
                    return false;
                }
            });

            // If the runner list survived the pause, the bordered runner star and, with Info set,
            // the bordered info icon are shown again.
            if (containerRunnerList.getVisibility() == View.VISIBLE) {
                ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.GONE);
                ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.VISIBLE);
                if (!SelvoNorApplication.getInstance().useString("Info").isEmpty()) {
                    ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
                } else {
                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
                    ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                }
            } else {
                ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.GONE);
            }

            ((OperationsActivity) getActivity()).mIvRunnerStar.setOnClickListener(new View.OnClickListener() {
                // The runner star opens the runner list only from the main view or the search
                // list; the star then switches to its bordered variant.
                @Override
                public void onClick(View view) {
                    if (llMainViewBooking.getVisibility() == View.VISIBLE || artikelSearchList.getVisibility() == View.VISIBLE) {
                        getGetRunner();
                        ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.GONE);
                        ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.VISIBLE);
                        // A visible plain info icon is swapped for the bordered one; a hidden one
                        // stays hidden.
                        if (((OperationsActivity) getActivity()).mIvInfo.getVisibility() == View.VISIBLE) {
                            ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                            ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);

                        }
                    }
                }
            });
            ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setOnClickListener(new View.OnClickListener() {
                // The bordered runner star closes the runner list and restores the main view and
                // the plain icons.
                @Override
                public void onClick(View view) {
                    isRunnerlistActive = false;
                    artikelSearchList.setVisibility(View.GONE);
                    llMainViewBooking.setVisibility(View.VISIBLE);
                    containerRunnerList.setVisibility(View.GONE);
                    multiItemsFrameLayout.setVisibility(View.GONE);
                    ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
                    ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.GONE);
                    if (((OperationsActivity) getActivity()).mIvInfoBorder.getVisibility() == View.VISIBLE) {
                        ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                        ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Asks whether the long-pressed drawer entry should become a floating-menu button; OK calls
     * addMenu, which stores it in a free slot and replaces this fragment. id is the window
     * animation style.
     */
    public void showDialogForAddButton(int id, Context context, final int groupPosition, final int childPosition, final String listChildName) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = id;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable: it closes only through OK, abort or the close icon.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_cancle);
        final Button btnOKCancel = dialog.findViewById(R.id.ok_button);
        final Button btnAbortCancel = dialog.findViewById(R.id.abort);
        final TextView mTvSubHeading = dialog.findViewById(R.id.subHeading);
        // The shared confirm layout is reused; only the sub-heading text differs from the
        // cancellation dialog.
        mTvSubHeading.setText(getResources().getText(R.string.addButton));
        btnOKCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMenu(groupPosition, childPosition, listChildName);
                dialog.dismiss();
            }
        });

        ImageView mDialogClose = dialog.findViewById(R.id.dialog_close);
        mDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnAbortCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * When ShowRunnerListOnTaskopen is "true" the runner list is requested as soon as the view
     * exists, in addition to the delayed catalogue load started in onCreateView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (SelvoNorApplication.getInstance().useString("ShowRunnerListOnTaskopen").equalsIgnoreCase("true")) {
            getGetRunner();
        }
    }

    /**
     * Inflates the layout, finds views and sets click handlers, wires the activity's bottom bar
     * and drawer listeners, and starts the catalogue load. It ends by resetting the course
     * selection and creating the analytics instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_frag_booking_screen_courses, container, false);

        // date is formatted here once, so all requests of this instance share the creation time.
        date = sdf.format(cal.getTime());
        // initViews must come first: initListners and everything below use the views it assigns.
        initViews();
        initListners();

        // With courses enabled the work goes to MyThreadHandler; without, the course column is
        // hidden and the containers are set to full width at once.
        if (SelvoNorApplication.getInstance().useBoolean("boolCourse"))
            new MyThreadHandler(1).start();
        else
            deactivateCourseView();

        // Detects a single tap on the horizontal scroll views and opens the all-bookings screen
        // for it; the other gestures return false or do nothing.
        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                callBookingOperationScreen();

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // onTouch returns false so the scroll view still receives the event and can scroll; the
        // detector only watches.
        horizontalScollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);

                return false;
            }
        });
        horizontalScollView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);

                return false;
            }
        });

        // Charge artikels

        ((OperationsActivity) getActivity()).mRelBar.setOnClickListener(
                new View.OnClickListener() {
                    // Bar starts CHECKBILL for the stored operation with the stored
                    // InstantPaymentMethod1 as second value; the answer leads into the bill
                    // dialogs of SplitCheckBillApi.
                    @Override
                    public void onClick(View v) {
                        if (SelvoNorApplication.getInstance().useBoolean("SnackModus"))
                            GetCheckBill(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date);
                        else
                            GetCheckBill(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date);
                    }
                });

        ((OperationsActivity) getActivity()).mRelBon.setOnClickListener(
                new View.OnClickListener() {
                    // Bon acts only from the main view or the runner list. In SnackModus it
                    // settles an operation without bookings with CHECKBILL or closes one with
                    // bookings; otherwise it sends TICKET, whose success reopens the operations
                    // overview.
                    @Override
                    public void onClick(View v) {
                        if (((llMainViewBooking.getVisibility()) == View.VISIBLE)) {
                            if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                if (bookingNumber.getText().toString().equalsIgnoreCase("0")) {
                                        SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", true);
                                        SelvoNorApplication.getInstance().saveString("showOperationsOverView", "true");
                                        GetCheckBill(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date);
                                    }

                                else
                                    getCloseOperation(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
                            } else {
                                Ticket();
                            }

                        }

                        // This check runs only when the main booking view is not visible.
                        else if (((containerRunnerList.getVisibility()) == View.VISIBLE)) {
                            if (SelvoNorApplication.getInstance().useBoolean("SnackModus"))
                            {
                                if (bookingNumber.getText().toString().equalsIgnoreCase("0")){
                                    SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", true);
                                    SelvoNorApplication.getInstance().saveString("showOperationsOverView", "true");
                                    GetCheckBill(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date);
                                }

                                else
                                    getCloseOperation(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
                            } else {
                                Ticket();
                            }

                        }

                    }
                });
        ((OperationsActivity) getActivity()).mRelRechnung.setOnClickListener(
                new View.OnClickListener() {
                    // fromOperationOverview is stored as false, then the activity's invoice dialog
                    // opens with the operation id, the date stamp, the tag fromBookingScreen and
                    // the booking count text.
                    @Override
                    public void onClick(View v) {
                        SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", false);
                        ((OperationsActivity) getActivity()).RDPrintInvoiceDialog(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), R.style.DialogTheme, getActivity(), date, mRootView, "fromBookingScreen", bookingNumber.getText().toString());

                    }
                });

        ((OperationsActivity) getActivity()).mRelParken.setOnClickListener(
                new View.OnClickListener() {
                    // Parken closes the operation only in SnackModus and only when it has
                    // bookings; otherwise the tap does nothing.
                    @Override
                    public void onClick(View v) {
                        if (SelvoNorApplication.getInstance().useBoolean("SnackModus"))
                            if (!bookingNumber.getText().toString().equalsIgnoreCase("0")) {
                                getCloseOperation(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));

                            }
                    }
                });
        ((OperationsActivity) getActivity()).mRelSplitten.setOnClickListener(
                new View.OnClickListener() {
                    // Splitting needs at least one booking; SplitActivity receives the operation
                    // id, the table name, the date stamp and FromFragBooking false.
                    @Override
                    public void onClick(View v) {

                        if (!bookingNumber.getText().toString().equalsIgnoreCase("0")) {
                            Intent splitting = new Intent(getActivity(), SplitActivity.class);
                            splitting.putExtra("PID", Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
                            splitting.putExtra("TName", TName);
                            splitting.putExtra("Date", date);
                            splitting.putExtra("FromFragBooking", false);
                            startActivity(splitting);

                            Log.e("Splitscreen", "Klappt");
                        } else
                            SelvoNorApplication.showToast(getContext(), getResources().getString(R.string.NoData));

                    }
                });


        Spinnerdapter = new SpinnerAdapter(getActivity(), title);
        ((OperationsActivity) getActivity()).expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // A child labelled "Kundenkarte scannen" opens the scanner with ForCustomerInfo; any
            // other child goes to the activity's checkApiCallForChild with operation id,
            // positions, labels and booking count. Returning false leaves the default child-click
            // handling in place.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (((OperationsActivity) getActivity()).listDataChild.get(((OperationsActivity) getActivity()).listDataHeader.get(groupPosition)).get(childPosition).equalsIgnoreCase("Kundenkarte scannen")) {
                    Intent intent = new Intent(getActivity(), ScannerActivity.class);
                    intent.putExtra("ForCustomerInfo", true);
                    startActivity(intent);
                } else {
                    ((OperationsActivity) getActivity()).checkApiCallForChild(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), groupPosition, childPosition, ((OperationsActivity) getActivity()).listDataHeader.get(groupPosition), ((OperationsActivity) getActivity()).listDataChild.get(((OperationsActivity) getActivity()).listDataHeader.get(groupPosition)).get(childPosition), bookingNumber.getText().toString());
                }
                return false;
            }
        });

        ((OperationsActivity) getActivity()).expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Expanding and collapsing both go to checkApiCallForGroup with the same arguments.
            @Override
            public void onGroupExpand(int groupPosition) {
                ((OperationsActivity) getActivity()).checkApiCallForGroup(groupPosition, ((OperationsActivity) getActivity()).listDataHeader.get(groupPosition), Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
            }
        });
        ((OperationsActivity) getActivity()).expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                ((OperationsActivity) getActivity()).checkApiCallForGroup(groupPosition, ((OperationsActivity) getActivity()).listDataHeader.get(groupPosition), Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
            }
        });


        // With ShowRunnerListOnTaskopen the containers are shown at once and the catalogue is
        // loaded after a short delay; the icons are set twice, and the second, bordered set is the
        // one that stays.
        if (SelvoNorApplication.getInstance().useString("ShowRunnerListOnTaskopen").equalsIgnoreCase("true")) {

            SelvoNorApplication.getInstance().hideProgress(getContext());
            llMainViewBooking.setVisibility(View.VISIBLE);
            containerRunnerList.setVisibility(View.VISIBLE);
            viewpager_wrapper.setVisibility(View.VISIBLE);
            LastOprLayout.setVisibility(View.VISIBLE);
            ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
            ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.GONE);
            if (!SelvoNorApplication.getInstance().useString("Info").isEmpty()) {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            } else {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            }


            // Posts getGetHgugart to the UI thread with a 100 ms delay instead of calling it
            // directly.
            runBackThreadForGethugart();
            ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.GONE);
            ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.VISIBLE);
            if (!SelvoNorApplication.getInstance().useString("Info").isEmpty()) {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            } else {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            }
        } else
            getGetHgugart();

        // ArticleSearch makes the catalogue answer open the combined search list.
        if (SelvoNorApplication.getInstance().useString("ArticleSearch").equalsIgnoreCase("true"))
            inititalize = true;


        // Repaints called courses from the list the static field still holds, which may come from
        // an earlier instance since it survives fragment replacement.
        initCourses();

        // Course selection starts empty for each new view.
        activate = 0;
            SelvoNorApplication.getInstance().saveString("Course", "");
        // If the last booking's course has been called, the course number is red.
        if (SelvoNorApplication.getInstance().useBoolean("CourseCall")) {
            coursenumber.setTextColor(getResources().getColor(R.color.red_cousecall));

        }

        // Created before any queued callback can run, since Retrofit delivers answers on the main
        // thread after this method returns.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        return mRootView;
    }


    /**
     * Colours the button of each called course red: entry i of courseCall_class belongs to gang(i
     * + 1), and the course number turns red too when it shows that course. Example: entry 2 has
     * CourseCall "true" and the number shows "3", so gang3 and the number go red. Buttons are only
     * set red here, never reset, and entries past the eighth are ignored.
     */
    public static void initCourses() {
        try {
            // A null list throws here, before the loop; the catch only logs it, so nothing is
            // repainted.
            Log.e("courseCallSize", String.valueOf(courseCall_class.size()));
            for (int i = 0; i < courseCall_class.size(); i++) {
                switch (i) {
                    case 0:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang1.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("1")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 1:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang2.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("2")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 2:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang3.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("3")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 3:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang4.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("4")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 4:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang5.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("5")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 5:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang6.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("6")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 6:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang7.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("7")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 7:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang8.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("8")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (NullPointerException e) {
            Log.e("NullpointerException:", "coursecall_class Arraylist has a NPE");
        }
    }


    /**
     * Returns the height for each of the nine course-column rows: the wrapper height less one
     * pixel, divided by 9. Example: height 901 gives 900 / 9 = 100. It reads the height again
     * until it is non-zero, so it must be called only after the wrapper has been measured.
     */
    public static int setCoursesHeight() {

        // waits until the wrapper has been laid out
        int height = viewpager_wrapper.getHeight();
        while (height == 0) {
            Log.e("Height", String.valueOf(height));
            height = viewpager_wrapper.getHeight();

        }
        // Integer division below drops any remainder, so 910 gives 909 / 9 = 101.
        height = height - 1;


        int mainHeight = height / 9;

        return mainHeight;

    }


    /**
     * 83 percent of the screen width in pixels, truncated: 1080 gives 896.
     */
    private static int getPixels() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.83);
    }


    /**
     * Converts dp to pixels, rounding half up by adding 0.5 before truncation: 10 dp at density
     * 2.75 is 27.5, plus 0.5 gives 28.
     */
    private static int getConvertedPixels(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same sum kept as a float, so 10 dp at density 2.0 gives 20.5.
     */
    private static float getPixelsN(double dp) {
        return (float) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }

    /**
     * Shows the course column: all nine buttons get the height from setCoursesHeight, the wrapper,
     * runner and search containers are narrowed to 83 percent of the screen, and the menu's right
     * margin leaves room for the column. It reads the wrapper height first, so the wrapper must
     * already be laid out.
     */
    public static void actCourseView() {
        Log.e("bis hierher", "1 ging es");
        int height = setCoursesHeight();
        // One LayoutParams object, taken from gang1, is set on all nine views, so they share it
        // and a later change to it affects all of them.
        ViewGroup.LayoutParams lp = gang1.getLayoutParams();
        lp.height = height;
        gang1.setLayoutParams(lp);
        gang2.setLayoutParams(lp);
        gang3.setLayoutParams(lp);
        gang4.setLayoutParams(lp);
        gang5.setLayoutParams(lp);
        gang6.setLayoutParams(lp);
        gang7.setLayoutParams(lp);
        gang8.setLayoutParams(lp);
        fertig.setLayoutParams(lp);

        courseList.setVisibility(View.VISIBLE);

        // Loaded from the application context because this method is static and has no activity.
        animation = AnimationUtils.loadAnimation(SelvoNorApplication.getAppContext(), R.anim.slide_out_bottom);

        courseList.setAnimation(animation);


        ViewGroup.LayoutParams lp1 = viewpager_wrapper.getLayoutParams();
        lp1.width = getPixels();
        viewpager_wrapper.setLayoutParams(lp1);

        Log.e("bis hierher", "2 ging es");
        ViewGroup.LayoutParams lp5 = courseList.getLayoutParams();
        lp5.width = ViewGroup.LayoutParams.MATCH_PARENT;
        courseList.setLayoutParams(lp5);
        //to get width of a view
        Log.e("bis hierher", "3 ging es");

        // Width is only logged.
        int width = courseList.getWidth();


        Log.e("Button Right Margin:", String.valueOf(width + 2));

        Log.e("bis hierher", "4 ging es");


        // Runner and search containers get the same narrowed width so the overlays line up with
        // the pager.
        ViewGroup.LayoutParams lp2 = containerRunnerList.getLayoutParams();
        lp2.width = getPixels();


        containerRunnerList.setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = artikelSearchList.getLayoutParams();
        lp3.width = getPixels();
        artikelSearchList.setLayoutParams(lp3);

        // The right margin equals the part of the screen not covered by the narrowed views plus 2
        // pixels: 1080 - 896 + 2 = 186.
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) fabMenu.getLayoutParams();
        lp4.setMargins(0, 0, ((Resources.getSystem().getDisplayMetrics().widthPixels) - getPixels()) + 2, 0);
        fabMenu.setLayoutParams(lp4);


    }


    /**
     * Reverses actCourseView: hides the column, widens the wrapper, runner and search containers
     * to full width and sets the menu's right margin to 2 pixels.
     */
    public static void deactivateCourseView() {

        courseList.setVisibility(View.GONE);

        ViewGroup.LayoutParams lp = viewpager_wrapper.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        viewpager_wrapper.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) fabMenu.getLayoutParams();
        lp1.setMargins(0, 0, 2, 0);
        fabMenu.setLayoutParams(lp1);

        ViewGroup.LayoutParams lp2 = containerRunnerList.getLayoutParams();
        lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;


        containerRunnerList.setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = artikelSearchList.getLayoutParams();
        lp3.width = ViewGroup.LayoutParams.MATCH_PARENT;
        artikelSearchList.setLayoutParams(lp3);

    }

    /**
     * Looks up an article number typed into a dialog: tick flattens mainHeadLsit into
     * artikelToalLists, compares each article number with the text ignoring case, clears the field
     * on a match and toasts when nothing matched. Nothing is booked here; PID is not used.
     */
    public void showDialogNum(final int PID) {
        // The flat list is emptied once when the dialog opens.
        artikelToalLists.clear();
        artikelLists = new ArrayList<>();
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_article_number_booking);
        dialog.setCancelable(false);
        final EditText etText = dialog.findViewById(R.id.etText);
        final ListView listView = dialog.findViewById(R.id.listView);
        ImageView tick = dialog.findViewById(R.id.tick);
        ImageView btCancel = dialog.findViewById(R.id.ivClear);
        ImageView ivGetDataCross = dialog.findViewById(R.id.ivGetDataCross);


        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ivGetDataCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int x = 0; x < mainHeadLsit.size(); x++) {

                    List<ViewGetHgugartPageSubHeading> artikel_subheadlist = mainHeadLsit.get(x).getViewGetHgugartPageSubHeadings();

                    for (int i = 0; i < artikel_subheadlist.size(); i++) {

                        artikelLists = artikel_subheadlist.get(i).getArtikel();

                        artikelToalLists.addAll(artikelLists);

                    }
                }

                String SearchText = etText.getText().toString();
                Log.e("Hier SearchText", SearchText);
                Log.e("Laenge der Liste", String.valueOf(artikelToalLists.size()));
                // done records whether any article matched; every match clears the field, and the
                // toast appears only when none did.
                boolean done = false;

                for (int i = 0; i < artikelToalLists.size(); i++) {
                    if (artikelToalLists.get(i).getArtikelNr().equalsIgnoreCase(SearchText)) {
                        Log.e(" Nummer", "Nummer gefunden");
                        etText.setText("");
                        done = true;
                    }
                }
                if (!done) {
                    SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noArticleNumberFound));
                }
            }
        });

        dialog.show();
    }

    /**
     * Same choice as onCreateView: with ShowRunnerListOnTaskopen it loads the catalogue after a
     * delay, requests the runner list and shows the bordered icons; otherwise it loads the
     * catalogue directly.
     */
    public void runBackThread2() {
        if (SelvoNorApplication.getInstance().useString("ShowRunnerListOnTaskopen").equalsIgnoreCase("true")) {
            runBackThreadForGethugart();
            getGetRunner();
            ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.GONE);

            ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.VISIBLE);
            if (!SelvoNorApplication.getInstance().useString("Info").isEmpty()) {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            } else {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            }

        } else {
            getGetHgugart();

        }


    }

    /**
     * Posts to the UI thread and then waits 100 ms before getGetHgugart; the Handler is created
     * inside run, so it is bound to the main looper.
     */
    public void runBackThreadForGethugart() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        getGetHgugart();
                    }
                }, 100);
            }
        });
    }


    /**
     * Offers the price lists: a list row sends SETPRICELISTS with its id, the deactivate row sends
     * an empty id; either way the dialog closes, and SetPriceListApi reloads the catalogue on
     * success. animatate is the window animation style.
     */
    public void showPriceListDialog(final int PID, int animatate, final ArrayList<GetPriceListModel> priceList) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = animatate;

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.price_list_dialog);
        final ListView listView = dialog.findViewById(R.id.priceListView);
        ImageView closeDialog = dialog.findViewById(R.id.ivCrossPriceListDialog);
        TextView textPriceDeactive = dialog.findViewById(R.id.textPriceDeactive);
        RelativeLayout deactivatePrice = dialog.findViewById(R.id.relDeactivePrice);

        deactivatePrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPriceList(PID, "");
                dialog.dismiss();

            }
        });

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        PriceListAdapter adapter = new PriceListAdapter(getActivity(), priceList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SetPriceList(PID, priceList.get(position).getPricelistID());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows only the courses that occur in the given bookings. Tapping a called course just paints
     * its row red; tapping another opens checkCoursesConfirmation and closes this dialog. Closing
     * resets the selection and repaints called courses.
     */
    public void showCoursesDialog(final int id, final int animatate, final ArrayList<BookingOperationsModel> bookingOperationsModels) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = animatate;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.course_dialog);
        ImageView closeDialog = dialog.findViewById(R.id.ivCrossCourseListDialog);

        final ListView listView = dialog.findViewById(R.id.courseListView);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activateCourseID(-1);
                initCourses();
                dialog.dismiss();
            }
        });

        // getCheckList returns nine flags indexed by course minus one, so courseCall_class must be
        // set and hold no more than nine entries here. Example: bookings with courses "2", "2" and
        // "5" set flags 1 and 4, so entries 1 and 4 are listed.
        boolean isCheckChecked[] = getCheckList(bookingOperationsModels);
        final ArrayList<GetCourseCallListModel> visualizedList = new ArrayList();

        for (int i = 0; i < courseCall_class.size(); i++) {
            if (isCheckChecked[i]) {
                visualizedList.add(courseCall_class.get(i));
            }
        }

        CourseListAdapter adapter = new CourseListAdapter(getActivity(), visualizedList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long rowId) {
                if (visualizedList.get(position).getCourseCall().equalsIgnoreCase("true")) {
                    view.setBackgroundResource(R.color.red_cousecall);
                } else {
                    checkCoursesConfirmation(R.style.DialogTheme, getActivity(), visualizedList, id, position, animatate, bookingOperationsModels);

                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Confirms the call of the chosen course: OK sends COURSECALL for that course and marks the
     * row "true" locally; cancel goes back to the course list. SetCourseCallApi reopens the course
     * list once the server answers.
     */
    public void checkCoursesConfirmation(int animateDailog, Activity activity, final ArrayList<GetCourseCallListModel> visualizedList, final int id, final int position, final int animatate, final ArrayList<BookingOperationsModel> bookingOperationsModels) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = animateDailog;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ask_course_confirm);
        TextView newCustomer_text = dialog.findViewById(R.id.gangnumber);
        newCustomer_text.setText(visualizedList.get(position).getCourse());
        Button okButton = dialog.findViewById(R.id.ok_button);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SendCourse(id, visualizedList.get(position).getCourse(), animatate, bookingOperationsModels);
                visualizedList.get(position).setCourseCall("true");

                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
                showCoursesDialog(id, animatate, bookingOperationsModels);


            }
        });
        dialog.show();
    }


    /**
     * Turns the course of each booking into a flag at index course minus one, so "3" sets index 2.
     * Empty and "0" courses are skipped and duplicates set the same flag. A course above 9, or one
     * that is not a number, throws, since the array holds nine flags and parseInt needs digits.
     */
    private boolean[] getCheckList(ArrayList<BookingOperationsModel> bookingOperationsModels) {
        boolean isCheckChecked[] = new boolean[9];
        for (int i = 0; i < bookingOperationsModels.size(); i++) {
            if (!bookingOperationsModels.get(i).getCourse().equalsIgnoreCase("") && !bookingOperationsModels.get(i).getCourse().equalsIgnoreCase("0")) {

                Log.e("Coursenummer: ", bookingOperationsModels.get(i).getCourse());
                isCheckChecked[Integer.parseInt(bookingOperationsModels.get(i).getCourse()) - 1] = true;
            }
        }

        for (int i = 0; i < 9; i++) {
            Log.e("Arrayausgabe", String.valueOf(isCheckChecked[i]));
        }

        return isCheckChecked;
    }

    /**
     * Builds a COURSECALL request with ID and the course, and hands the encoded text to
     * SetCourseCallApi together with the animation and bookings it needs to reopen the course
     * dialog afterwards.
     */
    private void SendCourse(int ID, String course, int animatate, ArrayList<BookingOperationsModel> bookingOperationsModels) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<SetCourseCallData> SetCourseCallDatalist = new ArrayList<>();
            SetCourseCallDatalist.add(new SetCourseCallData(ID, course));
            SetCourseCall setCourseCall = new SetCourseCall(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "COURSECALL", SetCourseCallDatalist);

            Gson gson = new Gson();
            String json = gson.toJson(setCourseCall);
            Log.e("json B'fore base64", json);


            String SendCourseToApi = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("SetCourseCall: ", SendCourseToApi);

            SetCourseCallApi(SendCourseToApi, animatate, bookingOperationsModels, ID);


        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Builds SETPRICELISTS for the operation with the chosen price list id, empty to deactivate,
     * and sends it; without network only a toast appears.
     */
    private void SetPriceList(int ID, String pricelistId) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<SetPriceListData> setPriceLsitDataList = new ArrayList<>();
            setPriceLsitDataList.add(new SetPriceListData(ID, pricelistId));

            SetPriceList setPriceList = new SetPriceList(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETPRICELISTS", setPriceLsitDataList);

            Gson gson = new Gson();
            String json = gson.toJson(setPriceList);
            Log.e("json B'fore base64", json);
            String SendPriceToApi = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", SendPriceToApi);

            SetPriceListApi(SendPriceToApi);

        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Requests the runner articles. A progress dialog already showing is hidden before a new one
     * is shown, so the application's mProgressDialog must exist by then.
     */
    public void getGetRunner() {
        Log.e("Runnerlist","Methode");

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (SelvoNorApplication.mProgressDialog.isShowing()) {
                SelvoNorApplication.getInstance().hideProgress(getContext());
            }
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<GetRunnerData> GetRunnerDataList = new ArrayList<>();
            // GETRUNNER carries a single empty data entry.
            GetRunnerDataList.add(new GetRunnerData());
            GetRunner getRunner = new GetRunner(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETRUNNER", GetRunnerDataList);

            Gson gson = new Gson();
            String json = gson.toJson(getRunner);
            Log.e("json B'fore base64", json);

            String Runners = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", Runners);

            getRunnerListApi(Runners);

        } else {
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Toast.makeText(getActivity(), getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends the runner request and, on success, turns each Data entry into an Artikel and shows
     * them in FragSubGroupsArticles inside containerRunnerList. Unlike most handlers it reads Data
     * without checking ErrorInfo.
     */
    private void getRunnerListApi(String Data) {
        Log.e("RunnerlistAPI","opening");
        // A fresh list is used before the request, so it stays empty until the answer arrives.
        artikelLists = new ArrayList<>();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        try {
            // The API takes the Base64 text as a JSON string, hence the surrounding double quotes.
            Data = "\"" + Data + "\"";

            retrofit2.Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), Data);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                    // Retrofit calls this on the main thread after the request finishes, so views
                    // can be changed here directly.
                    if (response.isSuccessful()) {
                        String article = null;
                        try {
                            Log.e("response", response.body());

                            String encodedData = (response.body());
                            byte[] data1 = Base64.decode(encodedData, Base64.DEFAULT);
                            String text2 = new String(data1);
                            JSONObject mainObject = new JSONObject(text2);
                            JSONArray resultsArray = mainObject.getJSONArray("Data");

                            for (int j = 0; j < resultsArray.length(); j++) {
                                JSONObject object = resultsArray.getJSONObject(j);
                                article = object.getString("Text".replace("\"", ""));
                                String ArticleNr = object.getString("ANr".replace("\"", ""));
                                double Price = object.getDouble("Price".replace("\"", ""));
                                // Colours keep their low 24 bits and are written as #RRGGBB: 255
                                // becomes "#0000FF", and -1 becomes "#FFFFFF" because the mask
                                // drops the sign and alpha bits.
                                String foregroungColor = String.format("#%06X", (0xFFFFFF & object.getLong("FColor")));
                                String BackgroundColor = String.format("#%06X", (0xFFFFFF & object.getLong("BColor")));
                                boolean multi = object.getBoolean("Multi".replace("\"", ""));

                                // Arguments by position: operation id, number, text, two zeros, an
                                // empty string, price, background colour, foreground colour and
                                // the multi flag.
                                artikel = new Artikel(Pid, ArticleNr, article, 0, 0, "", Price, BackgroundColor, foregroungColor, multi);
                                artikel.setPrice(Price);

                                artikelLists.add(artikel);
                                Log.e("Runnerlist","addedto artiellists");

                            }


                            // The list goes to the fragment under keyItems; the transaction uses
                            // the activity's fragment manager and is put on the back stack.
                            FragSubGroupsArticles FragSubGroupsArticles = new FragSubGroupsArticles();
                            Bundle args = new Bundle();
                            args.putSerializable("keyItems", (Serializable) artikelLists);

                            FragSubGroupsArticles.setArguments(args);

                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .addToBackStack(null)
                                    .replace(R.id.containerRunnerList, FragSubGroupsArticles)
                                    .commit();

                            // The main view stays visible behind the runner container; the search
                            // and multi-item overlays are closed.
                            containerRunnerList.setVisibility(View.VISIBLE);
                            viewpager_wrapper.setVisibility(View.VISIBLE);
                            artikelSearchList.setVisibility(View.GONE);
                            multiItemsFrameLayout.setVisibility(View.GONE);
                            LastOprLayout.setVisibility(View.VISIBLE);

                            SelvoNorApplication.getInstance().hideProgress(getContext());

                        } catch (Exception e) {
                            // Parse errors close the progress and are logged to analytics; the
                            // screen keeps its previous state.
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(getContext());

                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });

        } catch (Exception eq) {
            eq.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + eq);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }
    /**
     * Same parsing as getRunnerListApi, but the articles go into multiItemsFrameLayout and the
     * main booking view is hidden; the back button brings it back. Data is read without checking
     * ErrorInfo.
     */
    public void MultiItemsApi(String Data) {
        artikelLists = new ArrayList<>();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        try {
            Data = "\"" + Data + "\"";

            retrofit2.Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), Data);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        String article = null;
                        try {
                            Log.e("response", response.body());

                            String encodedData = (response.body());
                            byte[] data1 = Base64.decode(encodedData, Base64.DEFAULT);
                            String text2 = new String(data1);
                            JSONObject mainObject = new JSONObject(text2);
                            JSONArray resultsArray = mainObject.getJSONArray("Data");

                            for (int j = 0; j < resultsArray.length(); j++) {
                                JSONObject object = resultsArray.getJSONObject(j);
                                article = object.getString("Text".replace("\"", ""));
                                String ArticleNr = object.getString("ANr".replace("\"", ""));
                                double Price = object.getDouble("Price".replace("\"", ""));
                                String foregroungColor = String.format("#%06X", (0xFFFFFF & object.getLong("FColor")));
                                String BackgroundColor = String.format("#%06X", (0xFFFFFF & object.getLong("BColor")));
                                boolean multi = object.getBoolean("Multi".replace("\"", ""));

                                artikel = new Artikel(Pid, ArticleNr, article, 0, 0, "", Price, BackgroundColor, foregroungColor, multi);
                                artikel.setPrice(Price);

                                artikelLists.add(artikel);

                            }


                            FragSubGroupsArticles FragSubGroupsArticles = new FragSubGroupsArticles();
                            Bundle args = new Bundle();
                            args.putSerializable("keyItems", (Serializable) artikelLists);

                            FragSubGroupsArticles.setArguments(args);

                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .addToBackStack(null)
                                    .replace(R.id.multiItemsFrameLayout, FragSubGroupsArticles)
                                    .commit();

                            // Hiding the main view here is what lets the back button's multi-item
                            // branch be reached.
                            llMainViewBooking.setVisibility(View.GONE);
                            containerRunnerList.setVisibility(View.GONE);
                            artikelSearchList.setVisibility(View.GONE);
                            multiItemsFrameLayout.setVisibility(View.VISIBLE);
                            LastOprLayout.setVisibility(View.VISIBLE);

                            SelvoNorApplication.getInstance().hideProgress(getContext());

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(getContext());

                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());

                }
            });

        } catch (Exception eq) {
            eq.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + eq);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    //    API
    public void Ticket() {
        // Sends TICKET for the operation id loaded in onResume; TicketApi handles the answer.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<TicketData> DataList = new ArrayList<>();
            DataList.add(new TicketData(Pid));
            Ticket Ticket = new Ticket(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "TICKET", DataList);
            Gson gson = new Gson();
            String json = gson.toJson(Ticket);
            Log.e("json B'fore base64", json);
            String StringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n","");
            Log.e("datavalue", StringToBase64);
            TicketApi(StringToBase64);
        } else {
            SelvoNorApplication.hideKeyBoard(getView(), getContext());
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }
    /**
     * On ErrorCode 0 the operation id is freed, the overview flag is set and a new
     * OperationsActivity starts while this activity finishes; on any other code the server's
     * ErrorText is shown as a toast.
     */
    private void TicketApi(String s) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            String data = "\"" + s + "\"";
            Call<String> result = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), data);
            result.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, final Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String Decoded = new String(Base64.decode(response.body(), Base64.DEFAULT));
                            JSONObject jsonObject = new JSONObject(Decoded);
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                SelvoNorApplication.getInstance().saveString("OprPID", "0");    //after pressing ticket, PID shall be freed.
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                SelvoNorApplication.getInstance().saveString("showOperationsOverView", "true");
                                Intent mainActivityIntent = new Intent(getActivity(), OperationsActivity.class);
                                startActivity(mainActivityIntent);
                                getActivity().finish();


                            } else {
                                Toast.makeText(getActivity(), ErrorText, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.hideKeyBoard(getView(), getContext());
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        // An HTTP error only hides the progress and logs the message; the
                        // operation stays open.
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Sends CHECKBILL for PID with ItemNr, which callers here fill with the stored
     * InstantPaymentMethod1, stamped with Date; the answer drives the bill dialogs in
     * SplitCheckBillApi.
     */
    public void GetCheckBill(int PID, String ItemNr, String Date) {
        Log.e("CheckBill", "in fragbookingscreen");
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<CheckBillData> DataList = new ArrayList<>();
            DataList.add(new CheckBillData(PID, ItemNr));
            CheckBill Checkbill = new CheckBill(SelvoNorApplication.getInstance().useString("mEtClientId"), Date, "CHECKBILL", DataList);
            Gson gson = new Gson();
            String json = gson.toJson(Checkbill);
            Log.e("json B'fore base64", json);
            String StringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n","");
            Log.e("datavalue", StringToBase64);
            SplitCheckBillApi(StringToBase64);
        } else {
            SelvoNorApplication.hideKeyBoard(getView(), getContext());
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Sends the CHECKBILL request and walks the bill steps from the answer. A zero-price booking
     * opens addPrice for the first one, whose SETPRICE answer calls this method again with the
     * same request s; then service charge, negative invoice and finally the receipt choice or a
     * direct CreateBill follow, in that order of precedence.
     */
    public void SplitCheckBillApi(String s) {
        // One-element arrays let the anonymous callback write these values, since captured locals
        // must be effectively final.
        boolean checkLast[] = new boolean[]{false};
        boolean eBon[] = new boolean[]{false};
        boolean eMail[] = new boolean[]{false};
        boolean auswahlEbon[] = new boolean[]{false};
        String emailknown[] = new String[]{""};


        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            // add the workstation name to the first data entry; on a JSON error an empty request is sent
            String StringToBase64="";
            try {
                // The request is decoded again only to add the Workstation field to its first Data
                // entry before re-encoding it.
                JSONObject jsonObject = new JSONObject(new String(Base64.decode(s, Base64.DEFAULT)));
                JSONArray Data = jsonObject.getJSONArray("Data");
                JSONObject dataObject = Data.getJSONObject(0);
                dataObject.put("Workstation", MainActivity.workStationName);
                StringToBase64 = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT).replace("\n", "");
            } catch (JSONException ex){
                Log.e("sptrans", "i'm to stupid to add new things to an existing json therefore i need to throm some error...");
            }

            String data = "\"" + StringToBase64 + "\"";
            Call<String> result = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), data);
            result.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, final Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String Decoded = new String(Base64.decode(response.body(), Base64.DEFAULT));
                            Log.e("testest",Decoded);
                            JSONObject jsonObject = new JSONObject(Decoded);
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                // The flags below are read with getBoolean and getDouble, so a
                                // missing one throws and ends in the catch with the progress
                                // hidden.
                                JSONObject dataObject = jsonObject.getJSONObject("Data");
                                ZeroPriceItems = dataObject.getBoolean("ZeroPriceItems");
                                ServiceCharge = dataObject.getBoolean("ServiceCharge");
                                ServiceChargeEnter = dataObject.getBoolean("ServiceChargeEnter");
                                ServiceChargeAmount = dataObject.getDouble("ServiceChargeAmount");
                                // Acceptance of the service charge starts over with every bill
                                // check.
                                ServiceChargeAccept = false;
                                InvoiceNegativ = dataObject.getBoolean("InvoiceNegativ");
                                // These keys may be absent; the JSONException is caught and the
                                // previous static values on OperationsActivity stay.
                                try {
                                    OperationsActivity.InvoiceAmount = (float) dataObject.getDouble("InvoiceAmount");
                                    OperationsActivity.PaymentType = dataObject.getInt("PaymentType");
                                    OperationsActivity.PaymentInfo = dataObject.getString("PaymentInfo");
                                } catch (JSONException jsonVersionException) {
                                    Log.e("versionerror", "old version, value missing");
                                }
                                Log.i("PaymentInfo", String.valueOf(PaymentInfo));
                                Log.i("InvoiceAmount", String.valueOf(InvoiceAmount));
                                // Receipt options keep their false or empty defaults when the
                                // server does not send them.
                                try {
                                    eBon[0] = dataObject.getBoolean("EBonDefault");
                                    auswahlEbon[0] = dataObject.getBoolean("Auswahl");
                                    eMail[0] = dataObject.getBoolean("EMailAbfrage");
                                    try {
                                        emailknown[0] = dataObject.getString("EMailadresse");

                                    } catch (Exception e) {
                                        // missing value keeps its default
                                    }

                                } catch (JSONException jsonVersionException) {
                                    // missing values keep their defaults
                                }

                                // An empty BookingsNull list lets the receipt step run; otherwise
                                // the first zero-price booking is copied into
                                // BookingOperationsModelList and addPrice asks its price, passing
                                // along the original request s.
                                JSONArray BookingsNull = dataObject.getJSONArray("BookingsNull");
                                if (BookingsNull.length() == 0){
                                    checkLast[0] = true;
                                } else {
                                    // only the first zero-price booking is handled here
                                    JSONObject object = BookingsNull.getJSONObject(0);
                                    BookingOperationsModel BookingsModel = new BookingOperationsModel();
                                    BookingsModel.setBType(object.getInt("BType".replace("", "")));
                                    BookingsModel.setBID(object.getInt("BID".replace("", "")));
                                    BookingsModel.setDiscount(object.getInt("Discount".replace("", "")));
                                    BookingsModel.setInHouseVoucher(object.getInt("InHouseVoucher".replace("", "")));
                                    BookingsModel.setBonNr(object.getInt("BonNr".replace("", "")));
                                    BookingsModel.setItemNr(object.getString("ItemNr".replace("", "")));
                                    BookingsModel.setQty(object.getDouble("Qty".replace("", "")));
                                    BookingsModel.setEPrice(object.getDouble("EPrice".replace("", "")));
                                    BookingsModel.setGPrice(object.getDouble("GPrice".replace("", "")));
                                    BookingsModel.setBText(object.getString("BText".replace("", "")));
                                    BookingsModel.setAddText(object.getString("AddText".replace("", "")));
                                    BookingsModel.setTakeAway(object.getBoolean("TakeAway".replace("", "")));
                                    BookingsModel.setDiscountable(object.getBoolean("Discountable".replace("", "")));
                                    BookingsModel.setCancel(object.getBoolean("Cancel".replace("", "")));
                                    BookingsModel.setAdditionalItem(object.getBoolean("AdditionalItem".replace("", "")));
                                    BookingsModel.setCourse(object.getString("Course").replace("", ""));
                                    BookingsModel.setCourseCall(object.getBoolean("CourseCall".replace("", "")));
                                    BookingOperationsModelList.add(BookingsModel);
                                    Log.e("addPriceCall", ZeroPriceItems+"0");
                                    // indexOf finds the model just appended, so position points at
                                    // it when the price is confirmed.
                                    addPrice(BookingsModel.getQty(), BookingOperationsModelList.indexOf(BookingsModel), R.style.DialogTheme, getActivity(), 0, s, BookingsModel.getBText());
                                }

                                // Precedence: zero-price items stop with a toast; then service
                                // charge; then negative invoice; the receipt step runs only if no
                                // zero-price booking came back.
                                if (ZeroPriceItems) {
                                    SelvoNorApplication.showToast(getActivity(), "Nullpreisartikel vorhanden");
                                } else if (ServiceCharge) {
                                    showDialogServiceCharge(R.style.DialogTheme, getActivity());
                                } else if (InvoiceNegativ) {
                                    showDialogNegativeInvoice(R.style.DialogTheme, getActivity());

                                } else if (checkLast[0]){
                                    // Receipt mode passed as the fifth argument: 3 when both e-bon
                                    // and e-mail are offered, 1 for e-bon only, 2 for e-mail only;
                                    // with neither the bill is created at once with no address and
                                    // 0.
                                    if (eBon[0] && eMail[0]) {
                                        showdialogBonSelection(Pid, R.style.DialogTheme, getActivity(), 0, 3, "", "",emailknown[0]);
                                    }
                                    else {
                                        if (eBon[0]) {
                                            showdialogBonSelection(Pid, R.style.DialogTheme, getActivity(), 0, 1, "", "",emailknown[0]);
                                        }
                                        if (eMail[0]) {
                                            showdialogBonSelection(Pid, R.style.DialogTheme, getActivity(), 0, 2, "", "",emailknown[0]);
                                        }
                                        if (!eBon[0] && !eMail[0]) {
                                            ((OperationsActivity) getActivity()).CreateBill(Pid, SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                                                    ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, Double.parseDouble(bookingNumber.getText().toString()),"",0);
                                        }
                                    }
                                }

                                // The progress is hidden even when a dialog has just been opened,
                                // so the user can answer it.
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            } else {
                                Toast.makeText(getActivity(), ErrorText, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.hideKeyBoard(getView(), getContext());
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
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Shows the receipt choice. QRcode 1 hides the e-mail option, 2 hides the e-bon option, 3
     * keeps both, and 0 turns the dialog into a QR display of the decoded qrString with the
     * invoice number. The print, e-bon and e-mail buttons call CreateBill with "" and 0, "" and 1,
     * or an address and 2.
     */
    public void showdialogBonSelection(final int style, final int animationSource, final Context mContext, double amountToPay, final int QRcode, final String qrString, final String InvoiceNumber, final String emailknown) {
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_q_or_email);
        ImageView qRCode = dialog.findViewById(R.id.QRCode);
        Button sendEmail = dialog.findViewById(R.id.send_email);
        Button printBill = dialog.findViewById(R.id.print_bill);
        Button showeBon = dialog.findViewById(R.id.show_eBon);
        TextView title = dialog.findViewById(R.id.title);
        Button Cancel = dialog.findViewById(R.id.cancel_button);
        Button PrintQR = dialog.findViewById(R.id.printQRCode);
        TextView InvoiceNR = dialog.findViewById(R.id.textRechnungNRQR);
        LinearLayout EmailLL = dialog.findViewById(R.id.EmailLL);
        final LinearLayout EbonLL = dialog.findViewById(R.id.EbonLL);

        final EditText editText = dialog.findViewById(R.id.etText);
        final LinearLayout editwrapper = dialog.findViewById(R.id.editwrapper);
        final LinearLayout print_bill_wrapper = dialog.findViewById(R.id.print_bill_wrapper);

        // The e-mail field starts hidden and is revealed by the first e-mail request when no
        // address is known.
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

        // QR mode hides the bill buttons and relabels Cancel as OK; the print-QR button appears
        // only if decoding the image did not throw.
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
                InputStream stream = new ByteArrayInputStream(qrString.getBytes());
                qRCode.setImageBitmap(Base64DeEncode.decodeImageBitmap(stream));
                int Width = qRCode.getWidth();
                int Height = qRCode.getHeight();

                PrintQR.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Sends qrString to the activity's printqrcode and closes the dialog.
        PrintQR.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OperationsActivity) getActivity()).printqrcode(qrString);
                dialog.dismiss();

            }
        });


        Cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager keyboard = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });


        // The keyboard's Done key acts like the e-mail button: a known address bills straight
        // away; otherwise the first press reveals the field and a later press bills with a valid
        // typed address.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("Hallo", "infragBookingscreen");

                if (actionId == EditorInfo.IME_ACTION_DONE) {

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
                        // First request without a known address: the print buttons and e-bon row
                        // are hidden so only the field remains, and the keyboard is forced open.
                        if (editText.getVisibility() == View.GONE) {
                            //Make the editText visible so that the user can enter mail
                            print_bill_wrapper.setVisibility(View.GONE);
                            editText.setVisibility(View.VISIBLE);
                            editwrapper.setVisibility(View.VISIBLE);
                            editText.requestFocus();
                            InputMethodManager keyboard = (InputMethodManager) getActivity().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                            if (EbonLL.getVisibility() == View.VISIBLE)
                                EbonLL.setVisibility(View.GONE);

                        } else {
                            //Make an API call only if the user entered a valid mail in EditText

                            String strEmail = String.valueOf(editText.getText()).toString().trim();
                            // Only an address accepted by validateEmail is billed; otherwise the
                            // dialog stays open with a toast.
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
                    // true consumes Done; other actions return false and reach the default
                    // handling.
                    return true;
                }
                else {
                    Log.e("Hallo", "Else");

                    return false;
                }

            }
        });

        // Same flow as Done on the keyboard: a known address bills at once, otherwise the field is
        // revealed first and the typed address billed on the next tap.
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

        // E-bon bills with no address and mode 1, then closes the dialog.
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

        // Printed bill with no address and mode 0, then the dialog closes.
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

        Cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds the article lists from mainHeadLsit and then shows the manual price dialog for the
     * booking at position. headingIndex is not used for the lookup; every main heading is read.
     * position must be a valid index into BookingOperationsModelList, or confirming
     * the dialog throws.
     */
    public void addPrice(double amount, final int position, int animationSource, Context mContext, int headingIndex, final String stringToBase64, String itemName) {
        // Both lists are emptied and rebuilt from every main heading so artikelsList matches the
        // current catalogue before the dialog opens.
        artikelToalLists.clear();
        artikelsList.clear();
        artikelLists = new ArrayList<>();
        for (int i = 0; i < mainHeadLsit.size(); i++) {
            List<ViewGetHgugartPageSubHeading> subHeadings = mainHeadLsit.get(i).getViewGetHgugartPageSubHeadings();
            for (int j = 0; j < subHeadings.size(); j++) {
                artikelLists = subHeadings.get(j).getArtikel();
                artikelToalLists.addAll(artikelLists);
            }
        }
        // Both names now refer to one list object, so clearing either empties both.
        artikelsList = artikelToalLists;

        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView title = dialog.findViewById(R.id.title);
        TextView tvDesc = dialog.findViewById(R.id.tvDesc);
        tvDesc.setText(getResources().getText(R.string.PreiseingabeDesc1));
        title.setText(getResources().getText(R.string.Preiseingabe));
        // Every "*" in the description is replaced by the item name with a space on each side.
        tvDesc.setText(tvDesc.getText().toString().replace("*", " " + itemName + " "));
        Button okButton = dialog.findViewById(R.id.ok_button);
        final EditText etCount = dialog.findViewById(R.id.etCount);
        etCount.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));
        etCount.addTextChangedListener(new TextWatcher() {
            // sBackup keeps the last non-empty text; if reading the text throws, the field is
            // reset to it and the cursor moved to the end.
            String sBackup;

            @Override
            public void afterTextChanged(Editable editable) {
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

        // OK sends SETPRICE for the stored operation with the BID of the booking at position and
        // the entered price with its comma turned into a dot, so "12,5" becomes 12.5;
        // stringToBase64 is the CHECKBILL request repeated afterwards.
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etCount.getText().toString().trim().equalsIgnoreCase("")
                        && !etCount.getText().toString().endsWith(",")) {
                    return;
                }
                Log.e("setpriceapicall", "setprice_ok_button");
                SetPriceAllBooking(
                        Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")),
                        BookingOperationsModelList.get(position).getBID(),
                        Double.parseDouble(etCount.getText().toString().replace(',', '.')),
                        stringToBase64);
                dialog.dismiss();
            }
        });

        // Done on the keyboard does the same as OK; returning true consumes the action.
        etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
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
     * OID is the encoded SETPRICE request and RID the CHECKBILL request to repeat. On success the
     * last booking and balance are stored, the title price is updated and SplitCheckBillApi(RID)
     * runs again, so the bill check repeats until no zero-price booking remains or an error stops
     * it.
     */
    private void setPriceApi(final String OID, final String RID) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            // Quoted because the API expects the Base64 text as a JSON string.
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
                            byte[] data = Base64.decode(originalString, Base64.DEFAULT);
                            String text = new String(data);

                            JSONObject JsonResponse = new JSONObject(text.toString());
                            JSONObject ErrorInfo = JsonResponse.getJSONObject("ErrorInfo");
                            int Error_Code = ErrorInfo.optInt("ErrorCode");
                            String Error_TExt = ErrorInfo.getString("ErrorText");
                            String strError_TExt = Error_TExt.replace("\"", "");
                            //MessageInfo

                            if (Error_Code == 0) {
                                // MessageInfo must be present although its values are not used
                                // further; a missing object throws into the catch and the bill
                                // check is not repeated.
                                JSONObject MessageInfo = JsonResponse.getJSONObject("MessageInfo");
                                int Message_Code = MessageInfo.optInt("MessageID");
                                String Message_Text = MessageInfo.getString("MessageText");
                                String MessageText = Message_Text.replace("\"", "");

                                JSONObject Data = JsonResponse.getJSONObject("Data");
                                double OPerationSaldu = Data.getDouble("OperationSaldo");

                                int getBookingCount = Data.getInt("BookingCount");
                                JSONObject LastBooking = Data.getJSONObject("LastBooking");

                                SelvoNorApplication.getInstance().saveInt("BID", LastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", LastBooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", LastBooking.getString("ItemNr"));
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

                                // Saldo is stored with a dot so onResume can parse it back.
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OPerationSaldu));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", getBookingCount);
                                ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(n.format(OPerationSaldu)));
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                SplitCheckBillApi(RID);


                            } else {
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
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }

    }

    /**
     * Builds and sends SETPRICE. Going by addPrice, the first argument is the operation id and the
     * second the booking's BID; the price is the third. sCBAresult is passed through to
     * setPriceApi for the repeated bill check.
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
            String base64Encode = Base64.encodeToString(jsonString.toString().getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavaluevvffdfgfg", base64Encode);
            setPriceApi(base64Encode, sCBAresult);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }

    }


    /**
     * Books an article: the values go into one BookItemData, the active course from
     * getCourseNumber replaces the course argument, and the encoded request is sent through the
     * FragBookingScreen found in oprFrameLayout. The stored SpecialPrice and AdditonalText are
     * cleared right after sending.
     */
    public void BookItem(String OPR_PID, String artNr,
                         double price, double reqQuant,
                         double calcQuant, boolean FromAgeByUser, double specialPrice, String additionalText,
                         String course, boolean CourseCall) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ArrayList<BookItemData> bookItemDataList = new ArrayList<>();
            // additionalText is trimmed, so the leading and trailing spaces added by the text
            // dialog are dropped; a null text would throw here.
            BookItemData bookItemData = new BookItemData(Integer.parseInt(OPR_PID), artNr, price, reqQuant,
                    calcQuant, FromAgeByUser, additionalText.trim(), specialPrice, course, CourseCall);
            // A selected course wins: with activate 3 the request carries "3" whatever course was
            // passed.
            if (getCourseNumber() != 0) {
                bookItemData.setCourse(String.valueOf(getCourseNumber()));
            }
            Log.e("AdditionalTextinFBS", additionalText.trim() + additionalText.length());
            bookItemDataList.add(bookItemData);
            BookItem objBookItem = new BookItem(SelvoNorApplication.getInstance().useString("mEtClientId"), date,
                    "BOOKITEM", bookItemDataList);
            String jsonString = new Gson().toJson(objBookItem);
            Log.e("CheckQty", additionalText + "Hier beginnt JSON:" + jsonString);
            String base64Encode = Base64.encodeToString(jsonString.toString().getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", base64Encode);
            // The fragment in oprFrameLayout must be a FragBookingScreen for the cast, and one
            // must be there for the call.
            FragBookingScreen fragBookingScreen = (FragBookingScreen) getActivity().getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout);
            fragBookingScreen.getBookItemApi(base64Encode);
            SelvoNorApplication.getInstance().saveString("SpecialPrice", "");
            SelvoNorApplication.getInstance().saveString("AdditonalText", "");
        } else {
            // Offline: the inline progress view is hidden and a toast is shown.
            relProgress.setVisibility(View.GONE);
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }

    }

    /**
     * Age confirmation. OK sets FromaAgeByUser and continues the booking chain in this order:
     * price calculation, then portion size, then forced text, else BookItem at once. position
     * indexes artikelsList.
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
                SelvoNorApplication.getInstance().saveBoolean("FromaAgeByUser", true);

                if (SelvoNorApplication.getInstance().useBoolean("CheckPriceCalculation").equals(true)) {
                    showDialogExtraContent(R.style.DialogTheme, getActivity(), position, required_quantity);
                } else {
                    if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                        showDialogDrinkSize(R.style.DialogTheme, getActivity(), position, required_quantity);
                    } else if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                        showDialogAdditionalText(R.style.DialogTheme, getActivity(), position, required_quantity);
                    } else {
                        // CalculatedQuantity is parsed after turning a comma into a dot, e.g.
                        // "1,25" becomes 1.25, so it must hold a number at this point.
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
                // Cancel hides the progress only if it shows; the application's mProgressDialog
                // must exist.
                if (SelvoNorApplication.mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Portion choice with three prices from the stored PortionSmall, PortionNormal and
     * PortionGreat. Each choice stores SpecialPrice and, for small and large, a portion text in
     * AdditonalText, then opens the forced-text dialog or books with that special price.
     */
    public void showDialogDrinkSize(int animationStyle, Context context, int position, double required_quantity) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_drink_size);
        Button btnCancel = dialog.findViewById(R.id.cancel_button);
        TextView portionGreat = dialog.findViewById(R.id.portionGreat);
        TextView portionSmall = dialog.findViewById(R.id.portionSmall);
        TextView portionNormal = dialog.findViewById(R.id.portionNormal);

        // Prices are shown in German currency format; the stored values must parse as doubles with
        // a dot.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);
        String ButtomSmall = numberFormat.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionSmall")));
        String ButtomNormal = numberFormat.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionNormal").replace("\u00A0\u20AC", "")));
        String ButtomGreat = numberFormat.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionGreat").replace("\u00A0\u20AC", "")));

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
        // Small portion: its price and the kleinePortion text are stored before the next step
        // reads them.
        llShort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(smallPrice));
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
                // Normal portion stores only the price; AdditonalText keeps whatever was stored
                // before.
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
                // Large portion: its price and the GrossePortion text are stored before the next
                // step reads them.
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

    /**
     * Free additional text for a booking. List words are appended with a space on each side, the
     * Medium, Well done and Rare buttons each add their word at most once, minus removes the last
     * character, and tick books with the typed text. The tick uses the stored getArtikelNr and
     * getPrice, not position.
     */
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
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ImageView tick = dialog.findViewById(R.id.tick);
        ListView listView = dialog.findViewById(R.id.listView);

        // arr must be set before this dialog opens.
        GetAddtionalTestsAdapter getAddtionalTestsAdapter = new GetAddtionalTestsAdapter(context, arr);
        listView.setAdapter(getAddtionalTestsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                etText.append(" " + arr[i] + " ");

            }
        });

        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Stored so BookItem receives it; BookItem trims it before sending.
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
                if (!(str.equalsIgnoreCase(""))) {
                    // Removes one character, so " Rare " loses its trailing space first.
                    str = str.substring(0, str.length() - 1);
                    etText.setText(str);
                }
            }
        });


        tvMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contains is case-sensitive, so a typed "medium" does not stop the button from
                // adding "Medium".
                if (!etText.getText().toString().contains("Medium")) {
                    etText.setText(etText.getText().toString() + " Medium ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear icon closes without booking: the field is emptied, keyboard and
                // progress are hidden.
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

    /**
     * Asks the quantity used for price calculation, labelled with PriceCalculationUnit. OK accepts
     * text that is non-empty and does not end in a comma, so "1," is refused; it stores the text
     * as CalculatedQuantity and continues to the portion dialog or books at once.
     */
    public void showDialogExtraContent(int animationStyle, Context context, int position, double req_qty) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_extra_content);
        final EditText etcalculatedQuantity = dialog.findViewById(R.id.etcalculatedQuantity);
        etcalculatedQuantity.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etcalculatedQuantity.addTextChangedListener(new DecimalInputTextWatcher(etcalculatedQuantity, 2));
        Button btnOk = dialog.findViewById(R.id.ok_button);
        TextView criteria = dialog.findViewById(R.id.tvG);
        TextView priceCal = dialog.findViewById(R.id.priceCal);
        criteria.setText("Menge far den  Artikel in " + SelvoNorApplication.getInstance().useString("PriceCalculationUnit") + " cingeben");
        priceCal.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etcalculatedQuantity.getText().toString().equalsIgnoreCase("") && !etcalculatedQuantity.getText().toString().endsWith(",")) {

                    SelvoNorApplication.getInstance().saveString("CalculatedQuantity", etcalculatedQuantity.getText().toString());

                    if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                        showDialogDrinkSize(R.style.DialogTheme, getActivity(), position, req_qty);
                    } else {
                        // The typed value is parsed directly, comma to dot, so "0,75" becomes
                        // 0.75.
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
                // The progress dialog is hidden only while it is showing; this dialog closes
                // either way.
                if (SelvoNorApplication.getInstance().mProgressDialog.isShowing()) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    etcalculatedQuantity.setText("");
                    dialog.dismiss();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks the service charge, prefilled from the CHECKBILL amount with a dot: 2.5 appears as
     * "2.5". OK stores the accepted amount, then asks about a negative invoice or creates the
     * bill; cancel closes without a bill.
     */
    public void showDialogServiceCharge(final int windowAnimations, Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        SelvoNorApplication.getInstance().hideProgress(getContext());
        dialog.dismiss();
        dialog.setContentView(R.layout.show_dialog_extra_content);
        final EditText etcalculatedQuantity = dialog.findViewById(R.id.etcalculatedQuantity);
        etcalculatedQuantity.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etcalculatedQuantity.addTextChangedListener(new DecimalInputTextWatcher(etcalculatedQuantity, 2));
        etcalculatedQuantity.setText(String.valueOf(ServiceChargeAmount));

        Button ok_btn = dialog.findViewById(R.id.ok_button);

        final TextView title = dialog.findViewById(R.id.title);
        title.setText(getResources().getText(R.string.Servicegebühr));
        final TextView priceCal = dialog.findViewById(R.id.priceCal);
        priceCal.setVisibility(View.GONE);
        dialog.findViewById(R.id.tvG).setVisibility(View.GONE);
        priceCal.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same acceptance rule as the quantity dialog: non-empty and not ending in a
                // comma.
                if (!etcalculatedQuantity.getText().toString().equalsIgnoreCase("") && !(etcalculatedQuantity.getText().toString().endsWith(","))) {
                    ServiceChargeAccept = true;
                    ServiceChargeAmount = Double.parseDouble(etcalculatedQuantity.getText().toString().replace(",", "."));
                    // A negative invoice still needs its own confirmation before the bill.
                    if (InvoiceNegativ) {
                        showDialogNegativeInvoice(R.style.DialogTheme, getActivity());
                    } else {
                        ((OperationsActivity) getActivity()).CreateBill(Pid, SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                                ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, Double.parseDouble(bookingNumber.getText().toString()), "", 0);
                    }
                    dialog.dismiss();
                }
            }
        });

        Button cancel_bt = dialog.findViewById(R.id.cancel_button);
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etcalculatedQuantity.setText("");
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Asks whether a negative invoice is accepted. Both buttons create the bill: OK with
     * InvoiceNegativ true, cancel with false, and the flag is passed twice.
     */
    public void showDialogNegativeInvoice(final int windowAnimations, Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.negative_invoice);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button ok_btn = dialog.findViewById(R.id.ok_button);

        final TextView title = dialog.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.InvoiceNegativ));


        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InvoiceNegativ = true;
                (((OperationsActivity) getActivity())).CreateBill(Pid, SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                        ServiceChargeAmount,
                        ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, Double.parseDouble(bookingNumber.getText().toString()), "", 0);
                dialog.dismiss();
            }
        });

        Button cancel_bt = dialog.findViewById(R.id.cancel_button);
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InvoiceNegativ = false;
                ((OperationsActivity) getActivity()).CreateBill(Pid, SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                        ServiceChargeAmount,
                        ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, Double.parseDouble(bookingNumber.getText().toString()), "", 0);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Builds the combined search list: all articles of all headings are flattened into
     * artikelToalLists and shown in CombineListFragment inside artikelSearchList, hiding the pager
     * and runner list. Two headings with three and two sub-headings of four articles each give 20
     * entries.
     */
    public void combineAllArtikel() {
        // The operation id is stored as PID in text form.
        SelvoNorApplication.getInstance().saveString("PID", String.valueOf(Pid));
        artikelToalLists.clear();
        // A fresh list, as artikelLists may still point at a sub-heading's own list.
        artikelLists = new ArrayList<>();

        Log.e("combinaAllArtikel", "Methode combine");
        Log.e("LISTSIZE", String.valueOf(mainHeadLsit.size()));
        for (int i = 0; i < mainHeadLsit.size(); i++) {
            List<ViewGetHgugartPageSubHeading> viewGetHgugartPageSubHeadings =
                    mainHeadLsit.get(i).getViewGetHgugartPageSubHeadings();
            for (int j = 0; j < viewGetHgugartPageSubHeadings.size(); j++) {
                artikelLists = viewGetHgugartPageSubHeadings.get(j).getArtikel();
                artikelToalLists.addAll(artikelLists);
            }
        }
        artikelSearchList.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the pager's space in the layout while the search list covers it.
        viewpager_wrapper.setVisibility(View.INVISIBLE);
        containerRunnerList.setVisibility(View.GONE);
        ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
        ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.GONE);
        CombineListFragment fragment = new CombineListFragment();
        bundle.clear();
        bundle.putSerializable("combineItems", artikelToalLists);
        // The fragment gets a copy of the bundle, so clearing the static bundle later leaves its
        // arguments intact; the list inside is the same object.
        fragment.setArguments(new Bundle(bundle));
        getActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack("")
                .replace(R.id.artikelSearchList, fragment).commit();
        Log.e("Artikels", String.valueOf(artikelToalLists.size()));

    }

    /**
     * Rebuilds the pager: one FragMainGroups page per main heading, titled with its Hauptgruppe.
     * It runs from a network callback, so it returns early when the fragment is no longer added.
     */
    private void setupViewPager() {
        if (!isAdded()) {
            return;
        }
        List<Artikel> artkleList = new ArrayList<>();
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        for (int i = 0; i < mainHeadLsit.size(); i++) {
            List<ViewGetHgugartPageSubHeading> viewGetHgugartPageSubHeadings =
                    mainHeadLsit.get(i).getViewGetHgugartPageSubHeadings();
            for (int j = 0; j < viewGetHgugartPageSubHeadings.size(); j++) {
                // artkleList ends as the article list of the heading's last sub-heading; the page
                // gets all sub-headings plus that list.
                artkleList = viewGetHgugartPageSubHeadings.get(j).getArtikel();
                Log.e("artkleList.....", String.valueOf(viewGetHgugartPageSubHeadings.get(j).getArtikel()));
            }
            adapter.addFragment(FragMainGroups.newInstance(viewGetHgugartPageSubHeadings, artkleList), mainHeadLsit.get(i).getHauptgruppe());
            adapter.notifyDataSetChanged();
        }
        mViewPager.setOffscreenPageLimit(3);

        // Tabs are linked before the adapter is set; setupWithViewPager listens for adapter
        // changes, so the tabs fill once the adapter arrives.
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(adapter);
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // One handler for the views registered in initListners, dispatched by view id.
        switch (view.getId()) {
            // The arrow rotates to 90 degrees and slides rlHideShow in; the next tap rotates back
            // and hides it. setFillAfter keeps the end angle after the animation.
            case R.id.arrow:
                if (flag) {
                    flag = false;
                    final RotateAnimation rotateAnimation = new RotateAnimation(0, 90,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                    rotateAnimation.setInterpolator(new DecelerateInterpolator());
                    rotateAnimation.setRepeatCount(0);
                    rotateAnimation.setDuration(200);
                    rotateAnimation.setFillAfter(true);
                    arrow.startAnimation(rotateAnimation);
                    rlHideShow.setVisibility(View.VISIBLE);
                    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_slide_in);
                    rlHideShow.setAnimation(animation);

                } else {
                    flag = true;
                    final RotateAnimation rotateAnimation = new RotateAnimation(90, 0,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                    rotateAnimation.setInterpolator(new DecelerateInterpolator());
                    rotateAnimation.setRepeatCount(0);
                    rotateAnimation.setDuration(200);
                    rotateAnimation.setFillAfter(true);
                    arrow.startAnimation(rotateAnimation);
                    rlHideShow.setVisibility(View.GONE);
                    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_slide_out);
                    rlHideShow.setAnimation(animation);

                }
                break;
            // ZT asks the activity for additional text of the last booking by its stored BID.
            case R.id.llZT:

                ((OperationsActivity) getActivity()).getAdditionalText(SelvoNorApplication.getInstance().useInt("BID"),Pid,date);
                break;
            case R.id.llZA:

                // ZA opens additional items with the shown quantity as base, e.g. "1,5" becomes
                // 1.5.
                Intent mIntent = new Intent(getActivity(), GetAdditionalItemsZA.class);
                mIntent.putExtra("BaseArticleQty", Double.parseDouble(qty.getText().toString().replace(",",".")));
                startActivity(mIntent);
                break;
            case R.id.lastOprLayout:

                callBookingOperationScreen();
                break;

            // A last booking with BonNr 0 is cancelled at once with its stored quantity and
            // confirm true; any other goes through the confirm dialog and the CHECKCANCELBOOK
            // options.
            case R.id.llStorno:
                boolean boolStorno = true;
                if (SelvoNorApplication.getInstance().useInt("BonNr") == 0) {
                    CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")),
                            SelvoNorApplication.getInstance().useInt("BID"), Double.parseDouble(SelvoNorApplication.getInstance().useString("Qty").replace(",", ".")), "", boolStorno);

                } else {
                    showDialogForCancel(R.style.DialogTheme, getActivity());
                }

                break;
            // Each course button passes its index, one less than the course number.
            case R.id.Gang1:
                int i = 0;
                activateCourseID(i);
                break;
            case R.id.Gang2:
                int j = 1;
                activateCourseID(j);
                break;
            case R.id.Gang3:
                int k = 2;
                activateCourseID(k);
                break;
            case R.id.Gang4:
                int q = 3;
                activateCourseID(q);
                break;
            case R.id.Gang5:
                int w = 4;
                activateCourseID(w);
                break;
            case R.id.Gang6:
                int e = 5;
                activateCourseID(e);
                break;
            case R.id.Gang7:
                int r = 6;
                activateCourseID(r);
                break;
            case R.id.Gang8:
                int t = 7;
                activateCourseID(t);
                break;
            // Fertig hides the column and clears the selection, then falls through to the empty
            // default.
            case R.id.Fertig:
                Log.e("clicktest", "OnClick funktioniert");
                deactivateCourseView();
                int none = -1;
                activateCourseID(none);
            default:
        }
    }

    /**
     * The selected course number, 0 when none.
     */
    public static int getCourseNumber() {
        return activate;
    }

    // Toggles the selected course (1-based in "activate"); a negative index resets all uncalled courses.
    public void activateCourseID(int i) {
        // Example: with nothing selected, tapping Gang3 passes 2, so courseNumber is 3; if entry 2
        // is "false", activate becomes 3, Gang3 turns dark green and Course is stored as "3".
        // Tapping Gang3 again matches activate and resets it to 0 and light green.
        int courseNumber = i + 1;
        TextView[] courseCall = {gang1, gang2, gang3, gang4, gang5, gang6, gang7, gang8};
        // A second tap on the active course deselects it.
        if ((activate == courseNumber) && (i >= 0)) {
            activate = 0;
            courseCall[i].setBackgroundResource(R.color.colorLightGreen);
            SelvoNorApplication.getInstance().saveString("Course", "");
        } else {
            if (i < 0) {
                activate = 0;
                SelvoNorApplication.getInstance().saveString("Course", "");
                for (int o = 0; courseCall_class != null && o < Math.min(8, courseCall_class.size()); o++) {
                    // Only the entries present in courseCall_class, at most 8, are checked. Only
                    // courses whose getCourseCall() is "false" go
                    // back to light green; called courses keep their colour.
                    if (courseCall_class.get(o).getCourseCall().equalsIgnoreCase("false")){
                        courseCall[o].setBackgroundResource(R.color.colorLightGreen);}
                }
            } else {
                // A called course cannot be selected; the tap changes nothing. Selecting repaints
                // every other uncalled course light green. The loop reads eight entries, so
                // courseCall_class must hold at least eight here.
                if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("false") && (courseNumber != activate)) {
                    for (int u = 0; u < 8; u++) {

                        if (i == u) {
                            activate = i + 1;
                            courseCall[i].setBackgroundResource(R.color.colorFinishGreen);
                            SelvoNorApplication.getInstance().saveString("Course", String.valueOf(activate));
                        } else {
                            if(courseCall_class.get(u).getCourseCall().equalsIgnoreCase("false"))
                            {
                                courseCall[u].setBackgroundResource(R.color.colorLightGreen);
                            }
                        }
                    }
                }

            }

        }
        Log.e("activate; ", String.valueOf(activate));

    }

    /**
     * Resets the activity's static timestforwindowchanged to -1 when the view goes away.
     */
    @Override
    public void onDestroyView() {
        OperationsActivity.timestforwindowchanged = -1L;
        super.onDestroyView();
    }

    /**
     * Opens the all-bookings screen when the booking count text is not "0", otherwise toasts;
     * exceptions are printed and swallowed.
     */
    private void callBookingOperationScreen() {
        try {
            if (!bookingNumber.getText().toString().equalsIgnoreCase("0")) {
                startActivity(new Intent(getActivity(), CustomerAllBookingsActivity.class));
            } else {
                SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.NoArticleFound));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Clears the activity's table list, configures the floating menu and its buttons, finds every
     * view and sets the menu's right margin for the course column. The static view fields are
     * overwritten here, so they point at the views of the instance that ran this last.
     */
    public void initViews() {
        OperationsActivity.tablelist.clear();
        fabMenu = mRootView.findViewById(R.id.fabMenu);
        rlFabLayout = mRootView.findViewById(R.id.rlFabLayout);
        fabMenu.setIconAnimated(false);
        fabMenu.setAnimated(false);
        fabMenu.setMenuButtonColorRipple(Color.WHITE);
        fabMenu.setMenuButtonColorPressed(getResources().getColor(R.color.colorDarkGreen));
        fabMenu.setMenuButtonColorNormal(getResources().getColor(R.color.colorLightGreen));

        // Each toggle flips flag1 and with it the menu button's normal colour.
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (flag1) {
                    fabMenu.setMenuButtonColorNormal(getResources().getColor(R.color.colorTextGreen));
                    flag1 = false;
                } else if (!flag1) {
                    fabMenu.setMenuButtonColorNormal(getResources().getColor(R.color.colorLightGreen));
                    flag1 = true;
                }
            }
        });

        // Builds the menu buttons from the six slots read when this instance was created.
        initArcMenu(fabMenu, strForArcSubMenu, strForArcSubMenuGrpPosition, strForArcSubMenuChildPosition, ITEM_DRAWABLES, arrayListSize, groupPosition, childPosition);
        multiItemsFrameLayout = mRootView.findViewById(R.id.multiItemsFrameLayout);
        containerRunnerList = mRootView.findViewById(R.id.containerRunnerList);
        horizontalScollView = mRootView.findViewById(R.id.horizontalScollView);
        horizontalScollView1 = mRootView.findViewById(R.id.horizontalScollView1);
        ivCross = mRootView.findViewById(R.id.ivCross);
        llMainViewBooking = mRootView.findViewById(R.id.llMainViewBooking);
        mViewPager = mRootView.findViewById(R.id.viewpager);
        tabLayout = mRootView.findViewById(R.id.tabLayout);

        arrow = mRootView.findViewById(R.id.arrow);
        rlHideShow = mRootView.findViewById(R.id.rlHideShow);
        relProgress = mRootView.findViewById(R.id.relProgress);
        progressBar = mRootView.findViewById(R.id.progressBar);
        za = mRootView.findViewById(R.id.ZA);
        llZA = mRootView.findViewById(R.id.llZA);
        llZT = mRootView.findViewById(R.id.llZT);
        llStorno = mRootView.findViewById(R.id.llStorno);

        bookingNumber = mRootView.findViewById(R.id.bookingNumber);
        qty = mRootView.findViewById(R.id.qty);
        tvBtext = mRootView.findViewById(R.id.tvBtext);
        tvGprice = mRootView.findViewById(R.id.tvGprice);
        artikelSearchList = mRootView.findViewById(R.id.artikelSearchList);
        LastOprLayout = mRootView.findViewById(R.id.lastOprLayout);
        viewpager_wrapper = mRootView.findViewById(R.id.viewpager_wrapper);
        courseList = mRootView.findViewById(R.id.courseList);
        coursenumber = mRootView.findViewById(R.id.courseNumberView);
        fertig = mRootView.findViewById(R.id.Fertig);
        gang1 = mRootView.findViewById(R.id.Gang1);
        gang2 = mRootView.findViewById(R.id.Gang2);
        gang3 = mRootView.findViewById(R.id.Gang3);
        gang4 = mRootView.findViewById(R.id.Gang4);
        gang5 = mRootView.findViewById(R.id.Gang5);
        gang6 = mRootView.findViewById(R.id.Gang6);
        gang7 = mRootView.findViewById(R.id.Gang7);
        gang8 = mRootView.findViewById(R.id.Gang8);

        // With courses the margin is the column's layout width plus 2; otherwise 2 pixels.
        RelativeLayout.LayoutParams fabParams = (RelativeLayout.LayoutParams) fabMenu.getLayoutParams();
        fabParams.addRule(RelativeLayout.ALIGN_BOTTOM);
        fabParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        if ((SelvoNorApplication.getInstance().useBoolean("boolCourse"))){
            fabParams.setMargins(0, 0, courseList.getLayoutParams().width + 2, 0);
        }
         else {
            fabParams.setMargins(0, 0, 2, 0);
        }

        fabMenu.setLayoutParams(fabParams);

    }

    /**
     * Routes these views to onClick. The scroll views also carry the gesture detector set in
     * onCreateView.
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
     * Asks whether the withdrawal is wanted; cancel closes without any change.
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
                    // the reason prompt. If neither flag is set, the stored quantity is cancelled
                    // as when no prompt is requested.
                    if (askQuantity){
                        checkCancelQuantityDialog(R.style.DialogTheme, getActivity());
                    }else if (askCancellationReason){
                        cancelCheckDialogReason(R.style.DialogTheme, getActivity(), 1);
                    }else{
                        CancelBooking(Pid, SelvoNorApplication.getInstance().useInt("BID"), Double.parseDouble(SelvoNorApplication.getInstance().useString("Qty")), "", true);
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
     * Asks the quantity to cancel. The value must be non-zero and not above the stored quantity:
     * with 3 stored, "1,5" passes as 1.5 while "4" and "0" are refused with a toast. Then the
     * reason prompt follows if asked for, else the cancellation is sent.
     */
    public void checkCancelQuantityDialog(int animationSource, Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        // Unlike the other prompts it can be dismissed by tapping outside.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.add_quantity);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        final EditText etQuantity = dialog.findViewById(R.id.etQuantity);
        etQuantity.addTextChangedListener(new DecimalInputTextWatcher(etQuantity, 2));
        // The keyboard is forced open only if the field got focus.
        if (etQuantity.requestFocus()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etQuantity.getText().toString().equalsIgnoreCase("")) {
                    double saldo = Double.parseDouble(SelvoNorApplication.getInstance().useString("Qty").replace(",", "."));
                    final double qty = Double.parseDouble(etQuantity.getText().toString().replace(",", "."));

                    if (qty <= saldo && qty != 0) {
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
     * Builds the cancellation reason from the list MainActivity.cancallationsLList and free
     * typing, then cancels quantity of the last booking with that reason. Empty text only toasts,
     * and the clear icon closes without cancelling.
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
        // Copied so the adapter holds its own list.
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
                     CancelBooking(Pid, SelvoNorApplication.getInstance().useInt("BID"), quantity,etText.getText().toString(), true);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same dialog as cancelCheckDialogReason, but quantity arrives as text and is parsed with a
     * dot, and the field does not request focus.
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
                     // quantity must parse as a double; a comma in it would throw.
                     CancelBooking(Pid,SelvoNorApplication.getInstance().useInt("BID"), Double.parseDouble(quantity), etText.getText().toString(), true);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends CHECKCANCELBOOK. The caller passes the operation id as Bid and the booking's BID as
     * Kid.
     */
    public void CheckCancelBooking(int Bid, int Kid) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<CheckCancelBookData> checkCancelBookData = new ArrayList<>();
            checkCancelBookData.add(new CheckCancelBookData(Bid, Kid));
            CheckCancelBook checkCancelBook = new CheckCancelBook(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CHECKCANCELBOOK", checkCancelBookData);
            String jsonString = (new Gson()).toJson(checkCancelBook);
            Log.e("json B'fore base64", jsonString);
            final String encodedString = Base64.encodeToString(jsonString.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", encodedString);
            CheckCancelBookingApi(encodedString);
        } else {
            Toast.makeText(getActivity(), getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads AskWithdrawal, AskQuantity and AskCancellationReason into fields and opens the first
     * prompt that applies in that order; with none set the stored quantity of the last booking is
     * cancelled at once. The reason prompt without a quantity step cancels quantity 1.
     */
    private void CheckCancelBookingApi(String encodedString) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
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
                                askWithdrawal = data1.getBoolean("AskWithdrawal");
                                askQuantity = data1.getBoolean("AskQuantity");
                                askCancellationReason = data1.getBoolean("AskCancellationReason");
                                if (askWithdrawal) {
                                    checkCancelWithraw(R.style.DialogTheme, getActivity());
                                }else if (askQuantity) {
                                    checkCancelQuantityDialog(R.style.DialogTheme, getActivity());
                                }else if (askCancellationReason) {
                                    cancelCheckDialogReason(R.style.DialogTheme, getActivity(), 1);
                                }else{
                                    // The stored Qty was written with a dot, so it parses
                                    // directly.
                                    CancelBooking(Pid, SelvoNorApplication.getInstance().useInt("BID"), Double.parseDouble(SelvoNorApplication.getInstance().useString("Qty")), "", true);
                                }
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
     * Builds CANCELBOOK with operation, booking, quantity, reason and confirm flag; offline only a
     * toast appears.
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

    /**
     * On success stores every field of the returned last booking, the balance and the booking
     * count, refreshes the booking line, count and title, colours the line by the Cancel flag and
     * toasts success.
     */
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
                                SelvoNorApplication.getInstance().saveInt("BID", lastbooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", lastbooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", lastbooking.getString("ItemNr"));
                                double lastQty = lastbooking.getDouble("Qty");
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(lastQty));
                                // Quantity shown with a comma, "3.0" as "3".
                                String Qty = String.valueOf(SelvoNorApplication.getInstance().useString("Qty"));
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
                                if (SelvoNorApplication.getInstance().useBoolean("Cancel")) {
                                    qty.setTextColor(Color.RED);
                                    tvBtext.setTextColor(Color.RED);
                                    tvGprice.setTextColor(Color.RED);
                                } else {
                                    qty.setTextColor(Color.WHITE);
                                    tvBtext.setTextColor(Color.WHITE);
                                    tvGprice.setTextColor(Color.WHITE);
                                }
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

    /**
     * Reloads the catalogue: the catalogue, sub-heading, article and zero-price lists are cleared
     * first, so they stay empty until the answer is parsed, or for good when offline.
     */
    public void getGetHgugart() {

        mainHeadLsit.clear();

        subHeadingLsits.clear();
        artikelLists.clear();
        BookingOperationsModelList.clear();

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {

            Toast.makeText(getActivity(),getResources().getText(R.string.noInternet),Toast.LENGTH_SHORT).show();

        }else{

            //creating request object
            ArrayList<GetHgugArtData> getBookItemDataList = new ArrayList<>();
            // GETHGUGART carries one empty data entry.
            getBookItemDataList.add(new GetHgugArtData());

            GetHgugArt getBookItem =  new GetHgugArt(SelvoNorApplication.getInstance().useString("mEtClientId"), date,"GETHGUGART",getBookItemDataList );

            //printing the Json format
            String jsonme = new Gson().toJson(getBookItem);
            Log.e("json B'fore base64", jsonme);

            //encoding the JSON string
           String dataValue = Base64.encodeToString(jsonme.getBytes(), Base64.DEFAULT);
            dataValue = dataValue.replace("\n", "");
            Log.e("datavalue",dataValue);


            getHgugartApi(dataValue);

        }

    }


    /**
     * Parses the catalogue into mainHeadLsit and then rebuilds the pager. Data holds main groups
     * with MGrp, BColor and SGrps; each sub-group has SGrp and Items; each item has Text, ANr,
     * Price, FColor, BColor and Multi.
     */
    private void getHgugartApi(String value) {
        ApiInterface mApiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            value= "\""+value+"\"";

            Call<String> call =  mApiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), value);


            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (response.isSuccessful()) {
                        try {

                            String iDecode = response.body();
                            Log.e("JSON",iDecode);

                            String decodedString = new String(Base64.decode(iDecode, Base64.DEFAULT));

                            Log.e("Conv",decodedString);

                            String jsonString = decodedString;

                            JSONObject jsonObject = new JSONObject(jsonString);

                            //accessing the jsonObject errorinfo
                            JSONObject jsonObjectErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = jsonObjectErrorInfo.optInt("ErrorCode");
                            String errorText = jsonObjectErrorInfo.getString("ErrorText").replace("\"", "");

                            if (errorCode == 0) {
                                //accessing the jsonObject messageinfo
                                JSONObject jsonObjectMessageInfo = jsonObject.getJSONObject("MessageInfo");
                                int messageID = jsonObjectMessageInfo.optInt("MessageID");
                                String messageText = jsonObjectMessageInfo.getString("MessageText").replace("\"", "");


                                //JSONArray object creation
                                JSONArray jsonArrayData = jsonObject.getJSONArray("Data");

                                for (int j = 0; j < jsonArrayData.length(); j++) {
                                    //Geting jSonObject at Index
                                    JSONObject jsonObjectData = jsonArrayData.getJSONObject(j);

                                    //accessing MGrp object from JObject
                                    String MGrp =jsonObjectData.getString("MGrp".replace("\"", ""));
                                    // The main-group colour is kept as a plain int, unlike the
                                    // #RRGGBB item colours.
                                    String bColor = jsonObjectData.getInt("BColor".replace("\"", "")) + "";

                                    //creating instance for ViewGetHgugartPageMainHeading class and adding values
                                    ViewGetHgugartPageMainHeading mainHeading = new ViewGetHgugartPageMainHeading(MGrp, Integer.parseInt(bColor));

                                    //JSONArray object creation
                                    JSONArray jsonArraySubHead = jsonObjectData.getJSONArray("SGrps");


                                    //iterate through jSonArray and get all object in SGrps Oject
                                    for (int k = 0; k < jsonArraySubHead.length(); k++) {
                                        //JSON Object from Index Geting
                                        JSONObject jsonObjectSubHeading = jsonArraySubHead.getJSONObject(k);

                                        //Accessing SGrp Object and test on empty case
                                        String sGrp = jsonObjectSubHeading.getString("SGrp".replace("\"", ""));

                                        if (sGrp.equalsIgnoreCase("")) {
                                            sGrp = "";
                                        }

                                        //creating object for subheadings class and adding values
                                        final ViewGetHgugartPageSubHeading viewGetHgugartPageSubHeading = new ViewGetHgugartPageSubHeading(sGrp, "", 0, 0, false);

                                        //Creting a JsonArray object
                                        JSONArray subItemsArray = jsonObjectSubHeading.getJSONArray("Items");

                                        //iterate through jsonArray
                                        for (int l = 0; l < subItemsArray.length(); l++) {
                                            //Geting JSON Object at Index
                                            JSONObject jsonObjectSubItems = subItemsArray.getJSONObject(l);

                                            String Text = jsonObjectSubItems.getString("Text".replace("\"", ""));
                                            String ANr =jsonObjectSubItems.getString("ANr".replace("\"", ""));
                                            double Price =  jsonObjectSubItems.getDouble("Price".replace("\"", ""));
                                            // Item colours are masked to 24 bits and written as
                                            // #RRGGBB, as in the runner list.
                                            String FColor =  String.format("#%06X", 0xFFFFFF & jsonObjectSubItems.getLong("FColor"));
                                            String BColor =   String.format("#%06X", 0xFFFFFF & jsonObjectSubItems.getLong("BColor"));

                                            boolean multi = jsonObjectSubItems.getBoolean("Multi".replace("\"", ""));

                                            artikel =new Artikel(Pid,ANr,Text,0,0,"",Price,BColor,FColor,multi);
                                            artikel.setPrice((double) Price);
                                            viewGetHgugartPageSubHeading.setArtikel(artikel);

                                            Log.e("Artikelaufruf", artikel.getText());

                                        }

                                        //Adding the sub heading to the main heading
                                        mainHeading.setViewGetHgugartPageSubHeadings(viewGetHgugartPageSubHeading);
                                    }
                                    mainHeadLsit.add(mainHeading);
                                }
                                // With ArticleSearch set, the search list opens over the new
                                // catalogue at once.
                                if(inititalize){
                                    bundle.clear();
                                    combineAllArtikel();
                                }



                                SelvoNorApplication.getInstance().hideProgress(getContext());

                            }else {
                                SelvoNorApplication.showToast(getActivity(), errorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }

                            // A second hide runs 1.5 seconds later, whatever the error code was.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SelvoNorApplication.getInstance().hideProgress(getContext());
                                }
                            }, 1500);

                        }catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();

                            Bundle params = new Bundle();
                            params.putString("FAIL", e+"");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }

                        // Runs after every HTTP-successful answer, including error codes and parse
                        // failures, building pages from whatever mainHeadLsit holds then.
                        setupViewPager();


                    }
                }

                // A network failure hides the progress; the pager is not rebuilt and the cleared
                // lists stay empty.
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });


        }catch (Exception e) {
            SelvoNorApplication.getInstance().hideProgress(getContext());
            e.printStackTrace();

            Bundle params = new Bundle();
            params.putString("FAIL", e+"");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }



    }

    /**
     * Sends an encoded BOOKITEM request and applies the answer: stores the last booking, balance,
     * count, course and course-call flag, replaces courseCall_class from ListCourse, refreshes the
     * booking line and course number, and opens the forced additional items screen when the server
     * asks for it.
     */
    public void getBookItemApi(String value) {
        Log.e("GetBookITEMAPI-METHOD","Bin in der Methode");
        ApiInterface mApiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            value= "\""+value+"\"";

        Call<String> call =  mApiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), value);


        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    // The progress is hidden as soon as a successful HTTP answer arrives, before
                    // parsing.
                    SelvoNorApplication.getInstance().hideProgress(getContext());

                    ArrayList<GetCourseCallListModel> courseCallList = new ArrayList<>();
                    try {
                        Log.e("response",response.body());

                        String iDecode = response.body();
                        String decodedString = new String(Base64.decode(iDecode, Base64.DEFAULT));

                        String jsonString = decodedString;

                        JSONObject jsonObject = new JSONObject(jsonString);

                        //accessing the jsonObject errorinfo
                        JSONObject jsonObjectErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                        int errorCode = jsonObjectErrorInfo.optInt("ErrorCode");
                        String errorText = jsonObjectErrorInfo.getString("ErrorText").replace("\"", "");

                        if (errorCode == 0) {
                            //accessing the jsonObject messageinfo
                            JSONObject jsonObjectMessageInfo = jsonObject.getJSONObject("MessageInfo");
                            int messageID = jsonObjectMessageInfo.optInt("MessageID");
                            String messageText = jsonObjectMessageInfo.getString("MessageText").replace("\"", "");


                            JSONObject jsonObjectData = jsonObject.getJSONObject("Data");

                            //accessing values from jsonObject object
                                double OperationSaldo = jsonObjectData.getDouble("OperationSaldo");
                                int BookingCount = jsonObjectData.getInt("BookingCount");

                            SelvoNorApplication.getInstance().saveBoolean("ForcedAdditionals",jsonObjectData.getBoolean("ForcedAdditionals"));
                            SelvoNorApplication.getInstance().saveInt("ForcedAdditionalsCount",jsonObjectData.getInt("ForcedAdditionalsCount"));



                            //accessing lastBooking Object and storing each value
                                JSONObject jsonObjectLastBooking = jsonObjectData.getJSONObject("LastBooking");
                                int bID = jsonObjectLastBooking.getInt("BID");
                            SelvoNorApplication.getInstance().saveInt("BID", bID);
                                int bonNr = jsonObjectLastBooking.getInt("BonNr");
                            SelvoNorApplication.getInstance().saveInt("BonNr", bonNr);
                                String itemNr = jsonObjectLastBooking.getString("ItemNr");
                            SelvoNorApplication.getInstance().saveString("ItemNr", itemNr);
                                double qtyValue = jsonObjectLastBooking.getDouble("Qty");
                            SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(qtyValue));
                                double ePrice = jsonObjectLastBooking.getDouble("EPrice");
                            SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(ePrice));
                                double gPrice = jsonObjectLastBooking.getDouble("GPrice");
                            SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(gPrice));
                                String bText = jsonObjectLastBooking.getString("BText");
                            SelvoNorApplication.getInstance().saveString("BText", bText);
                                boolean takeAway = jsonObjectLastBooking.getBoolean("TakeAway");
                            SelvoNorApplication.getInstance().saveBoolean("TakeAway", takeAway);
                                boolean discountable = jsonObjectLastBooking.getBoolean("Discountable");
                            SelvoNorApplication.getInstance().saveBoolean("Discountable", discountable);
                                int bType = jsonObjectLastBooking.getInt("BType");
                            SelvoNorApplication.getInstance().saveInt("BType", bType);
                                String addText = jsonObjectLastBooking.getString("AddText");
                            SelvoNorApplication.getInstance().saveString("AddText", addText);
                                boolean cancel = jsonObjectLastBooking.getBoolean("Cancel");
                            SelvoNorApplication.getInstance().saveBoolean("Cancel", cancel);
                                int discount = jsonObjectLastBooking.getInt("Discount");
                            SelvoNorApplication.getInstance().saveInt("Discount", discount);
                                int inHouseVoucher = jsonObjectLastBooking.getInt("InHouseVoucher");
                            SelvoNorApplication.getInstance().saveInt("InHouseVoucher", inHouseVoucher);
                            SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OperationSaldo));
                            SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);


                            // LastCourse and CourseCall feed the course number shown in onResume
                            // and onCreateView.
                            String course = jsonObjectLastBooking.getString("Course");
                            SelvoNorApplication.getInstance().saveString("LastCourse",course);
                            SelvoNorApplication.getInstance().saveBoolean("CourseCall", jsonObjectLastBooking.getBoolean("CourseCall"));



                                //accessing the ListCourse from the jsonObjectData
                                JSONArray jsonArrayListCourse = jsonObjectData.getJSONArray("ListCourse");

                                for (int j = 0; j < jsonArrayListCourse.length(); j++) {
                                    //accessing jsonObjectListCourse from jsonArrayListCourse
                                    JSONObject jsonObjectListCourse = jsonArrayListCourse.getJSONObject(j);
                                    Log.e("Test JSON Structure",jsonObjectListCourse.toString());

                                        //accessing values from the jsonObjectListCourse and storing them in the course list
                                        String cCourse = jsonObjectListCourse.getString("Course");
                                        String cTime = jsonObjectListCourse.getString("CourseTime");
                                        String cCall = jsonObjectListCourse.getString("CourseCall");
                                        courseCallList.add(new GetCourseCallListModel(cCourse,cTime,cCall));

                            }
                                // The list replaces courseCall_class as a whole; entry order gives
                                // the course index.
                                courseCall_class = courseCallList;

                                  ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(n.format(OperationSaldo)));


final String qtys = String.valueOf(SelvoNorApplication.getInstance().useString("Qty")).replace(".", ",");
                                        if (qtys.endsWith(",0")) {
                                    qty.setText(qtys.replace(",0", ""));
                                        } else
                                    qty.setText(SelvoNorApplication.getInstance().useString("Qty").replace(".", ","));

                                tvGprice.setText(String.valueOf(n.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("GPrice")))));

                                if (SelvoNorApplication.getInstance().useBoolean("Cancel")) {
                                        qty.setTextColor(Color.RED);
                                        tvBtext.setTextColor(Color.RED);
                                        tvGprice.setTextColor(Color.RED);

                                } else {
                                        qty.setTextColor(Color.WHITE);
                                        tvBtext.setTextColor(Color.WHITE);
                                        tvGprice.setTextColor(Color.WHITE);

                                }

                                    tvBtext.setText(SelvoNorApplication.getInstance().useString("BText"));
                                    bookingNumber.setText(String.valueOf(SelvoNorApplication.getInstance().useInt("BookingCount")));


                                // A course number other than "0" or empty is shown in black, then
                                // initCourses turns it red if that course is called.
                                if (!SelvoNorApplication.getInstance().useString("LastCourse").equalsIgnoreCase("0") && !SelvoNorApplication.getInstance().useString("LastCourse").equalsIgnoreCase("")) {
                                        coursenumber.setText(SelvoNorApplication.getInstance().useString("LastCourse"));
                                    coursenumber.setVisibility(View.VISIBLE);

                                        coursenumber.setTextColor(getResources().getColor(R.color.black));
                                    initCourses();
                                } else {
                                    coursenumber.setText("");
                                    coursenumber.setVisibility(View.INVISIBLE);
                                }

                                // Forced additionals open GetAdditionalItemsZA with the count and
                                // the shown quantity, e.g. "2" becomes 2.0.
                                if (SelvoNorApplication.getInstance().useBoolean("ForcedAdditionals")){

                                    Log.e("Forcedadditionals",  "erzwungen");
                                    Intent getAdditionals = new Intent(getActivity(),
                                            GetAdditionalItemsZA.class);

                                    getAdditionals.putExtra("ForcedAdditionalsCount",
                                            SelvoNorApplication.getInstance().useInt("ForcedAdditionalsCount"));
                                    getAdditionals.putExtra("BaseArticleQty",
                                            Double.parseDouble(qty.getText().toString().trim().replace(",",".")));
                                    startActivity(getAdditionals);
                                    if (SelvoNorApplication.mProgressDialog.isShowing()) {

                                        SelvoNorApplication.getInstance().hideProgress(getContext());
                                    }
                                }

                            } else {
                                SelvoNorApplication.showToast(getActivity(), errorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }



                    } catch (Exception e) {
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                        e.printStackTrace();

                        Bundle params = new Bundle();
                        params.putString("FAIL", e+"");
                        mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                    }                       }else{
                            relProgress.setVisibility(View.GONE);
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

        }catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());

            Bundle params = new Bundle();
            params.putString("FAIL", e+"");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }

        // Runs right after queuing, before any answer: an open multi-item list is closed and the
        // main view shown.
        if (multiItemsFrameLayout.getVisibility() == View.VISIBLE) {
            multiItemsFrameLayout.setVisibility(View.GONE);
            llMainViewBooking.setVisibility(View.VISIBLE);
            artikelSearchList.setVisibility(View.GONE);
            containerRunnerList.setVisibility(View.GONE);

        }
    }

    /**
     * Lets other classes hand in a course list and repaint called courses; initCourses only adds
     * red, so buttons already red stay red.
     */
    public static void setcolorCoursesini(ArrayList<GetCourseCallListModel> courseCallList)
    {
        courseCall_class=courseCallList;
        initCourses();
    }

    /**
     * Sends CLOSEOPERATION for OID; offline only a toast appears.
     */
    public void getCloseOperation(int OID) {

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.showToast(getContext(), getResources().getString(R.string.noInternet));
        }else {

            //creating request object
            ArrayList<CloseOperationData> closeOperationDataList = new ArrayList<>();
            closeOperationDataList.add(new CloseOperationData(OID));

            CloseOperation closeOperation = new CloseOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date,"CLOSEOPERATION", closeOperationDataList);


            //printing the Json format
            String jsonme = new Gson().toJson(closeOperation);
            Log.e("json B'fore base64", jsonme);

            //encoding the JSON string
            String dataValue = Base64.encodeToString(jsonme.getBytes(), Base64.DEFAULT);
            dataValue = dataValue.replace("\n", "");
            Log.e("datavalue", dataValue);

            getCloseOperationApi(dataValue);

        }

    }

    /**
     * On success SnackModus starts a new operation in the activity; otherwise the user goes to
     * MainActivity when FromOprScreen is set, else to a new OperationsActivity with the overview
     * flag, and this activity finishes. This handler shows and hides no progress.
     */
    private void getCloseOperationApi(String data) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),"\"" + data + "\"");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String content = response.body();
                            String resp = new String(Base64.decode(content, Base64.DEFAULT));
                            JSONObject jsonResponse = new JSONObject(resp);
                            JSONObject Object = jsonResponse.getJSONObject("ErrorInfo");
                            int error_code = Object.optInt("ErrorCode");
                            String error_text = Object.getString("ErrorText").replace("\"", "");
                            if (error_code == 0) {

                                if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                    ((OperationsActivity) getActivity()).createNewOperation("", 0);
                                } else {
                                    if (SelvoNorApplication.getInstance().useBoolean("FromOprScreen")) {
                                        SelvoNorApplication.showToast(getContext(), getResources().getString(R.string.logout));
                                        SelvoNorApplication.getInstance().saveBoolean("ShowOverView", true);
                                        Intent i = new Intent(getActivity(), MainActivity.class);
                                        startActivity(i);
                                       getActivity().finish();
                                    } else {
                                        SelvoNorApplication.getInstance().saveString("showOperationsOverView", "true");
                                        Intent i = new Intent(getActivity(), OperationsActivity.class);
                                        getActivity().startActivity(i);
                                        getActivity().finish();
                                    }

                                }

                            } else {
                                Toast.makeText(getActivity(), error_text, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }

                    } else {
                        Log.i("ErrorBody", response.message());
                    }
                }

                // A network failure is only logged; the screen stays as it is without a message.
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Bundle params = new Bundle();
            params.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }

    }
/**
 * Sends BOOKTIP for bID with the amount; offline only a toast appears.
 */
public void BookTip(int bID, double amount) {
    if (NetworkUtils.isNetworkAvailable(getActivity())) {
        SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
        ArrayList<BookTipData> bookTipData = new ArrayList<>();
        bookTipData.add(new BookTipData(bID, amount));
        BookTip addBookTip = new BookTip(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "BOOKTIP", bookTipData);
        Gson gson = new Gson();
        String json = gson.toJson(addBookTip);
        Log.e("json B'fore base64", json);
        String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
        dataValue = dataValue.replace("\n", "");
        Log.e("datavalue", dataValue);
        BookTipApi(dataValue);
    } else {
        SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));

    }
}

    /**
     * On success stores the returned last booking, balance and count and refreshes the booking
     * line, title and count in the same way as the cancel handler.
     */
    private void BookTipApi(String data) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    "\"" + data + "\"");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Log.e("response", response.body());
                            String content = response.body();
                            String resp = new String(Base64.decode(content, Base64.DEFAULT));
                            JSONObject jsonResponse = new JSONObject(resp.toString());
                            JSONObject objectErrorInfo = jsonResponse.getJSONObject("ErrorInfo");
                            int error_code = objectErrorInfo.optInt("ErrorCode");
                            String error_text = objectErrorInfo.getString("ErrorText").replace("\"", "");
                            if (error_code == 0) {
                                JSONObject objectMessageInfo = jsonResponse.getJSONObject("MessageInfo");
                                int messageID = objectMessageInfo.optInt("MessageID");
                                String messageText = objectMessageInfo.getString("MessageText").replace("\"", "");
                                JSONObject objectData = jsonResponse.getJSONObject("Data");
                                double operationSaldo = objectData.getDouble("OperationSaldo");
                                int BookingCount = objectData.getInt("BookingCount");
                                JSONObject objectLastBooking = objectData.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", objectLastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", objectLastBooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", objectLastBooking.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(objectLastBooking.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(objectLastBooking.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(objectLastBooking.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText", objectLastBooking.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", objectLastBooking.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", objectLastBooking.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", objectLastBooking.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText", objectLastBooking.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", objectLastBooking.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount", objectLastBooking.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", objectLastBooking.getInt("InHouseVoucher"));

                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(operationSaldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);
                                ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(n.format(operationSaldo)));
                                String newString = String.valueOf(SelvoNorApplication.getInstance().useString("Qty")).replace(".", ",");
                                if (newString.endsWith(",0")) {
                                    qty.setText(newString.replace(",0", ""));

                                } else {
                                    qty.setText(SelvoNorApplication.getInstance().useString("Qty").replace(".", ","));
                                }
                                tvGprice.setText(String.valueOf(n.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("GPrice")))));
                                if (SelvoNorApplication.getInstance().useBoolean("Cancel")) {
                                    qty.setTextColor(Color.RED);
                                    tvBtext.setTextColor(Color.RED);
                                    tvGprice.setTextColor(Color.RED);
                                } else {
                                    qty.setTextColor(Color.WHITE);
                                    tvBtext.setTextColor(Color.WHITE);
                                    tvGprice.setTextColor(Color.WHITE);
                                }
                                tvBtext.setText(SelvoNorApplication.getInstance().useString("BText"));
                                bookingNumber.setText(String.valueOf(SelvoNorApplication.getInstance().useInt("BookingCount")));
                            } else {
                                SelvoNorApplication.showToast(getActivity(), error_text);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle params = new Bundle();
            params.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }
    }

    /**
     * Sends SETDISCOUNTOPERATION with the discount id and value.
     */
    public void SetDiscountOperation(int discountID, double discount) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getActivity(), "", getResources().getString(R.string.loading));
            ArrayList<SetDiscountOperationData> setDiscountOperationData = new ArrayList<>();
            setDiscountOperationData.add(new SetDiscountOperationData(discountID, discount));
            SetDiscountOperation addOperation = new SetDiscountOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETDISCOUNTOPERATION", setDiscountOperationData);
            Gson gson = new Gson();
            String json = gson.toJson(addOperation);
            Log.e("json B'fore base64", json);
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            dataValue = dataValue.replace("\n", "");
            Log.e("datavalue", dataValue);
            SetDiscountOperationApi(dataValue);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    /**
     * On success stores Info and shows the matching info icon, then stores the balance and
     * refreshes the title. Of the last booking only BID, BonNr, Qty, GPrice, BText and Cancel are
     * stored; the other fields are still read, so a missing one throws into the catch. The count
     * goes to bookingNumberCount, not to the view.
     */
    private void SetDiscountOperationApi(String data) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    "\"" + data + "\"");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {

                            Log.e("response", response.body());
                            String content = response.body();
                            String resp = new String(Base64.decode(content, Base64.DEFAULT));
                            JSONObject jsonResponse = new JSONObject(resp);
                            JSONObject objectErrorInfo = jsonResponse.getJSONObject("ErrorInfo");
                            int error_code = objectErrorInfo.optInt("ErrorCode");
                            String error_text = objectErrorInfo.getString("ErrorText").replace("\"", "");
                            if (error_code == 0) {
                                JSONObject objectMessageInfo = jsonResponse.getJSONObject("MessageInfo");
                                int messageID = objectMessageInfo.optInt("MessageID");
                                String messageText = objectMessageInfo.getString("MessageText").replace("\"", "");
                                JSONObject objectData = jsonResponse.getJSONObject("Data");
                                String Info = objectData.getString("Info");
                                SelvoNorApplication.getInstance().saveString("Info", Info);
                                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                                if (((OperationsActivity) getActivity()).mIvRunnerStarBorder.getVisibility() == View.VISIBLE) {
                                    ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
                                } else {
                                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                                    ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                                }
                                ((OperationsActivity) getActivity()).mIvInfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SelvoNorApplication.showToast(getActivity(), SelvoNorApplication.getInstance().useString("Info"));
                                    }
                                });
                                double operationSaldo = objectData.getDouble("OperationSaldo");
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(operationSaldo));

                                ((OperationsActivity) getActivity()).mTitlePrice.setText(n.format(operationSaldo));
                                bookingNumberCount = objectData.getString("BookingCount");
                                JSONObject objectLastBooking = objectData.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", objectLastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", objectLastBooking.getInt("BonNr"));
                                String ItemNr = objectLastBooking.getString("ItemNr");
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(objectLastBooking.getDouble("Qty")));

                                String newString = SelvoNorApplication.getInstance().useString("Qty").replace(".", ",");
                                if (newString.endsWith(",0")) {
                                    qty.setText(newString.replace(",0", ""));

                                } else {
                                    qty.setText(SelvoNorApplication.getInstance().useString("Qty").replace(".", ","));
                                }

                                int EPrice = objectLastBooking.getInt("EPrice");
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(objectLastBooking.getDouble("GPrice")));
                                tvGprice.setText(String.valueOf(n.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("GPrice")))));

                                int BType = objectLastBooking.getInt("BType");
                                int Discount = objectLastBooking.getInt("Discount");
                                int InHouseVoucher = objectLastBooking.getInt("InHouseVoucher");
                                SelvoNorApplication.getInstance().saveString("BText", objectLastBooking.getString("BText"));
                                tvBtext.setText(SelvoNorApplication.getInstance().useString("BText"));
                                String AddText = objectLastBooking.getString("AddText");
                                boolean TakeAway = objectLastBooking.getBoolean("TakeAway");
                                boolean Discountable = objectLastBooking.getBoolean("Discountable");
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", objectLastBooking.getBoolean("Cancel"));
                                if (SelvoNorApplication.getInstance().useBoolean("Cancel")) {
                                    qty.setTextColor(Color.RED);
                                    tvBtext.setTextColor(Color.RED);
                                    tvGprice.setTextColor(Color.RED);
                                } else {
                                    qty.setTextColor(Color.WHITE);
                                    tvBtext.setTextColor(Color.WHITE);
                                    tvGprice.setTextColor(Color.WHITE);
                                }

                                SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.Success));

                                SelvoNorApplication.getInstance().hideProgress(getContext());

                            } else {
                                SelvoNorApplication.showToast(getActivity(), error_text);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Bundle params = new Bundle();
                            params.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle params = new Bundle();
            params.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }
    }

    /**
     * Sends BOOKVOUCHER with voucher id and amount.
     */
    public void GetBookVoucher(int voucherId, int amount) {

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<BookVoucherData> voucherData = new ArrayList<>();
            voucherData.add(new BookVoucherData(voucherId, amount));
            BookVoucher bookVoucher = new BookVoucher(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "BOOKVOUCHER", voucherData);
            Gson gson = new Gson();
            String json = gson.toJson(bookVoucher);
            Log.e("json B'fore base64", json);
            String dataValue = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            dataValue = dataValue.replace("\n", "");
            Log.e("datavalue", dataValue);
            GetBookVoucherApi(dataValue);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));

        }
    }

  /**
   * On success stores the returned last booking, balance and count and refreshes the booking line,
   * title and count.
   */
  private void GetBookVoucherApi(String data) {
    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
    try {

      String test = "\"" + data + "\"";
      Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), test);
      call.enqueue(new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
          if (response.isSuccessful()) {
            try {
              SelvoNorApplication.getInstance().hideProgress(getContext());
              Log.e("response", response.body());
              String dataReceived = response.body();
              byte[] data = android.util.Base64.decode(dataReceived, android.util.Base64.DEFAULT);
              String text = new String(data);
              JSONObject jsonObj = new JSONObject(text);
              JSONObject errorInfoJson = jsonObj.getJSONObject("ErrorInfo");
              int ErrorCode = errorInfoJson.optInt("ErrorCode");
              String ErrorText = errorInfoJson.getString("ErrorText").replace("\"", "");

              if (ErrorCode == 0) {

                JSONObject messageInfoJson = jsonObj.getJSONObject("MessageInfo");
                messageInfoJson.optInt("MessageID");
                messageInfoJson.getString("MessageText").replace("\"", "");

                JSONObject dataObj = jsonObj.getJSONObject("Data");

                double OperationSaldo = dataObj.getDouble("OperationSaldo");
                int BookingCount = dataObj.getInt("BookingCount");

                JSONObject bookingLastObj = dataObj.getJSONObject("LastBooking");
                int bid = bookingLastObj.getInt("BID");
                SelvoNorApplication.getInstance().saveInt("BID", bid);
                int bonnr = bookingLastObj.getInt("BonNr");
                SelvoNorApplication.getInstance().saveInt("BonNr", bonnr);
                String itemnr = bookingLastObj.getString("ItemNr");
                SelvoNorApplication.getInstance().saveString("ItemNr", itemnr);
                // This local qty hides the field of the same name, so the view is reached as
                // FragBookingScreen.this.qty below.
                double qty = bookingLastObj.getDouble("Qty");
                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(qty));
                double eprice = bookingLastObj.getDouble("EPrice");
                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(eprice));
                double gprice = bookingLastObj.getDouble("GPrice");
                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(gprice));
                String btext = bookingLastObj.getString("BText");
                SelvoNorApplication.getInstance().saveString("BText", btext);
                Boolean takeaway = bookingLastObj.getBoolean("TakeAway");
                SelvoNorApplication.getInstance().saveBoolean("TakeAway", takeaway);
                Boolean discountble = bookingLastObj.getBoolean("Discountable");
                SelvoNorApplication.getInstance().saveBoolean("Discountable", discountble);
                int btyp = bookingLastObj.getInt("BType");
                SelvoNorApplication.getInstance().saveInt("BType", btyp);
                String addText = bookingLastObj.getString("AddText");
                SelvoNorApplication.getInstance().saveString("AddText", addText);
                Boolean cancel = bookingLastObj.getBoolean("Cancel");
                SelvoNorApplication.getInstance().saveBoolean("Cancel", cancel);
                int discount = bookingLastObj.getInt("Discount");
                SelvoNorApplication.getInstance().saveInt("Discount", discount);
                int inHouseVoucher = bookingLastObj.getInt("InHouseVoucher");
                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", inHouseVoucher);
                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OperationSaldo));
                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);

                ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(n.format(OperationSaldo)));

                String qty1 = SelvoNorApplication.getInstance().useString("Qty").replace(".", ",");

                if (qty1.endsWith(",0")) {
                  FragBookingScreen.this.qty.setText(qty1.replace(",0", ""));
                } else {
                  FragBookingScreen.this.qty.setText(SelvoNorApplication.getInstance().useString("Qty").replace(".", ","));
                }
                tvGprice.setText(String.valueOf(n.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("GPrice")))));

                if (SelvoNorApplication.getInstance().useBoolean("Cancel")) {
                  FragBookingScreen.this.qty.setTextColor(Color.RED);
                  tvBtext.setTextColor(Color.RED);
                  tvGprice.setTextColor(Color.RED);
                } else {
                  FragBookingScreen.this.qty.setTextColor(Color.WHITE);
                  tvBtext.setTextColor(Color.WHITE);
                  tvGprice.setTextColor(Color.WHITE);
                }

                tvBtext.setText(SelvoNorApplication.getInstance().useString("BText"));
                bookingNumber.setText(String.valueOf(SelvoNorApplication.getInstance().useInt("BookingCount")));
              } else {
                SelvoNorApplication.showToast(getActivity(), ErrorText);
                SelvoNorApplication.getInstance().hideProgress(getContext());
              }

            } catch (Exception e) {
              SelvoNorApplication.getInstance().hideProgress(getContext());
              e.printStackTrace();
              Bundle params = new Bundle();
              params.putString("FAIL", "" + e);
              mFirebaseAnalytics.logEvent("API_CONNECTION", params);
            }

          } else {
            Log.i("ErrorBody", response.message());
            SelvoNorApplication.getInstance().hideProgress(getContext());
          }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
          Log.e("fail", t.toString());
          SelvoNorApplication.getInstance().hideProgress(getContext());
        }
      });
    }

    catch (Exception e) {
      e.printStackTrace();
      SelvoNorApplication.getInstance().hideProgress(getContext());
      Bundle params = new Bundle();
      params.putString("FAIL", "" + e);
      mFirebaseAnalytics.logEvent("API_CONNECTION", params);
    }
  }

  /**
   * Requests the in-house texts; PID is carried through to the selection dialog and is not part of
   * this request.
   */
  public void GetInHouseText(int PID) {
    if (NetworkUtils.isNetworkAvailable(getActivity())) {
      SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
      ArrayList<GetInHouseTextsData> data = new ArrayList<>();
      data.add(new GetInHouseTextsData());

      Gson gsonObj = new Gson();
      GetInHouseTexts testingGson = new GetInHouseTexts
          (SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETINHOUSETEXTS", data);
      String jsonData = gsonObj.toJson(testingGson);
      Log.e("json B'fore base64", jsonData);
      String base64datavalue = Base64.encodeToString(jsonData.getBytes(), Base64.DEFAULT);
      base64datavalue = base64datavalue.replace("\n", "");
      Log.e("datavalue", base64datavalue);
      GetInHouseTextApi(base64datavalue, PID);
    } else {
      SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
    }
  }

  /**
   * Collects IHTID and IHTText pairs from Data and opens the selection dialog with them; an empty
   * Data array still opens an empty dialog.
   */
  private void GetInHouseTextApi(String data, int PID) {
    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

    try {
      String test = "\"" + data + "\"";
      Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), test);
      call.enqueue(new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
          if (response.isSuccessful()) {
            try {
              Log.e("response", response.body());
              String dataReceived = response.body();
              byte[] data = android.util.Base64.decode(dataReceived, android.util.Base64.DEFAULT);
              String text = new String(data);
              JSONObject jsonObj = new JSONObject(text);
              JSONObject errorInfoJson = jsonObj.getJSONObject("ErrorInfo");
              int ErrorCode = errorInfoJson.optInt("ErrorCode");
              String ErrorText = errorInfoJson.getString("ErrorText").replace("\"", "");

              if (ErrorCode == 0) {
                ArrayList<GetInHouseTextModel> getInHouseTextModelArrayList = new ArrayList<>();

                SelvoNorApplication.getInstance().hideProgress(getContext());

                JSONArray dataArray = jsonObj.getJSONArray("Data");

                for (int i = 0; i < dataArray.length(); i++) {
                  JSONObject dataObject = dataArray.getJSONObject(i);

                  int IHTID = dataObject.getInt("IHTID");
                  String IHTText = dataObject.getString("IHTText");

                  getInHouseTextModelArrayList.add(new GetInHouseTextModel(IHTID, IHTText));

                }

                showInHouseTextDialog(PID, R.style.DialogTheme, getInHouseTextModelArrayList);
              } else {
                SelvoNorApplication.showToast(getActivity(), ErrorText);
                SelvoNorApplication.getInstance().hideProgress(getContext());
              }

            } catch (Exception e) {
              e.printStackTrace();
              SelvoNorApplication.getInstance().hideProgress(getContext());
              Bundle params = new Bundle();
              params.putString("FAIL", "" + e);
              mFirebaseAnalytics.logEvent("API_CONNECTION", params);
            }

          } else {
            Log.i("ErrorBody", response.message());
            SelvoNorApplication.getInstance().hideProgress(getContext());
          }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
          Log.e("fail", t.toString());
          SelvoNorApplication.getInstance().hideProgress(getContext());
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      SelvoNorApplication.getInstance().hideProgress(getContext());
      Bundle params = new Bundle();
      params.putString("FAIL", "" + e);
      mFirebaseAnalytics.logEvent("API_CONNECTION", params);
    }


  }

  /**
   * Reuses the price list layout with the deactivate row hidden and a different title; a tap sends
   * SETINHOUSEOPERATION with the chosen IHTID and closes.
   */
  public void showInHouseTextDialog(final int PID, int animationSource, final ArrayList<GetInHouseTextModel> getInHouseTextModelArrayList) {
    final Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().getAttributes().windowAnimations = animationSource;
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.price_list_dialog);

    RelativeLayout relPrice = dialog.findViewById(R.id.relDeactivePrice);
    relPrice.setVisibility(View.GONE);
    TextView textTitle = dialog.findViewById(R.id.textTitle);
    textTitle.setText(getResources().getText(R.string.HousbontestBestimmen));

    ListView priceListView = dialog.findViewById(R.id.priceListView);
    ImageView ivCrossPriceListDialog = dialog.findViewById(R.id.ivCrossPriceListDialog);
    TextView textPriceDeactive = dialog.findViewById(R.id.textPriceDeactive);
    ivCrossPriceListDialog.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    GetInHouseVoucherAdapter getInHouseVoucherAdapter = new GetInHouseVoucherAdapter(getActivity(), getInHouseTextModelArrayList);
    priceListView.setAdapter(getInHouseVoucherAdapter);
    priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SetInHouseOperation(PID, getInHouseTextModelArrayList.get(position).getIHTID());
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Builds SETINHOUSEOPERATION for the operation with the chosen text id; offline only a toast
   * appears.
   */
  private void SetInHouseOperation(int pid, int ihtid) {
    if (NetworkUtils.isNetworkAvailable(getActivity())) {
      SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
      ArrayList<SetInHouseOperationData> data = new ArrayList<>();
      data.add(new SetInHouseOperationData(pid, ihtid));

      Gson gsonObj = new Gson();
      SetInHouseOperation testingGson = new SetInHouseOperation
          (SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETINHOUSEOPERATION", data);
      String jsonData = gsonObj.toJson(testingGson);
      Log.e("json B'fore base64", jsonData);
      String base64datavalue = Base64.encodeToString(jsonData.getBytes(), Base64.DEFAULT);
      base64datavalue = base64datavalue.replace("\n", "");
      Log.e("datavalue", base64datavalue);
      SetInHouseOperationApi(base64datavalue);
    } else {
      SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
    }
  }

  /**
   * On success clears the static bundle, updates the title, Info icons and the stored last
   * booking, and refreshes the booking line and count. Here too a local qty hides the field.
   */
  private void SetInHouseOperationApi(String data) {
    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

    try {

      String test = "\"" + data + "\"";
      Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), test);
      call.enqueue(new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
          if (response.isSuccessful()) {
            try {
              Log.e("response", response.body());
              String dataReceived = response.body();
              byte[] data = android.util.Base64.decode(dataReceived, android.util.Base64.DEFAULT);
              String text = new String(data);
              JSONObject jsonObj = new JSONObject(text);
              JSONObject errorInfoJson = jsonObj.getJSONObject("ErrorInfo");
              int ErrorCode = errorInfoJson.optInt("ErrorCode");
              String ErrorText = errorInfoJson.getString("ErrorText").replace("\"", "");

              if (ErrorCode == 0) {
                bundle.clear();
                JSONObject messageInfoJson = jsonObj.getJSONObject("MessageInfo");
                messageInfoJson.optInt("MessageID");
                messageInfoJson.getString("MessageText").replace("\"", "");

                JSONObject dataObj = jsonObj.getJSONObject("Data");

                double OperationSaldo = dataObj.getDouble("OperationSaldo");
                ((OperationsActivity) getActivity()).mTitlePrice.setText(n.format(OperationSaldo));
                int BookingCount = dataObj.getInt("BookingCount");
                String Info = dataObj.getString("Info");


                SelvoNorApplication.getInstance().saveString("Info", Info);
                // With Info set the plain icon is shown, and the bordered icon as well while the
                // runner star is bordered.
                if (!SelvoNorApplication.getInstance().useString("Info").equalsIgnoreCase("")) {
                  ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                  if (((OperationsActivity) getActivity()).mIvRunnerStarBorder.getVisibility() == View.VISIBLE) {
                    ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                  } else {
                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);

                  }

                  ((OperationsActivity) getActivity()).mIvInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      SelvoNorApplication.showToast(getContext(), SelvoNorApplication.getInstance().useString("Info"));
                    }
                  });

                } else {
                  ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
                  ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                }

                JSONObject bookingLastObj = dataObj.getJSONObject("LastBooking");
                int bid = bookingLastObj.getInt("BID");
                SelvoNorApplication.getInstance().saveInt("BID", bid);
                int bonnr = bookingLastObj.getInt("BonNr");
                SelvoNorApplication.getInstance().saveInt("BonNr", bonnr);
                String itemnr = bookingLastObj.getString("ItemNr");
                SelvoNorApplication.getInstance().saveString("ItemNr", itemnr);
                double qty = bookingLastObj.getDouble("Qty");
                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(qty));
                double eprice = bookingLastObj.getDouble("EPrice");
                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(eprice));
                double gprice = bookingLastObj.getDouble("GPrice");
                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(gprice));
                String btext = bookingLastObj.getString("BText");
                SelvoNorApplication.getInstance().saveString("BText", btext);
                Boolean takeaway = bookingLastObj.getBoolean("TakeAway");
                SelvoNorApplication.getInstance().saveBoolean("TakeAway", takeaway);
                Boolean discountble = bookingLastObj.getBoolean("Discountable");
                SelvoNorApplication.getInstance().saveBoolean("Discountable", discountble);
                int btyp = bookingLastObj.getInt("BType");
                SelvoNorApplication.getInstance().saveInt("BType", btyp);
                String addText = bookingLastObj.getString("AddText");
                SelvoNorApplication.getInstance().saveString("AddText", addText);
                Boolean cancel = bookingLastObj.getBoolean("Cancel");
                SelvoNorApplication.getInstance().saveBoolean("Cancel", cancel);
                int discount = bookingLastObj.getInt("Discount");
                SelvoNorApplication.getInstance().saveInt("Discount", discount);
                int inHouseVoucher = bookingLastObj.getInt("InHouseVoucher");
                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", inHouseVoucher);
                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OperationSaldo));
                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);

                tvGprice.setText(String.valueOf(n.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("GPrice")))));

                if (SelvoNorApplication.getInstance().useBoolean("Cancel")) {
                  FragBookingScreen.this.qty.setTextColor(Color.RED);
                  tvBtext.setTextColor(Color.RED);
                  tvGprice.setTextColor(Color.RED);
                } else {
                  FragBookingScreen.this.qty.setTextColor(Color.WHITE);
                  tvBtext.setTextColor(Color.WHITE);
                  tvGprice.setTextColor(Color.WHITE);
                }

                tvBtext.setText(SelvoNorApplication.getInstance().useString("BText"));
                bookingNumber.setText(String.valueOf(SelvoNorApplication.getInstance().useInt("BookingCount")));


                String qty1 = SelvoNorApplication.getInstance().useString("Qty").replace(".", ",");

                if (qty1.endsWith(",0")) {
                  FragBookingScreen.this.qty.setText(qty1.replace(",0", ""));
                } else {
                  FragBookingScreen.this.qty.setText(SelvoNorApplication.getInstance().useString("Qty").replace(".", ","));
                }
                SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.Success));
                SelvoNorApplication.getInstance().hideProgress(getContext());

              } else {
                SelvoNorApplication.showToast(getActivity(), ErrorText);
                SelvoNorApplication.getInstance().hideProgress(getContext());
              }

            } catch (Exception e) {
              e.printStackTrace();
              SelvoNorApplication.getInstance().hideProgress(getContext());
              Bundle params = new Bundle();
              params.putString("FAIL", "" + e);
              mFirebaseAnalytics.logEvent("API_CONNECTION", params);
            }

          } else {
            Log.i("ErrorBody", response.message());
            SelvoNorApplication.getInstance().hideProgress(getContext());
          }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
          Log.e("fail", t.toString());
          SelvoNorApplication.getInstance().hideProgress(getContext());
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
      SelvoNorApplication.getInstance().hideProgress(getContext());
      Bundle params = new Bundle();
      params.putString("FAIL", "" + e);
      mFirebaseAnalytics.logEvent("API_CONNECTION", params);
    }

  }

    /**
     * Sends SETPRICELISTS; on success stores Info, updates the info icon, sets ChangePrice and
     * reloads the catalogue.
     */
    public void SetPriceListApi(String requestData) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            //SBO PRICE LIST AUFRUF
            String strnew = "\"" + requestData + "\"";
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), strnew);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        try {

                            Log.e("response", response.body());
                            String response1 = response.body();
                            byte[] data = Base64.decode(response1, Base64.DEFAULT);
                            String text = new String(data);

                            JSONObject jObj = new JSONObject(text);
                            JSONObject jObject = jObj.getJSONObject("ErrorInfo");

                            int ErrorCode = jObject.optInt("ErrorCode");
                            String ErrorText = jObject.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");

                            if (ErrorCode == 0) {

                                JSONObject DataObject = jObj.getJSONObject("Data");

                                SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.Success));

                                SelvoNorApplication.getInstance().saveString("Info", DataObject.getString("Info"));


                                //to initiallize icon info
                                if (SelvoNorApplication.getInstance().useString("Info").isEmpty()) {
                                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
                                    ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                                } else {
                                    if (((OperationsActivity) getActivity()).mIvRunnerStarBorder.getVisibility() == View.VISIBLE) {
                                        ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                                    } else {
                                        ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                                    }
                                }

                                ((OperationsActivity) getActivity()).mIvInfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SelvoNorApplication.showToast(getActivity(), SelvoNorApplication.getInstance().useString("Info"));
                                    }
                                });

                                SelvoNorApplication.getInstance().saveBoolean("ChangePrice", true);
                                getGetHgugart();

                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            } else {

                                SelvoNorApplication.showToast(getActivity(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Sends COURSECALL; on success rebuilds courseCall_class from listCourse, spelled lower-case
     * here unlike ListCourse in BOOKITEM, updates the info icon and reloads the catalogue. After
     * any HTTP answer the course dialog opens again; a network failure only hides the progress.
     */
    public void SetCourseCallApi(String requestData, final int windowAnimation, ArrayList<BookingOperationsModel> bOprM, final int PID) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            //SBO COURSE CALL AUFRUF
            final String strnew = "\"" + requestData + "\"";
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), strnew);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        ArrayList<GetCourseCallListModel> arrayList = new ArrayList<>();
                        try {

                            Log.e("response", response.body());
                            String response1 = response.body();
                            byte[] data = Base64.decode(response1, Base64.DEFAULT);
                            String text = new String(data);

                            JSONObject jObj = new JSONObject(text);
                            JSONObject jObject = jObj.getJSONObject("ErrorInfo");

                            int ErrorCode = jObject.optInt("ErrorCode");
                            String ErrorText = jObject.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");

                            JSONArray dataArray = null;
                            if (ErrorCode == 0) {

                                JSONObject DataObject = jObj.getJSONObject("Data");
                                dataArray = DataObject.getJSONArray("listCourse");
                                for (int j = 0; j < dataArray.length(); j++) {
                                    JSONObject arrayContent = dataArray.getJSONObject(j);
                                    Log.e("Test JSON Structure", arrayContent.toString());
                                    String Course = arrayContent.getString("Course");
                                    String CourseTime = arrayContent.getString("CourseTime");
                                    String CourseCall = arrayContent.getString("CourseCall");
                                    arrayList.add(new GetCourseCallListModel(Course, CourseTime, CourseCall));
                                }

                                SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.Success));

                                courseCall_class = arrayList;

                                if (SelvoNorApplication.getInstance().useString("Info").isEmpty()) {
                                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
                                    ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                                } else {
                                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                                    if (((OperationsActivity) getActivity()).mIvRunnerStarBorder.getVisibility() == View.VISIBLE) {
                                        ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                                    } else {
                                        ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                                    }
                                }

                                ((OperationsActivity) getActivity()).mIvInfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SelvoNorApplication.showToast(getActivity(), SelvoNorApplication.getInstance().useString("Info"));
                                    }
                                });

                                getGetHgugart();

                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            } else {
                                SelvoNorApplication.showToast(getActivity(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                    // Reached for successful and unsuccessful HTTP answers alike, so the user
                    // returns to the course list either way.
                    showCoursesDialog(PID, windowAnimation, bOprM);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Confirms a cancellation; OK sends CHECKCANCELBOOK with the stored operation id and BID.
     */
    public void showDialogForCancel(int windowAnimation, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_cancle);
        Button btnOk = dialog.findViewById(R.id.ok_button);
        Button btnCancel = dialog.findViewById(R.id.abort);

        btnOk.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {

                CheckCancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), SelvoNorApplication.getInstance().useInt("BID"));
                dialog.dismiss();
            }
        });
        ImageView dialogclose = dialog.findViewById(R.id.dialog_close);
        dialogclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Adds one mini button per non-empty slot of the six. A tap closes the menu and, 500 ms later,
     * calls the activity's checkApiCallForChild with that slot's stored group and child and its
     * label as both header and child; a long press offers removal.
     */
    private void initArcMenu(FloatingActionMenu menu, String[] strManu, int[] strGrpPos, int[] strChildPos, int[] strPos, int btnColorNormal, int btnColorPressed, int btnColorRipple) {
        Log.e("StringValue", "***************************************************");
        for (int strLength = 0; strLength < 6; strLength++) {
            // position is a final copy of the loop index for the listeners below.
            final int position = strLength;
            // Empty menu slots get no button
            if (!strManu[strLength].equalsIgnoreCase("")) {
                //Floating action buttons are dynamically added and handeled here
                Log.e("StringValue", strManu[strLength]);

                FloatingActionButton item = new FloatingActionButton(getContext());
                // Layout params start at 0
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
                item.setLayoutParams(params);
                item.setButtonSize(FloatingActionButton.SIZE_MINI);
                item.setLabelText(strManu[strLength]);
                item.setColorPressed(getResources().getColor(R.color.colorDarkGreen));
                item.setColorDisabled(0);
                item.setImageDrawable(getResources().getDrawable(R.mipmap.fabiconbtn));
                item.setColorNormal(0);
                fabMenu.addMenuButton(item);
                fabMenu.setIconAnimated(false);
                item.setRight(5);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.close(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((OperationsActivity) getActivity()).checkApiCallForChild(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), strGrpPos[position], strChildPos[position], strManu[position], strManu[position], bookingNumber.getText().toString());
                            }
                        }, 500);
                    }
                });
                item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDialogRemoveFabButtonDialog(R.style.DialogTheme, getActivity(), strManu[position]);
                        return true;
                    }
                });

            }
        }
    }

    /**
     * Clears every slot whose label matches, ignoring case, and lowers the count once per cleared
     * slot; the new count is stored and this fragment replaced.
     */
    public void removeFabButton(String getTextOnLongClick) {
        // Clears the menu slot holding the given label
        if (SelvoNorApplication.getInstance().useString("subMenuItem1").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.getInstance().saveString("subMenuItem1", "");
            arrayListSize = arrayListSize - 1;
        }

        if (SelvoNorApplication.getInstance().useString("subMenuItem2").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.getInstance().saveString("subMenuItem2", "");
            arrayListSize = arrayListSize - 1;
        }

        if (SelvoNorApplication.getInstance().useString("subMenuItem3").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.getInstance().saveString("subMenuItem3", "");
            arrayListSize = arrayListSize - 1;
        }

        if (SelvoNorApplication.getInstance().useString("subMenuItem4").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.getInstance().saveString("subMenuItem4", "");
            arrayListSize = arrayListSize - 1;
        }

        if (SelvoNorApplication.getInstance().useString("subMenuItem5").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.getInstance().saveString("subMenuItem5", "");
            arrayListSize = arrayListSize - 1;
        }

        if (SelvoNorApplication.getInstance().useString("subMenuItem6").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.getInstance().saveString("subMenuItem6", "");
            arrayListSize = arrayListSize - 1;
        }

        SelvoNorApplication.getInstance().saveInt("arrayListSize", arrayListSize);

        // Made after the slots are cleared: its menu labels are read from them when it is created.
        FragBookingScreen frag = new FragBookingScreen();
        FragmentTransaction ft;
        ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.oprFrameLayout, frag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Adds a drawer entry to the first free slot in order 1 to 6, storing label, group and child;
     * a label already in any slot only toasts. Example: slots 1 and 2 filled and 3 empty, so it
     * goes to slot 3 and the count rises by 1. When all six are full the count is still stored and
     * the fragment still replaced.
     */
    public void addMenu(int strGrpPos, int strChildPos, String getTextOnLongClick) {

        if (SelvoNorApplication.getInstance().useString("subMenuItem1").equalsIgnoreCase(getTextOnLongClick) || SelvoNorApplication.getInstance().useString("subMenuItem2").equalsIgnoreCase(getTextOnLongClick) || SelvoNorApplication.getInstance().useString("subMenuItem3").equalsIgnoreCase(getTextOnLongClick) || SelvoNorApplication.getInstance().useString("subMenuItem4").equalsIgnoreCase(getTextOnLongClick) || SelvoNorApplication.getInstance().useString("subMenuItem5").equalsIgnoreCase(getTextOnLongClick) || SelvoNorApplication.getInstance().useString("subMenuItem6").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.showToast(getContext(), "Already Added");
        } else {


            // first button
            if (SelvoNorApplication.getInstance().useString("subMenuItem1").equalsIgnoreCase("")) {
                // Slot 1 takes its label from the activity's static drawer lists at the given
                // positions; the other slots store the passed text.
                SelvoNorApplication.getInstance().saveString("subMenuItem1", OperationsActivity.listDataChild.get(OperationsActivity.listDataHeader.get(strGrpPos)).get(strChildPos));
                SelvoNorApplication.getInstance().saveInt("subMenuItemGroupPos1", strGrpPos);
                SelvoNorApplication.getInstance().saveInt("subMenuItemchildPos1", strChildPos);
                arrayListSize = arrayListSize + 1;
            } else if (SelvoNorApplication.getInstance().useString("subMenuItem2").equalsIgnoreCase("")) {
                SelvoNorApplication.getInstance().saveString("subMenuItem2", getTextOnLongClick);
                SelvoNorApplication.getInstance().saveInt("subMenuItemGroupPos2", strGrpPos);
                SelvoNorApplication.getInstance().saveInt("subMenuItemchildPos2", strChildPos);
                arrayListSize = arrayListSize + 1;
            } else if (SelvoNorApplication.getInstance().useString("subMenuItem3").equalsIgnoreCase("")) {
                SelvoNorApplication.getInstance().saveString("subMenuItem3", getTextOnLongClick);
                SelvoNorApplication.getInstance().saveInt("subMenuItemGroupPos3", strGrpPos);
                SelvoNorApplication.getInstance().saveInt("subMenuItemchildPos3", strChildPos);
                arrayListSize = arrayListSize + 1;
            } else if (SelvoNorApplication.getInstance().useString("subMenuItem4").equalsIgnoreCase("")) {
                SelvoNorApplication.getInstance().saveString("subMenuItem4", getTextOnLongClick);
                SelvoNorApplication.getInstance().saveInt("subMenuItemGroupPos4", strGrpPos);
                SelvoNorApplication.getInstance().saveInt("subMenuItemchildPos4", strChildPos);
                arrayListSize = arrayListSize + 1;
            } else if (SelvoNorApplication.getInstance().useString("subMenuItem5").equalsIgnoreCase("")) {
                SelvoNorApplication.getInstance().saveString("subMenuItem5", getTextOnLongClick);
                SelvoNorApplication.getInstance().saveInt("subMenuItemGroupPos5", strGrpPos);
                SelvoNorApplication.getInstance().saveInt("subMenuItemchildPos5", strChildPos);
                arrayListSize = arrayListSize + 1;
            } else if (SelvoNorApplication.getInstance().useString("subMenuItem6").equalsIgnoreCase("")) {
                SelvoNorApplication.getInstance().saveString("subMenuItem6", getTextOnLongClick);
                SelvoNorApplication.getInstance().saveInt("subMenuItemGroupPos6", strGrpPos);
                SelvoNorApplication.getInstance().saveInt("subMenuItemchildPos6", strChildPos);
                arrayListSize = arrayListSize + 1;
            } else {
                Toast.makeText(getContext(), "No more space", Toast.LENGTH_SHORT).show();
            }
            SelvoNorApplication.getInstance().saveInt("arrayListSize", arrayListSize);
            FragmentTransaction ft;
            // The new instance reads the slots in its field initialisers and rebuilds the menu;
            // back returns to the previous instance.
            FragBookingScreen frag = new FragBookingScreen();
            ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.oprFrameLayout, frag);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Confirms removing the long-pressed menu button; OK calls removeFabButton with its label.
     */
    public void showDialogRemoveFabButtonDialog(int windowAnimation, Context context, final String getTextOnLongClick) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_cancle);
        Button btnOk = dialog.findViewById(R.id.ok_button);
        Button btnCancel = dialog.findViewById(R.id.abort);
        TextView textView = dialog.findViewById(R.id.subHeading);
        textView.setText(getResources().getText(R.string.deleteButton));

        btnOk.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                removeFabButton(getTextOnLongClick);
                dialog.dismiss();
            }
        });
        ImageView dialogclose = dialog.findViewById(R.id.dialog_close);
        dialogclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

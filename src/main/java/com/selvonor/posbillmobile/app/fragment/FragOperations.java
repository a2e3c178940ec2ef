package com.selvonor.posbillmobile.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.activity.split.SplitActivity;
import com.selvonor.posbillmobile.app.adapter.Dynamic2DMatrix;
import com.selvonor.posbillmobile.app.adapter.ExpandableListAdapter;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.model.TabBarTiles_Items.OperationsModel;
import com.selvonor.posbillmobile.app.multithreading.MyThreadHandler;
import com.selvonor.posbillmobile.app.request.CheckBill;
import com.selvonor.posbillmobile.app.request.CheckBillData;
import com.selvonor.posbillmobile.app.request.GETAL_TISCHPLAN;
import com.selvonor.posbillmobile.app.request.GETAL_TISCHPLANData;
import com.selvonor.posbillmobile.app.request.GETLI_TISCHPLAN;
import com.selvonor.posbillmobile.app.request.GETLI_TISCHPLANData;
import com.selvonor.posbillmobile.app.request.GETSP_TISCHPLAN;
import com.selvonor.posbillmobile.app.request.GETSP_TISCHPLANData;
import com.selvonor.posbillmobile.app.request.GetAllOperation;
import com.selvonor.posbillmobile.app.request.GetCurrentTPHash;
import com.selvonor.posbillmobile.app.request.GetCurrentTPHashData;
import com.selvonor.posbillmobile.app.request.PinnedItem;
import com.selvonor.posbillmobile.app.request.PinnedItemData;
import com.selvonor.posbillmobile.app.request.SetPrice;
import com.selvonor.posbillmobile.app.request.SetPriceData;
import com.selvonor.posbillmobile.app.tableplan.Base64DeEncode;
import com.selvonor.posbillmobile.app.tableplan.PositionsStored;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragOperations extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The view fields are static so that the static plan methods below can reach them; each
     * onCreateView run, through initViews, points them at the views of the newest inflated layout.
     */
    public static SwipeMenuListView listView;
    static RelativeLayout rel_frag_operations;
    private static SwipeRefreshLayout swipeRefreshLayout;
    public static ImageView tableplan;
    /**
     * Set from each CHECKBILLWITHLOCK answer in SplitCheckBillApi and read by the service charge
     * and negative invoice dialogs, which may change InvoiceNegativ, ServiceChargeAmount and
     * ServiceChargeAccept before handing them to CreateBill.
     */
    boolean InvoiceNegativ;
    double ServiceChargeAmount;
    boolean ServiceChargeEnter, ZeroPriceItems, ServiceCharge;
    /**
     * Formats the request timestamp; the 'Z' is a literal character, so the time is written in the
     * device's default time zone even though it ends in Z.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Boxes of the plan shown now: each row is [table name, POSX, POSY, POSW, POSH] as strings,
     * the last four being percentages of the plan's width or height that may use a decimal comma.
     * getActualCoordinates, getSP_Tischplan and the plan downloads replace the whole list rather
     * than editing it.
     */
    public static ArrayList<ArrayList<String>> positionsArray = new ArrayList<ArrayList<String>>();
    /**
     * Name of the table last opened by a touch on the plan; checkTable stops on a hit with this
     * same name.
     */
    public static String lasttable = "";
    /**
     * Box containers and their labels, filled together by addTextViewsForPositions so that index i
     * of this list and of textViewArrayList belong to the same table; addShapes and
     * addPricestoTextView rely on that pairing.
     */
    public static ArrayList<RelativeLayout> rlArrayList = new ArrayList<>();
    public static ArrayList<TextView> textViewArrayList = new ArrayList<>();
    /**
     * Plan names in the order of the last GETAL_TISCHPLAN answer.
     */
    public static ArrayList<String> tableplanList = new ArrayList<String>();
    /**
     * One PositionsStored per downloaded plan, pairing its name with its box rows;
     * getActualCoordinates looks up the current plan here.
     */
    public static ArrayList<PositionsStored> allPositions = new ArrayList<PositionsStored>();
    /**
     * Box-row lists of all plans in answer order, filled alongside allPositions.
     */
    public static ArrayList<ArrayList<ArrayList<String>>> wrapper = new ArrayList<ArrayList<ArrayList<String>>>();
    /**
     * Bitmap of the current plan as decoded from the last GETAL_TISCHPLAN answer that contained
     * it.
     */
    public static Bitmap globalbitmap;
    /**
     * Size of the list view taken just before setTableplanVisible hides it.
     */
    public static int tmpwidth = 0;
    public static int tmpheight = 0;
    public static int u = -1;
    /**
     * Counts calls of getData and getStaticData; the value is only written to the log.
     */
    public static int aTFPcounter = 0;
    FirebaseAnalytics mFirebaseAnalytics;
    OprAdapter adapter;
    AlertDialog alertDialog;
    static RelativeLayout fragops;
    /**
     * Stays 0 until the first plan-mode onCreateView sets it to 1; afterwards
     * addTextViewsForPositions stores the time in milliseconds of each static balance refresh here
     * and uses it to allow at most one per 3 seconds.
     */
    public static long lasttime = 0L;
    public static int PaymentType;
    public static String PaymentInfo;
    public static float InvoiceAmount;
    /**
     * Parallel lists of table names, raw colour ints and balance strings from the last
     * GETALLOPERATION answer, where index i of each list describes the same operation;
     * setPricesAndShapes reads them to decorate the plan.
     */
    public static Dynamic2DMatrix tablesandcolors = new Dynamic2DMatrix();
    View v;
    private long mLastClickTime = 0;
    /**
     * Created on the main thread with the fragment, so the polling runnable from onResume runs on
     * the main looper and may touch views; onPause clears it.
     */
    Handler handler = new Handler();
    /**
     * Rows of the list. OprAdapter keeps this same list object as mDatalist, so clearing it here
     * empties the adapter too, and the adapter's filter rewrites this list.
     */
    ArrayList<OperationsModel> datalist = new ArrayList<>();
    int x = -1;
    ArrayList<GetAllOperation> data = new ArrayList<>();
    /**
     * Timestamp sent with requests; getData refreshes it, the other request builders reuse the
     * last value.
     */
    String date;
    /**
     * Last encoded request body built by getData or one of the plan request builders.
     */
    String convertedStringToBase64;
    Calendar cal = Calendar.getInstance();
    boolean ServiceChargeAccept = false;
    /**
     * PID of the operation whose zero-price booking is being priced; SplitCheckBillApi sets it
     * right before addPrice opens, and addPrice's OK and Done handlers read it.
     */
    int instantPaymentPID;
    /**
     * Zero-price bookings met during bill checks; addPrice gets an index into this list to read
     * back the booking's BID.
     */
    public ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();
    /**
     * German-locale euro formatter for the title price shown after a price is set, e.g. 12.5 as
     * 12,50 €.
     */
    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);


    /**
     * Switches from the list to the plan: the list's size is kept in tmpwidth and tmpheight before
     * it is hidden, then the plan container is sized and the table overlay rebuilt. The plan image
     * must already hold a bitmap, because the sizing and overlay code read it.
     */
    public static void setTableplanVisible() {
        tmpwidth = listView.getWidth();
        tmpheight = listView.getHeight();
        listView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        tableplan.setVisibility(View.VISIBLE);
        tableplansidereleation();
        addTextViewsForPositions();
    }


    /**
     * Stops the polling loop started in onResume; removing callbacks with a null token clears
     * every runnable on this handler, so nothing keeps reloading while the fragment is not in
     * front. The search bar is hidden as well.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages((Object) null);
        ((OperationsActivity) getActivity()).rlSearch.setVisibility(View.GONE);
    }

    /**
     * Starts a self-repeating runnable: each run empties the list, schedules itself again after
     * localIntervalSet seconds and, unless ChaangeOperation is "true" or snack mode is on, reloads
     * through getData. A stored interval of 0 makes it repost with no delay. In snack mode the
     * runnable does not load; onViewCreated loads there instead.
     */
    @Override
    public void onResume() {
        super.onResume();

        // OprPID is kept as a numeric string. "0"
        // marks that no operation has been opened from this list.
        SelvoNorApplication.getInstance().saveString("OprPID", "0");
        Log.e("dvcdv", String.valueOf(SelvoNorApplication.getInstance().useInt("localIntervalSet") * 1000));
        try {
            // The first run is posted one millisecond later, so loading starts right after
            // onResume returns.
            handler.postDelayed(new Runnable() {
                public void run() {
                    datalist.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    handler.postDelayed(this, SelvoNorApplication.getInstance().useInt("localIntervalSet") * 1000);
                    if (!(((OperationsActivity) getActivity()).ChaangeOperation).equalsIgnoreCase("true") && !SelvoNorApplication.getInstance().useBoolean("SnackModus"))
                        getData();
                }
            }, 1);
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
        }

        Log.e("dvcdv", String.valueOf(SelvoNorApplication.getInstance().useInt("localIntervalSet")));
        // The search icon goes back to its default tint, and the activity header switches from the
        // booking title to the operations title with the tab bar hidden.
        int defaultColor = Color.parseColor("#275119");
        ((OperationsActivity) getActivity()).mIvSearch.setColorFilter(defaultColor);
        ((OperationsActivity) getActivity()).rlBookingTitle.setVisibility(View.GONE);
        ((OperationsActivity) getActivity()).llFragOpertitle.setVisibility(View.VISIBLE);
        ((OperationsActivity) getActivity()).mRelTabBar.setVisibility(View.GONE);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OperationsActivity.timestforwindowchanged = -1L;
    }

    /**
     * In plan mode (not snack mode, at least one plan, a current plan name stored) balances from
     * the last tablesandcolors are written onto the plan boxes. Snack mode loads the list here
     * because the polling runnable in onResume skips getData in that mode. The container is
     * re-sized when the plan is already showing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (!SelvoNorApplication.getInstance().useBoolean("SnackModus") && (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0) && !SelvoNorApplication.getInstance().useString("CurrentTablePlan").equalsIgnoreCase("")) {
            setPricesAndShapes();
        }
        if (SelvoNorApplication.getInstance().useBoolean("SnackModus"))
            getData();

        if (tableplan.getVisibility() == View.VISIBLE)
            tableplansidereleation();
        super.onViewCreated(view, savedInstanceState);

        OperationsActivity.timestforwindowchanged = -1L;
    }


    /**
     * Inflates the layout, then wires the activity's refresh, search and add buttons, the swipe
     * pin menu and the side drawer's expandable list to this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_frag_operations, container, false);
        // First request timestamp, used by requests sent before getData refreshes it.
        date = sdf.format(cal.getTime());

        // Only the first creation in plan mode runs the MyThreadHandler work; lasttime then
        // becomes 1, so later creations skip it, while addTextViewsForPositions still treats 1 as
        // long enough ago to allow a static refresh.
        if (!SelvoNorApplication.getInstance().useBoolean("SnackModus") && (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0) && !SelvoNorApplication.getInstance().useString("CurrentTablePlan").equalsIgnoreCase("") && lasttime == 0) {
            final MyThreadHandler td = new MyThreadHandler(10);
            td.run();
            td.start();
            lasttime = 1;
            while (td.isAlive()) ;
            try {
                td.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // initViews must come before initListners, because initListners attaches to
        // swipeRefreshLayout and tableplan, which initViews assigns.
        initViews();
        initListners();

        Context context =getContext();
        alertDialog = new AlertDialog.Builder(context).create();

        ((OperationsActivity) getActivity()).mIvRefresh.setOnClickListener(new View.OnClickListener() {
            // Manual refresh: closes search, resets its tint, empties the list and reloads unless
            // ChaangeOperation is "true"; the slide-in animation runs on the list's next layout.
            public void onClick(View view) {
                int defaultColor = Color.parseColor("#275119");
                ((OperationsActivity) getActivity()).mIvSearch.setColorFilter(defaultColor);
                ((OperationsActivity) getActivity()).rlSearch.setVisibility(View.GONE);
                datalist.clear();
                if (!(((OperationsActivity) getActivity()).ChaangeOperation).equalsIgnoreCase("true"))
                    getData();
                runLayoutAnimation(listView);

            }
        });


        ((OperationsActivity) getActivity()).mIvSearch.setOnClickListener(new View.OnClickListener() {
            // Toggles the search bar: closing hides the keyboard, restores the default tint and
            // clears the text; opening shows the keyboard with a white tint. Clearing the text
            // fires the watcher below, so OprAdapter.filter runs with an empty string and restores
            // every row of its snapshot.
            public void onClick(View view) {
                if (((OperationsActivity) getActivity()).rlSearch.getVisibility() == View.VISIBLE) {
                    SelvoNorApplication.hideKeyBoard(v, getContext());
                    ((OperationsActivity) getActivity()).rlSearch.setVisibility(View.GONE);
                    int defaultColor = Color.parseColor("#275119");
                    ((OperationsActivity) getActivity()).mIvSearch.setColorFilter(defaultColor);
                    ((OperationsActivity) getActivity()).mEtSearch.setText("");
                } else {
                    ((OperationsActivity) getActivity()).rlSearch.setVisibility(View.VISIBLE);

                    SelvoNorApplication.getInstance().showKeyboard(((OperationsActivity) getActivity()).mEtSearch);

                    int defaultColor = Color.parseColor("#FFFFFF");
                    ((OperationsActivity) getActivity()).mIvSearch.setColorFilter(defaultColor);
                    ((OperationsActivity) getActivity()).mEtSearch.setText("");
                }

            }
        });

        ((OperationsActivity) getActivity()).mEtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Each keystroke re-filters through OprAdapter.filter, which rewrites datalist itself;
            // before the first answer there is no adapter and typing has no effect on the list.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (adapter != null) {
                    adapter.filter(charSequence.toString());
                }
            }
        });

        ((OperationsActivity) getActivity()).mAdd.setOnClickListener(new View.OnClickListener() {

            // Outside snack mode the user types an operation number in showDialogNewOperation; in
            // snack mode an operation is created at once with an empty name, asking for the number
            // of persons first when AskNumberOfPersons is set.
            public void onClick(View view) {
                if (!SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                    showDialogNewOperation(getActivity(), getResources().getString(R.string.Neuer_Vorgang), "", false);
                } else {
                    if (SelvoNorApplication.getInstance().useBoolean("AskNumberOfPersons")) {
                        ((OperationsActivity) getActivity()).showAskNumberOfPersonsDialog("");
                    } else {
                        ((OperationsActivity) getActivity()).createNewOperation("", 0);
                    }
                }


            }
        });

        swipeRefreshLayout.post(new Runnable() {
            public void run() {
            }
        });

        // The swipe menu holds a single pin item, which is why onMenuItemClick in initViews acts
        // on index 0.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            public void create(SwipeMenu swipeMenu) {
                SwipeMenuItem swipeMenuItem = new SwipeMenuItem(FragOperations.this.getActivity());
                swipeMenuItem.setBackground(new ColorDrawable(Color.rgb(39, 81, 25)));
                swipeMenuItem.setWidth((int) FragOperations.this.getResources().getDimension(R.dimen._40sdp));
                swipeMenuItem.setIcon(R.drawable.pin_g);
                swipeMenuItem.setTitleColor(-1);
                swipeMenuItem.setTitleSize(14);
                swipeMenu.addMenuItem(swipeMenuItem);
            }
        };
        this.datalist.clear();
        listView.setMenuCreator(swipeMenuCreator);
        ((OperationsActivity) getActivity()).prepareListData();

        ((OperationsActivity) getActivity()).listAdapter = new ExpandableListAdapter(FragOperations.this.getActivity(), ((OperationsActivity) getActivity()).listDataHeader, ((OperationsActivity) getActivity()).listDataChild);
        ((OperationsActivity) getActivity()).expListView.setAdapter(((OperationsActivity) getActivity()).listAdapter);

        ((OperationsActivity) getActivity()).expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // Returning true consumes long presses in the drawer list so they trigger nothing
            // else.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });


        ((OperationsActivity) getActivity()).expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {


            // Returning false leaves expanding and collapsing to the list itself.
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return false;
            }
        });

        ((OperationsActivity) getActivity()).expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {


            // Expanding and collapsing a group both call checkApiCallForGroup with the same
            // arguments.
            public void onGroupExpand(int groupPosition) {
                ((OperationsActivity) getActivity()).checkApiCallForGroup(groupPosition, ((OperationsActivity) getActivity()).listDataHeader.get(groupPosition), 0);
            }
        });

        // Listview Group collasped listener
        ((OperationsActivity) getActivity()).expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                ((OperationsActivity) getActivity()).checkApiCallForGroup(groupPosition, ((OperationsActivity) getActivity()).listDataHeader.get(groupPosition), 0);
            }
        });

        // Listview on child click listener
        ((OperationsActivity) getActivity()).expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // A child tap closes the drawer first, then hands the group and child texts to
            // checkApiCallForChild; returning false keeps the list's default handling.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                ((OperationsActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.START);
                ((OperationsActivity) getActivity()).checkApiCallForChild(0, groupPosition, childPosition, ((OperationsActivity) getActivity()).listDataHeader.get(groupPosition), ((OperationsActivity) getActivity()).listDataChild.get(((OperationsActivity) getActivity()).listDataHeader.get(groupPosition)).get(childPosition), "0");
                return false;
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());


        return this.v;
    }


    // Dialog for CreateNewOperation
    public void showDialogNewOperation(final Activity activity, String message, String alertMessage, final boolean isOperationPage) {
        // Builds a non-cancelable dialog for a new operation's number. With isOperationPage true,
        // OK, Done, Abort and the close icon only close it; otherwise OK and Done create the
        // operation after their checks. The dialog is left only through its buttons or the Done
        // key.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.create_new_opr);
        Log.e("CreateNewOperation", "leer");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ImageView dialogButton = dialog.findViewById(R.id.dialog_close);
        final TextView tvAlertMessage = dialog.findViewById(R.id.subHeading);
        final TextView tvMessage = dialog.findViewById(R.id.title);
        Button bOk = dialog.findViewById(R.id.ok_button);
        Button bAbort = dialog.findViewById(R.id.abort);
        final EditText etOprNumber = dialog.findViewById(R.id.etOprNumber);
        // NumberPadOP "true" gives a number keyboard; otherwise raw type 1, which is
        // InputType.TYPE_CLASS_TEXT.
        if (SelvoNorApplication.getInstance().useString("NumberPadOP").equalsIgnoreCase("true")) {
            etOprNumber.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            Log.e("Nummernfeld", "leer");
        } else
            etOprNumber.setRawInputType(1);
        // Focus plus an always-visible soft input mode bring the keyboard up as the dialog opens.
        etOprNumber.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        if (isOperationPage) {
            bAbort.setVisibility(View.VISIBLE);
            bAbort.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    etOprNumber.setText("");
                    dialog.dismiss();
                }
            });

            // In this mode Done closes the dialog without creating anything, like OK and Abort.
            etOprNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                           @Override
                           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                               Log.e("Hallo", "Listener");
                               if (actionId == EditorInfo.IME_ACTION_DONE) {
                                   dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                   SelvoNorApplication.getInstance().hideProgress(getContext());
                                   etOprNumber.setText("");
                                   dialog.dismiss();
                                   return true;
                               }
                               Log.e("Hallo", "Else");
                               return false;
                           }
                       }
            );
            bOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    etOprNumber.setText("");
                    dialog.dismiss();

                }
            });
        } else {
            bAbort.setVisibility(View.GONE);
            // Done and OK follow the same steps: without a network the dialog just closes; an
            // empty field shows a toast and keeps it open.
            etOprNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                          @Override
                          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                              Log.e("Hallo", "Listener");
                              if (actionId == EditorInfo.IME_ACTION_DONE) {
                                  if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                      // The empty check uses the untrimmed text, so "  " passes
                                      // here and is then stopped by the leading-space test below.
                                      if (etOprNumber.getText().toString().equalsIgnoreCase("")) {
                                          Toast.makeText(getActivity(), "Das Feld ist leer...", Toast.LENGTH_SHORT).show();
                                      } else {
                                          // With AskNumberOfPersons the trimmed text goes to the
                                          // persons dialog, and the CREATE_OPERATION analytics
                                          // event is logged on this path.
                                          if (SelvoNorApplication.getInstance().useBoolean("AskNumberOfPersons")) {
                                              SelvoNorApplication.hideKeyBoard(v, getContext());
                                              ((OperationsActivity) getActivity()).showAskNumberOfPersonsDialog(etOprNumber.getText().toString().trim());
                                              dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                              SelvoNorApplication.getInstance().hideProgress(getContext());
                                              etOprNumber.setText("");
                                              dialog.dismiss();
                                              mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                                              Bundle bundle2 = new Bundle();
                                              bundle2.putString("ABORT", "TRUE");
                                              mFirebaseAnalytics.logEvent("CREATE_OPERATION", bundle2);

                                          } else {
                                              // Input starting with a space does nothing and
                                              // leaves the dialog open: " 12" is ignored, while
                                              // "12 " is trimmed to "12" and the operation is
                                              // created.
                                              if (!etOprNumber.getText().toString().startsWith(" ")) {
                                                  SelvoNorApplication.hideKeyBoard(v, getContext());
                                                  ((OperationsActivity) getActivity()).createNewOperation(etOprNumber.getText().toString().trim(), 0);
                                                  dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                                  SelvoNorApplication.getInstance().hideProgress(getContext());
                                                  etOprNumber.setText("");
                                                  dialog.dismiss();
                                              }
                                          }
                                      }
                                  } else {
                                      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                      SelvoNorApplication.getInstance().hideProgress(getContext());
                                      etOprNumber.setText("");
                                      dialog.dismiss();
                                  }

                                  return true;
                              }
                              Log.e("Hallo", "Else");
                              return false;
                          }
                      }
            );
            // Same checks and steps as the Done handler above.
            bOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        if (etOprNumber.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(getActivity(), "Das Feld ist leer...", Toast.LENGTH_SHORT).show();
                        } else {
                            if (SelvoNorApplication.getInstance().useBoolean("AskNumberOfPersons")) {
                                SelvoNorApplication.hideKeyBoard(v, getContext());
                                ((OperationsActivity) getActivity()).showAskNumberOfPersonsDialog(etOprNumber.getText().toString().trim());
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                etOprNumber.setText("");
                                dialog.dismiss();
                                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("ABORT", "TRUE");
                                mFirebaseAnalytics.logEvent("CREATE_OPERATION", bundle2);
                            } else {
                                if (!etOprNumber.getText().toString().startsWith(" ")) {
                                    SelvoNorApplication.hideKeyBoard(v, getContext());
                                    ((OperationsActivity) getActivity()).createNewOperation(etOprNumber.getText().toString().trim(), 0);
                                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                    SelvoNorApplication.getInstance().hideProgress(getContext());
                                    etOprNumber.setText("");
                                    dialog.dismiss();
                                }
                            }
                        }
                    } else {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                        etOprNumber.setText("");
                        dialog.dismiss();
                    }
                }
            });
        }
        // The subheading shows alertMessage under the title message.
        tvAlertMessage.setText(alertMessage);
        tvMessage.setText(message);
        bOk.setBackgroundResource(R.drawable.ripple_green_white);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            // The close icon behaves like Abort in both modes: it hides the keyboard and progress,
            // clears the field and dismisses.
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etOprNumber.setText("");
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Starts a full reload of the operations: with a network it empties the list, takes a fresh
     * timestamp, blocks touches and sends GETALLOPERATION, whose callback refills datalist and
     * builds a new adapter. Without a network it only hides the progress indicator, so the list
     * keeps its current rows.
     */
    public void getData() {
        Log.e("Counter TW", "" + aTFPcounter);
        aTFPcounter++;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            datalist.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            // A new Calendar gives the current time; the cal field from construction would
            // otherwise keep the fragment's creation time.
            cal = Calendar.getInstance();
            date = sdf.format(cal.getTime());
            // Touch input is re-enabled in getAllOperation's callback when the HTTP answer is
            // successful.
            SelvoNorApplication.getInstance().disableTouch(getActivity());
            // The data part is null for this request type.
            GetAllOperation apiParam = new GetAllOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETALLOPERATION", null);
            Gson gson = new Gson();
            String yourJson = gson.toJson(apiParam);
            Log.e("json B'fore base64", yourJson);
            byte[] data = yourJson.getBytes();
            // Base64.DEFAULT wraps its output every 76 characters; removing the line breaks keeps
            // the body one string.
            convertedStringToBase64 = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", convertedStringToBase64);
            getAllOperation(convertedStringToBase64);
        } else {
            SelvoNorApplication.getInstance().hideProgress(getContext());
        }
    }

    /**
     * Sends the encoded body and parses the Base64 answer. A missing PosID, DateString, Type,
     * ErrorInfo, MessageInfo or Data key, or a missing field in an entry, throws JSONException,
     * which lands in the catch that hides progress and logs an API_CONNECTION analytics event with
     * the exception text.
     */
    private void getAllOperation(String convertedStringToBase642) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {

            // The body is wrapped in double quotes so it travels as a JSON string literal: abc is
            // sent as "abc".
            String conv = "\"" + convertedStringToBase642 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), conv);
            call.enqueue(new Callback<String>() {
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            // Touch is re-enabled before parsing, so a parse error below does not
                            // leave the screen blocked.
                            SelvoNorApplication.getInstance().enbleTouch(getActivity());
                            Log.e("response", response.body().toString());
                            String encoded = response.body();
                            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                            String newdata = new String(data);
                            JSONObject jsonObject = new JSONObject(newdata);
                            // Reading PosID, DateString, Type and the texts makes a missing key
                            // throw; their values are not used further here.
                            String PosID = jsonObject.getString("PosID").replace("\"", "");
                            String DateString = jsonObject.getString("DateString").replace("\"", "");
                            String Type = jsonObject.getString("Type").replace("\"", "");
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = errorInfo.optInt("ErrorCode");
                            String ErrorText = errorInfo.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = messageInfo.optInt("MessageID");
                                String MessageText = messageInfo.getString("MessageText").replace("\"", "");
                                JSONArray dataArray = jsonObject.getJSONArray("Data");
                                ArrayList<Integer> color = new ArrayList<>();
                                ArrayList<String> tablesname = new ArrayList<>();
                                ArrayList<String> saldo = new ArrayList<>();
                                // A NullPointerException from clear() is ignored and loading goes
                                // on.
                                try {
                                    tablesandcolors.clear();
                                } catch (NullPointerException nptr) {
                                }
                                // An empty Data array leaves datalist and the three lists empty,
                                // and the list shows no rows.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataJsonObject = dataArray.getJSONObject(i);
                                    OperationsModel operationsModel = new OperationsModel();
                                    operationsModel.setTName(dataJsonObject.getString("TName").replace("\"", ""));
                                    operationsModel.setSaldo(dataJsonObject.getString("Saldo").replace("\"", ""));
                                    operationsModel.setOwner(dataJsonObject.getString("Owner").replace("\"", ""));
                                    // The colour is masked to its low 24 bits and written as six
                                    // hex digits: 255 gives "#0000FF", and -16711936 (0xFF00FF00)
                                    // gives "#00FF00".
                                    operationsModel.setColor(String.format("#%06X", (0xFFFFFF & dataJsonObject.getInt("Color"))));
                                    operationsModel.setPID(dataJsonObject.getInt("PID"));
                                    operationsModel.setPinned(dataJsonObject.getBoolean("Pinned"));
                                    datalist.add(operationsModel);
                                    // Each entry also feeds the parallel lists of tablesandcolors
                                    // with the raw colour int, so index i there matches row i of
                                    // datalist before any filtering.
                                    tablesname.add(dataJsonObject.getString("TName").replace("\"", ""));
                                    color.add(dataJsonObject.getInt("Color"));
                                    saldo.add(dataJsonObject.getString("Saldo").replace("\"", ""));

                                }
                                tablesandcolors.setColor(color);
                                tablesandcolors.setTableName(tablesname);
                                tablesandcolors.setSaldo(saldo);
                                for (int i = 0; i < tablesandcolors.getColor().size(); i++) {

                                }
                                // A new adapter is built on every answer over the same datalist
                                // object, which also takes a new filter snapshot of these rows;
                                // search text typed earlier is not re-applied until the text
                                // changes.
                                adapter = new OprAdapter(getActivity(), datalist);
                                listView.setAdapter(adapter);
                                runLayoutAnimation(listView);

                                Log.e("Before if", "yes");
                                // In plan mode the fresh balances and colours are drawn onto the
                                // plan boxes.
                                if (!SelvoNorApplication.getInstance().useBoolean("SnackModus") && (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0) && !SelvoNorApplication.getInstance().useString("CurrentTablePlan").equalsIgnoreCase("")) {
                                    setPricesAndShapes();

                                }
                            } else {
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                            SelvoNorApplication.getInstance().hideProgress(getContext());

                        } catch (final Exception e) {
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
                public void onFailure(Call<String> call, final Throwable t) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    Log.e("fail", t.toString());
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
     * Static variant of getData that needs no fragment: it sends GETALLOPERATION and only
     * refreshes tablesandcolors, leaving datalist, the adapter and touch handling alone.
     * addTextViewsForPositions calls it, limited by lasttime.
     */
    public static void getStaticData() {

        Log.e("Counter TW+static", "" + aTFPcounter);
        aTFPcounter++;
        if (NetworkUtils.isNetworkAvailable(SelvoNorApplication.getAppContext())) {
            // The static request carries an empty date string instead of a timestamp.
            String date = "";
            GetAllOperation apiParam = new GetAllOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETALLOPERATION", null);
            Gson gson = new Gson();
            // convert java object to JSON format,
            // and returned as JSON formatted string
            String yourJson = gson.toJson(apiParam);
            Log.e("json B'fore base64", yourJson);
            byte[] data = null;
            data = yourJson.getBytes();
            String convertedStringToBase64 = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", convertedStringToBase64);
            getStaticAllOperation(convertedStringToBase64);
        } else {
            SelvoNorApplication.getInstance().hideProgress(SelvoNorApplication.getAppContext());
        }
    }

    /**
     * Same request and parsing as getAllOperation, but the OperationsModel built per entry is
     * dropped; only the name, colour and balance lists reach tablesandcolors. The plan boxes are
     * not redrawn here; the new values show at the next setPricesAndShapes.
     */
    public static void getStaticAllOperation(String convertedStringToBase642) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {

            String conv = "\"" + convertedStringToBase642 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), conv);
            call.enqueue(new Callback<String>() {
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {


                            Log.e("response", response.body().toString());
                            String encoded = response.body();
                            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                            String newdata = new String(data);
                            JSONObject jsonObject = new JSONObject(newdata);
                            String PosID = jsonObject.getString("PosID").replace("\"", "");
                            String DateString = jsonObject.getString("DateString").replace("\"", "");
                            String Type = jsonObject.getString("Type").replace("\"", "");
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = errorInfo.optInt("ErrorCode");
                            String ErrorText = errorInfo.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = messageInfo.optInt("MessageID");
                                String MessageText = messageInfo.getString("MessageText").replace("\"", "");

                                JSONArray dataArray = jsonObject.getJSONArray("Data");
                                ArrayList<Integer> color = new ArrayList<>();
                                ArrayList<String> tablesname = new ArrayList<>();
                                ArrayList<String> saldo = new ArrayList<>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataJsonObject = dataArray.getJSONObject(i);
                                    OperationsModel operationsModel = new OperationsModel();
                                    operationsModel.setTName(dataJsonObject.getString("TName").replace("\"", ""));
                                    operationsModel.setSaldo(dataJsonObject.getString("Saldo").replace("\"", ""));
                                    operationsModel.setOwner(dataJsonObject.getString("Owner").replace("\"", ""));
                                    operationsModel.setColor(String.format("#%06X", (0xFFFFFF & dataJsonObject.getInt("Color"))));
                                    operationsModel.setPID(dataJsonObject.getInt("PID"));
                                    operationsModel.setPinned(dataJsonObject.getBoolean("Pinned"));
                                    tablesname.add(dataJsonObject.getString("TName").replace("\"", ""));
                                    color.add(dataJsonObject.getInt("Color"));
                                    saldo.add(dataJsonObject.getString("Saldo").replace("\"", ""));
                                }
                                tablesandcolors.setColor(color);
                                tablesandcolors.setTableName(tablesname);
                                tablesandcolors.setSaldo(saldo);
                            } else {
                                SelvoNorApplication.getInstance().hideProgress(SelvoNorApplication.getAppContext());
                            }
                            SelvoNorApplication.getInstance().hideProgress(SelvoNorApplication.getAppContext());

                        } catch (final Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(SelvoNorApplication.getAppContext());
                            e.printStackTrace();
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(SelvoNorApplication.getAppContext());
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, final Throwable t) {
                    SelvoNorApplication.getInstance().hideProgress(SelvoNorApplication.getAppContext());
                    Log.e("fail", t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(SelvoNorApplication.getAppContext());
        }
    }

    /**
     * Redraws balances and borders on the plan while the plan image is visible: all box
     * backgrounds are cleared and each label cut back to its first line, then each table in
     * tablesandcolors gets its formatted balance and a border in its colour. Stripping first keeps
     * labels equal to bare table names, which addPricestoTextView matches exactly.
     */
    public static void setPricesAndShapes() {

        // Euro amounts in the device locale's number style with at most two decimals, e.g. "12.5"
        // becomes 12,50 € under a German default locale.
        NumberFormat de = NumberFormat.getCurrencyInstance();
        de.setMaximumFractionDigits(2);
        de.setCurrency(Currency.getInstance("EUR"));
        try {
            if (tableplan.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < rlArrayList.size(); i++) {
                    RelativeLayout relativeLayout = rlArrayList.get(i);
                    relativeLayout.setBackgroundResource(0);

                }
                //Remove Saldo
                for (int i = 0; i < textViewArrayList.size(); i++) {

                    TextView current = textViewArrayList.get(i);

                    // A label "T4\n12,50 €" is cut back to "T4"; a label without a line break
                    // stays as it is.
                    String text = (String) current.getText();
                    if (text.contains("\n")) {
                        text = text.substring(0, text.indexOf("\n"));
                        current.setText(text);
                    }

                }

                for (int i = 0; i < tablesandcolors.getTableName().size(); i++) {
                    // Float.parseFloat needs a dot decimal; a balance that does not parse throws
                    // NumberFormatException, which the NullPointerException catch below does not
                    // cover.
                    String saldo = String.valueOf(de.format(Float.parseFloat(tablesandcolors.getSaldo().get(i))));
                    int color = tablesandcolors.getColor().get(i);
                    // Colour 0 is fully transparent as an ARGB int, so it is drawn as black.
                    if (color == 0) {
                        color = Color.BLACK;
                    }
                    addPricestoTextView(tablesandcolors.getTableName().get(i), saldo, color);

                }

            }
        } catch (NullPointerException nullPointerException) {

        }

    }

    /**
     * Finds the first label whose whole text equals tablename (case-sensitive), appends the
     * balance on a second line and borders the box at the same index. A table with no box, or
     * whose label already holds a balance, is left unchanged; with duplicate names only the first
     * box is decorated.
     */
    public static void addPricestoTextView(String tablename, String saldo, int color) {
        for (int i = 0; i < textViewArrayList.size(); i++) {

            TextView current = textViewArrayList.get(i);

            String text = (String) current.getText();

            if (tablename.equals(text)) {
                String newTXT = text + "\n" + saldo;
                addShapes(i, color);
                current.setText(newTXT);
                current.setGravity(Gravity.CENTER);
                break;
            }
        }
    }

    /**
     * Sets a rectangle with square corners and an 8-pixel stroke in the given colour as the
     * background of box i; an index beyond rlArrayList is ignored.
     */
    private static void addShapes(int i, int color) {

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        try {
            gd.setStroke(8, color);
            rlArrayList.get(i).setBackground(gd);
        } catch (IndexOutOfBoundsException indexOut) {
        }

    }

    /**
     * Switches back to the list: the plan is made invisible, its container reduced to the bare
     * image, both overlay lists cleared and CurrentTablePlan emptied. The empty name turns off the
     * plan-mode branches that test CurrentTablePlan in onViewCreated, getAllOperation and
     * initViews.
     */
    public static void setListViewVisible() {
        tableplan.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
        try {
            rel_frag_operations.removeAllViews();
            rel_frag_operations.addView(tableplan);
        } catch (Exception e) {

        }

        textViewArrayList.clear();
        rlArrayList.clear();
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        SelvoNorApplication.getInstance().saveString("CurrentTablePlan", "");
    }

    /**
     * Lists the file names in the plan folder; a missing folder makes listFiles return null, and
     * the exception from files.length yields an empty list. readIn lists the same folder but
     * returns null on failure.
     */
    public static ArrayList<String> getTablePlanNames() {
        ArrayList<String> filenames;
        try {
            filenames = new ArrayList<String>();
            String path = "/data/data/com.selvonor.posbillmobile.app/files/tableplans";
            Log.d("Files", "Path: " + path);
            File directory = new File(path);
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                filenames.add(files[i].getName());

            }
            int s = filenames.size();
            return filenames;
        } catch (Exception e) {
            return new ArrayList<>();
        }

    }

    /**
     * For the cached file whose name before "~" equals TablePlanName (ignoring case), loads the
     * box rows of the plan named CurrentTablePlan and re-sizes the container; the image itself is
     * not set here. It throws when readIn returns null or a file name has no "~".
     */
    public static void setFirstTimeTablePlan() {
        ArrayList<String> filenames = readIn();
        for (int i = 0; i < filenames.size(); i++) {
            int indexOfTilde = filenames.get(i).indexOf("~");
            String filename = filenames.get(i).substring(0, indexOfTilde);
            if (SelvoNorApplication.getInstance().useString("TablePlanName").equalsIgnoreCase(filename)) {
                getActualCoordinates();
                tableplansidereleation();
            }
        }
    }


    /**
     * Shows the i-th file of the plan folder in the order listFiles returns, which the platform
     * leaves unspecified. A bad index or a name without "~" is caught and ignored, but a missing
     * folder throws from files.length before the try.
     */
    public void setSpecialTablePlan(int i) {
        ArrayList<String> filenames = new ArrayList<String>();
        String path = "/data/data/com.selvonor.posbillmobile.app/files/tableplans";
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        File[] files = directory.listFiles();
        Log.d("Files", "Size: " + files.length);
        for (int i1 = 0; i1 < files.length; i1++) {
            filenames.add(files[i1].getName());
        }
        try {


            setBackground(filenames.get(i));
            SelvoNorApplication.getInstance().saveString("CurrentTablePlan", filenames.get(i).substring(0,filenames.get(i).indexOf("~")));
            getActualCoordinates();

        } catch (Exception e) {
        }
    }

    /**
     * Shows the cached plan whose name before "~" equals table, ignoring case. The local u starts
     * at 0, so when no file matches the first listed file is shown; when several match, the last
     * one wins.
     */
    public static void setSpecialTablePlan(String table) {
        ArrayList<String> filenames = new ArrayList<String>();
        String path = "/data/data/com.selvonor.posbillmobile.app/files/tableplans";
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        File[] files = directory.listFiles();
        Log.d("Files", "Size: " + files.length);
        int u = 0;
        for (int i1 = 0; i1 < files.length; i1++) {
            int indexOfTilde = files[i1].getName().indexOf("~");
            String filename = files[i1].getName().substring(0, indexOfTilde);
            filenames.add(files[i1].getName());
            if (filename.equalsIgnoreCase(table)) {
                u = i1;
            }

        }
        try {


            setBackground(filenames.get(u));
            getActualCoordinates();

        } catch (Exception e) {
        }
    }

    /**
     * Points positionsArray at the stored rows of the plan named CurrentTablePlan
     * (case-insensitive); this shares the same list object rather than copying it. When no plan
     * matches, positionsArray keeps whatever it held before.
     */
    public static void getActualCoordinates() {
        for (int i = 0; i < allPositions.size(); i++) {
            PositionsStored positionsStored = allPositions.get(i);
            if (positionsStored.getTablename().equalsIgnoreCase("" + SelvoNorApplication.getInstance().useString("CurrentTablePlan"))) {
                positionsArray = positionsStored.positionsArray;

                break;
            }
        }

        return;
    }

    /**
     * Binds the static view fields to the new layout, starts with the list shown and, in plan
     * mode, restores the current plan from its cached file. Also installs the row click, which
     * opens an operation, and the swipe-menu click, which pins it.
     */
    public void initViews() {
        fragops = v.findViewById(R.id.fragoperaptions);
        rel_frag_operations = v.findViewById(R.id.rel_frag_operations);
        listView = v.findViewById(R.id.listView);
        listView.setTextFilterEnabled(true);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        tableplan = v.findViewById(R.id.tableplan);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        tableplan.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        tableplansidereleation();
        if ((SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0) && !SelvoNorApplication.getInstance().useBoolean("SnackModus") && !SelvoNorApplication.getInstance().useString("CurrentTablePlan").equalsIgnoreCase("")) {
            try {
                ArrayList<String> filenames = readIn();
                boolean found = false;
                for (int i = 0; i < filenames.size(); i++) {
                    int indexOfTilde = filenames.get(i).indexOf("~");
                    Log.e("For Schleifen Test", filenames.get(i).substring(0, indexOfTilde) + "   " + SelvoNorApplication.getInstance().useString("CurrentTablePlan"));
                    // Here the name match is case-sensitive, unlike setSpecialTablePlan and
                    // getActualCoordinates.
                    if (filenames.get(i).substring(0, indexOfTilde).equals(SelvoNorApplication.getInstance().useString("CurrentTablePlan"))) {
                        // A match shows the plan, loads its image from the cache and rebuilds the
                        // box overlay.
                        setTableplanVisible();
                        setBackground(filenames.get(i));
                        addTextViewsForPositions();
                        found = true;
                    } else if (!found) {
                        filenames.size();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tableplan.setVisibility(View.GONE);
        }
        // Rows swipe to the right to reveal the pin item.
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
        runLayoutAnimation(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ignore clicks that follow each other within 200 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 200) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // A tap while datalist is empty, such as right after a poll cleared it, is
                // ignored.
                if (!datalist.isEmpty()) {
                    SelvoNorApplication.hideKeyBoard(v, getContext());
                    ((OperationsActivity) getActivity()).getOpenOperation(datalist.get(position).getPID(), date);
                    // Stored as a numeric string.
                    SelvoNorApplication.getInstance().saveString("OprPID", String.valueOf(datalist.get(position).getPID()));
                    SelvoNorApplication.getInstance().saveString("TName", datalist.get(position).getTName());
                }
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the pin item; the toast appears before the PIN request is sent and
                // does not reflect its result, and updateItem shows its own toast for an already
                // pinned row.
                if (index == 0) {
                    Toast.makeText(getActivity(), "Pinned Successfully", Toast.LENGTH_SHORT).show();
                    adapter.updateItem(position);
                }
                return false;
            }
        });
    }

    /**
     * Sizes the plan container from the given bitmap rather than the image view's drawable, then
     * rebuilds the overlay whether or not the plan is visible. With SwitchTischPlanView "true" the
     * height is bitmap height × screen width / bitmap width, e.g. 600 × 1080 / 1200 = 540 pixels.
     */
    private static boolean tableplansidereleation(Bitmap bm) {
        if (SelvoNorApplication.getInstance().useString("SwitchTischPlanView").equalsIgnoreCase("true")) {
            tableplan.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int screenwidth = SelvoNorApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
            rel_frag_operations.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (bm.getHeight() * screenwidth / bm.getWidth())));
            rel_frag_operations.getLayoutParams().height = bm.getHeight() * screenwidth / bm.getWidth();
            Log.e("TischplanValue", "Value ist wahr TPH:" + tableplan.getHeight() + " BMH:" + bm.getHeight());

        } else {
            tableplan.setScaleType(ImageView.ScaleType.FIT_XY);
            rel_frag_operations.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            Log.e("TischplanValue", "Value ist falsch " + tableplan.getHeight());
        }

        addTextViewsForPositions();
        return true;
    }

    /**
     * Sizes the plan container from the displayed bitmap. With SwitchTischPlanView "true" the
     * image is fitted whole and the container gets the height that keeps the bitmap's aspect at
     * full screen width; otherwise the image is stretched over a container that fills its parent.
     * The overlay is rebuilt only while the plan is visible, and requestLayout applies the new
     * size.
     */
    public static boolean tableplansidereleation() {
        if (SelvoNorApplication.getInstance().useString("SwitchTischPlanView").equalsIgnoreCase("true")) {
            tableplan.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Drawable drawable = tableplan.getDrawable();
            // The image must hold a BitmapDrawable; another drawable type throws
            // ClassCastException and a missing one a NullPointerException.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            int screenwidth = SelvoNorApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
            Log.e("TischplanValue", "Bitmapwidth:" + bitmap.getWidth() + " BMH:" + bitmap.getHeight());
            // Multiplying before dividing keeps integer precision: a 1200 × 600 bitmap on a
            // 1080-pixel screen gives 600 × 1080 / 1200 = 540.
            int tmpheight = (bitmap.getHeight() * screenwidth / bitmap.getWidth());
            Log.e("height", "" + tmpheight);
            rel_frag_operations.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tmpheight));
            Log.e("TischplanValue", "Value ist wahr TPH:" + rel_frag_operations.getHeight() + " BMH:" + bitmap.getHeight());

        } else {
            tableplan.setScaleType(ImageView.ScaleType.FIT_XY);
            rel_frag_operations.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            Log.e("TischplanValue", "Value ist falsch " + tableplan.getHeight() + ",;;;," + rel_frag_operations.getHeight());
        }

        if (tableplan.getVisibility() == View.VISIBLE) {

            addTextViewsForPositions();
        }
        rel_frag_operations.requestLayout();
        return true;
    }

    /**
     * Loads the slide-in layout animation and schedules it, so the rows animate on the list's next
     * layout pass rather than at once.
     */
    private void runLayoutAnimation(final ListView listView) {
        LayoutAnimationController controller;
        controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_slide_right);
        listView.setLayoutAnimation(controller);
        listView.scheduleLayoutAnimation();
    }

    /**
     * Pull-to-refresh calls onRefresh. Each touch event on the plan image, moves included, is
     * checked for a table hit, and returning true keeps the whole gesture on the image.
     */
    public void initListners() {
        swipeRefreshLayout.setOnRefreshListener(this);


        tableplan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.e("OneToucListener", "wird ausgefuehrt");
                int x = (int) motionEvent.getX(), y = (int) motionEvent.getY();
                checkTable(x, y);

                return true;
            }
        });

    }

    /**
     * Turns a touch point into a table: each named box's percentages are scaled to pixels with the
     * image width and the container height, and a point strictly inside counts as a hit. Example:
     * width 1000, height 500, POSX 10, POSY 20, POSW 15, POSH 10 gives x 100–250 and y 100–150, so
     * a touch at (120, 130) hits. The first hit ends the search.
     */
    private void checkTable(int x, int y) {
        Bitmap bitmap = ((BitmapDrawable) tableplan.getDrawable()).getBitmap();
        int originalBitmapHeight = bitmap.getHeight();
        int originalBitmapWidth = bitmap.getWidth();
        int ratio = originalBitmapWidth / originalBitmapHeight;
        int tableWidth = tableplan.getWidth();
        int tableHeight = rel_frag_operations.getHeight();

        Log.e("Size pA", "groesse:" + positionsArray.size());
        for (int i = 0; i < positionsArray.size(); i++) {
            ArrayList<String> position = positionsArray.get(i);
            String tablename = position.get(0);

            if (!tablename.equalsIgnoreCase("")) {
                // Values may use a decimal comma; "12,5" becomes 12.5 before parsing.
                double posx = Float.parseFloat(position.get(1).replace(",", ".")), posy = Float.parseFloat(position.get(2).replace(",", ".")), posw = Float.parseFloat(position.get(3).replace(",", ".")),
                        posh = Float.parseFloat(position.get(4).replace(",", "."));

                double xPos, xwidth, yPos, yheight, xPosCal, yPosCal;

                xPos = tableWidth * (posx / 100);
                yPos = tableHeight * (posy / 100);
                yheight = tableHeight * (posh / 100);
                yPosCal = yPos + yheight;

                xwidth = tableWidth * (posw / 100);
                xPosCal = xPos + xwidth;


                // The strict comparisons exclude the edges, so in the example above a touch at x =
                // 100 misses.
                if (xPos < x && xPosCal > x)

                    if (yPos < y && yPosCal > y) {
                        // The label list is emptied on any hit, so setPricesAndShapes and
                        // addPricestoTextView find no labels until addTextViewsForPositions runs
                        // again; the boxes themselves stay on screen.
                        textViewArrayList.clear();
                        // Because onTouch runs for each down, move and up event, the later events
                        // of one tap on the same table stop here instead of opening it again; a
                        // new tap on that table is also ignored until another table is hit.
                        if (tablename.equalsIgnoreCase(lasttable)) {
                            break;
                        }
                        lasttable = tablename;
                        Log.e("In Position", " in der if-abfrage");

                        // With AskNumberOfPersons the persons dialog gets the table name;
                        // otherwise createNewOperation is called with the table name and 0, as the
                        // add button does in snack mode.
                        if (SelvoNorApplication.getInstance().useBoolean("AskNumberOfPersons")) {
                            ((OperationsActivity) getActivity()).showAskNumberOfPersonsDialog(tablename);
                        } else {
                            ((OperationsActivity) getActivity()).createNewOperation(tablename, 0);
                        }
                        break;
                    }
            }
        }

    }

    /**
     * Clears globalchecker and starts the plan hash comparison in getCurrentTP_Hash.
     */
    public void ceckhash() {
        globalchecker = false;
        Log.e("HasHLOg", "hashlog");
        getCurrentTP_Hash();
    }

    /**
     * Returns the plan folder's file names, or null when listing fails: a missing folder makes
     * listFiles return null and files.length then throws.
     */
    public static ArrayList<String> readIn() {
        ArrayList<String> filenames;
        try {
            filenames = new ArrayList<String>();
            String path = "/data/data/com.selvonor.posbillmobile.app/files/tableplans";
            Log.d("Files", "Path: " + path);
            File directory = new File(path);
            File[] files = directory.listFiles();
            Log.d("Files", "Size: " + files.length);

            for (int i = 0; i < files.length; i++) {
                filenames.add(files[i].getName());

            }
            return filenames;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Decodes the cached file s, named "<plan>~<hash>.jpg", into the plan image, stores the part
     * before "~" as CurrentTablePlan and re-sizes the container. A name without "~" throws after
     * the image is already set, and a file that cannot be decoded gives a null bitmap.
     */
    public static void setBackground(String s) {
        String path = "/data/data/com.selvonor.posbillmobile.app/files/tableplans/" + s;
        tableplan.setImageBitmap(BitmapFactory.decodeFile(path));
        int indexOfTilde = s.indexOf("~");
        Log.e("Sindex+filename", indexOfTilde + " " + s);
        SelvoNorApplication.getInstance().saveString("CurrentTablePlan", s.substring(0, indexOfTilde));
        tableplansidereleation();
    }

    boolean globalchecker = false;

    /**
     * Builds the GETCURRENTTP_HASH request with one empty data entry and sends it; date may still
     * be the onCreateView timestamp when no getData has run.
     */
    public void getCurrentTP_Hash() {
        ArrayList<GetCurrentTPHashData> getCurrentTPHashDataArrayList = new ArrayList<>();
        GetCurrentTPHashData getCurrentTPHashData = new GetCurrentTPHashData();
        getCurrentTPHashDataArrayList.add(getCurrentTPHashData);

        GetCurrentTPHash apiParam = new GetCurrentTPHash(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETCURRENTTP_HASH", getCurrentTPHashDataArrayList);
        Gson gson = new Gson();
        // convert java object to JSON format,
        // and returned as JSON formatted string
        String yourJson = gson.toJson(apiParam);
        Log.e("json B'fore base64", yourJson);
        byte[] data = null;
        data = yourJson.getBytes();
        convertedStringToBase64 = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
        getCurrentTP_HashApi(convertedStringToBase64);

    }

    /**
     * Compares the server's plan list with the cached files and downloads all plans again through
     * getAL_TISCHPLAN at the first difference. Nothing is downloaded when the counts agree and
     * each server name has a cached file with the same hash.
     */
    private void getCurrentTP_HashApi(String convertedStringToBase642) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {

            String conv = "\"" + convertedStringToBase642 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), conv);
            call.enqueue(new Callback<String>() {
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {

                            Log.e("response Hash", response.body().toString());
                            String encoded = response.body();
                            byte[] data = Base64.decode(encoded, Base64.DEFAULT);

                            String newdata = new String(data);
                            JSONObject jsonObject = new JSONObject(newdata);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = errorInfo.optInt("ErrorCode");
                            String ErrorText = errorInfo.getString("ErrorText").replace("\"", "");
                            // Data is read before the ErrorCode check, so an error answer without
                            // Data goes to the catch and shows no toast.
                            JSONObject dataJsonObject = jsonObject.getJSONObject("Data");

                            if (ErrorCode == 0) {
                                JSONArray list = dataJsonObject.getJSONArray("List");
                                ArrayList<String[]> hashlist = new ArrayList<>();

                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject temp = list.getJSONObject(i);
                                    // Each entry becomes {hash, plan name}.
                                    String[] listasstring = {temp.getString("Hash"), temp.getString("TischPlanName")};
                                    hashlist.add(listasstring);
                                }
                                // stored files are named "<plan name>~<hash>.jpg"; reload all plans when a name or hash differs
                                ArrayList<String> filenames = getTablePlanNames();
                                // A server count different from the file count triggers the reload
                                // on the first pass; with no server entries the loop never runs
                                // and the cache is kept as it is.
                                for (int i = 0; i < hashlist.size(); i++) {
                                    if (hashlist.size() != filenames.size()) {
                                        getAL_TISCHPLAN();
                                        return;
                                    }
                                    String hash = hashlist.get(i)[0];
                                    String name1 = hashlist.get(i)[1];
                                    boolean checker = false;
                                    for (int i1 = 0; i1 < filenames.size(); i1++) {
                                        String name2 = filenames.get(i1);
                                        String name = name2.substring(0, name2.indexOf("~"));
                                        // The hash is the text between "~" and the last four
                                        // characters, so "Hall~abc.jpg" gives name "Hall" and hash
                                        // "abc"; a file name without "~" throws here and reaches
                                        // the catch.
                                        String hash2 = name2.substring(name2.indexOf("~") + 1, name2.length() - 4);
                                        if (name.equals(name1)) {
                                            if (hash2.equals(hash)) {

                                                checker = true;
                                            } else {
                                                Log.e("getHashif", "else");
                                                getAL_TISCHPLAN();
                                                return;

                                            }
                                        }
                                        // Reaching the last file without a name match means the
                                        // server lists a plan that has no cached file, which also
                                        // forces the reload.
                                        if (i1 == filenames.size() - 1 && checker == false) {
                                            getAL_TISCHPLAN();
                                            return;
                                        }
                                    }
                                }

                            } else {
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                SelvoNorApplication.showToast(getContext(), ErrorText);
                            }

                        } catch (final Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, final Throwable t) {
                    Log.e("fail_error", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("FAILURE_LOGINBUTTON", "YES");
                    mFirebaseAnalytics.logEvent("CONNECTION", bundle1);

                    Toast.makeText(getContext(), getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
        }
    }

    //
    // get list of Tableplans
    //
    public void getLi_TablePlan(View v) {
        // Shows the loading indicator and sends GETLI_TISCHPLAN with one empty data entry.
        SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
        ArrayList<GETLI_TISCHPLANData> getlietisplndatalst = new ArrayList<>();
        GETLI_TISCHPLANData getlietisplndata = new GETLI_TISCHPLANData();
        getlietisplndatalst.add(getlietisplndata);

        GETLI_TISCHPLAN apiParam = new GETLI_TISCHPLAN(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETLI_TISCHPLAN", getlietisplndatalst);
        Gson gson = new Gson();
        // convert java object to JSON format,
        // and returned as JSON formatted string
        String yourJson = gson.toJson(apiParam);
        Log.e("json B'fore base64", yourJson);
        byte[] data = null;
        data = yourJson.getBytes();
        convertedStringToBase64 = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
        getLi_TablePlanApi(convertedStringToBase64, v);
    }

    /**
     * Decodes the answer and checks ErrorInfo; an error code shows ErrorText as a toast, and a
     * parse or network failure shows the generic error text.
     */
    private void getLi_TablePlanApi(String convertedStringToBase642, View v) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {

            String conv = "\"" + convertedStringToBase642 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), conv);
            call.enqueue(new Callback<String>() {
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {


                            Log.e("response", response.body().toString());
                            String encoded = response.body();
                            byte[] data = Base64.decode(encoded, Base64.DEFAULT);

                            String newdata = new String(data);
                            JSONObject jsonObject = new JSONObject(newdata);

                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = errorInfo.optInt("ErrorCode");
                            String ErrorText = errorInfo.getString("ErrorText").replace("\"", "");
                            JSONObject dataJsonObject = jsonObject.getJSONObject("Data");

                            if (ErrorCode == 0) {

                            } else {
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                SelvoNorApplication.showToast(getContext(), ErrorText);
                            }

                        } catch (final Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());

                            Toast.makeText(getContext(), getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, final Throwable t) {
                    Log.e("fail_error", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("FAILURE_LOGINBUTTON", "YES");
                    mFirebaseAnalytics.logEvent("CONNECTION", bundle1);

                    Toast.makeText(getContext(), getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Toast.makeText(getContext(), getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();
        }
    }

    //
    // get list of Tableplans
    //
    public void getAL_TISCHPLAN() {
        // Starts a full plan download: makes sure the plan folder and the plan-list folder exist,
        // deletes each cached plan image, then sends GETAL_TISCHPLAN. The images are deleted
        // before the answer arrives, so after a failed request no plan files remain until a later
        // download succeeds.
        Log.e("getAL API", "Test der APi");
        try {
            File fa = new File("/data/data/com.selvonor.posbillmobile.app/files/tableplans");

            boolean success = true;
            // mkdir creates only the last folder, so the files directory above it must already
            // exist.
            if (!fa.exists()) {
                success = fa.mkdir();
            }
            if (success) {

                Log.e("Folder create", "success");
            } else {
                Log.e("Folder create", "fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File fa = new File("/data/data/com.selvonor.posbillmobile.app/files/tplist");

            boolean success = true;
            if (!fa.exists()) {
                success = fa.mkdir();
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

            ArrayList<String> filePathes;
            // A null from readIn makes size() throw; the catch below only logs it, and the request
            // is still sent.
            filePathes = readIn();
            for (int i = 0; i < filePathes.size(); i++) {
                Log.e("Delete File ", " in Methode");
                File file = new File("/data/data/com.selvonor.posbillmobile.app/files/tableplans/" + filePathes.get(i));
                if (file.exists()) {
                    Log.e("Delete File ", String.valueOf(file.getCanonicalFile().delete()));
                    if (file.delete()) {
                        Log.e("file Deleted", filePathes.get(i));
                    } else {
                        Log.e("file not Deleted", filePathes.get(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Delete File ", " in catch");
        }

        ArrayList<GETAL_TISCHPLANData> getaltisplnlist = new ArrayList<>();
        GETAL_TISCHPLANData getaltisplndata = new GETAL_TISCHPLANData();
        getaltisplnlist.add(getaltisplndata);

        GETAL_TISCHPLAN apiParam = new GETAL_TISCHPLAN(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETAL_TISCHPLAN", getaltisplnlist);
        Gson gson = new Gson();
        // convert java object to JSON format,
        // and returned as JSON formatted string
        String yourJson = gson.toJson(apiParam);
        Log.e("json B'fore base64", yourJson);
        byte[] data = null;
        data = yourJson.getBytes();
        convertedStringToBase64 = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
        getAL_TISCHPLANApi(convertedStringToBase64);
    }

    /**
     * Handles the full plan answer: saves the decoded JSON for readInTablePlans, rebuilds the plan
     * name and box-row lists, writes each plan's picture to the cache as "<name>~<hash>.jpg" and
     * shows the current plan. A failure writing the JSON copy is logged and parsing goes on.
     */
    private void getAL_TISCHPLANApi(String convertedStringToBase642) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {

            String conv = "\"" + convertedStringToBase642 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), conv);
            call.enqueue(new Callback<String>() {
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body().toString());
                            String encoded = response.body();
                            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                            String newdata = new String(data);
                            Log.e("Pfad:", "/data/data/com.selvonor.posbillmobile.app/files/tplist/");
                            try {
                                // The raw JSON is kept so readInTablePlans can rebuild the box
                                // rows later without a request.
                                FileOutputStream fout = new FileOutputStream("/data/data/com.selvonor.posbillmobile.app/files/tplist/tableplanlist.txt");
                                fout.write(newdata.getBytes());
                                fout.close();
                                Log.e("fileoutputStream ", "hat funktioniert");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                            JSONObject jsonObject = new JSONObject(newdata);

                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");

                            int ErrorCode = errorInfo.optInt("ErrorCode");
                            String ErrorText = errorInfo.getString("ErrorText").replace("\"", "");
                            JSONObject dataJsonObject = jsonObject.getJSONObject("Data");

                            if (ErrorCode == 0) {
                                // With a stored TablePlanName the view first falls back to the
                                // list, which also empties CurrentTablePlan before the comparisons
                                // below.
                                if (!SelvoNorApplication.getInstance().useString("TablePlanName").equalsIgnoreCase(""))
                                    setListViewVisible();

                                // The three lists are cleared only after a success code, so an
                                // error answer keeps the previous plans in memory.
                                wrapper.clear();
                                allPositions.clear();
                                tableplanList.clear();


                                JSONArray list = dataJsonObject.getJSONArray("List");
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject temp = list.getJSONObject(i);

                                    String hash = temp.getString("Hash");
                                    String name = temp.getString("TischPlanName");
                                    // Position i + 1 of tablelist is overwritten with plan i,
                                    // keeping index 0; tablelist must already hold at least i + 2
                                    // entries, or remove throws and the outer catch ends the whole
                                    // update.
                                    OperationsActivity.tablelist.remove(i + 1);
                                    OperationsActivity.tablelist.add(i + 1, name);
                                    tableplanList.add(name);
                                    JSONArray positions = temp.getJSONArray("Positions");
                                    ArrayList<ArrayList<String>> temppositions = new ArrayList<ArrayList<String>>();
                                    Log.e("Tischnname und Tname", SelvoNorApplication.getInstance().useString("TablePlanName") + "   " + name);
                                    // u records the index of the plan named TablePlanName
                                    // (ignoring case); with several matches the last one counts.
                                    if (SelvoNorApplication.getInstance().useString("TablePlanName").equalsIgnoreCase(name)) {
                                        u = i;

                                    }

                                    for (int i1 = 0; i1 < positions.length(); i1++) {
                                        ArrayList<String> currentPosition = new ArrayList<>();

                                        JSONObject temppos = positions.getJSONObject(i1);

                                        // Rows are stored as [Tischname, POSX, POSY, POSW, POSH],
                                        // the order checkTable and addTextViewsForPositions read
                                        // by index.
                                        currentPosition.add(temppos.getString("Tischname"));
                                        currentPosition.add(temppos.getString("POSX"));
                                        currentPosition.add(temppos.getString("POSY"));
                                        currentPosition.add(temppos.getString("POSW"));
                                        currentPosition.add(temppos.getString("POSH"));
                                        temppositions.add(currentPosition);
                                    }
                                    // positionsArray takes each plan's rows in turn, so after the
                                    // loop it holds the last plan's rows until
                                    // getActualCoordinates picks the current one.
                                    positionsArray = temppositions;
                                    wrapper.add(positionsArray);
                                    PositionsStored positionsStored = new PositionsStored(name, positionsArray);
                                    allPositions.add(positionsStored);
                                    try {
                                        // Bild holds the plan picture as Base64 text; a decode or
                                        // write failure only skips this plan's image, since its
                                        // box rows are already stored.
                                        Bitmap bitmap = Base64DeEncode.decodeImageBitmap(new ByteArrayInputStream(temp.getString("Bild").getBytes()));
                                        if (name.equalsIgnoreCase(SelvoNorApplication.getInstance().useString("CurrentTablePlan"))) {
                                            setTableplanVisible();
                                            tableplan.setImageBitmap(bitmap);
                                            globalbitmap = bitmap;
                                        }
                                        File planDir = new File("/data/data/com.selvonor.posbillmobile.app/files/tableplans");
                                        File planFile = new File(planDir, name + "~" + hash + ".jpg");
                                        // The file is written only when its canonical path stays
                                        // inside the plan folder; a plan name such as "../x"
                                        // resolves outside it and is skipped with a log line.
                                        if (planFile.getCanonicalPath().startsWith(planDir.getCanonicalPath() + File.separator)) {
                                            FileOutputStream fileOutputStream;
                                            fileOutputStream = new FileOutputStream(planFile);

                                            try {
                                                // JPEG at quality 100; the stream is closed even if
                                                // compress throws.
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                            } finally {
                                                fileOutputStream.close();
                                            }

                                            // Ends up holding the file name of the last plan
                                            // written in this answer.
                                            SelvoNorApplication.getInstance().saveString("InitialFileNameFROP", name + "~" + hash + ".jpg");
                                        } else {
                                            Log.e("Tableplan file", "name outside folder: " + name);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }

                                    Log.e("Api Test", temp.getString("TischPlanName") + "   " + temp.getString("Hash"));
                                }

                                Log.e("index von u:", u + "");
                                // When a plan named TablePlanName was found, the cached plan
                                // matching CurrentTablePlan is shown (the first file when none
                                // matches), which stores its name as CurrentTablePlan, and
                                // setFirstTimeTablePlan then loads that plan's rows and container
                                // size.
                                if (u != -1) {
                                    Log.e("index ungleich -1", "u ist:" + u);
                                    setSpecialTablePlan(SelvoNorApplication.getInstance().useString("CurrentTablePlan"));
                                    setFirstTimeTablePlan();

                                }
                            } else {
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                SelvoNorApplication.showToast(getContext(), ErrorText);
                            }
                        } catch (final Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, final Throwable t) {
                    Log.e("fail_error", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("FAILURE_LOGINBUTTON", "YES");
                    mFirebaseAnalytics.logEvent("CONNECTION", bundle1);

                    Toast.makeText(getContext(), getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Toast.makeText(getContext(), getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds wrapper, allPositions and positionsArray from the JSON that getAL_TISCHPLANApi
     * saved, without a network call. A missing file leaves the lists untouched; a parse error
     * after they were cleared leaves them partly filled.
     */
    public static void readInTablePlans() {

        Log.e("Read IN ", "1");
        try {
            File file = new File("/data/data/com.selvonor.posbillmobile.app/files/tplist/tableplanlist.txt");
            Scanner reader = new Scanner(file);
            String data = "";
            // Lines are joined without separators, which the JSON parser accepts since line breaks
            // are only whitespace between tokens.
            while (reader.hasNextLine()) {
                data += reader.nextLine();
            }
            reader.close();
            Log.e("Read IN ", "2");

            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                int ErrorCode = errorInfo.optInt("ErrorCode");
                String ErrorText = errorInfo.getString("ErrorText").replace("\"", "");
                JSONObject dataJsonObject = jsonObject.getJSONObject("Data");
                Log.e("Read IN ", "3");
                if (ErrorCode == 0) {
                    wrapper.clear();
                    allPositions.clear();
                    tableplanList.clear();
                    JSONArray list = dataJsonObject.getJSONArray("List");
                    Log.e("Read IN ", "4");
                    for (int i = 0; i < list.length(); i++) {
                        Log.e("Read IN ", "5");
                        JSONObject temp = list.getJSONObject(i);

                        String hash = temp.getString("Hash");
                        String name = temp.getString("TischPlanName");
                        JSONArray positions = temp.getJSONArray("Positions");
                        ArrayList<ArrayList<String>> temppositions = new ArrayList<ArrayList<String>>();

                        for (int i1 = 0; i1 < positions.length(); i1++) {
                            ArrayList<String> currentPosition = new ArrayList<>();

                            JSONObject temppos = positions.getJSONObject(i1);

                            currentPosition.add(temppos.getString("Tischname"));
                            currentPosition.add(temppos.getString("POSX"));
                            currentPosition.add(temppos.getString("POSY"));
                            currentPosition.add(temppos.getString("POSW"));
                            currentPosition.add(temppos.getString("POSH"));
                            temppositions.add(currentPosition);
                        }
                        positionsArray = temppositions;
                        wrapper.add(positionsArray);

                        PositionsStored positionsStored =new PositionsStored(name,positionsArray);
                        allPositions.add(positionsStored);

                        Log.e("Api Test", temp.getString("TischPlanName") + "   " + temp.getString("Hash"));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }

    }


    /**
     * Requests a single plan named TName with GETSP_TISCHPLAN.
     */
    public void getSP_Tischplan(View v, String TName) {

        ArrayList<GETSP_TISCHPLANData> getsptisplndatalst = new ArrayList<>();
        GETSP_TISCHPLANData getsptisplndata = new GETSP_TISCHPLANData(TName);
        getsptisplndatalst.add(getsptisplndata);

        GETSP_TISCHPLAN apiParam = new GETSP_TISCHPLAN(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETSP_TISCHPLAN", getsptisplndatalst);
        Gson gson = new Gson();
        // convert java object to JSON format,
        // and returned as JSON formatted string
        String yourJson = gson.toJson(apiParam);
        Log.e("json B'fore base64", yourJson);
        byte[] data = null;
        data = yourJson.getBytes();
        convertedStringToBase64 = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
        getSP_TischplanApi(convertedStringToBase64, v);
    }

    /**
     * Replaces positionsArray with the rows of the answer's plan whose name equals
     * CurrentTablePlan (case-sensitive); other plans are ignored. The overlay is not rebuilt here,
     * so addTextViewsForPositions has to run before the new boxes appear.
     */
    private void getSP_TischplanApi(String convertedStringToBase642, View v) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {

            String conv = "\"" + convertedStringToBase642 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), conv);
            call.enqueue(new Callback<String>() {
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body().toString());
                            String encoded = response.body();
                            byte[] data = Base64.decode(encoded, Base64.DEFAULT);

                            String newdata = new String(data);
                            JSONObject jsonObject = new JSONObject(newdata);

                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = errorInfo.optInt("ErrorCode");
                            String ErrorText = errorInfo.getString("ErrorText").replace("\"", "");
                            JSONObject dataJsonObject = jsonObject.getJSONObject("Data");

                            if (ErrorCode == 0) {

                                JSONArray list = dataJsonObject.getJSONArray("List");
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject temp = list.getJSONObject(i);
                                    String name = temp.getString("TischPlanName");
                                    JSONArray positions = temp.getJSONArray("Positions");
                                    ArrayList<ArrayList<String>> temppositions = new ArrayList<ArrayList<String>>();
                                    if (name.equals(SelvoNorApplication.getInstance().useString("CurrentTablePlan"))) {
                                        for (int i1 = 0; i1 < positions.length(); i1++) {
                                            ArrayList<String> currentPosition = new ArrayList<>();

                                            JSONObject temppos = positions.getJSONObject(i1);

                                            currentPosition.add(temppos.getString("Tischname"));
                                            currentPosition.add(temppos.getString("POSX"));
                                            currentPosition.add(temppos.getString("POSY"));
                                            currentPosition.add(temppos.getString("POSW"));
                                            currentPosition.add(temppos.getString("POSH"));
                                            temppositions.add(currentPosition);
                                        }
                                        positionsArray = temppositions;
                                    }

                                }

                            } else {
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                SelvoNorApplication.showToast(getContext(), ErrorText);
                            }
                        } catch (final Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, final Throwable t) {
                    Log.e("fail_error", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("FAILURE_LOGINBUTTON", "YES");
                    mFirebaseAnalytics.logEvent("CONNECTION", bundle1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
        }
    }

    /**
     * Resets the plan container to the bare image and empties both overlay lists, the same reset
     * that opens addTextViewsForPositions.
     */
    public static void removeTextViewsForPositions() {
        rel_frag_operations.removeAllViews();
        rel_frag_operations.addView(tableplan);
        textViewArrayList.clear();
        rlArrayList.clear();
    }

    /**
     * Rebuilds the box overlay from positionsArray: for each row with a POSX value, a
     * RelativeLayout holding a centered name label is placed by margins and sized from the
     * percentages, then setPricesAndShapes adds balances and borders. Boxes and labels go into
     * rlArrayList and textViewArrayList together, keeping their indices paired.
     */
    public static void addTextViewsForPositions() {


        rel_frag_operations.removeAllViews();
        rel_frag_operations.addView(tableplan);
        textViewArrayList.clear();
        rlArrayList.clear();

        int tmptableplanheight = Resources.getSystem().getDisplayMetrics().heightPixels;
        Bitmap bitmapOriginal = ((BitmapDrawable) tableplan.getDrawable()).getBitmap();
        int tableHeight = rel_frag_operations.getHeight();
        int tablewidth = rel_frag_operations.getWidth();
        // Before the first layout the container reports height 0, so the size is estimated from
        // full screen width and the bitmap's aspect: an 800 × 400 bitmap on a 1080-pixel screen
        // gives 1080 × 540.
        if (tableHeight == 0) {
            tablewidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            tableHeight = (bitmapOriginal.getHeight() * tablewidth / bitmapOriginal.getWidth());
            Log.e("tmpheight", tableHeight + "");
        }
        // A stretched image fills the fragment's root view, so that view's height is used instead.
        if (tableplan.getScaleType().equals(ImageView.ScaleType.FIT_XY)) {
            tableHeight = fragops.getHeight();
        }
        for (int i = 0; i < positionsArray.size(); i++) {
            // Views built on the application context carry no activity theme.
            RelativeLayout relativeLayout = new RelativeLayout(SelvoNorApplication.getAppContext());
            TextView tmpTextView = new TextView(SelvoNorApplication.getAppContext());
            ArrayList<String> position = positionsArray.get(i);
            // Rows with an empty POSX get no box; they add to neither list, so the two lists stay
            // paired.
            if (!position.get(1).equalsIgnoreCase("")) {
                String tablename = position.get(0);
                double posx = Float.parseFloat(position.get(1).replace(",", ".")), posy = Float.parseFloat(position.get(2).replace(",", ".")), posw = Float.parseFloat(position.get(3).replace(",", ".")),
                        posh = Float.parseFloat(position.get(4).replace(",", "."));

                double xPos, xwidth, yPos, yheight, xPosCal, yPosCal;
                int txtwidth, txtheight;

                // Example: container 1080 × 540, POSX 10, POSY 50, POSW 20, POSH 10 gives a box at
                // (108, 270) of 216 × 54 pixels; the int casts drop fractions.
                xPos = tablewidth * (posx / 100);
                yPos = tableHeight * (posy / 100);
                yheight = tableHeight * (posh / 100);
                yPosCal = yPos + yheight;
                xwidth = tablewidth * (posw / 100);
                xPosCal = xPos + xwidth;
                txtheight = (int) (yPosCal - yPos);
                txtwidth = (int) (xPosCal - xPos);

                tmpTextView.setText(position.get(0));
                tmpTextView.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.colorBlack));
                tmpTextView.setWidth(txtwidth);
                tmpTextView.setHeight(txtheight);
                tmpTextView.setGravity(Gravity.CENTER);
                // Smaller labels when the plan keeps its aspect, larger ones when it is stretched.
                if (SelvoNorApplication.getInstance().useString("SwitchTischPlanView").equalsIgnoreCase("true"))
                    tmpTextView.setTextSize(9);
                else tmpTextView.setTextSize(11);
                textViewArrayList.add(tmpTextView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins place the box's top-left corner at (xPos, yPos) inside the container.
                params.setMargins((int) xPos, (int) yPos, 0, 0);
                relativeLayout.setLayoutParams(params);
                relativeLayout.addView(tmpTextView);
                relativeLayout.getLayoutParams().height = txtheight;
                relativeLayout.getLayoutParams().width = txtwidth;
                rlArrayList.add(relativeLayout);
                rel_frag_operations.addView(relativeLayout);
            }

            // This runs inside the row loop, but lasttime allows at most one static balance
            // refresh per 3 seconds; a lasttime of 0 or 1 always counts as due.
            if (lasttime == 0 || (System.currentTimeMillis() - lasttime) > 3000) {
                FragOperations.getStaticData();
                lasttime = System.currentTimeMillis();
            }
        }
        // Draws the balances known so far; answers from getStaticData arrive later and show at the
        // next redraw.
        setPricesAndShapes();
    }

    /**
     * Pull-to-refresh: closes search, resets its tint, empties the list and reloads. The spinner
     * is stopped at once, before the answer arrives.
     */
    public void onRefresh() {
        ((OperationsActivity) getActivity()).rlSearch.setVisibility(View.GONE);
        int defaultColor = Color.parseColor("#275119");
        ((OperationsActivity) getActivity()).mIvSearch.setColorFilter(defaultColor);

        this.datalist.clear();
        if ((((OperationsActivity) getActivity()).ChaangeOperation).equalsIgnoreCase("true")) {
            getData();
        } else {
            getData();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        v.setOnClickListener(this);
    }

    /**
     * Sends the UNPIN body built in the adapter. The list is emptied first, so rows disappear
     * until the reload that follows a success when ChaangeOperation is not "true"; after an HTTP
     * or network failure the list stays empty until the next poll or refresh.
     */
    private void UnPinnedMethod(String convertedStringToBase642) {
        datalist.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {

            String conv = "\"" + convertedStringToBase642 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), conv);
            call.enqueue(new Callback<String>() {
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Log.e("response", response.body().toString());
                            String encoded = response.body();
                            byte[] data = Base64.decode(encoded, Base64.DEFAULT);

                            String newdata = new String(data);

                            JSONObject jsonObject = new JSONObject(newdata);
                            String PosID = jsonObject.getString("PosID").replace("\"", "");
                            String DateString = jsonObject.getString("DateString").replace("\"", "");
                            String Type = jsonObject.getString("Type").replace("\"", "");
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = errorInfo.optInt("ErrorCode");
                            String ErrorText = errorInfo.getString("ErrorText").replace("\"", "");

                            if (ErrorCode == 0) {
                                if ((((OperationsActivity) getActivity()).ChaangeOperation).equalsIgnoreCase("true")) {

                                } else {

                                    getData();
                                }
                            } else {

                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (final Exception e) {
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
                public void onFailure(Call<String> call, final Throwable t) {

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
     * Same flow as UnPinnedMethod for the PIN body built by OprAdapter.updateItem.
     */
    private void PinnedMethod(String convertedStringToBase642) {
        datalist.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {

            String conv = "\"" + convertedStringToBase642 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), conv);
            call.enqueue(new Callback<String>() {
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Log.e("response", response.body().toString());
                            String encoded = response.body();
                            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                            String newdata = new String(data);

                            JSONObject jsonObject = new JSONObject(newdata);
                            String PosID = jsonObject.getString("PosID").replace("\"", "");
                            String DateString = jsonObject.getString("DateString").replace("\"", "");
                            String Type = jsonObject.getString("Type").replace("\"", "");
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = errorInfo.optInt("ErrorCode");
                            String ErrorText = errorInfo.getString("ErrorText").replace("\"", "");

                            if (ErrorCode == 0) {
                                if ((((OperationsActivity) getActivity()).ChaangeOperation).equalsIgnoreCase("true")) {

                                } else {

                                    getData();
                                }
                            } else {

                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (final Exception e) {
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
                public void onFailure(Call<String> call, final Throwable t) {

                    Log.e("fail", t.toString());

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("fail", "" + e);
            mFirebaseAnalytics.logEvent("api_connection", bundle);

        }
    }

    /**
     * Starts the bill flow for one operation: shows progress and sends CHECKBILLWITHLOCK with the
     * PID and chosen payment method. The encoded request is handed along the chain so that
     * setPriceApi can send the same check again after each price is set. Without a network only
     * the keyboard is hidden.
     */
    public void GetCheckBill(final int PID, final String paymentMethode, String date, final int position, final double saldo) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));

            ArrayList<CheckBillData> getsptisplndatalst = new ArrayList<>();
            CheckBillData getsptisplndata = new CheckBillData(PID, paymentMethode);
            getsptisplndatalst.add(getsptisplndata);

            CheckBill apiParam = new CheckBill(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CHECKBILLWITHLOCK", getsptisplndatalst);
            Gson gson = new Gson();
            // convert java object to JSON format,
            // and returned as JSON formatted string
            String yourJson = gson.toJson(apiParam);
            Log.e("json B'fore base64", yourJson);
            byte[] data = null;
            data = yourJson.getBytes();
            String checkBillBase64 = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", checkBillBase64);
            SplitCheckBillApi(checkBillBase64, position, paymentMethode, saldo, PID);
        } else {
            SelvoNorApplication.hideKeyBoard(getView(), getContext());
        }
    }

    /**
     * Reads the bill check and picks the next step. An unpriced booking opens addPrice, whose
     * SETPRICE answer repeats this check; then, in this order, zero-price items only show a toast,
     * a service charge opens its dialog, a negative invoice opens its dialog, and a bill with no
     * unpriced booking goes to the receipt choice.
     */
    public void SplitCheckBillApi(String convertedStringToBase642, final int position1, final String paymentMethode, final double saldo, final int PID) {

        // One-element arrays let the anonymous callback below write these values; they start false
        // or empty on each call.
        final boolean[] eBon = {false};
        final boolean[] askForEmail = {false};
        final boolean[] bookingsNull = {false};
        final boolean[] showAusw = {false};
        final String[] mEmailAddressFromRkACore = {""};
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {

            String conv = "\"" + convertedStringToBase642 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), conv);
            call.enqueue(new Callback<String>() {
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body().toString());
                            String encoded = response.body();
                            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                            String newdata = new String(data);

                            final JSONObject jsonObject = new JSONObject(newdata);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = errorInfo.optInt("ErrorCode");
                            String ErrorText = errorInfo.getString("ErrorText").replace("\"", "");

                            if (ErrorCode == 0) {

                                JSONObject messageInfo = jsonObject.getJSONObject("Data");
                                // A missing key among these throws JSONException and ends the
                                // handling in the catch with progress hidden and API_CONNECTION
                                // logged.
                                ZeroPriceItems = messageInfo.getBoolean("ZeroPriceItems");
                                ServiceCharge = messageInfo.getBoolean("ServiceCharge");
                                ServiceChargeEnter = messageInfo.getBoolean("ServiceChargeEnter");
                                ServiceChargeAmount = messageInfo.getDouble("ServiceChargeAmount");
                                // Set to false on every check; only the service charge dialog's OK
                                // sets it true.
                                ServiceChargeAccept = false;
                                // CreateBill hands these statics to the bill screen.
                                OperationsActivity.InvoiceAmount = (float) messageInfo.getDouble("InvoiceAmount");
                                OperationsActivity.PaymentType = messageInfo.getInt("PaymentType");
                                OperationsActivity.PaymentInfo = messageInfo.getString("PaymentInfo");
                                InvoiceNegativ = messageInfo.getBoolean("InvoiceNegativ");


                                // The receipt flags are read in this order and a missing key skips
                                // the rest: without Auswahl, EMailAbfrage stays false even when
                                // present. A missing EMailadresse only leaves the address empty.
                                try {
                                    eBon[0] = messageInfo.getBoolean("EBonDefault");
                                    showAusw[0] = messageInfo.getBoolean("Auswahl");
                                    askForEmail[0] = messageInfo.getBoolean("EMailAbfrage");
                                    try {
                                        mEmailAddressFromRkACore[0] = messageInfo.getString("EMailadresse");
                                    } catch (Exception ig) {
                                    }
                                } catch (JSONException e) {
                                }

                                // An empty BookingsNull list marks the bill as free of unpriced
                                // bookings; otherwise the loop handles only its first entry in
                                // this check.
                                JSONArray list = messageInfo.getJSONArray("BookingsNull");
                                if (list.length() == 0) {
                                    bookingsNull[0] = true;
                                } else {
                                    for (int i = 0; i < 1; i++) {
                                        JSONObject BookingOperaionsJsonObject = list.getJSONObject(i);
                                        BookingOperationsModel bookingOperationsModel = new BookingOperationsModel();
                                        bookingOperationsModel.setBType(BookingOperaionsJsonObject.getInt("BType".replace("", "")));
                                        bookingOperationsModel.setBID(BookingOperaionsJsonObject.getInt("BID".replace("", "")));
                                        bookingOperationsModel.setDiscount(BookingOperaionsJsonObject.getInt("Discount".replace("", "")));
                                        bookingOperationsModel.setInHouseVoucher(BookingOperaionsJsonObject.getInt("InHouseVoucher".replace("", "")));
                                        bookingOperationsModel.setBonNr(BookingOperaionsJsonObject.getInt("BonNr".replace("", "")));
                                        bookingOperationsModel.setItemNr(BookingOperaionsJsonObject.getString("ItemNr".replace("", "")));
                                        bookingOperationsModel.setQty(BookingOperaionsJsonObject.getDouble("Qty".replace("", "")));
                                        bookingOperationsModel.setEPrice(BookingOperaionsJsonObject.getDouble("EPrice".replace("", "")));
                                        bookingOperationsModel.setGPrice(BookingOperaionsJsonObject.getDouble("GPrice".replace("", "")));
                                        bookingOperationsModel.setBText(BookingOperaionsJsonObject.getString("BText".replace("", "")));
                                        bookingOperationsModel.setAddText(BookingOperaionsJsonObject.getString("AddText".replace("", "")));
                                        bookingOperationsModel.setTakeAway(BookingOperaionsJsonObject.getBoolean("TakeAway".replace("", "")));
                                        bookingOperationsModel.setDiscountable(BookingOperaionsJsonObject.getBoolean("Discountable".replace("", "")));
                                        bookingOperationsModel.setCancel(BookingOperaionsJsonObject.getBoolean("Cancel".replace("", "")));
                                        bookingOperationsModel.setAdditionalItem(BookingOperaionsJsonObject.getBoolean("AdditionalItem".replace("", "")));
                                        bookingOperationsModel.setCourse(BookingOperaionsJsonObject.getString("Course".replace("", "")));
                                        bookingOperationsModel.setCourseCall(BookingOperaionsJsonObject.getBoolean("CourseCall".replace("", "")));
                                        BookingOperationsModelList.add(bookingOperationsModel);
                                        // The PID goes into a field because addPrice's handlers
                                        // read instantPaymentPID rather than a parameter.
                                        instantPaymentPID = PID;
                                        // The index passed is where this model sits in
                                        // BookingOperationsModelList, which addPrice uses to fetch
                                        // its BID.
                                        addPrice(bookingOperationsModel.getQty(), BookingOperationsModelList.indexOf(bookingOperationsModel), R.style.DialogTheme, getActivity(), 0, convertedStringToBase642, bookingOperationsModel.getBText(), position1, paymentMethode, saldo);
                                        Log.e("Maske mit Index", String.valueOf(i + 1));
                                        Log.e("Arraylaenge", String.valueOf(list.length()));
                                        break;
                                    }
                                }
                                if (ZeroPriceItems) {
                                    SelvoNorApplication.showToast(getActivity(), "Nullpreisartikel vorhanden");
                                } else {
                                    if (ServiceCharge) {
                                        showDialogServiceCharge(R.style.DialogTheme, getActivity(), PID, saldo, paymentMethode);

                                    } else {
                                        if (InvoiceNegativ) {

                                            showDialogNegativeInvoice(R.style.DialogTheme, getActivity(), PID, saldo, paymentMethode);

                                        } else {
                                            // Only a bill with no unpriced booking reaches the
                                            // receipt choice: both flags give type 3 with e-bon
                                            // and email, eBon alone type 1, askForEmail alone type
                                            // 2, and with neither the bill is created at once with
                                            // last argument 0.
                                            if (bookingsNull[0]) {
                                                if (eBon[0] && askForEmail[0]) {
                                                    showdialogBonSelection(PID, R.style.DialogTheme, getActivity(), saldo, 3, "", "", mEmailAddressFromRkACore[0], paymentMethode);
                                                } else {
                                                    if (eBon[0]) {
                                                        showdialogBonSelection(PID, R.style.DialogTheme, getActivity(), saldo, 1, "", "", mEmailAddressFromRkACore[0], paymentMethode);
                                                    }
                                                    if (askForEmail[0]) {
                                                        showdialogBonSelection(PID, R.style.DialogTheme, getActivity(), saldo, 2, "", "", mEmailAddressFromRkACore[0], paymentMethode);
                                                    }
                                                    if (!eBon[0] && !askForEmail[0]) {
                                                        ((OperationsActivity) getActivity()).CreateBill(PID, paymentMethode, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Progress hides right after the step is chosen, before any dialog
                                // is answered.
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            } else {
                                Toast.makeText(getActivity(), ErrorText, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.hideKeyBoard(getView(), getContext());
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (final Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, final Throwable t) {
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
     * Shows the receipt choice for a bill. accepterType 1 hides the email option, 2 hides the
     * e-bon option, 3 keeps both and 0 shows a QR code decoded from base64string with its invoice
     * number and a print button. Print, e-bon and email call CreateBill with last argument 0, 1
     * and 2.
     */
    public void showdialogBonSelection(final int PID, int animation, Context cxt, final double saldo, int accepterType, String base64string, final String InvoiceNubmer, final String emailknown, final String instantPaymentMethode) {
        final Dialog dialog1 = new Dialog(cxt);
        dialog1.getWindow().getAttributes().windowAnimations = animation;
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setCancelable(false);
        dialog1.setContentView(R.layout.dialog_q_or_email);
        final ImageView QRjpg = dialog1.findViewById(R.id.QRCode);
        final Button sendEmail = dialog1.findViewById(R.id.send_email);
        final Button printBill = dialog1.findViewById(R.id.print_bill);
        final Button show_eBon = dialog1.findViewById(R.id.show_eBon);
        final TextView title = dialog1.findViewById(R.id.title);
        Button okQRCode = dialog1.findViewById(R.id.cancel_button);
        Button printQR = dialog1.findViewById(R.id.printQRCode);
        final TextView tvQRInvoiceNubmer = dialog1.findViewById(R.id.textRechnungNRQR);
        final LinearLayout EmailLL = dialog1.findViewById(R.id.EmailLL);
        final LinearLayout EBonLL = dialog1.findViewById(R.id.EbonLL);
        final EditText etText = dialog1.findViewById(R.id.etText);
        final LinearLayout llEt = dialog1.findViewById(R.id.editwrapper);
        final LinearLayout printMethodeLL = dialog1.findViewById(R.id.print_bill_wrapper);


        // The email field starts hidden; the first email press reveals it.
        llEt.setVisibility(View.GONE);
        etText.setVisibility(View.GONE);
        if (accepterType == 1) {
            sendEmail.setVisibility(View.GONE);
            EmailLL.setVisibility(View.GONE);
        }
        if (accepterType == 2) {
            show_eBon.setVisibility(View.GONE);
            EBonLL.setVisibility(View.GONE);

        }
        if (accepterType == 0) {
            title.setText(R.string.QRCode_show);
            QRjpg.setVisibility(View.VISIBLE);
            printBill.setVisibility(View.GONE);
            sendEmail.setVisibility(View.GONE);
            show_eBon.setVisibility(View.GONE);
            okQRCode.setText(R.string.ok);

            tvQRInvoiceNubmer.setVisibility(View.VISIBLE);
            tvQRInvoiceNubmer.setText(InvoiceNubmer);


            try {
                // base64string is Base64 image text; a decode failure leaves the QR view empty and
                // the print button hidden.
                Bitmap bitmap = Base64DeEncode.decodeImageBitmap(new ByteArrayInputStream(base64string.getBytes()));
                QRjpg.setImageBitmap(bitmap);
                int height = QRjpg.getWidth();
                int width = QRjpg.getHeight();
                printQR.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final String finalbase64string = base64string;
        // Hands the same Base64 text to the activity for printing, then closes.
        printQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OperationsActivity) getActivity()).printqrcode(finalbase64string);
                dialog1.dismiss();
            }
        });
        okQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etText.getWindowToken(), 0);
                dialog1.dismiss();
            }
        });

        etText.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        Log.e("Hallo", "Listener");
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // A known address from the server skips the input field and creates
                            // the bill with it.
                            if (!emailknown.equalsIgnoreCase("")) {
                                ((OperationsActivity) getActivity()).CreateBill(PID, instantPaymentMethode, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, emailknown, 2);
                            } else {
                                // With no known address the first press hides the print and e-bon
                                // sections and opens the input with a forced keyboard; the next
                                // press validates the typed address and creates the bill only when
                                // validateEmail accepts it, otherwise a toast asks again.
                                if (etText.getVisibility() == View.GONE) {
                                    printMethodeLL.setVisibility(View.GONE);
                                    llEt.setVisibility(View.VISIBLE);
                                    etText.setVisibility(View.VISIBLE);
                                    etText.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                    if (EBonLL.getVisibility() == View.VISIBLE)
                                        EBonLL.setVisibility(View.GONE);
                                } else {
                                    String emailAddress = String.valueOf(etText.getText()).toString().trim();
                                    if (OperationsActivity.validateEmail(emailAddress)) {
                                        ((OperationsActivity) getActivity()).CreateBill(PID, instantPaymentMethode, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, emailAddress, 2);
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(etText.getWindowToken(), 0);
                                        dialog1.dismiss();
                                    } else {
                                        SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noValidEmail));
                                    }
                                }
                            }
                            return true;
                        }
                        Log.e("Hallo", "Else");
                        return false;

                    }
                }
        );
        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-step flow as the Done key above.
                if (!emailknown.equalsIgnoreCase("")) {
                    ((OperationsActivity) getActivity()).CreateBill(PID, instantPaymentMethode, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, emailknown, 2);

                } else {
                    if (etText.getVisibility() == View.GONE) {
                        printMethodeLL.setVisibility(View.GONE);
                        llEt.setVisibility(View.VISIBLE);
                        etText.setVisibility(View.VISIBLE);
                        etText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        if (EBonLL.getVisibility() == View.VISIBLE)
                            EBonLL.setVisibility(View.GONE);
                    } else {
                        String emailAddress = String.valueOf(etText.getText()).toString().trim();
                        if (OperationsActivity.validateEmail(emailAddress)) {
                            ((OperationsActivity) getActivity()).CreateBill(PID, instantPaymentMethode, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, emailAddress, 2);
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(etText.getWindowToken(), 0);
                            dialog1.dismiss();
                        } else {
                            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noValidEmail));
                        }
                    }
                }
            }
        });

        // E-bon choice: CreateBill with last argument 1, then close.
        show_eBon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OperationsActivity) getActivity()).CreateBill(PID, instantPaymentMethode, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 1);
                dialog1.dismiss();
            }
        });

        // Print choice: CreateBill with last argument 0, then close.
        printBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OperationsActivity) getActivity()).CreateBill(PID, instantPaymentMethode, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);
                dialog1.dismiss();
            }
        });
        okQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }

    /**
     * Adapter for the operation rows. mDatalist is the fragment's datalist itself, while
     * mDisplayValues is a copy taken at construction and used as the source for filtering.
     * viewHolderHashMap maps each shown position to its holder so the pin actions can reach that
     * row's payment panel.
     */
    public class OprAdapter extends BaseAdapter {

        ArrayList<OperationsModel> mDatalist, mDisplayValues;
        boolean flag = true;
        Context mContext;
        HashMap<Serializable, ViewHolder> viewHolderHashMap;
        OperationsModel model;

        OprAdapter(Context context, ArrayList<OperationsModel> datalist) {
            mDisplayValues = new ArrayList<>();
            mContext = context;
            mDatalist = datalist;
            // mDisplayValues is filled once here and not updated later; each GETALLOPERATION
            // answer builds a new adapter with a new copy.
            mDisplayValues.addAll(mDatalist);
            viewHolderHashMap = new HashMap<>();
        }

        /**
         * Each position is its own view type, so a recycled row is only handed back for the same
         * position. The listeners bound once in the inflate branch, which capture position,
         * therefore always match the row they sit on. An empty list still has one type, as
         * ListView requires.
         */
        @Override
        public int getViewTypeCount() {
            return Math.max(1, getCount());
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return mDatalist.size();
        }

        @Override
        public Object getItem(int i) {
            return mDatalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they change when the list is filtered.
            return (long) i;
        }

        /**
         * Binds one row. On inflation it labels the three payment slots from
         * InstantPaymentMethod1–3, hides slots whose name is empty, applies the warning colour
         * when ShowWaringColors is "true" and wires the slot, llSP, llRD and money-sign clicks;
         * each call then fills table name, owner, balance and pin state.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // model is a field overwritten on every call; the click handlers read
            // mDatalist.get(position) instead.
            model = mDatalist.get(position);
            ViewHolder viewHolder;
            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.opt_card_view, null, true);

                viewHolder = new ViewHolder();
                Log.i("adapterPoistion", (model.getOwner()));
                Log.i("adapterPoistion", String.valueOf(position));
                viewHolder.llSZ1 = view.findViewById(R.id.llSZ1);
                viewHolder.colorLiner = view.findViewById(R.id.colorLiner);
                viewHolder.SZ1 = view.findViewById(R.id.SZ1);
                viewHolder.SZ2 = view.findViewById(R.id.SZ2);
                viewHolder.SZ3 = view.findViewById(R.id.SZ3);
                viewHolder.llSZ2 = view.findViewById(R.id.llSZ2);
                viewHolder.llSZ3 = view.findViewById(R.id.llSZ3);
                viewHolder.RD = view.findViewById(R.id.RD);
                viewHolder.llSP = view.findViewById(R.id.llSP);
                viewHolder.relativeLayout = view.findViewById(R.id.rlBorder);
                viewHolder.moneySign = view.findViewById(R.id.money_sign);
                viewHolder.num = view.findViewById(R.id.num);
                viewHolder.person_name = view.findViewById(R.id.person_name);
                viewHolder.price = view.findViewById(R.id.price);
                viewHolder.llSZ1 = view.findViewById(R.id.llSZ1);
                viewHolder.llSZ2 = view.findViewById(R.id.llSZ2);
                viewHolder.llSZ3 = view.findViewById(R.id.llSZ3);
                viewHolder.llRD = view.findViewById(R.id.llRD);
                viewHolder.llSP = view.findViewById(R.id.llSP);
                viewHolder.mPin = view.findViewById(R.id.ivPin);
                viewHolder.moneySign.setClickable(true);
                viewHolder.showPaymentLayout = view.findViewById(R.id.showPaymentLayout);
                viewHolder.SZ1.setText(SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"));
                viewHolder.SZ2.setText(SelvoNorApplication.getInstance().useString("InstantPaymentMethod2"));
                viewHolder.SZ3.setText(SelvoNorApplication.getInstance().useString("InstantPaymentMethod3"));

                if (SelvoNorApplication.getInstance().useString("ShowWaringColors").equalsIgnoreCase("true")) {
                    // The colour string is the "#RRGGBB" form made in getAllOperation, which
                    // Color.parseColor accepts.
                    viewHolder.colorLiner.setBackgroundColor(Color.parseColor(mDatalist.get(position).getColor()));
                    viewHolder.relativeLayout.setBackground(getResources().getDrawable(R.drawable.et_background_border));
                }
                if (SelvoNorApplication.getInstance().useString("InstantPaymentMethod1").equalsIgnoreCase("")) {
                    viewHolder.llSZ1.setVisibility(View.GONE);
                } else
                    viewHolder.llSZ1.setVisibility(View.VISIBLE);

                if (SelvoNorApplication.getInstance().useString("InstantPaymentMethod2").equalsIgnoreCase("")) {
                    viewHolder.llSZ2.setVisibility(View.GONE);
                } else
                    viewHolder.llSZ2.setVisibility(View.VISIBLE);

                if (SelvoNorApplication.getInstance().useString("InstantPaymentMethod3").equalsIgnoreCase("")) {
                    viewHolder.llSZ3.setVisibility(View.GONE);
                } else
                    viewHolder.llSZ3.setVisibility(View.VISIBLE);

                final ViewHolder holder = viewHolder;
                // The money sign toggles the payment panel; in snack mode the llSP option inside
                // it is hidden when it opens.
                viewHolder.moneySign.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (holder.showPaymentLayout.getVisibility() == View.VISIBLE) {
                            holder.showPaymentLayout.setVisibility(View.GONE);
                        } else {
                            if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                holder.showPaymentLayout.setVisibility(View.VISIBLE);
                                holder.llSP.setVisibility(View.GONE);
                            } else {
                                holder.showPaymentLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                // Each slot starts the bill flow with its slot's payment method name; in snack
                // mode slot 1 sets fromOperationOverview every time, slots 2 and 3 only when the
                // balance is not 0.
                viewHolder.llSZ1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                            SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", true);
                            GetCheckBill(mDatalist.get(position).getPID(), SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date, position, mDatalist.get(position).getSaldo());
                        } else
                            GetCheckBill(mDatalist.get(position).getPID(), SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date, position, mDatalist.get(position).getSaldo());
                    }
                });

                viewHolder.llSZ2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                            if (mDatalist.get(position).getSaldo() == 0) {
                                Log.e("checkvalue", "false");
                                GetCheckBill(mDatalist.get(position).getPID(), SelvoNorApplication.getInstance().useString("InstantPaymentMethod2"), date, position, mDatalist.get(position).getSaldo());
                            } else {
                                Log.e("checkvalue", "true");
                                SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", true);
                                GetCheckBill(mDatalist.get(position).getPID(), SelvoNorApplication.getInstance().useString("InstantPaymentMethod2"), date, position, mDatalist.get(position).getSaldo());
                            }
                        } else
                            GetCheckBill(mDatalist.get(position).getPID(), SelvoNorApplication.getInstance().useString("InstantPaymentMethod2"), date, position, mDatalist.get(position).getSaldo());
                    }
                });

                viewHolder.llSZ3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                            if (mDatalist.get(position).getSaldo() == 0)
                                GetCheckBill(mDatalist.get(position).getPID(), SelvoNorApplication.getInstance().useString("InstantPaymentMethod3"), date, position, mDatalist.get(position).getSaldo());
                            else {
                                SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", true);
                                GetCheckBill(mDatalist.get(position).getPID(), SelvoNorApplication.getInstance().useString("InstantPaymentMethod3"), date, position, mDatalist.get(position).getSaldo());
                            }
                        } else
                            GetCheckBill(mDatalist.get(position).getPID(), SelvoNorApplication.getInstance().useString("InstantPaymentMethod3"), date, position, mDatalist.get(position).getSaldo());
                    }
                });
                // The split screen opens only for a non-zero balance and receives the PID, the
                // table name and the whole row list.
                viewHolder.llSP.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mDatalist.get(position).getSaldo() != 0) {
                            Intent intent = new Intent(getActivity(), SplitActivity.class);
                            intent.putExtra("PID", mDatalist.get(position).getPID());
                            intent.putExtra("TName", mDatalist.get(position).getTName());
                            intent.putExtra("Date", mDatalist);
                            intent.putExtra("splitFromOperationOverView", true);
                            startActivity(intent);
                        } else {
                            SelvoNorApplication.showToast(getContext(), getResources().getString(R.string.NoData));
                        }

                    }
                });

                // Stores fromOperationOverview and the row's balance around opening the activity's
                // RDPrintInvoiceDialog for this PID.
                viewHolder.llRD.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view1) {
                        SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", true);
                        ((OperationsActivity) getActivity()).RDPrintInvoiceDialog(mDatalist.get(position).getPID(), R.style.DialogTheme, getActivity(), date, FragOperations.this.v, "fromFragOperations", String.valueOf(mDatalist.get(position).getSaldo()));
                        SelvoNorApplication.getInstance().saveString("OprViewSaldo", String.valueOf(mDatalist.get(position).getSaldo()));

                    }
                });

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Both branches store the holder, so the map points each position at the holder bound
            // last for it.
            if (viewHolderHashMap.containsKey(position))
                viewHolderHashMap.put(position, viewHolder);
            else
                viewHolderHashMap.put(position, viewHolder);
            viewHolder.num.setText(model.getTName().trim());
            viewHolder.person_name.setText(model.getOwner().trim());

            // Balances are shown in German euro format, e.g. 1234.5 as 1.234,50 €.
            NumberFormat gbDf = NumberFormat.getCurrencyInstance(Locale.GERMANY);
            String priceplusEuroSign = gbDf.format(model.getSaldo());
            viewHolder.price.setText(priceplusEuroSign);
            // INVISIBLE rather than GONE keeps the row layout the same whether pinned or not.
            if (model.isPinned()) {
                viewHolder.mPin.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mPin.setVisibility(View.INVISIBLE);
            }
            // Bound on every call, not only on inflation: tapping the pin icon sends UNPIN for
            // this row, hides its payment panel and reloads through UnPinnedMethod.
            viewHolder.mPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    x = -1;
                    ArrayList<PinnedItemData> pinnedItemDataArrayList = new ArrayList<>();
                    PinnedItemData pinnedItemData = new PinnedItemData(mDatalist.get(position).getPID());
                    pinnedItemDataArrayList.add(pinnedItemData);
                    PinnedItem pinnedItem = new PinnedItem(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "UNPIN", pinnedItemDataArrayList);
                    Gson gson = new Gson();
                    // convert java object to JSON format,
                    // and returned as JSON formatted string
                    String yourJson = gson.toJson(pinnedItem);
                    Log.e("json B'fore base64", yourJson);
                    byte[] data = null;
                    data = yourJson.getBytes();
                    String unpinBase64 = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
                    viewHolderHashMap.get(position).showPaymentLayout.setVisibility(View.GONE);
                    UnPinnedMethod(unpinBase64);
                }
            });
            return view;
        }

        /**
         * Rewrites mDatalist, which is the fragment's datalist, from the snapshot: an empty text
         * restores every row, otherwise a row stays when its owner or table name contains the
         * text, ignoring case. E.g. "4" keeps tables "4" and "14" and an owner "Room 4".
         */
        void filter(String filterText) {
            filterText = filterText.toLowerCase(Locale.getDefault());
            mDatalist.clear();
            if (filterText.length() == 0) {
                mDatalist.addAll(mDisplayValues);
            } else {
                for (OperationsModel operationsModel : mDisplayValues) {
                    if (operationsModel.getOwner().toLowerCase().contains(filterText.toLowerCase()) || operationsModel.getTName().toLowerCase().contains(filterText.toLowerCase())) {
                        mDatalist.add(operationsModel);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Pins a row from the swipe menu: an already pinned row only gets a toast; otherwise a PIN
         * body is built, the row's payment panel hidden and PinnedMethod sends it. The row must
         * have been shown at least once, because its holder comes from viewHolderHashMap.
         */
        public void updateItem(int position) {
            if (mDatalist.get(position).isPinned()) {
                Toast.makeText(mContext, "This Operation is already Pinned...", Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<PinnedItemData> pinnedItemDataArrayList = new ArrayList<>();
                PinnedItemData pinnedItemData = new PinnedItemData(mDatalist.get(position).getPID());
                pinnedItemDataArrayList.add(pinnedItemData);
                PinnedItem pinnedItem = new PinnedItem(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "PIN", pinnedItemDataArrayList);
                Gson gson = new Gson();
                // convert java object to JSON format,
                // and returned as JSON formatted string
                String yourJson = gson.toJson(pinnedItem);
                Log.e("json B'fore base64", yourJson);
                byte[] data = null;
                data = yourJson.getBytes();
                String pinBase64 = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
                viewHolderHashMap.get(position).showPaymentLayout.setVisibility(View.GONE);
                PinnedMethod(pinBase64);
            }
        }

        /**
         * Opens the row's payment panel and empties datalist, which also empties this adapter's
         * rows.
         */
        public void updateItem2(int position) {
            viewHolderHashMap.get(position).showPaymentLayout.setVisibility(View.VISIBLE);
            datalist.clear();
        }

        /**
         * Views of one row, looked up once when the row is inflated and kept as the view's tag.
         */
        public class ViewHolder {

            RelativeLayout colorLiner;
            LinearLayout llSZ1, llSZ2, llSZ3, llRD, llSP, showPaymentLayout, relativeLayout;
            TextView SZ1, SZ2, SZ3, RD, SP, num, person_name, price;
            ImageView moneySign, mPin;
        }
    }

    /**
     * Asks for the unit price of one zero-price booking. OK or Done with a usable value sends
     * SETPRICE for the booking at position in BookingOperationsModelList and the operation in
     * instantPaymentPID, carrying the check-bill body so the check can be repeated. Cancel closes
     * without pricing, and the bill flow stops there.
     */
    public void addPrice(final double quantity, final int position, int animation, final Context cxt, int modus, final String convertedStringToBase642, final String bText, final int position1, final String paymentMethode, final double saldo) {
        final Dialog dialog2 = new Dialog(cxt);
        dialog2.getWindow().getAttributes().windowAnimations = animation;
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setCancelable(false);
        dialog2.setContentView(R.layout.add_extra_number);
        dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final TextView title = dialog2.findViewById(R.id.title);
        final TextView tvDesk = dialog2.findViewById(R.id.tvDesc);
        tvDesk.setText(getResources().getText(R.string.PreiseingabeDesc1));
        title.setText(getResources().getText(R.string.Preiseingabe));
        // The description's "*" is replaced by the booking text with a space on each side.
        String j = tvDesk.getText().toString().replace("*", " " + bText + " ");
        tvDesk.setText(j);
        Button okButton = dialog2.findViewById(R.id.ok_button);
        final EditText etcount = dialog2.findViewById(R.id.etCount);
        etcount.requestFocus();
        dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        // Registered before the backup watcher, so it sees each edit first; text watchers run in
        // the order they are added.
        etcount.addTextChangedListener(new DecimalInputTextWatcher(etcount, 2));

        etcount.addTextChangedListener(new TextWatcher() {
            // Last non-empty text; restored with the cursor at the end if handling an edit throws.
            String sBackup;

            public void afterTextChanged(Editable editable) {
                try {
                    if (editable.toString().equals("")) {
                        return;

                    }
                    sBackup = editable.toString();
                } catch (Exception e) {
                    etcount.setText(sBackup);
                    etcount.setSelection(etcount.getText().toString().length());
                }
            }


            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Accepted input is non-empty and not just a comma: "3," becomes 3.0 and "2,5"
                // becomes 2.5 once the comma is turned into a dot, while "" and "," leave the
                // dialog open.
                if ((!etcount.getText().toString().trim().equalsIgnoreCase("") || etcount.getText().toString().endsWith(",")) && !etcount.getText().toString().trim().equals(",")) {
                    SetPriceAllBooking(instantPaymentPID, BookingOperationsModelList.get(position).getBID(), Double.parseDouble(etcount.getText().toString().replace(',', '.')), convertedStringToBase642, position1, paymentMethode, saldo);
                    dialog2.dismiss();
                }
            }
        });
        etcount.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if ((!etcount.getText().toString().trim().equalsIgnoreCase("") || etcount.getText().toString().endsWith(",")) && !etcount.getText().toString().trim().equals(",")) {
                                Log.e("setpriceapicall", "addpriceinmethod");
                                Log.e("setpriceapicall", "setprice_ok_button");
                                SetPriceAllBooking(instantPaymentPID, BookingOperationsModelList.get(position).getBID(), Double.parseDouble(etcount.getText().toString().replace(',', '.')), convertedStringToBase642, position1, paymentMethode, saldo);
                                dialog2.dismiss();
                                return true;
                            }
                            return false;
                        }
                        return false;
                    }
                }
        );
        Button cancelButton = dialog2.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel hides any progress and closes the dialog.
                dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etcount.setText("");

                dialog2.dismiss();
            }
        });
        dialog2.show();

    }

    /**
     * Handles the SETPRICE answer: stores the returned last booking's fields, the operation
     * balance and the booking count in preferences, shows the balance in the activity title, then
     * sends the saved check-bill body through SplitCheckBillApi again to continue the bill.
     */
    private void setPriceApi(String convertedStringToBase642, final String convertedStringToBase642SCBA, final int position, final String paymentMethode, final double saldo, final int PID) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {

            String conv = "\"" + convertedStringToBase642 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), conv);
            call.enqueue(new Callback<String>() {
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Log.e("response", response.body().toString());
                            String encoded = response.body();
                            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                            String newdata = new String(data);

                            JSONObject jsonObject = new JSONObject(newdata.toString());
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = errorInfo.optInt("ErrorCode");
                            String ErrorText = errorInfo.getString("ErrorText").replace("\"", "");

                            if (ErrorCode == 0) {
                                JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = messageInfo.optInt("MessageID");
                                String MessageText = messageInfo.getString("MessageText").replace("\"", "");

                                JSONObject LastBookingJsonObject = jsonObject.getJSONObject("Data");
                                // A missing OperationSaldo, BookingCount or LastBooking key throws
                                // and ends the flow in the catch, logging API_CONNECTION.
                                final double OperationSaldo = LastBookingJsonObject.getDouble("OperationSaldo");
                                final int BookingCount = LastBookingJsonObject.getInt("BookingCount");
                                JSONObject LastBookingJsonObjectID = LastBookingJsonObject.getJSONObject("LastBooking");

                                // These keys are overwritten with the last booking each time a
                                // price is set.
                                SelvoNorApplication.getInstance().saveInt("BID", LastBookingJsonObjectID.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", LastBookingJsonObjectID.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", LastBookingJsonObjectID.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(LastBookingJsonObjectID.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(LastBookingJsonObjectID.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(LastBookingJsonObjectID.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText", LastBookingJsonObjectID.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", LastBookingJsonObjectID.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", LastBookingJsonObjectID.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", LastBookingJsonObjectID.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText", LastBookingJsonObjectID.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", LastBookingJsonObjectID.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount", LastBookingJsonObjectID.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", LastBookingJsonObjectID.getInt("InHouseVoucher"));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OperationSaldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);
                                ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(currencyFormat.format(OperationSaldo)));
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                // Repeating the check lets the next unpriced booking be asked for,
                                // or the bill move on to its next dialog.
                                SplitCheckBillApi(convertedStringToBase642SCBA, position, paymentMethode, saldo, PID);

                            } else {
                                SelvoNorApplication.showToast(getActivity(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (final Exception e) {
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
                public void onFailure(Call<String> call, final Throwable t) {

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
     * Builds SETPRICE with the operation PID, the booking BID and the entered unit price and sends
     * it with progress shown; without a network only the no-internet toast appears and the bill
     * flow stops.
     */
    private void SetPriceAllBooking(int OprPID, int BID, double EPrice, final String convertedStringToBase642SCBA, final int position, final String paymentMethode, final double saldo) {

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));

            ArrayList<SetPriceData> setPriceData = new ArrayList<>();
            SetPriceData setpricedata = new SetPriceData(OprPID, BID, EPrice);
            setPriceData.add(setpricedata);

            SetPrice apiParam = new SetPrice(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETPRICE", setPriceData);
            Gson gson = new Gson();
            // convert java object to JSON format,
            // and returned as JSON formatted string
            String yourJson = gson.toJson(apiParam);
            Log.e("json B'fore base64", yourJson);
            byte[] data = null;
            data = yourJson.getBytes();
            String setPriceBase64 = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
            Log.e("datavaluevvffdfgfg", setPriceBase64);
            setPriceApi(setPriceBase64, convertedStringToBase642SCBA, position, paymentMethode, saldo, OprPID);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));

        }
    }

    /**
     * Lets the user confirm or edit the proposed service charge. OK with a value marks it accepted
     * and parses it, a comma allowed ("2,50" is 2.5); OK with an empty field keeps the proposed
     * amount, not accepted. A negative invoice still gets its own dialog; otherwise the bill is
     * created with last argument 0. Cancel closes without creating a bill.
     */
    public void showDialogServiceCharge(int animation, Context cxt, final int PID, final double saldo, final String paymentMethode) {
        final Dialog dialog2 = new Dialog(cxt);
        dialog2.getWindow().getAttributes().windowAnimations = animation;
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setCancelable(false);
        dialog2.setContentView(R.layout.show_dialog_extra_content);
        final EditText etcalculatedQuantity = dialog2.findViewById(R.id.etcalculatedQuantity);
        etcalculatedQuantity.requestFocus();
        dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // String.valueOf on a double prints a dot decimal, e.g. 2.5 as "2.5".
        etcalculatedQuantity.setText(String.valueOf(ServiceChargeAmount));
        Button okButton = dialog2.findViewById(R.id.ok_button);
        final TextView title = dialog2.findViewById(R.id.title);
        title.setText(getResources().getText(R.string.Servicegebühr));
        final TextView priceCal = dialog2.findViewById(R.id.priceCal);
        // The price calculation text is set but stays hidden together with tvG.
        priceCal.setVisibility(View.GONE);
        final TextView tvG = dialog2.findViewById(R.id.tvG);
        tvG.setVisibility(View.GONE);
        priceCal.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!etcalculatedQuantity.getText().toString().equalsIgnoreCase("")) {
                    ServiceChargeAccept = true;
                    ServiceChargeAmount = Double.parseDouble(etcalculatedQuantity.getText().toString().replace(',', '.'));
                }
                if (InvoiceNegativ) {
                    showDialogNegativeInvoice(R.style.DialogTheme, getActivity(), PID, saldo, paymentMethode);
                } else {
                    ((OperationsActivity) getActivity()).CreateBill(PID, paymentMethode, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);
                }
                dialog2.dismiss();
            }
        });
        Button cancelButton = dialog2.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etcalculatedQuantity.setText("");

                dialog2.dismiss();
            }
        });
        dialog2.show();
    }

    /**
     * Both buttons create the bill: OK passes InvoiceNegativ as true and cancel as false, each
     * twice in CreateBill's argument list, together with the service charge values decided before.
     */
    public void showDialogNegativeInvoice(int animation, Context cxt, final int PID, final double saldo, final String paymentMethode) {
        final Dialog dialog2 = new Dialog(cxt);
        dialog2.getWindow().getAttributes().windowAnimations = animation;
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setCancelable(false);
        dialog2.setContentView(R.layout.negative_invoice);
        dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Button okButton = dialog2.findViewById(R.id.ok_button);
        final TextView title = dialog2.findViewById(R.id.title);
        title.setText(getResources().getText(R.string.InvoiceNegativ));
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                InvoiceNegativ = true;
                ((OperationsActivity) getActivity()).CreateBill(PID, paymentMethode, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);
                dialog2.dismiss();
            }
        });
        Button cancelButton = dialog2.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                InvoiceNegativ = false;
                ((OperationsActivity) getActivity()).CreateBill(PID, paymentMethode, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);
                dialog2.dismiss();
            }
        });
        dialog2.show();
    }


}

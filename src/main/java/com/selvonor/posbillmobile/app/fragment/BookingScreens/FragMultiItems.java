/*
 * Lists the articles of one booking page in a swipeable list and turns a tap, a swipe-menu choice
 * or a typed quantity into a booking line for the current table. Every path first calls
 * CheckBookItem, which base64-encodes a CHECKBOOKITEM request and sends it through
 * getCheckBookItemApi. The reply's article flags are saved in the SelvoNorApplication key-value
 * store, and they decide which dialogs follow: article kit or serial-number refusal, then age
 * check, price calculation, portion size, forced texts, and finally price entry. A completed chain
 * ends in BookItem, which hands a base64 BOOKITEM request to the FragBookingScreen in
 * oprFrameLayout. The dialogs pass values to each other through stored keys such as
 * CalculatedQuantity, SpecialPrice, AdditonalText and FromaAgeByUser, and through the static arr
 * of forced texts, so each key must be written before the dialog that reads it opens.
 */
package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.RunnerList.ArtcleProfileActivity;
import com.selvonor.posbillmobile.app.adapter.CustomPagerAdapter;
import com.selvonor.posbillmobile.app.adapter.GetAddtionalTestsAdapter;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.ChildBookingFrags.FragSubGroupsArticles;
import com.selvonor.posbillmobile.app.model.Artikel;
import com.selvonor.posbillmobile.app.request.BookItem;
import com.selvonor.posbillmobile.app.request.BookItemData;
import com.selvonor.posbillmobile.app.request.CheckBookItem;
import com.selvonor.posbillmobile.app.request.CheckBookItemData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps per-view state in fields (the article list, the adapter and the request timestamp). It
 * shares booking choices with the rest of the app through SelvoNorApplication keys, and it exposes
 * the search bar and the forced-text array as statics that the latest instance overwrites.
 */
public class FragMultiItems extends Fragment {
    /**
     * Formats in the default time zone; the quoted T and Z are literal characters. Being static,
     * this one SimpleDateFormat is shared by all instances.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Search bar, assigned in iniViews and shown or hidden in onResume from the ActiveSearchList
     * flag. Because it is static, it refers to the view of the most recently created instance.
     */
    public static RelativeLayout rlSearchArtikle;
    public ImageView ivCross;
    /**
     * Forced texts of the last checked article. getCheckBookItemApi fills it from ForceTextsArray
     * and showDialogAdditionalText reads it. It stays null until a check reply has been parsed.
     */
    public static String[] arr;
    CustomPagerAdapter mCustomPagerAdapter;
    EditText mEtSearchText;
    /**
     * cal is taken when the fragment object is constructed, so date later holds that moment, not
     * the time of each booking.
     */
    FirebaseAnalytics mFirebaseAnalytics;Calendar cal = Calendar.getInstance();
    /**
     * Timestamp sent in every CHECKBOOKITEM and BOOKITEM request of this view; it is set once in
     * onCreateView.
     */
    String date;

    /**
     * Articles shown in the list. Row positions from taps and from the swipe menu index directly
     * into this list, so it must hold the same data as the adapter. It is replaced from the
     * arguments on each onResume.
     */
    ArrayList<Artikel> artikelsList = new ArrayList<>();
    /**
     * Swipe-enabled list. Its tap, long-press and swipe listeners are set in onCreateView, and its
     * swipe menu in setListView.
     */
    private SwipeMenuListView mListView;
    private View v;

    /**
     * Packs the list under "keyItems" in the returned fragment's arguments. The cast needs a list
     * that is Serializable at runtime, such as an ArrayList; otherwise it throws
     * ClassCastException.
     */
    public static Fragment newInstance(List<Artikel> data) {
        Fragment fragment = new FragSubGroupsArticles();
        Bundle args = new Bundle();
        args.putSerializable("keyItems", (Serializable) data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        // Clears the age confirmation so a booking from this screen starts unconfirmed;
        // showDialogAge sets it back to true on OK.
        SelvoNorApplication.getInstance().saveBoolean("FromaAgeByUser",false);
        super.onResume();
        // Closes a loading indicator still open on return to this screen, such as the one BookItem
        // shows.
        if (SelvoNorApplication.mProgressDialog.isShowing()) {
            SelvoNorApplication.getInstance().hideProgress(getContext());
        }

        // Reloads the article list from the arguments on each resume. Without arguments,
        // artikelsList keeps its previous content and the search bar visibility is not changed.
        Bundle args = getArguments();
        if (args != null) {
            artikelsList = (ArrayList<Artikel>) args.getSerializable("keyItems");
            if (SelvoNorApplication.getInstance().useBoolean("ActiveSearchList")) {
                rlSearchArtikle.setVisibility(View.VISIBLE);
            } else {
                rlSearchArtikle.setVisibility(View.GONE);
            }
        }
        // A new adapter replaces the old one on each resume and is bound to the list just read.
        mCustomPagerAdapter = new CustomPagerAdapter(getActivity(), artikelsList);
        mListView.setAdapter(mCustomPagerAdapter);
        mCustomPagerAdapter.notifyDataSetChanged();
        // Installs the quantity swipe menu only when StatusNumberPicker is hideNumberPicker; see
        // setListView.
        setListView(mListView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_frag_multi_items, container, false);
        // Resets the calculated quantity, so a later booking that parses CalculatedQuantity reads
        // 0 unless the swipe menu or the price-calculation dialog has set it.
        SelvoNorApplication.getInstance().saveString("CalculatedQuantity","0");

        // Must run before the listeners below, which use mListView and ivCross.
        iniViews();
        date = sdf.format(cal.getTime());
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press opens the article profile for the row's article number. Returning
                // true consumes the press, so no tap is reported for it.
                Intent intent = new Intent(getActivity(), ArtcleProfileActivity.class);
                intent.putExtra("ArticleID", artikelsList.get(position).getArtikelNr());
                startActivity(intent);
                Log.e("longPress", "longPress");
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // tvDemo in the tapped row holds a whole number. If the text is non-empty and
                // equals 0, the tap does nothing; an empty text or any other number checks the
                // article with quantity 1.
                TextView tvDemo = view.findViewById(R.id.tvDemo);

                if (!tvDemo.getText().toString().equalsIgnoreCase("")) {
                    if(Integer.parseInt(tvDemo.getText().toString()) != 0)
                    {
                        // The identifiers and price are stored right after the check starts. The
                        // reply is handled asynchronously, so the keys are in place before it is
                        // processed.
                        CheckBookItem(artikelsList.get(position).getArtikelNr(),position,1.0);
                        SelvoNorApplication.getInstance().saveString("getArticleId",String.valueOf(artikelsList.get(position).getArtikelID()));
                        SelvoNorApplication.getInstance().saveString("getArtikelNr",String.valueOf(artikelsList.get(position).getArtikelNr()));
                        SelvoNorApplication.getInstance().saveString("getPrice",String.valueOf(artikelsList.get(position).getPrice()));
                    }

                } else {
                    // Same as above, but the keys are stored first. CalculatedQuantity is not
                    // touched on a tap, so it keeps whatever was saved last.
                    SelvoNorApplication.getInstance().saveString("getArticleId",String.valueOf(artikelsList.get(position).getArtikelID()));
                    SelvoNorApplication.getInstance().saveString("getArtikelNr",String.valueOf(artikelsList.get(position).getArtikelNr()));
                    SelvoNorApplication.getInstance().saveString("getPrice",String.valueOf(artikelsList.get(position).getPrice()));

                    CheckBookItem(artikelsList.get(position).getArtikelNr(),position,1.0);

                }

            }
        });

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // When the number picker is shown instead of the swipe menu, swiping a row opens
                // the typed-quantity dialog directly.
                if (SelvoNorApplication.getInstance().useString("StatusNumberPicker").equalsIgnoreCase("showNumberPicker")) {
                    addExtraNumber(position, R.style.DialogTheme, getActivity());
                }
            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the search field and hides the keyboard.
                mEtSearchText.setText("");
                SelvoNorApplication.hideKeyBoard(v, getContext());
            }
        });

        // getCheckBookItemApi uses this to log parse and call errors. It is only assigned here at
        // the end of onCreateView, so it must be set before any check request fails.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        return v;
    }

    /**
     * Builds a CHECKBOOKITEM request for one article number with the stored client id and the
     * view's timestamp, then serializes it with Gson. postion and qty are passed through unchanged
     * and are used once the reply arrives. Without network, only a toast is shown.
     */
    private void CheckBookItem(String artikelnr,int postion,double qty) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ArrayList<CheckBookItemData> checkBookItemDataJsonArray = new ArrayList<>();
            CheckBookItemData checkBookItemData = new CheckBookItemData(artikelnr);
            checkBookItemDataJsonArray.add(checkBookItemData);
            CheckBookItem getData = new CheckBookItem(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CHECKBOOKITEM", checkBookItemDataJsonArray);
            String jsonItem = new Gson().toJson(getData);
            Log.e("jsonBforebase64", jsonItem);
            // Base64.DEFAULT inserts line breaks in its output; removing them keeps the payload on
            // a single line.
            String convert2Base64 = Base64.encodeToString(jsonItem.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", convert2Base64);
            getCheckBookItemApi(convert2Base64,postion,qty);

        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    public void iniViews() {
        // v must already hold the layout inflated in onCreateView, or these lookups fail.
        mListView = v.findViewById(R.id.listViewMulti);
        rlSearchArtikle = v.findViewById(R.id.rlSearchArtikle);
        mEtSearchText = v.findViewById(R.id.etSearchText);
        ivCross = v.findViewById(R.id.ivCross);

    }

    public void setListView(SwipeMenuListView mListView) {
        // Builds the six-item menu (1 to 5 and +) only when StatusNumberPicker equals
        // hideNumberPicker, ignoring case. For any other value, only the swipe direction is set
        // and no menu is created.
        if (SelvoNorApplication.getInstance().useString("StatusNumberPicker").equalsIgnoreCase("hideNumberPicker")) {
            // create a MenuCreator with the quantity items 1 to 5 and "+"
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {

                    // All items get the same background, width and text style. The click listener
                    // below acts on the menu index, not the title, so the items must stay in the
                    // order 1, 2, 3, 4, 5, +.
                    SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
                    openItem.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    openItem.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    openItem.setTitleColor(Color.BLACK);

                    openItem.setTitleSize(18);
                    openItem.setTitle("1");
                    menu.addMenuItem(openItem);

                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                    deleteItem.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    deleteItem.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    deleteItem.setTitleColor(Color.BLACK);
                    deleteItem.setTitleSize(18);

                    deleteItem.setTitle("2");
                    menu.addMenuItem(deleteItem);

                    SwipeMenuItem searchItem = new SwipeMenuItem(getActivity());
                    searchItem.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    searchItem.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    searchItem.setTitleColor(Color.BLACK);
                    searchItem.setTitleSize(18);

                    searchItem.setTitle("3");
                    menu.addMenuItem(searchItem);

                    SwipeMenuItem favItem = new SwipeMenuItem(getActivity());
                    favItem.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    favItem.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    favItem.setTitleColor(Color.BLACK);
                    favItem.setTitleSize(18);

                    favItem.setTitle("4");
                    menu.addMenuItem(favItem);

                    SwipeMenuItem extraItem = new SwipeMenuItem(getActivity());
                    extraItem.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    extraItem.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    extraItem.setTitleColor(Color.BLACK);
                    extraItem.setTitleSize(18);

                    extraItem.setTitle("5");
                    menu.addMenuItem(extraItem);

                    SwipeMenuItem plusItem = new SwipeMenuItem(getActivity());
                    plusItem.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    plusItem.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    plusItem.setTitleColor(Color.BLACK);
                    plusItem.setTitleSize(18);

                    plusItem.setTitle("+");
                    menu.addMenuItem(plusItem);

                }
            };

            // Menus open from the left as a row is swiped right. invalidateViews makes the list
            // redraw its rows with the new creator.
            mListView.setMenuCreator(creator);
            mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
            mListView.invalidateViews();
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // index is the tapped item's place in the menu. Items 0 to 4 check the article
                    // with quantity index+1; for example, index 2 sends 3.0. Item 5 opens the
                    // typed-quantity dialog.
                    switch (index) {

                        case 0:
                            // CalculatedQuantity is set to 1, so dialogs that parse it later send
                            // a count of 1.
                            SelvoNorApplication.getInstance().saveString("CalculatedQuantity","1");
                            SelvoNorApplication.getInstance().saveString("getArtikelNr",String.valueOf(artikelsList.get(position).getArtikelNr()));
                            SelvoNorApplication.getInstance().saveString("getArticleId",String.valueOf(artikelsList.get(position).getArtikelID()));

                            CheckBookItem(artikelsList.get(position).getArtikelNr(),position,1.0);

                            break;
                        case 1:
                            SelvoNorApplication.getInstance().saveString("CalculatedQuantity","1");
                            SelvoNorApplication.getInstance().saveString("getArtikelNr",String.valueOf(artikelsList.get(position).getArtikelNr()));

                            // Here the article id is stored after the check call. The reply is
                            // processed asynchronously, so the id is still in place before it is
                            // read.
                            CheckBookItem(artikelsList.get(position).getArtikelNr(),position,2.0);

                            SelvoNorApplication.getInstance().saveString("getArticleId",String.valueOf(artikelsList.get(position).getArtikelID()));

                            break;
                        case 2:
                            SelvoNorApplication.getInstance().saveString("CalculatedQuantity","1");
                            SelvoNorApplication.getInstance().saveString("getArtikelNr",String.valueOf(artikelsList.get(position).getArtikelNr()));
                            SelvoNorApplication.getInstance().saveString("getArticleId",String.valueOf(artikelsList.get(position).getArtikelID()));

                            CheckBookItem(artikelsList.get(position).getArtikelNr(),position,3.0);

                            break;
                        case 3:
                            SelvoNorApplication.getInstance().saveString("CalculatedQuantity","1");
                            SelvoNorApplication.getInstance().saveString("getArtikelNr",String.valueOf(artikelsList.get(position).getArtikelNr()));
                            SelvoNorApplication.getInstance().saveString("getArticleId",String.valueOf(artikelsList.get(position).getArtikelID()));

                            CheckBookItem(artikelsList.get(position).getArtikelNr(),position,4.0);

                            break;
                        case 4:
                            SelvoNorApplication.getInstance().saveString("CalculatedQuantity","1");
                            SelvoNorApplication.getInstance().saveString("getArtikelNr",String.valueOf(artikelsList.get(position).getArtikelNr()));
                            SelvoNorApplication.getInstance().saveString("getArticleId",String.valueOf(artikelsList.get(position).getArtikelID()));

                            CheckBookItem(artikelsList.get(position).getArtikelNr(),position,5.0);

                            break;
                        case 5:

                            SelvoNorApplication.getInstance().saveString("CalculatedQuantity","1");
                            SelvoNorApplication.getInstance().saveString("getArtikelNr",String.valueOf(artikelsList.get(position).getArtikelNr()));
                            SelvoNorApplication.getInstance().saveString("getArticleId",String.valueOf(artikelsList.get(position).getArtikelID()));

                            // For +, addExtraNumber asks for any quantity and then starts the
                            // check itself.
                            addExtraNumber(position, R.style.DialogTheme, getActivity());
                            break;
                    }
                    // Returning false lets the swipe menu close after the click.
                    return false;
                }
            });
            mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
        } else {
            mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
        }
    }

    /**
     * Builds a BOOKITEM request for one line and hands it to FragBookingScreen, which sends it.
     * tableId must be an integer string (the OprPID key), or parseInt throws, and s must not be
     * null because it is trimmed. preis is the list price, amount the quantity, count the
     * calculated quantity and specialPrice a portion price or an entered price. Without network,
     * only a toast is shown.
     */
    public void BookItem(String tableId, String artikelnr, double preis, double amount, double count, boolean fromAgeByUser, double specialPrice, String s,String course,boolean isCourseCall) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The loading indicator is not hidden in this method; onResume hides it if it is still
            // showing.
            SelvoNorApplication.getInstance().showProgress(getActivity(), "", getResources().getString(R.string.loading));
            ArrayList<BookItemData> bookItemDataJsonArray = new ArrayList<>();
            BookItemData bookItemData = new BookItemData(Integer.parseInt(tableId), artikelnr, preis, amount, count,fromAgeByUser,s.trim(),specialPrice,course,isCourseCall);

            // A nonzero course number from FragBookingScreen overrides the course argument passed
            // in.
            if(FragBookingScreen.getCourseNumber() != 0)
            {
                bookItemData.setCourse(String.valueOf(FragBookingScreen.getCourseNumber()));
            }
            bookItemDataJsonArray.add(bookItemData);
            // Wrapped in the same envelope as the check request: client id, view timestamp, a
            // command name and a one-element data list.
            BookItem getData = new BookItem(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "BOOKITEM", bookItemDataJsonArray);
            String jsonItem = new Gson().toJson(getData);
            Log.e("CheckQty fragmultiitems", jsonItem);
            String convert2Base64 = Base64.encodeToString(jsonItem.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", convert2Base64);
            ((FragBookingScreen) getActivity().getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout)).getBookItemApi(convert2Base64);
           // Clears the portion price and extra text once the request has been handed to
           // FragBookingScreen, so the next booking starts without them.
           SelvoNorApplication.getInstance().saveString("SpecialPrice","");
           SelvoNorApplication.getInstance().saveString("AdditonalText","");
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Sends the encoded CHECKBOOKITEM payload through submitData with the client id. It then
     * routes the decoded reply to the right dialog, or to BookItem, for the article at position
     * with quantity qty.
     */
    public void getCheckBookItemApi(String str,int position,double qty) {

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        try {
            // The payload is sent wrapped in double quotes; for example, abc becomes "abc".
            str = "\"" + str + "\"";

            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),str);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, final Response<String> response) {
                    // Only successful HTTP replies are parsed; any other reply just logs its
                    // message.
                    if (response.isSuccessful()) {
                        try {

                            Log.e("response", response.body());

                            String str = response.body();
                            // The reply body is itself base64. Decoding it gives JSON with
                            // ErrorInfo, MessageInfo and Data objects. A missing key makes
                            // getJSONObject, getString or getBoolean throw, which ends in the
                            // catch block below.
                            str = new String(Base64.decode(str, Base64.DEFAULT));

                            JSONObject jsonObject = new JSONObject(str);
                            JSONObject errorObject = jsonObject.getJSONObject("ErrorInfo");
                            // ErrorCode 0 means success. A missing code also reads as 0, because
                            // optInt falls back to 0.
                            int errorNo = errorObject.optInt("ErrorCode");
                            // Quote characters are stripped so the error toast shows plain text.
                            String errorText = errorObject.getString("ErrorText").replace("\"", "");

                            if (errorNo == 0) {

                                JSONObject messageObject = jsonObject.getJSONObject("MessageInfo");
                                int messageId = messageObject.optInt("MessageID");
                                String messageString = messageObject.getString("MessageText").replace("\"", "");

                                JSONObject bookItemObject = jsonObject.getJSONObject("Data");

                                // Copies the article's booking flags into the store as strings;
                                // for example, IsPortion true becomes "true" and PortionSmall 2.5
                                // becomes "2.5". Later dialogs compare and parse these strings, so
                                // their format has to stay the same.
                                SelvoNorApplication.getInstance().saveString("CheckFromAge",String.valueOf(bookItemObject.getInt("FromAge")));
                                SelvoNorApplication.getInstance().saveBoolean("CheckPriceCalculation",bookItemObject.getBoolean("PriceCalculation"));
                                SelvoNorApplication.getInstance().saveString("PriceCalculationUnit",String.valueOf(bookItemObject.getString("PriceCalculationUnit")));
                                SelvoNorApplication.getInstance().saveString("PriceCalculationText", String.valueOf(bookItemObject.getString("PriceCalculationText")));
                                SelvoNorApplication.getInstance().saveString("IsPortion", String.valueOf(bookItemObject.getBoolean("IsPortion")));
                                SelvoNorApplication.getInstance().saveString("PortionSmall", String.valueOf(bookItemObject.getDouble("PortionSmall")));
                                SelvoNorApplication.getInstance().saveString("PortionNormal", String.valueOf(bookItemObject.getDouble("PortionNormal")));
                                SelvoNorApplication.getInstance().saveString("PortionGreat",String.valueOf(bookItemObject.getDouble("PortionGreat")));
                                SelvoNorApplication.getInstance().saveString("ArticleKit", String.valueOf(bookItemObject.getBoolean("ArticleKit")));
                                SelvoNorApplication.getInstance().saveString("Serialnumber",String.valueOf(bookItemObject.getBoolean("Serialnumber")));
                                SelvoNorApplication.getInstance().saveString("ForceTexts",String.valueOf(bookItemObject.getBoolean("ForceTexts")));
                                JSONArray additonalTestsArray = bookItemObject.getJSONArray("ForceTextsArray");
                                // arr is replaced with one entry per ForceTextsArray element,
                                // taken from its AdditionalText. An empty array leaves a
                                // zero-length arr.
                                arr = new String[additonalTestsArray.length()];
                                for (int i = 0;i<additonalTestsArray.length();i++)
                                {
                                    JSONObject jsonObject1 = additonalTestsArray.getJSONObject(i);
                                    arr[i] = jsonObject1.getString("AdditionalText");
                                }


                                int Age = bookItemObject.optInt("FromAge");
                                // Article kits and articles with serial numbers are refused with a
                                // toast saying they can only be booked at the main till; nothing
                                // is booked.
                                if( SelvoNorApplication.getInstance().useString("ArticleKit").equalsIgnoreCase("true")
                                || SelvoNorApplication.getInstance().useString("Serialnumber").equalsIgnoreCase("true"))
                                {
                                    Toast.makeText(getActivity(), "Buchung nur an der Hauptkasse m\u00f6glich", Toast.LENGTH_SHORT).show();
                                }else {
                                    // Decision order: the age check first, then price calculation,
                                    // then portion size, then forced texts. Each dialog carries
                                    // the same position and qty forward. Only when none of these
                                    // applies is the article booked here.
                                    if(Age > 0)
                                    {
                                        showDialogAge(R.style.DialogTheme, getActivity(), Age,position,qty);
                                    }else {
                                        if (SelvoNorApplication.getInstance().useBoolean("CheckPriceCalculation").equals(true)) {
                                            showDialogExtraContent(R.style.DialogTheme, getActivity(), position,qty);
                                        } else {
                                            if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                                                showDialogDrinkSize(R.style.DialogTheme, getActivity(), position,qty);

                                            }else if(SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true"))
                                            {
                                                showDialogAdditionalText(R.style.DialogTheme, getActivity(),position,qty);
                                            }

                                            else {
                                                // A list price of 0 means the price must be typed
                                                // in, so addPrice asks for it. Otherwise the line is
                                                // booked at the list price with count 0 and no extra
                                                // text.
                                                if(artikelsList.get(position).getPrice() != 0) {

                                                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                                                            artikelsList.get(position).getArtikelNr(),
                                                            artikelsList.get(position).getPrice(),
                                                            qty,0, false,0,"",SelvoNorApplication.getInstance().useString("Course"),SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                                                }else {
                                                    addPrice(qty,position, R.style.DialogTheme, getActivity());
                                                }
                                            }
                                        }
                                    }
                                }



                            } else {

                                // A nonzero ErrorCode only shows the server's error text; no
                                // dialog opens.
                                Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();


                            }
                        } catch (Exception ex) {
                            // Parse errors are reported to Firebase Analytics as an API_CONNECTION
                            // event carrying the exception text under FAIL.
                            ex.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + ex);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    // The failure toast shows the cause, which is also logged.
                    Toast.makeText(getActivity(), t.toString(), Toast.LENGTH_SHORT).show();
                    Log.e("fail", t.toString());

                }
            });
        } catch (Exception ex) {
            // Catches errors while building or queuing the call, and reports them the same way as
            // parse errors.
            ex.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + ex);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }

    }

    /**
     * Asks for a price for an article whose list price is 0. It books qty of it with list price 0,
     * count 0 and the typed value as the special price. The dialog cannot be cancelled from
     * outside; only OK or Done with valid input, or Cancel, closes it.
     */
    public void addPrice(double qty,int position, int theme, Context context) {
        final Dialog dialog = new Dialog(context);

        // The theme is used as the window animation style, the same way as in every dialog here.
        dialog.getWindow().getAttributes().windowAnimations = theme;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        TextView title = dialog.findViewById(R.id.title);
        TextView tvDesc = dialog.findViewById(R.id.tvDesc);


        tvDesc.setText(getResources().getText(R.string.PreiseingabeDesc));
        title.setText(getResources().getText(R.string.Preiseingabe));

        Button Ok = dialog.findViewById(R.id.ok_button);
        final EditText etCount = dialog.findViewById(R.id.etCount);
        etCount.requestFocus();
        // This replaces the earlier VISIBLE mode, so the keyboard opens with the focused field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Two watchers run on each change: the DecimalInputTextWatcher created with the argument
        // 2, and the one below, which keeps sBackup as the last non-empty text.
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));
        etCount.addTextChangedListener(new TextWatcher() {
            String sBackup;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    if (!s.toString().equals("")) {


                        // sBackup is written back into the field only if the try block throws.
                        sBackup = s.toString();

                    }
                } catch (Exception e) {
                    etCount.setText(sBackup);
                    etCount.setSelection(etCount.getText().toString().length());
                }
            }
        });

        Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input, and input ending in a comma such as "3,", is rejected. A comma is
                // turned into a dot before parsing, so "12,50" books a special price of 12.5.
                if (!etCount.getText().toString().trim().equalsIgnoreCase("") && !etCount.getText().toString().endsWith(",")) {

                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                            artikelsList.get(position).getArtikelNr(),
                            0, qty, 0,false, Double.parseDouble(etCount.getText().toString().replace(",", ".")),"",SelvoNorApplication.getInstance().useString("Course"),SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                    dialog.dismiss();
                }
            }
        });

        etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's Done key does the same as OK. Returning false for other actions
                // or for invalid input leaves the default handling in place.
                if (i == EditorInfo.IME_ACTION_DONE) {

                    if (!etCount.getText().toString().trim().equalsIgnoreCase("") && !etCount.getText().toString().endsWith(",")) {

                        BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                                artikelsList.get(position).getArtikelNr(),
                                0, qty, 0,false, Double.parseDouble(etCount.getText().toString().replace(",", ".")),"",SelvoNorApplication.getInstance().useString("Course"),SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                        dialog.dismiss();
                        return true;
                    }
                }

                return false;
            }
        });

        Button CancelButton = dialog.findViewById(R.id.cancel_button);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hides the keyboard and the loading indicator, then closes without
                // booking.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etCount.setText("");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks for a free quantity. It opens from the swipe menu's + item, or from any swipe when the
     * number picker is shown.
     */
    public void addExtraNumber(int position, int theme, Context context) {
        final Dialog dialog = new Dialog(context);

        dialog.getWindow().getAttributes().windowAnimations = theme;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button Ok = dialog.findViewById(R.id.ok_button);
        final EditText etCount = dialog.findViewById(R.id.etCount);
        etCount.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));

        Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!etCount.getText().toString().trim().equalsIgnoreCase("") && !etCount.getText().toString().endsWith(",")) {

                    // With a list price, the row is updated with the typed quantity and the
                    // article is checked with it; for example, "2,5" gives qty 2.5. Without a list
                    // price, the price dialog opens next with that quantity and no check request
                    // is sent.
                    if (artikelsList.get(position).getPrice() != 0) {
                        mCustomPagerAdapter.updateItem(position, Double.parseDouble(etCount.getText().toString().replace(",", ".")));
                        CheckBookItem(artikelsList.get(position).getArtikelNr(),position,Double.parseDouble(etCount.getText().toString().replace(",", ".")));

                    } else {
                        addPrice(Double.parseDouble(etCount.getText().toString().trim().replace(",", ".")), position, R.style.DialogTheme, getActivity());
                    }
                    dialog.dismiss();
                }
            }
        });

        Button CancelButton = dialog.findViewById(R.id.cancel_button);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etCount.setText("");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the latest birth date a customer may have to be Age years old. On OK, it marks the age
     * as confirmed and continues with the next dialog that applies, or books directly.
     */
    public void showDialogAge(int theme, Context context, int Age, final int position,double qty) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().getAttributes().windowAnimations = theme;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_age);

        TextView tvDate = dialog.findViewById(R.id.textDate);

        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Shows today's date with the year moved back by Age, as day.month.year without zero
        // padding. Calendar.MONTH is zero-based, hence the +1. Example: day 5, MONTH 2 and Age 18
        // show 5.3 and the current year minus 18.
        tvDate.setText(day+"."+(month+1)+ "."+(year-Age));

        Button ok = dialog.findViewById(R.id.ok_button);
        TextView tvAge = dialog.findViewById(R.id.ageText);
        tvAge.setText(Age+context.getResources().getString(R.string.JAHREN));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // FromaAgeByUser is set to true before the next step, so BookItem sends it as the
                // age confirmation.
                SelvoNorApplication.getInstance().saveBoolean("FromaAgeByUser",true);

                // Same order as the steps after the age check in getCheckBookItemApi.
                if (SelvoNorApplication.getInstance().useBoolean("CheckPriceCalculation").equals(true)) {
                    showDialogExtraContent(R.style.DialogTheme, getActivity(), position,qty);
                } else if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                    showDialogDrinkSize(R.style.DialogTheme, getActivity(), position,qty);
                }else if(SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true"))
                {
                    showDialogAdditionalText(R.style.DialogTheme, getActivity(),position,qty);
                }

                else {
                    // Direct booking: the count comes from CalculatedQuantity, which the swipe
                    // menu sets to 1 and onCreateView resets to 0.
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                            artikelsList.get(position).getArtikelNr(),
                            artikelsList.get(position).getPrice(), qty, Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",",".").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),0,"",SelvoNorApplication.getInstance().useString("Course"),SelvoNorApplication.getInstance().useBoolean("CourseCall"));

                }
            }
        });

        Button cancel = dialog.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes without booking and leaves FromaAgeByUser unchanged.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Offers small, normal and large portions at the prices stored from the check reply. Picking
     * one stores its price as SpecialPrice, then either opens the forced-text dialog or books the
     * article with that price.
     */
    public void showDialogDrinkSize(int theme, final Context context, final int position, final double qty) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = theme;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_drink_size);
        Button cancel = dialog.findViewById(R.id.cancel_button);

        TextView portionLarge = dialog.findViewById(R.id.portionGreat);
        TextView portionSmall = dialog.findViewById(R.id.portionSmall);
        TextView portionNormal = dialog.findViewById(R.id.portionNormal);

        // German currency format; for example, 2.5 is shown as 2,50 followed by a non-breaking
        // space and the euro sign. The replace calls remove that suffix before parsing, if the
        // stored value has it.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.GERMANY);
        String small = formatter.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionSmall")));
        String normal = formatter.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionNormal").replace("\u00a0\u20ac", "")));
        String large = formatter.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionGreat").replace("\u00a0\u20ac", "")));

        // Raw portion prices kept for booking. They parse the stored strings as they are.
        final double smallValue = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionSmall"));
        final double normalValue = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionNormal"));
        final double greaterValue = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionGreat"));

        portionSmall.setText(small);
        portionNormal.setText(normal);
        portionLarge.setText(large);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        LinearLayout small11 = dialog.findViewById(R.id.llShort);
        LinearLayout small12 = dialog.findViewById(R.id.llNormal);
        LinearLayout small13 = dialog.findViewById(R.id.llLarge);

        small11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SelvoNorApplication.getInstance().saveString("SpecialPrice",String.valueOf(smallValue));
                // The small and large portions store a label as AdditonalText. The normal portion
                // leaves AdditonalText unchanged, and BookItem clears it after each booking.
                SelvoNorApplication.getInstance().saveString("AdditonalText",String.valueOf(getContext().getResources().getString(R.string.kleinePortion)));

                if(SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true"))
                {
                    // With forced texts, the additional-text dialog does the booking instead,
                    // reading SpecialPrice from the store.
                    showDialogAdditionalText(R.style.DialogTheme, context,position,qty);
                }else {
                    // Books with the list price, qty, the stored calculated quantity as count and
                    // the portion price as the special price.
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                            artikelsList.get(position).getArtikelNr(),
                            artikelsList.get(position).getPrice(), qty, Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"), Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")),SelvoNorApplication.getInstance().useString("AdditonalText"),SelvoNorApplication.getInstance().useString("Course"),SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }
            }
        });

        small12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SelvoNorApplication.getInstance().saveString("SpecialPrice",String.valueOf(normalValue));

                if(SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true"))
                {
                    showDialogAdditionalText(R.style.DialogTheme, context,position,qty);
                }
                else {
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                            artikelsList.get(position).getArtikelNr(),
                            artikelsList.get(position).getPrice(), qty, Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"), Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")),SelvoNorApplication.getInstance().useString("AdditonalText"),SelvoNorApplication.getInstance().useString("Course"),SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }
            }
        });

        small13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SelvoNorApplication.getInstance().saveString("SpecialPrice",String.valueOf(greaterValue));
                SelvoNorApplication.getInstance().saveString("AdditonalText",String.valueOf(getContext().getResources().getString(R.string.GrossePortion)));

                if(SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true"))
                {
                    showDialogAdditionalText(R.style.DialogTheme, context,position,qty);

                }else {
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                            artikelsList.get(position).getArtikelNr(),
                            artikelsList.get(position).getPrice(), qty, Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"), Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")),SelvoNorApplication.getInstance().useString("AdditonalText"),SelvoNorApplication.getInstance().useString("Course"),SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }
            }
        });

        dialog.show();

    }

    /**
     * Unlike the other dialogs, this one books using the article number stored under
     * getArtikelNr, not artikelsList.get(position). Whatever was saved last under that key is
     * what gets booked, at the list price of the article at position.
     */
    public void showDialogAdditionalText(int theme, final Context context, final int position,double qty) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = theme;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_addtional_texts);
        Button tvMedium = dialog.findViewById(R.id.tvMedium);
        Button tvWellDone = dialog.findViewById(R.id.tvWelldone);
        Button tvRare = dialog.findViewById(R.id.tvRare);
        TextView tvGetData = dialog.findViewById(R.id.tvGetData);
        LinearLayout llGetData = dialog.findViewById(R.id.llGetData);
        LinearLayout llShowData = dialog.findViewById(R.id.llShowData);
        ImageView ivCross = dialog.findViewById(R.id.ivGetDataCross);
        ImageView ivClear = dialog.findViewById(R.id.ivClear);
        ImageView ivRemove = dialog.findViewById(R.id.ivMinus);
        final EditText etText = dialog.findViewById(R.id.etText);
        ImageView tick = dialog.findViewById(R.id.tick);
        ListView listView = dialog.findViewById(R.id.listView);
        etText.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The list shows the forced texts from the last check reply, so arr must be non-null when
        // this dialog opens.
        GetAddtionalTestsAdapter adapter = new GetAddtionalTestsAdapter(context,arr);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the row in the forced-text list and hides the method's article
                // position. Each chosen text is appended with a space on each side, so the same
                // text can be added more than once.
                etText.append(" "+arr[position]+" ");
            }
        });

        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SelvoNorApplication.getInstance().saveString("AdditonalText",etText.getText().toString());
                // An empty SpecialPrice, as BookItem leaves it, becomes a special price of 0.
                // Otherwise the stored portion price is parsed.
                double price = 0;
                if(SelvoNorApplication.getInstance().useString("SpecialPrice").equalsIgnoreCase(""))
                {
                    price = 0.0;
                }else {
                    price = Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice"));

                }
                BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                        SelvoNorApplication.getInstance().useString("getArtikelNr"),
                        artikelsList.get(position).getPrice(), qty, Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"), price,SelvoNorApplication.getInstance().useString("AdditonalText"),SelvoNorApplication.getInstance().useString("Course"),SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                // The keyboard is hidden after the request has been handed off.
                SelvoNorApplication.hideKeyBoard(view,getContext());
                dialog.dismiss();

            }
        });


        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = etText.getText().toString();
                if(!str.equalsIgnoreCase("")) {
                    // Removes the last character, whether it was typed or came from a preset.
                    str = str.substring(0, str.length() - 1);
                    etText.setText(str);
                }
            }
        });

        tvMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each preset button adds its word only if the text does not already contain it,
                // so repeated taps add it once. The cursor is then moved to the end.
                if(!etText.getText().toString().contains("Medium")) {
                    etText.setText(etText.getText().toString()+" Medium ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clear button empties the text, hides the keyboard and loading indicator, and
                // closes without booking.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etText.setText("");
                dialog.dismiss();
            }
        });


        tvWellDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!etText.getText().toString().contains("Well done")) {
                    etText.setText(etText.getText().toString()+" Well done ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });

        tvRare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!etText.getText().toString().contains("Rare"))
                {
                    etText.setText(etText.getText().toString()+" Rare ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cross closes without booking and without clearing anything stored.
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Asks for the quantity the price is calculated from, labelled with PriceCalculationText. It
     * stores the value as CalculatedQuantity before portion selection or booking.
     */
    public void showDialogExtraContent(int theme, Context context, final int position, final double qty) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = theme;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_extra_content);
        final EditText etcalculatedQuantity = dialog.findViewById(R.id.etcalculatedQuantity);
        etcalculatedQuantity.requestFocus();

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        etcalculatedQuantity.addTextChangedListener(new DecimalInputTextWatcher(etcalculatedQuantity, 2));

        Button ok = dialog.findViewById(R.id.ok_button);
        TextView tvPriceCalText = dialog.findViewById(R.id.priceCal);
        TextView tvDesc = dialog.findViewById(R.id.tvG);

        tvDesc.setText(getResources().getText(R.string.showExtraContentDesc));
        tvPriceCalText.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!etcalculatedQuantity.getText().toString().equalsIgnoreCase("") && !etcalculatedQuantity.getText().toString().endsWith(",")) {
                    // Stored as typed, possibly with a comma; the code that reads it replaces the
                    // comma before parsing.
                    SelvoNorApplication.getInstance().saveString("CalculatedQuantity", etcalculatedQuantity.getText().toString());
                    // If the article has portions, portion selection comes next. Otherwise the
                    // line is booked with the typed quantity as count, and this branch shows no
                    // forced-text dialog.
                    if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                        showDialogDrinkSize(R.style.DialogTheme, getActivity(),position,qty);
                    } else {
                        BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                                artikelsList.get(position).getArtikelNr(),
                                artikelsList.get(position).getPrice(), qty, Double.parseDouble(etcalculatedQuantity.getText().toString().replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),0,"",SelvoNorApplication.getInstance().useString("Course"),SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                    }
                    // Closes only after valid input; empty text or a trailing comma keeps the
                    // dialog open.
                    dialog.dismiss();
                }
            }
        });

        Button cancel = dialog.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The global progress dialog is hidden only while it is showing; this dialog
                // always closes.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                if (SelvoNorApplication.getInstance(). mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
                etcalculatedQuantity.setText("");
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

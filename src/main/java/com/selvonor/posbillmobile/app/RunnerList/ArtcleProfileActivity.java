/*
 * Shows one article's details and lets the user add it to or remove it from the runner list by
 * tapping a star. onCreate reads the ArticleID extra and calls getArtikelInfo, which sends a
 * GETARTICLEINFO request; the reply fills the number, price, bill text and additional info fields
 * and decides whether the yellow star shows. Tapping the black star shows yellow and sends
 * SETRUNNER through setGetRunner, and tapping the yellow one sends UNSETRUNNER through
 * unSetGetRunner; each puts the star back if the request is refused or cannot be sent. All three
 * requests use one wire format: Gson JSON, Base64 encoded, wrapped in quotes and submitted with
 * the client ID, and each reply is Base64 text holding JSON with an ErrorInfo object. The runner
 * requests reuse mArticleID from onCreate and the mDate timestamp that getArtikelInfo sets, so
 * they depend on the info request having been built first.
 */
package com.selvonor.posbillmobile.app.RunnerList;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.request.GetArticleInfo;
import com.selvonor.posbillmobile.app.request.GetArticleInfoData;
import com.selvonor.posbillmobile.app.request.SetRunner;
import com.selvonor.posbillmobile.app.request.SetRunnerData;
import com.selvonor.posbillmobile.app.request.UnSetRunner;
import com.selvonor.posbillmobile.app.request.UnSetRunnerData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnClickListener itself so the two stars and the back arrow share one handler,
 * onClick, which dispatches on the view ID.
 */
public class ArtcleProfileActivity extends AppCompatActivity implements View.OnClickListener {
    FirebaseAnalytics mFirebaseAnalytics;
    TextView mTvTitle, mTvArtikelId, mTvPrice, mTvDesc, mTvNameArtikel, mSaldo, mAdditionalInfoField;
    /**
     * Captured once when the activity is constructed and never refreshed, so every mDate formatted
     * from it carries the creation instant, not the moment a request is sent.
     */
    Calendar mCal = Calendar.getInstance();
    /**
     * Formats amounts the German way, with a comma for decimals and the euro sign after the
     * number, so 12.5 becomes "12,50 €".
     */
    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    /**
     * The pattern produces 24 characters with a literal T between date and time and a literal Z at
     * the end; the Z is plain text, not a zone field, and the time is rendered in the formatter's
     * default zone.
     */
    private final static DateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * mDate is filled only by getArtikelInfo and reused by both runner requests; mArticleID comes
     * from the launching intent; mConvertedStringToBase64 holds the last encoded info request.
     */
    String mDate, mArticleID, mConvertedStringToBase64;
    ImageView mImageView, mStarBlack, mStarYellow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Extras are null when the activity is started without any; then no article is loaded and
        // mArticleID stays null.
        Bundle b = getIntent().getExtras();
        initViews();
        initListners();
        mTvTitle.setText(getResources().getText(R.string.Vorgang) + " " + SelvoNorApplication.getInstance().useString("TName"));
        // ivBack gets the shared listener here, while initListners wires only the two stars.
        mImageView.setOnClickListener(this);
        if (b != null) {
            mArticleID = b.getString("ArticleID");
            getArtikelInfo(mArticleID);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void initViews() {
        mTvTitle = findViewById(R.id.tvTitle);
        mSaldo = findViewById(R.id.Saldo);
        // Double.valueOf needs the stored Saldo to be a plain number with a dot decimal, such as
        // "12.5", which is shown as "12,50 €"; text it cannot parse throws NumberFormatException,
        // and nothing here catches it.
        mSaldo.setText(String.valueOf(currencyFormat.format(Double.valueOf(SelvoNorApplication.getInstance().useString("Saldo")))));
        mTvArtikelId = findViewById(R.id.tvArtikelId);
        mTvPrice = findViewById(R.id.tvPrice);
        mTvDesc = findViewById(R.id.tvDesc);
        mTvNameArtikel = findViewById(R.id.tvNameArtikel);
        mAdditionalInfoField = findViewById(R.id.additionalInfoField);
        mImageView = findViewById(R.id.ivBack);
        mStarBlack = findViewById(R.id.starBlack);
        mStarYellow = findViewById(R.id.starYellow);

    }

    private void initListners() {
        mStarBlack.setOnClickListener(this);
        mStarYellow.setOnClickListener(this);
    }

    /**
     * Keeps exactly one star visible: yellow means the article is on the runner list, black means
     * it is not. Failure paths pass the state to restore.
     */
    private void showRunnerStar(boolean isRunner) {
        mStarBlack.setVisibility(isRunner ? View.GONE : View.VISIBLE);
        mStarYellow.setVisibility(isRunner ? View.VISIBLE : View.GONE);
    }

    //SET RUNNER ARTICLE OPERATION
    public void setGetRunner() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The progress dialog shown here is hidden by the response and failure callbacks in
            // setRunnerListApi.
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList<SetRunnerData> data = new ArrayList<SetRunnerData>();
            // The request carries a one-element list holding only the current article ID.
            data.add(new SetRunnerData(mArticleID));

            // Reuses mDate from the info request rather than formatting a new timestamp; it is
            // null if getArtikelInfo never passed its network check.
            SetRunner setRrunner = new SetRunner(SelvoNorApplication.getInstance().useString("mEtClientId"), mDate, "SETRUNNER", data);
            Gson gson = new Gson();
            String json = gson.toJson(setRrunner);
            Log.e("json B'fore base64", json);
            // Base64.DEFAULT breaks output into 76-character lines and ends with a newline;
            // removing every \n yields one unbroken string, so a 100-byte JSON becomes 136
            // characters (ceil(100/3) × 4).
            String convertedStringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", convertedStringToBase64);
            setRunnerListApi(convertedStringToBase64);
        } else {
            SelvoNorApplication.getInstance().hideProgress(this);
            showRunnerStar(false);
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the encoded SETRUNNER payload asynchronously. The callbacks only adjust the star and
     * the progress dialog and never reload the article.
     */
    private void setRunnerListApi(String convertedStringToBase64) {
        ApiInterface calling = ApiClient.getClient().create(ApiInterface.class);
        try {
            // Wrapping in double quotes turns the Base64 text into a JSON string literal, so YWJj
            // is posted as "YWJj".
            String createPost = "\"" + convertedStringToBase64 + "\"";
            calling.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), createPost).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String base64Data = response.body();
                            // The reply body is itself Base64; a null body or text that is not
                            // valid Base64 throws and lands in the catch block below.
                            String getData = new String(Base64.decode(base64Data, Base64.DEFAULT));
                            // A nonzero ErrorCode in ErrorInfo restores the star and shows
                            // ErrorText as a toast. A decode or parse failure hides the progress
                            // dialog and is logged to analytics with no message to the user.
                            JSONObject jsonObject = new JSONObject(getData.toString());
                            SelvoNorApplication.getInstance().hideProgress(ArtcleProfileActivity.this);
                            JSONObject errorObject = jsonObject.optJSONObject("ErrorInfo");
                            // optJSONObject and optInt make ErrorInfo optional, so a reply without
                            // it, or with ErrorCode 0, leaves the yellow star as tapped.
                            if (errorObject != null && errorObject.optInt("ErrorCode") != 0) {
                                showRunnerStar(false);
                                Toast.makeText(ArtcleProfileActivity.this, errorObject.optString("ErrorText").replace("\"", ""), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(ArtcleProfileActivity.this);
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(ArtcleProfileActivity.this);
                        // A non-2xx reply hides the progress dialog, restores the star and logs
                        // the HTTP reason phrase. The user gets no message.
                        showRunnerStar(false);
                        String errorBody = response.message();
                        Log.i("ErrorBody", errorBody);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Runs on network or conversion failures; unlike a non-2xx reply, this path
                    // shows the throwable's text to the user as a toast.
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(ArtcleProfileActivity.this);
                    showRunnerStar(false);
                    SelvoNorApplication.showToast(getApplicationContext(), t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Bundle params = new Bundle();
            params.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }
    }


    //UNSET RUNNER ARTICLE OPERATION
    public void unSetGetRunner() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList<UnSetRunnerData> data = new ArrayList<UnSetRunnerData>();
            data.add(new UnSetRunnerData(mArticleID));
            UnSetRunner UnSetRunner = new UnSetRunner(SelvoNorApplication.getInstance().useString("mEtClientId"), mDate, "UNSETRUNNER", data);
            Gson gson = new Gson();
            String json = gson.toJson(UnSetRunner);
            Log.e("json B'fore base64", json);
            String convertedStringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", convertedStringToBase64);
            unSetRunnerListApi(convertedStringToBase64);
        } else {
            SelvoNorApplication.getInstance().hideProgress(this);
            showRunnerStar(true);
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    private void unSetRunnerListApi(String convertedStringToBase64) {
        ApiInterface calling = ApiClient.getClient().create(ApiInterface.class);
        try {
            String createPost = "\"" + convertedStringToBase64 + "\"";
            calling.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), createPost).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String base64Data = response.body();
                            String getData = new String(Base64.decode(base64Data, Base64.DEFAULT));
                            JSONObject jsonObject = new JSONObject(getData.toString());
                            SelvoNorApplication.getInstance().hideProgress(ArtcleProfileActivity.this);
                            JSONObject errorObject = jsonObject.optJSONObject("ErrorInfo");
                            if (errorObject != null && errorObject.optInt("ErrorCode") != 0) {
                                // A refusal from the server puts the yellow star back, because the
                                // article is still on the list.
                                showRunnerStar(true);
                                Toast.makeText(ArtcleProfileActivity.this, errorObject.optString("ErrorText").replace("\"", ""), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(ArtcleProfileActivity.this);
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(ArtcleProfileActivity.this);
                        // Non-2xx reply: the article is assumed still listed, so yellow returns
                        // and only the reason phrase is logged.
                        showRunnerStar(true);
                        String errorBody = response.message();
                        Log.i("ErrorBody", errorBody);
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(ArtcleProfileActivity.this);
                    // Network failure likewise restores yellow and shows the throwable's text.
                    showRunnerStar(true);
                    SelvoNorApplication.showToast(getApplicationContext(), t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Bundle params = new Bundle();
            params.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }
    }

    //Get artikel info OPERATION
    public void getArtikelInfo(String mArticleID) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            // The only place mDate is assigned; the runner requests sent later reuse this string.
            mDate = mSdf.format(mCal.getTime());
            ArrayList<GetArticleInfoData> data = new ArrayList<GetArticleInfoData>();
            data.add(new GetArticleInfoData(mArticleID));
            GetArticleInfo GetArtikelInofoList = new GetArticleInfo(SelvoNorApplication.getInstance().useString("mEtClientId"), mDate, "GETARTICLEINFO", data);
            Gson gson = new Gson();
            String json = gson.toJson(GetArtikelInofoList);
            Log.e("json B'fore base64", json);
            mConvertedStringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", mConvertedStringToBase64);
            getArtikelInfoApi(mConvertedStringToBase64);
        } else {
            SelvoNorApplication.getInstance().hideProgress(this);
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    private void getArtikelInfoApi(String convertedStringToBase64) {
        ApiInterface calling = ApiClient.getClient().create(ApiInterface.class);
        try {
            // Same quoted Base64 body as the runner requests, posted with the stored client ID.
            String createPost = "\"" + convertedStringToBase64 + "\"";
            calling.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), createPost).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String base64Data = response.body();
                            String getData = new String(Base64.decode(base64Data, Base64.DEFAULT));
                            JSONObject jsonObject = new JSONObject(getData.toString());

                            // getString and getJSONObject are strict: if PosID, DateString, Type,
                            // ErrorInfo or ErrorText is missing, or on success MessageInfo,
                            // MessageText or a Data key, a JSONException jumps to the catch block
                            // and field filling stops at that point.
                            String PosId = jsonObject.getString("PosID").replace("\"", "");
                            String DateString = jsonObject.getString("DateString").replace("\"", "");
                            String mType = jsonObject.getString("Type").replace("\"", "");

                            JSONObject errorObject = jsonObject.getJSONObject("ErrorInfo");
                            // optInt yields 0 when ErrorCode is missing or not numeric, which is
                            // treated as success.
                            int mErrorCode = errorObject.optInt("ErrorCode");
                            String mErrorText = errorObject.getString("ErrorText").replace("\"", "");

                            if (mErrorCode == 0) {
                                JSONObject MessageInfoError = jsonObject.getJSONObject("MessageInfo");
                                int mMessageID = MessageInfoError.optInt("MessageID");
                                String mMessageText = MessageInfoError.getString("MessageText").replace("\"", "");

                                JSONObject dataObject = jsonObject.getJSONObject("Data");
                                String mArtikelNr = dataObject.getString("ArtikelNr".replace("\"", ""));
                                mTvArtikelId.setText(mArtikelNr);
                                // Price must be numeric; it is shown in German currency format, so
                                // 3.9 becomes "3,90 €".
                                String mPrice = String.valueOf(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(dataObject.getDouble("Price")));
                                mTvPrice.setText(mPrice);
                                mAdditionalInfoField.setText(dataObject.getString("AdditionalInfo".replace("\"", "")));
                                String mBillText = dataObject.getString("Billtext".replace("\"", ""));
                                mTvDesc.setText(mBillText);
                                // Only true is acted on; false leaves both stars as the layout
                                // defines them.
                                Boolean isRunnerList = dataObject.getBoolean("Runnerlist");
                                if (isRunnerList) {
                                    mStarBlack.setVisibility(View.GONE);
                                    mStarYellow.setVisibility(View.VISIBLE);
                                }
                                // Hidden last so the dialog stays up until every field is filled.
                                SelvoNorApplication.getInstance().hideProgress(ArtcleProfileActivity.this);
                            } else {
                                SelvoNorApplication.getInstance().hideProgress(ArtcleProfileActivity.this);
                                // Shows ErrorText with quotes stripped; none of the article fields
                                // are filled.
                                Toast.makeText(ArtcleProfileActivity.this, mErrorText, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(ArtcleProfileActivity.this);
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }
                    } else {
                        // Non-2xx reply: only the dialog is hidden and the reason phrase logged,
                        // so the fields stay empty with no message to the user.
                        SelvoNorApplication.getInstance().hideProgress(ArtcleProfileActivity.this);
                        String errorBody = response.message();
                        Log.i("ErrorBody", errorBody);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    // Network failure also leaves the screen empty with no message.
                    SelvoNorApplication.getInstance().hideProgress(ArtcleProfileActivity.this);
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
     * An empty body means the system back action does nothing; the ivBack arrow, handled in
     * onClick, is the way to leave.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view ID; any other view falls through to default and is ignored.
        switch (view.getId()) {
            // The star is toggled before the server answers. A missing network, a failed request
            // or a nonzero ErrorCode changes it back.
            case R.id.starBlack:
                mStarBlack.setVisibility(View.GONE);
                mStarYellow.setVisibility(View.VISIBLE);
                setGetRunner();
                break;
            case R.id.starYellow:
                mStarBlack.setVisibility(View.VISIBLE);
                mStarYellow.setVisibility(View.GONE);
                unSetGetRunner();
                break;
            case R.id.ivBack:
                // Closes the screen directly without sending any request.
                finish();
                break;
            default:
                break;

        }
    }
}

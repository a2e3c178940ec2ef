package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.adapter.GetInHouseVoucherAdapter;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.model.GetInHouseTextModel;
import com.selvonor.posbillmobile.app.request.GetInHouseTexts;
import com.selvonor.posbillmobile.app.request.GetInHouseTextsData;
import com.selvonor.posbillmobile.app.request.SetInHouseOperation;
import com.selvonor.posbillmobile.app.request.SetInHouseOperationData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Booking voucher and in-house text/operation requests, with their response
// parsing and the in-house text dialog.
public class FragBookingScreen extends BaseFragment implements View.OnClickListener {
  /**
   * This Bundle is static, so every instance of the fragment shares it. A successful in-house
   * operation clears it.
   */
  static Bundle bundle = new Bundle();
  String date;
  FirebaseAnalytics mFirebaseAnalytics;
  public TextView bookingNumber, qty, tvBtext, tvGprice;
  /**
   * The German currency format is used for every amount this fragment displays.
   */
  NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);


  private void GetBookVoucherApi(String data) {
    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
    try {

      // The Base64 payload is sent wrapped in double quotes. All three request paths build the
      // body this way.
      String test = "\"" + data + "\"";
      Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), test);
      call.enqueue(new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
          if (response.isSuccessful()) {
            try {
              // Here the progress indicator is hidden before parsing starts, so the error paths
              // below hide it a second time.
              SelvoNorApplication.getInstance().hideProgress(getContext());
              Log.e("response", response.body());
              String dataReceived = response.body();
              byte[] data = android.util.Base64.decode(dataReceived, android.util.Base64.DEFAULT);
              String text = new String(data);
              JSONObject jsonObj = new JSONObject(text);
              JSONObject errorInfoJson = jsonObj.getJSONObject("ErrorInfo");
              // optInt yields 0 when ErrorCode is absent or not numeric, so a reply without a code
              // counts as success. ErrorText is read with getString, so it must be present even on
              // success, or the catch below runs.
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
                // Each field is saved as soon as it is read. If a later key is missing, getX
                // throws partway through. The keys already written stay saved, and the views below
                // are not updated.
                SelvoNorApplication.getInstance().saveInt("BID", bid);
                int bonnr = bookingLastObj.getInt("BonNr");
                SelvoNorApplication.getInstance().saveInt("BonNr", bonnr);
                String itemnr = bookingLastObj.getString("ItemNr");
                SelvoNorApplication.getInstance().saveString("ItemNr", itemnr);
                double qty = bookingLastObj.getDouble("Qty");
                // Qty is stored as String.valueOf(double), so 2 becomes "2.0" and 1.5 becomes
                // "1.5". The display code below depends on this form.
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

                // The quantity is shown with a decimal comma, and a trailing ",0" is dropped:
                // "2.0" shows as "2", "1.5" as "1,5". replace removes every ",0", so "10.0"
                // becomes "10,0" and then "10".
                String qty1 = SelvoNorApplication.getInstance().useString("Qty").replace(".", ",");

                if (qty1.endsWith(",0")) {
                  FragBookingScreen.this.qty.setText(qty1.replace(",0", ""));
                } else {
                  FragBookingScreen.this.qty.setText(SelvoNorApplication.getInstance().useString("Qty").replace(".", ","));
                }
                // GPrice round-trips through a string. String.valueOf output always parses back
                // with parseDouble, so the value shown equals the value received.
                tvGprice.setText(String.valueOf(n.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("GPrice")))));

                // Both branches set all three colours, so a cancelled booking's red never carries
                // over to the next one.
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
            // For a non-2xx reply only the message is logged and progress hidden; the user sees no
            // toast.
            Log.i("ErrorBody", response.message());
            SelvoNorApplication.getInstance().hideProgress(getContext());
          }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
          // On network failure or timeout, progress is hidden and nothing is shown to the user.
          Log.e("fail", t.toString());
          SelvoNorApplication.getInstance().hideProgress(getContext());
        }
      });
    }

    catch (Exception e) {
      // This only covers building and enqueuing the call. Exceptions inside the callbacks run
      // later and are handled there.
      e.printStackTrace();
      SelvoNorApplication.getInstance().hideProgress(getContext());
      Bundle params = new Bundle();
      params.putString("FAIL", "" + e);
      mFirebaseAnalytics.logEvent("API_CONNECTION", params);
    }
  }

  /**
   * This only runs with a network connection. The request carries one default GetInHouseTextsData
   * entry. PID is not sent here; it is passed through to the dialog and then on to
   * SetInHouseOperation.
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
      // Base64.DEFAULT wraps output every 76 characters and ends with a newline. Dropping "\n"
      // keeps the payload on one line inside the quotes added before sending. For example, 100
      // bytes of JSON gives 136 characters and two line breaks to remove.
      base64datavalue = base64datavalue.replace("\n", "");
      Log.e("datavalue", base64datavalue);
      GetInHouseTextApi(base64datavalue, PID);
    } else {
      SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
    }
  }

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

                // An empty Data array still opens the dialog, with an empty list; then only the
                // close icon dismisses it.
                for (int i = 0; i < dataArray.length(); i++) {
                  JSONObject dataObject = dataArray.getJSONObject(i);

                  int IHTID = dataObject.getInt("IHTID");
                  String IHTText = dataObject.getString("IHTText");

                  getInHouseTextModelArrayList.add(new GetInHouseTextModel(IHTID, IHTText));

                }

                // A style resource is passed as the animation source and assigned to
                // windowAnimations.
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
   * The dialog is not cancelable, so back and outside taps do nothing. Only the close icon or
   * picking an entry closes it.
   */
  public void showInHouseTextDialog(final int PID, int animationSource, final ArrayList<GetInHouseTextModel> getInHouseTextModelArrayList) {
    final Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().getAttributes().windowAnimations = animationSource;
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.price_list_dialog);

    RelativeLayout relPrice = (RelativeLayout) dialog.findViewById(R.id.relDeactivePrice);
    // The price list layout is reused; its deactivate-price row is hidden because it does not
    // apply here.
    relPrice.setVisibility(View.GONE);
    TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
    textTitle.setText(getResources().getText(R.string.HousbontestBestimmen));

    ListView priceListView = (ListView) dialog.findViewById(R.id.priceListView);
    ImageView ivCrossPriceListDialog = (ImageView) dialog.findViewById(R.id.ivCrossPriceListDialog);
    TextView textPriceDeactive = (TextView) dialog.findViewById(R.id.textPriceDeactive);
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
        // position indexes the same list the adapter was built from, so the IHTID belongs to the
        // tapped row. The request is sent before the dialog closes.
        SetInHouseOperation(PID, getInHouseTextModelArrayList.get(position).getIHTID());
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * This sends one SetInHouseOperationData carrying the process ID and the chosen text ID. Without
   * a network connection it only shows a toast.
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
                // Info is required: getString throws if it is absent. An empty string hides both
                // info icons.
                String Info = dataObj.getString("Info");


                SelvoNorApplication.getInstance().saveString("Info", Info);
                // Info is saved first and then read back here and in the click listener. A tap
                // always shows the most recently stored text, not the value captured at this
                // point.
                if (!SelvoNorApplication.getInstance().useString("Info").equalsIgnoreCase("")) {
                  ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                  // The info border is shown only while the runner star border is visible, so the
                  // two stay in step.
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

                // The views are refreshed from the stored values just written, so they match what
                // is saved.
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
                // The success toast appears only after every field has been parsed and saved.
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





}

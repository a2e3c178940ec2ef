/*
 * Renders the booked items of an operation, one row per BookingOperationsModel, and turns row taps
 * into calls on the FragCustomerAllBookingsInterface listener or into local panel toggles. Each
 * position has its own view type, so a row's texts, colours and most listeners are set only once,
 * when its view is first inflated, and the holder is stored in viewHolderHashMap under that
 * position. The updateItem methods read that map back to toggle the info text, the price panel and
 * the arrow panel of the tapped row. The discount, SW, HB and PA listeners are rebound on every
 * getView call.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.activity.GetAdditionalItemsZA;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class AllOperations extends BaseAdapter {
    Context mContext;
    ArrayList<BookingOperationsModel> bookingOperationsModelsList = new ArrayList<BookingOperationsModel>();
    /**
     * Maps each position to its holder; written only in the inflate branch of getView and read by
     * updateItem, updateItemPrice and updateItemArrow.
     */
    HashMap<Integer, ViewHolder> viewHolderHashMap;
    /**
     * Rotation state for animationArrow: true after turning from 0 to 90 degrees, false after
     * turning back.
     */
    boolean flag = false;
    Animation animation;
    /**
     * Captured once when the adapter is created, so every row formats the same instant.
     */
    Calendar cal = Calendar.getInstance();
    String date;
    FragCustomerAllBookingsInterface mListner;
    /**
     * The pattern puts a literal T and Z around fields taken in the device's default time zone.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * Keeps the caller's list by reference, so changes to it appear after notifyDataSetChanged.
     * All booking actions are delegated to mListner.
     */
    public AllOperations(Context context, ArrayList<BookingOperationsModel> bookingOperationsModelsList, FragCustomerAllBookingsInterface mListner) {
        this.mContext = context;
        this.bookingOperationsModelsList = bookingOperationsModelsList;
        viewHolderHashMap = new HashMap<Integer, ViewHolder>();
        this.mListner = mListner;
    }

    @Override
    public int getCount() {
        return bookingOperationsModelsList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per item, so the type count follows the list size (at least 1, which
        // ListView requires).
        return Math.max(1, getCount());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // This position's view is new: inflate it, bind all data and install the row listeners. On
        // later calls the tagged holder is reused as it is, apart from the listeners set after
        // this block.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.all_book_opr, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.extraPlus = convertView.findViewById(R.id.extraPlus);
            viewHolder.showCourse = convertView.findViewById(R.id.showCourse);
            viewHolder.llStorno = convertView.findViewById(R.id.llStorno);
            viewHolder.llSW = convertView.findViewById(R.id.llSW);
            viewHolder.llZA = convertView.findViewById(R.id.llZA);
            viewHolder.llHB = convertView.findViewById(R.id.llHB);
            viewHolder.arrow = convertView.findViewById(R.id.arrow);
            // Every new row formats the same cal instant, so date ends up the same for all rows.
            date = sdf.format(cal.getTime());
            viewHolder.rlHideShow = convertView.findViewById(R.id.rlHideShow);
            viewHolder.rlHideShowPrice = convertView.findViewById(R.id.rlHideShowPrice);

            // Tints the arrow icon black.
            int todo = Color.parseColor("#000000");
            viewHolder.arrow.setColorFilter(todo);

            viewHolder.quantity = convertView.findViewById(R.id.quantity);
            viewHolder.textView = convertView.findViewById(R.id.person_name);
            viewHolder.price = convertView.findViewById(R.id.price);
            viewHolder.info = convertView.findViewById(R.id.infoIcon);
            viewHolder.addInfoText = convertView.findViewById(R.id.addInfoText);
            viewHolder.addInfoText.setVisibility(View.GONE);
            viewHolder.relBack = convertView.findViewById(R.id.relBack);
            viewHolder.rl = convertView.findViewById(R.id.rl);


            // Double quotes are stripped from the text before display, as they are for the
            // additional text below.
            viewHolder.textView.setText(bookingOperationsModelsList.get(position).getBText().replace("\"", ""));
            String STRPreis = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(bookingOperationsModelsList.get(position).getGPrice());
            viewHolder.price.setText(STRPreis);
            // The decimal point becomes a comma: 2.5 gives "2,5", and 2.0 gives "2,0", which the
            // check below shortens to "2".
            String quanty = String.valueOf(bookingOperationsModelsList.get(position).getQty()).replace(".", ",");

            // whole quantities are shown without the ",0" fraction
            if (quanty.endsWith(",0")) {
                String correctQuanty = quanty.replace(",0", "");
                viewHolder.quantity.setText(correctQuanty);
            } else {
                viewHolder.quantity.setText(String.valueOf(bookingOperationsModelsList.get(position).getQty()).replace(".", ","));
            }

            // Additional items show the plus marker and hide the arrow, so the arrow cannot open
            // their action panel.
            if (bookingOperationsModelsList.get(position).isAdditionalItem()) {
                viewHolder.extraPlus.setVisibility(View.VISIBLE);
                viewHolder.arrow.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.arrow.setVisibility(View.VISIBLE);
            }

            // Rows whose getBonNr() is 0 are painted yellow, including their additional text
            // strip.
            if (bookingOperationsModelsList.get(position).getBonNr() == 0) {
                viewHolder.rl.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                viewHolder.addInfoText.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
            }

            // The info icon stays in the layout but is invisible when there is no additional text.
            if (bookingOperationsModelsList.get(position).getAddText().equalsIgnoreCase("")) {
                viewHolder.info.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.info.setVisibility(View.VISIBLE);
            }

            // Cancelled items show quantity, text and price in red.
            if (bookingOperationsModelsList.get(position).isCancel()) {
                viewHolder.quantity.setTextColor(Color.RED);
                viewHolder.textView.setTextColor(Color.RED);
                viewHolder.price.setTextColor(Color.RED);
            }


            // A null course or "0" means no course. Otherwise the course is shown, in the
            // course-call colour when isCourseCall is set. The list-wide loop at the end of
            // getView can still remove it.
            if (bookingOperationsModelsList.get(position).getCourse() != null && !bookingOperationsModelsList.get(position).getCourse().equalsIgnoreCase("0")) {

                if (bookingOperationsModelsList.get(position).isCourseCall()) {
                    viewHolder.showCourse.setTextColor(viewHolder.showCourse.getResources().getColor(R.color.red_cousecall));
                }
                viewHolder.showCourse.setText(bookingOperationsModelsList.get(position).getCourse());
            } else {
                viewHolder.showCourse.setVisibility(View.INVISIBLE);
            }


            // The setting is stored as a string and compared case-insensitively with "true". When
            // it is set, the additional text is shown inline from the start, not only through the
            // info icon.
            if (SelvoNorApplication.getInstance().useString("switchShowAdditionalText").equalsIgnoreCase("true")) {
                if (!bookingOperationsModelsList.get(position).getAddText().equalsIgnoreCase("")) {
                    viewHolder.addInfoText.setVisibility(View.VISIBLE);
                    viewHolder.addInfoText.setText(bookingOperationsModelsList.get(position).getAddText().replace("\"", ""));
                } else {
                    viewHolder.addInfoText.setVisibility(View.GONE);
                }


            } else {
                viewHolder.addInfoText.setVisibility(View.GONE);
            }

            // Closes both action panels and toggles the text strip through updateItem. With no
            // additional text, only a toast appears.
            viewHolder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!bookingOperationsModelsList.get(position).getAddText().equalsIgnoreCase("")) {
                        viewHolder.rlHideShow.setVisibility(View.GONE);
                        viewHolder.rlHideShowPrice.setVisibility(View.GONE);

                        viewHolder.addInfoText.setText(bookingOperationsModelsList.get(position).getAddText().replace("\"", ""));
                        updateItem(position);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.NoAdditonalInfo), Toast.LENGTH_SHORT).show();

                    }
                }
            });

            // Cancelled items cannot open the action panel. Otherwise the text strip and the price
            // panel are closed first, so that only rlHideShow toggles.
            viewHolder.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!bookingOperationsModelsList.get(position).isCancel()) {

                        viewHolder.addInfoText.setVisibility(View.GONE);
                        viewHolder.rlHideShowPrice.setVisibility(View.GONE);


                        updateItemArrow(position);

                    } else {
                        SelvoNorApplication.showToast(mContext, mContext.getResources().getString(R.string.Itemiscancel));
                    }
                }
            });


            viewHolder.llStorno.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Checks the app-wide BonNr, not this row's. When it is 0, the whole quantity
                    // is cancelled at once with an empty text; otherwise a dialog collects the
                    // details.
                    if (SelvoNorApplication.getInstance().useInt("BonNr") == 0) {
                        mListner.CancelBooking(bookingOperationsModelsList.get(position).getPID(), bookingOperationsModelsList.get(position).getBID(), bookingOperationsModelsList.get(position).getQty(), "", true);
                    } else {
                        mListner.showDialogForCancel(R.style.DialogTheme, mContext, bookingOperationsModelsList.get(position).getBID(), bookingOperationsModelsList.get(position).getQty());
                    }
                }
            });
            viewHolder.llZT = convertView.findViewById(R.id.llZT);
            viewHolder.llZT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // OprPID is stored as a string and parsed here, so a non-numeric value throws
                    // NumberFormatException. The call passes the row's booking ID, the shared
                    // creation-time date and the quote-free additional text.
                    mListner.getAdditionalText(bookingOperationsModelsList.get(position).getBID(), Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), date, bookingOperationsModelsList.get(position).getAddText().replace("\"", ""));


                }
            });
            // Toggles the price panel after closing the text strip and the arrow panel.
            viewHolder.price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.addInfoText.setVisibility(View.GONE);
                    viewHolder.rlHideShow.setVisibility(View.GONE);
                    updateItemPrice(position);

                }
            });
            viewHolder.llZA.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The booking ID is saved to app storage, while only the base quantity travels
                    // to GetAdditionalItemsZA as an intent extra.
                    SelvoNorApplication.getInstance().saveInt("BID", bookingOperationsModelsList.get(position).getBID());
                    Intent intent = new Intent(mContext, GetAdditionalItemsZA.class);
                    intent.putExtra("BaseArticleQty", bookingOperationsModelsList.get(position).getQty());
                    mContext.startActivity(intent);
                }
            });


            Log.e("positionFromGetView", String.valueOf(position) + " HIER IST DIE LISTE DER BESTELLTEN ARTIKEL IM VORGANG");

            // Both branches store the holder, so any existing entry for this position is
            // overwritten.
            if (viewHolderHashMap.containsKey(position)) {
                viewHolderHashMap.put(position, viewHolder);
            } else {
                viewHolderHashMap.put(position, viewHolder);
            }

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // These lookups and the listeners below run on every call, new or recycled, and capture
        // the current position.
        viewHolder.llDiscount = convertView.findViewById(R.id.llDiscount);
        viewHolder.llPA = convertView.findViewById(R.id.llPA);

        viewHolder.llDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListner.getDiscountDialogOnAllBooking(R.style.DialogTheme, Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), bookingOperationsModelsList.get(position).getBID());
            }
        });

        // Each of these actions hands the parsed OprPID and the row's booking ID to the listener.
        // A non-numeric OprPID throws NumberFormatException.
        viewHolder.llSW.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListner.setLoss(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), bookingOperationsModelsList.get(position).getBID());
            }
        });
        viewHolder.llHB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListner.GetInHouseText(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), bookingOperationsModelsList.get(position).getBID());
            }
        });
        viewHolder.llSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListner.setLoss(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), bookingOperationsModelsList.get(position).getBID());
            }
        });
        viewHolder.llPA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addPrice receives the row position rather than the booking ID, together with the
                // quantity and the dialog style.
                mListner.addPrice(bookingOperationsModelsList.get(position).getQty(), position, R.style.DialogTheme, mContext);
            }
        });
        // Scans the whole list on every getView call. If no item has a course other than null, ""
        // or "0", this row's course column is set to GONE so it takes no space. Otherwise it keeps
        // whatever visibility was set when the row was built.
        boolean BolcheckCOurse = false;

        for (int i = 0; i < getCount(); i++) {
            Log.e("In der Schleife", i + "von" + getCount());

            if (bookingOperationsModelsList.get(i).getCourse() == null || bookingOperationsModelsList.get(i).getCourse().equalsIgnoreCase("") || bookingOperationsModelsList.get(i).getCourse().equalsIgnoreCase("0")) {

            } else {
                BolcheckCOurse = true;
                Log.e("Enthaelt den Gang", bookingOperationsModelsList.get(i).getCourse() + "an der Stelle" + i);

            }
        }
        if (BolcheckCOurse == false) {
            viewHolder.showCourse.setVisibility(View.GONE);

        }


        return convertView;
    }

    /**
     * Flips flag and rotates the given arrow around its centre, from 90 to 0 degrees or from 0 to
     * 90, in 200 ms. setFillAfter keeps the final angle. The matching slide animation is only
     * loaded into the animation field here.
     */
    public void animationArrow(ImageView arrow1) {
        if (flag) {
            flag = false;
            RotateAnimation animation = new RotateAnimation(90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setRepeatCount(0);
            animation.setDuration(200);
            animation.setFillAfter(true);
            arrow1.startAnimation(animation);

            this.animation = AnimationUtils.loadAnimation(mContext, R.anim.right_slide_out);

        } else {
            flag = true;

            RotateAnimation animation = new RotateAnimation(0.0f, 90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setRepeatCount(0);
            animation.setDuration(200);
            animation.setFillAfter(true);
            arrow1.startAnimation(animation);
            this.animation = AnimationUtils.loadAnimation(mContext, R.anim.right_slide_in);

        }

    }


    /**
     * Toggles the additional text strip of the row at position. The holder is present because the
     * listener that calls this is installed in the same inflate branch that stores it.
     */
    public void updateItem(int position) {

        //get the ViewHolder back to get fast UI access instead findById.
        ViewHolder holder = viewHolderHashMap.get(position);

        if (holder.addInfoText.getVisibility() == View.VISIBLE) {
            holder.addInfoText.setVisibility(View.GONE);
        } else {
            holder.addInfoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same lookup as updateItem, toggling the price panel instead.
     */
    public void updateItemPrice(int position) {

        //get the ViewHolder back to get fast UI access instead findById.
        ViewHolder holder = viewHolderHashMap.get(position);
        if (holder.rlHideShowPrice.getVisibility() == View.VISIBLE) {
            holder.rlHideShowPrice.setVisibility(View.GONE);
        } else {
            holder.rlHideShowPrice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles rlHideShow and turns the arrow to 90 degrees when opening and back to 0 when
     * closing. It decides from the panel's own visibility instead of flag, so each row keeps its
     * own state.
     */
    public void updateItemArrow(int position) {
        //get the ViewHolder back to get fast UI access instead findById.
        ViewHolder holder = viewHolderHashMap.get(position);

        if (holder.rlHideShow.getVisibility() == View.VISIBLE) {
            holder.rlHideShow.setVisibility(View.GONE);
            RotateAnimation animation = new RotateAnimation(90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setRepeatCount(0);
            animation.setDuration(200);
            animation.setFillAfter(true);
            holder.arrow.startAnimation(animation);

            AllOperations.this.animation = AnimationUtils.loadAnimation(mContext, R.anim.right_slide_out);

        } else {
            holder.rlHideShow.setVisibility(View.VISIBLE);

            RotateAnimation animation = new RotateAnimation(0.0f, 90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setRepeatCount(0);
            animation.setDuration(200);
            animation.setFillAfter(true);
            holder.arrow.startAnimation(animation);
            AllOperations.this.animation = AnimationUtils.loadAnimation(mContext, R.anim.right_slide_in);

        }
    }

    /**
     * Holds the row's views so listeners and the updateItem methods reach them without calling
     * findViewById again.
     */
    public class ViewHolder {
        TextView quantity, textView, price, addInfoText, showCourse;
        ImageView info, extraPlus, arrow;
        RelativeLayout relBack, rl, rlHideShow, rlHideShowPrice;
        LinearLayout llDiscount, llSW, llZT, llPA, llStorno, llHB, llZA;
    }
}

/*
 * Opens a row's menu as soon as a sideways drag passes the touch slop, with no sliding animation,
 * by redrawing that row with the creator's buttons placed before its content, unlike the library,
 * which slides the row aside to reveal the menu. The menu here stays open until one of its buttons
 * is tapped and the listener returns false, or until the adapter is replaced.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the swipe-menu list library (not served): a ListView whose rows, swiped in the set
 * direction, show the buttons the menu creator builds beside the row. A swipe reports its start
 * and end to the swipe listener; a tap on a button reports (row, menu, button index) to the
 * menu-item-click listener and closes the menu unless the listener returns true. Item clicks and
 * long clicks of the rows work as in a ListView.
 */
public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_RIGHT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private int direction = DIRECTION_RIGHT;
    private int openPosition = INVALID_POSITION;
    private int downPosition = INVALID_POSITION;
    private float downX, downY;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
        } else if (action == MotionEvent.ACTION_MOVE && !swiping && downPosition != INVALID_POSITION) {
            float dx = ev.getX() - downX;
            if (Math.abs(ev.getY() - downY) > touchSlop) {
                downPosition = INVALID_POSITION; // a scroll, not a swipe
            } else if (dx * direction > touchSlop) {
                swiping = true;
                // the row and the list stop handling this gesture (no click, no long click)
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                if (swipeListener != null) {
                    swipeListener.onSwipeStart(downPosition);
                }
                showMenu(menuCreator == null ? INVALID_POSITION : downPosition);
            }
        }
        if (!swiping) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            if (swipeListener != null) {
                swipeListener.onSwipeEnd(downPosition);
            }
        }
        return true;
    }

    private void showMenu(int position) {
        openPosition = position;
        invalidateViews();
    }

    /** Puts each row of the caller's adapter in a horizontal row, after the open row's menu buttons. */
    private class MenuAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            View content = adapter.getView(position, row == null ? null : row.getChildAt(row.getChildCount() - 1), parent);
            if (row == null) {
                row = new LinearLayout(getContext());
            }
            row.removeAllViews();
            if (position == openPosition) {
                final SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                for (int i = 0; i < menu.items.size(); i++) {
                    final int index = i;
                    menu.items.get(i).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                                showMenu(INVALID_POSITION);
                            }
                        }
                    });
                    row.addView(menu.items.get(i), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
            }
            ViewGroup.LayoutParams params = content.getLayoutParams();
            int height = params == null ? LinearLayout.LayoutParams.WRAP_CONTENT : params.height;
            row.addView(content, new LinearLayout.LayoutParams(0, height, 1));
            return row;
        }
    }
}

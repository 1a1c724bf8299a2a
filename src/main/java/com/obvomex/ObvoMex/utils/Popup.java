/*
 * Builds a vertical list of text rows from PopupItems inside a focusable PopupWindow and shows it
 * as a drop-down under an anchor view. Clicks close the window and then go to one of two
 * listeners, carrying the object given at construction. Listeners may be set at any time before a
 * row is tapped.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvomex.ObvoMex.ui.adapter.PopupItem;

import java.util.List;

/**
 * A menu of PopupItems dropped under the view that was tapped. A choice closes the menu and is
 * reported with the item's id and the object the menu was opened for.
 */
public class Popup {

    /**
     * Told of entries the popup's owner does not handle itself (see ParentBaseActivity).
     */
    public interface DefaultPopupClickListener {
        void onDefaultPopupClick(int position, Object userData);
    }

    public interface OnPopupItemClickListener {
        void onPopupItemClick(int position, Object userData, DefaultPopupClickListener defaultPopupClickListener);
    }

    private final PopupWindow mWindow;
    private final Object mUserData;
    private OnPopupItemClickListener mPopupItemClickListener;
    private DefaultPopupClickListener mDefaultPopupClickListener;

    /**
     * Sizes are given in dp and scaled by the screen density; at density 2, the 12 dp padding is
     * 24 px and the 4 dp elevation is 8 px.
     */
    public Popup(Context context, List<PopupItem> items, Object userData) {
        mUserData = userData;
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        list.setElevation(4 * density);
        int padding = Math.round(12 * density);
        for (final PopupItem item : items) {
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(Color.DKGRAY);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The end padding is twice the others, which leaves more room after the title.
            row.setPadding(padding, padding, padding * 2, padding);
            // An icon id of 0 means the row has no icon, so no drawable is loaded.
            if (item.getIconResId() != 0) {
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
                row.setCompoundDrawablePadding(padding);
            }
            row.setOnClickListener(v -> onItemClick(item));
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The window wraps its content and is focusable, so it takes key and touch input while it
        // is open.
        mWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent background together with outside-touchable lets a tap outside the window
        // close it.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    /** The window the popup shows in (a screen closes it when it pauses). */
    public PopupWindow getPopupDialog() {
        return mWindow;
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void setPopupItemClickListener(OnPopupItemClickListener listener) {
        mPopupItemClickListener = listener;
    }

    public void setDefaultPopupClickListener(DefaultPopupClickListener listener) {
        mDefaultPopupClickListener = listener;
    }

    /**
     * The window is closed before the listener runs, so a listener that opens another popup or
     * screen starts from a closed menu.
     */
    private void onItemClick(PopupItem item) {
        mWindow.dismiss();
        // The item listener wins when both are set, and it is also handed the default listener so
        // it can pass on entries it does not handle; if neither listener is set, the tap only
        // closes the menu. The value passed as position is the item's id.
        if (mPopupItemClickListener != null) {
            mPopupItemClickListener.onPopupItemClick(item.getId(), mUserData, mDefaultPopupClickListener);
        } else if (mDefaultPopupClickListener != null) {
            mDefaultPopupClickListener.onDefaultPopupClick(item.getId(), mUserData);
        }
    }
}

/*
 * Base for menus built entirely in code. A subclass's createMenu picks a layout by calling
 * rowBlock for a plain block or bottomMenu for a bottom sheet with a cancel row. The call to
 * bottomMenu sets atBottom, and onStart reads that flag to place and size the window. This works
 * because onCreateView, which calls createMenu, runs before onStart. Sizes are dp converted with
 * the activity's screen density.
 */
package com.torrivel.plus.fragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A menu in a dialog without title: text rows 52dp high in a white rounded block, divided by a
 * line. A menu built by bottomMenu has "取消" below the block and sits at the bottom of the screen,
 * full width; any other is 0.7 of the screen wide, in the middle.
 */
public abstract class MenuDialogFragment extends DialogFragment {

    /**
     * False unless bottomMenu ran. onStart reads it to choose between the bottom full-width window
     * and the centred narrower one.
     */
    private boolean atBottom;

    /** The menu's view. */
    protected abstract View createMenu();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the menu view is returned, since Android accepts window features only
        // before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return createMenu();
    }

    /** The block of rows with corner radius radius dp; row i shows texts[i] and runs listeners[i]. */
    protected LinearLayout rowBlock(int radius, String[] texts, View.OnClickListener... listeners) {
        LinearLayout itemLayout = new LinearLayout(getActivity());
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundDrawable(roundBackground(radius));
        for (int i = 0; i < texts.length; i++) {
            // Dividers go only between rows, so three texts give three rows and two dividers.
            if (i > 0) {
                View divider = new View(getActivity());
                divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
                itemLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // A null listener gives a row that does nothing when tapped.
            itemLayout.addView(createItem(texts[i], Color.parseColor("#333333"), listeners[i]));
        }
        return itemLayout;
    }

    /** The block of rows (radius 8dp) and 8dp below it "取消", which closes the menu. */
    protected View bottomMenu(String[] texts, View.OnClickListener... listeners) {
        // Must be set here, inside createMenu, so the flag is in place by the time onStart runs.
        atBottom = true;
        LinearLayout parentLayout = new LinearLayout(getActivity());
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setPadding(dp2px(10), 0, dp2px(10), dp2px(10));
        parentLayout.addView(rowBlock(8, texts, listeners), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancelItem = createItem("取消", Color.parseColor("#666666"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss does not throw if the activity's state has already been
                // saved.
                dismissAllowingStateLoss();
            }
        });
        cancelItem.setBackgroundDrawable(roundBackground(8));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp2px(52));
        // The cancel row is a separate rounded block 8dp below the rows, not one more row inside
        // it.
        cancelParams.topMargin = dp2px(8);
        parentLayout.addView(cancelItem, cancelParams);
        return parentLayout;
    }

    private GradientDrawable roundBackground(int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#ffffff"));
        gradientDrawable.setCornerRadius(dp2px(radius));
        return gradientDrawable;
    }

    protected TextView createItem(String text, int color, View.OnClickListener listener) {
        TextView item = new TextView(getActivity());
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(color);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(listener);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(52)));
        return item;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // A transparent window, so only the white rounded blocks show.
        window.setBackgroundDrawable(new ColorDrawable(0));
        if (atBottom) {
            window.setGravity(Gravity.BOTTOM);
            // The window fills the screen width, and the 10dp side padding in bottomMenu keeps the
            // blocks off the screen edges.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            // A screen 1080px wide gives a window 756px wide.
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.7),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected int dp2px(float dpValue) {
        // Needs the fragment to be attached, because the density comes from getActivity().
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

package com.torrivel.plus.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Menu shown on a long press of a chat message, with "复制" and "删除". Each entry only runs the
 * listener the chat screen gave it; the listener dismisses the dialog.
 */
public class MessageActionDialog extends MenuDialogFragment {

    private View.OnClickListener deleteListener;
    private View.OnClickListener copyListener;

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setCopyListener(View.OnClickListener copyListener) {
        this.copyListener = copyListener;
    }

    @Override
    protected View createMenu() {
        return rowBlock(4, new String[]{"复制", "删除"}, copyListener, deleteListener);
    }

    /** The rows of this menu are a list: text on the left, 20dp in. */
    @Override
    protected TextView createItem(String text, int color, View.OnClickListener listener) {
        TextView item = super.createItem(text, color, listener);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(dp2px(20), 0, dp2px(20), 0);
        return item;
    }
}

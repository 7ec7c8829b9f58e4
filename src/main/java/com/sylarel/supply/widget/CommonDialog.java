/*
 * Wraps one AlertDialog built from a custom layout with a title, a message and two text buttons.
 * The constructor inflates the layout and fixes the dialog width once. Each showDialog call
 * refills the texts and listeners of the same views before showing, so one instance can be reused.
 */
package com.sylarel.supply.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylarel.mallbase.utils.CommonUtil;
import com.sylarel.supply.R;

public class CommonDialog {
    private TextView tv_dialog_title;
    private TextView tv_dialog_content;
    private TextView btn_left;
    private TextView btn_right;
    private AlertDialog mDialog;
    private int mWidth = 0;

    public CommonDialog(Context context) {
        // The layout is inflated without a parent; the dialog takes it as its content through
        // setView.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_common_dialog, null, false);
        mDialog = new AlertDialog.Builder(context).setView(contentView).create();
        tv_dialog_title = contentView.findViewById(R.id.tv_dialog_title);
        tv_dialog_content = contentView.findViewById(R.id.tv_dialog_content);
        btn_left = contentView.findViewById(R.id.btn_left);
        btn_right = contentView.findViewById(R.id.btn_right);
        // Divides before multiplying, so the width is truncated first: a 1083 px window gives 1083
        // / 5 = 216, then 216 * 4 = 864.
        mWidth = CommonUtil.getWindowWidth(context) / 5 * 4;
    }

    public void showDialog(String title, String content, String positive, String negative,
                           View.OnClickListener positiveListener, View.OnClickListener negativeListener) {

        tv_dialog_title.setText(title);
        tv_dialog_content.setText(content);
        btn_left.setText(positive);
        btn_right.setText(negative);
        // The left button carries the positive label and listener. A listener that should close
        // the dialog must call dismiss().
        btn_left.setOnClickListener(positiveListener);
        btn_right.setOnClickListener(negativeListener);
        mDialog.show();
        // The width is set after show(), so the window keeps four-fifths of the screen width,
        // while its height wraps the content.
        mDialog.getWindow().setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}

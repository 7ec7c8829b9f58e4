/*
 * Shows a non-cancelable dialog with a progress bar while a given number of images is saved.
 * showDialog sets a message built from the image count, attaches the cancel listener and sizes the
 * window. The caller moves the bar with setMaxProgress and setProgress, or fills it with
 * setProgress100, and closes the dialog with dismiss.
 */
package com.sylarel.supply.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylarel.mallbase.utils.CommonUtil;
import com.sylarel.supply.R;

public class ImageDownloadDialog {

    private ProgressBar pb_download;
    private TextView tv_dn;
    private TextView tv_cancel;
    private AlertDialog mDialog;
    private int mWidth;
    private Context mContext;

    public ImageDownloadDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_image_download_dialog, null, false);
        mDialog = new AlertDialog.Builder(context)
                .setView(view).create();
        pb_download = view.findViewById(R.id.pb_download);
        tv_dn = view.findViewById(R.id.tv_dn);
        tv_cancel = view.findViewById(R.id.tv_cancel);

        int width = CommonUtil.getWindowWidth(context);
        // Four fifths of the window width, with integer division first: a 1000 px window gives
        // 800.
        mWidth = width / 5 * 4;
        mContext = context;
    }

    public void showDialog(int total, View.OnClickListener listener) {
        tv_dn.setText(mContext.getString(R.string.save_image_with_num, total));
        tv_cancel.setOnClickListener(listener);
        // The back key and outside taps do not close it, so the caller must call dismiss, for
        // example from the cancel listener.
        mDialog.setCancelable(false);
        mDialog.show();
        mDialog.getWindow().setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setProgress(int progress) {
        pb_download.setProgress(progress);
    }

    public void setProgress100() {
        // This reads the bar's current max, so it fills to whatever setMaxProgress last set.
        pb_download.setProgress(pb_download.getMax());
    }

    public void setMaxProgress(int max) {
        pb_download.setMax(max);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}

/*
 * Wraps an AlertDialog that offers an app update and then reports the download on its single
 * button. showDialog fills in the title and content and attaches the caller's click listener.
 * setDownloadProgress turns the button into a disabled progress readout, and setDownloadFinish
 * enables it again and records the file. The listener can call isDownloadSuccess and
 * getDownloadFile to choose between starting the download and installing the file.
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

import java.io.File;

public class AppUpdateDialog {
    private AlertDialog mDialog;
    private TextView tv_dialog_title;
    private TextView tv_dialog_content;
    private TextView btn_upgrade;

    private int mWidth = 0;
    private File mFile;
    private boolean mDownloadSuccess = false;

    public AppUpdateDialog(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.activity_app_update, null, false);
        mDialog = new AlertDialog.Builder(context, R.style.dialog).setView(view).create();
        tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
        tv_dialog_content = view.findViewById(R.id.tv_dialog_content);
        btn_upgrade = view.findViewById(R.id.btn_upgrade);
        int width = CommonUtil.getWindowWidth(context);
        // The width is four fifths of the window, and the division runs first on integers: a 1080
        // px window gives 1080 / 5 * 4 = 864.
        mWidth = width / 5 * 4;
    }

    public void setDownloadProgress(int progress){
        // The label shows the percentage as given, and disabling the button keeps clicks from
        // reaching the listener while the download runs.
        btn_upgrade.setText("正在下载："+progress+"%");
        btn_upgrade.setEnabled(false);
    }

    public void setDownloadFinish(File file){
        // Once set, this stays true for the life of the dialog, because nothing here resets it.
        mDownloadSuccess = true;
        btn_upgrade.setText("点击安装");
        btn_upgrade.setEnabled(true);
        mFile = file;
    }

    public File getDownloadFile(){
        return mFile;
    }

    public boolean isDownloadSuccess(){
        return mDownloadSuccess;
    }

    public void showDialog(String title, String content, boolean force, View.OnClickListener listener){
        tv_dialog_title.setText(title);
        tv_dialog_content.setText(content);
        btn_upgrade.setOnClickListener(listener);
        // A forced update makes the dialog non-cancelable, so the back key and outside taps do not
        // close it.
        mDialog.setCancelable(!force);
        mDialog.show();
        // The width is applied to the window of the dialog that is already showing, and the height
        // wraps the content.
        mDialog.getWindow().setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss(){
        mDialog.dismiss();
    }
}

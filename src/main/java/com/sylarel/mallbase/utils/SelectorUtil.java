/*
 * Builds StateListDrawables that switch between a normal and an alternate image, either from
 * resource ids at once or from two image URLs fetched off the main thread. The local overloads
 * load both resources and set the result as the view's background straight away. The network
 * overloads run an AsyncTask: doInBackground downloads both images through loadImageFromNet and
 * assembles the drawable, then onPostExecute applies it on the UI thread, as the background of an
 * ImageView or as the button image of a RadioButton keyed on the checked state.
 */
package com.sylarel.mallbase.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.IOException;
import java.net.URL;

/**
 * 选择器生成工具类
 * 本地选择器生成、网络下载生成的工具方法
 */

public class SelectorUtil {

    /**
     * 从本地设置button的选择器
     */
    public static void addSelectorFromDrawable(Context context, int normalDrawableId, int pressDrawableId, ImageView imgBtn) {
        StateListDrawable sd = new StateListDrawable();
        Drawable normalDrawable = context.getResources().getDrawable(normalDrawableId);
        Drawable pressDrawable = context.getResources().getDrawable(pressDrawableId);
        // The pressed state is added first because a StateListDrawable uses the first entry whose
        // state set matches; the negated attribute then covers every unpressed state.
        sd.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        sd.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        imgBtn.setBackgroundDrawable(sd);
    }

    /**
     * 从本地设置button的选择器
     */
    public static void addSelectorFromDrawable(Context context, int normalDrawableId, int pressDrawableId, Button imgBtn) {
        StateListDrawable sd = new StateListDrawable();
        Drawable normalDrawable = context.getResources().getDrawable(normalDrawableId);
        Drawable pressDrawable = context.getResources().getDrawable(pressDrawableId);
        sd.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        sd.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        imgBtn.setBackgroundDrawable(sd);
    }


    /**
     * 从网络下载图片设置ImageView的选择器
     *
     * @param clazz            传递过来当前的Activity类型，用来做Log显示
     */
    public static void addSeletorFromNet(final Class clazz, final String normalDrawableId, final String pressDrawableId, final ImageView imgBtn) {
        AsyncTask<Void, Void, Drawable> task = new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... params) {
                StateListDrawable sd = new StateListDrawable();
                Drawable normalDrawable = loadImageFromNet(clazz, normalDrawableId);
                Drawable pressDrawable = loadImageFromNet(clazz, pressDrawableId);
                sd.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
                sd.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                return sd;
            }

            @Override
            protected void onPostExecute(Drawable resultDrawable) {
                super.onPostExecute(resultDrawable);
                // Runs on the UI thread, so the view may be changed here.
                imgBtn.setBackgroundDrawable(resultDrawable);
            }
        };
        // The task must be started from the UI thread, and the view changes only after both
        // downloads have finished.
        task.execute();
    }

    /**
     * 从网络下载图片设置RadioButton的选择器
     *
     * @param clazz            传递过来当前的Activity类型，用来做Log显示
     */
    public static void addSeletorFromNet(final Class clazz, final String normalDrawableId, final String pressDrawableId, final RadioButton imgBtn) {
        AsyncTask<Void, Void, Drawable> task = new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... params) {
                StateListDrawable sd = new StateListDrawable();
                Drawable normalDrawable = loadImageFromNet(clazz, normalDrawableId);
                Drawable pressDrawable = loadImageFromNet(clazz, pressDrawableId);
                // Uses the checked state instead of pressed, so the second URL's image shows while
                // the RadioButton is checked.
                sd.addState(new int[]{android.R.attr.state_checked}, pressDrawable);
                sd.addState(new int[]{-android.R.attr.state_checked}, normalDrawable);
                return sd;
            }

            @Override
            protected void onPostExecute(Drawable resultDrawable) {
                super.onPostExecute(resultDrawable);
                imgBtn.setButtonDrawable(resultDrawable);
            }
        };
        task.execute();
    }

    /**
     * 根据URL从网络下载图片生成Drawable对象
     *
     * @param clazz Activity类型，用来做Log显示
     * @return 返回图片生成的Drawable
     */
    private static Drawable loadImageFromNet(Class clazz, String url) {
        Drawable drawable = null;
        try {
            // The URL's hash only names the drawable source; any IOException, including a
            // malformed URL, is logged under the caller's class name and yields null.
            drawable = Drawable.createFromStream(new URL(url).openStream(), url.hashCode() + ".jpg");
        } catch (IOException e) {
            Log.e(clazz.getName(), e.getLocalizedMessage());
        }
        return drawable;
    }

}

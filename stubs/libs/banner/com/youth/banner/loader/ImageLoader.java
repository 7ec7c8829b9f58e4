/*
 * Stands in for com.youth.banner.loader.ImageLoader of the youth Banner 1.x library (not served in
 * 1.x): what a Banner asks to show each image path in its page's ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

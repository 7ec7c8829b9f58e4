/*
 * Stand-in for the NetEase IM UI kit's MoonUtil (the kit is not served): shows message text in a
 * TextView with @-mentions highlighted. This stand-in has no emoji images, so emoji tags stay text.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoonUtil {
    private static final Pattern MENTION = Pattern.compile("@[^\\s@]+");
    private static final int MENTION_COLOR = 0xFF1E88E5;

    public static void identifyFaceExpressionAndATags(Context context, TextView textView, String value, int align) {
        SpannableString text = new SpannableString(value == null ? "" : value);
        Matcher matcher = MENTION.matcher(text);
        while (matcher.find()) {
            text.setSpan(new ForegroundColorSpan(MENTION_COLOR), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }
}

/*
 * Inflates a tip layout into this LinearLayout and turns two phrases in the tip string into
 * tappable links. Each phrase comes from its own string resource. It is found in the full tip text
 * and covered with a UrlClickableSpan for its URL. All three constructors run the same setup.
 */
package com.sylarel.supply.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylarel.supply.R;
import com.sylarel.supply.utils.UrlClickableSpan;

public class FirstTipView extends LinearLayout {
    private TextView mTvContent;
    private Context mContext;
    public FirstTipView(Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    public FirstTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    public FirstTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initUI();
    }

    private void initUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_first_entry_tip, this);
        mTvContent = findViewById(R.id.tv_content);
        // The offsets found in text also fit spannableString, because both are built from the same
        // string resource.
        SpannableString spannableString = new SpannableString(mContext.getString(R.string.first_entry_tip));
        String url1 = "https://terms.example/yhxy/index.html";
        UrlClickableSpan urlClickableSpan1 = new UrlClickableSpan(url1);
        String text = mContext.getString(R.string.first_entry_tip);
        String fuwuText = mContext.getString(R.string.first_tip_fuwu);
        String yinshiText = mContext.getString(R.string.first_tip_yinshi);
        // indexOf returns the first match only, so the span covers the first place where the
        // phrase appears.
        int fuwuIndex = text.indexOf(fuwuText);
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the range joins the span, but
        // text inserted at its end does not.
        spannableString.setSpan(urlClickableSpan1, fuwuIndex, fuwuIndex+fuwuText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        String url2 = "https://terms.example/ysxy/index.html";
        UrlClickableSpan urlClickableSpan2 = new UrlClickableSpan(url2);
        int yinshiIndex = text.indexOf(yinshiText);
        spannableString.setSpan(urlClickableSpan2, yinshiIndex, yinshiIndex+yinshiText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mTvContent.setText(spannableString);
        // Without LinkMovementMethod the spans are still drawn, but taps on the TextView are not
        // passed to them.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

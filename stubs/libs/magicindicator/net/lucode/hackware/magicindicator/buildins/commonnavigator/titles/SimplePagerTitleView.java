/*
 * Stands in for
 * net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView of the
 * MagicIndicator library (not served): a one-line centred text title shown in selectedColor when
 * selected and in normalColor otherwise.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class SimplePagerTitleView extends TextView implements IMeasurablePagerTitleView {
    protected int mSelectedColor;
    protected int mNormalColor;

    public SimplePagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    private float textWidth() {
        return getPaint().measureText(getText().toString());
    }

    private float textHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    public int getContentLeft() {
        // Relative to this view here; the library's SimplePagerTitleView adds getLeft() to its
        // content left and right.
        return (int) (getLeftInner() - textWidth() / 2);
    }

    @Override
    public int getContentTop() {
        return (int) ((getHeight() - textHeight()) / 2);
    }

    @Override
    public int getContentRight() {
        return (int) (getLeftInner() + textWidth() / 2);
    }

    @Override
    public int getContentBottom() {
        return (int) ((getHeight() + textHeight()) / 2);
    }

    /** Centre of the space between the paddings, where the centred text sits. */
    private float getLeftInner() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }
}

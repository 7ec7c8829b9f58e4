/*
 * Stands in for com.bigkoo.pickerview.builder.OptionsPickerBuilder of the Android-PickerView library
 * (not served): collects the look of an options picker and the listener told of the choice, then
 * builds the OptionsPickerView.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    public final Context context;
    public final OnOptionsSelectListener optionsSelectListener;
    public String textContentTitle = "";
    public String textContentConfirm = "确定";
    public String textContentCancel = "取消";
    public int textColorConfirm = Color.BLUE;
    public int textColorCancel = Color.BLUE;
    public int textColorCenter = Color.BLACK;
    public int dividerColor = Color.LTGRAY;
    public int bgColorWheel = Color.WHITE;
    public int textSizeContent = 18;
    public int textSizeSubmitCancel = 17;
    public int textSizeTitle = 18;
    public float lineSpacingMultiplier = 1.6f;
    public boolean isAlphaGradient;
    public boolean isCenterLabel = true;
    public boolean isDialog;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setTitleText(String text) {
        textContentTitle = text;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int color) {
        dividerColor = color;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        textColorCenter = color;
        return this;
    }

    /** Size, in sp, of the wheel items. */
    public OptionsPickerBuilder setContentTextSize(int size) {
        textSizeContent = size;
        return this;
    }

    /** Size, in sp, of the confirm and cancel buttons. */
    public OptionsPickerBuilder setSubCalSize(int size) {
        textSizeSubmitCancel = size;
        return this;
    }

    public OptionsPickerBuilder setTitleSize(int size) {
        textSizeTitle = size;
        return this;
    }

    /** Height of a wheel row as a multiple of the text height. */
    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        return this;
    }

    /** Whether rows fade out towards the top and bottom of a wheel. */
    public OptionsPickerBuilder isAlphaGradient(boolean alphaGradient) {
        isAlphaGradient = alphaGradient;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        textColorConfirm = color;
        return this;
    }

    public OptionsPickerBuilder setSubmitText(String text) {
        textContentConfirm = text;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int color) {
        textColorCancel = color;
        return this;
    }

    public OptionsPickerBuilder setCancelText(String text) {
        textContentCancel = text;
        return this;
    }

    public OptionsPickerBuilder setBgColor(int color) {
        bgColorWheel = color;
        return this;
    }

    /** Kept for the callers' chains; the wheels here carry no unit labels to place. */
    public OptionsPickerBuilder isCenterLabel(boolean centerLabel) {
        isCenterLabel = centerLabel;
        return this;
    }

    /** true shows the picker in its own dialog; false lays it over the bottom of the activity. */
    public OptionsPickerBuilder isDialog(boolean dialog) {
        isDialog = dialog;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}

/*
 * Stands in for com.bigkoo.pickerview.listener.OnOptionsSelectListener of the Android-PickerView
 * library (not served): told the index chosen on each of the three wheels when the picker is
 * confirmed, and the confirm button.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}

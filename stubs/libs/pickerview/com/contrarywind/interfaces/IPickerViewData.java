/*
 * Stands in for com.contrarywind.interfaces.IPickerViewData of the Android-PickerView library (not
 * served): an option that names the text its picker wheel shows.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}

package com.zendeza.ccbad.pi.setting.address_picker;

/**
 * Wheel changed listener interface.
 * <p>The aim of this interface is to indicate AddressPickerWheelView state changes.</p>
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the AddressPickerWheelView object whose state has changed
     * @param oldValue the old AddressPickerWheelView value
     * @param newValue the new AddressPickerWheelView value
     */
    void onChanged(AddressPickerWheelView wheel, int oldValue, int newValue);
}

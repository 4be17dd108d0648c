package com.zendeza.ccbad.pi.setting.address_picker;

/**
 * Wheel scrolled listener interface.
 * <p>The aim of this interface is to indicate the fact AddressPickerWheelView is in scrolling 
 * state.</p>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the AddressPickerWheelView view whose state has changed.
     */
    void onScrollingStarted(AddressPickerWheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the AddressPickerWheelView view whose state has changed.
     */
    void onScrollingFinished(AddressPickerWheelView wheel);
}

// Stand-in for CityPicker (me.leefeng.citypicker.CityPicker): a province/city picker over an activity. The app only
// makes one and, on back, asks whether it shows and closes it; nothing in the app opens it, so this stand-in has no
// show() and is never showing.
package me.leefeng.citypicker;

import android.app.Activity;

public class CityPicker {
    private boolean showing;

    public CityPicker(Activity activity, CityPickerListener listener) {
    }

    public boolean isShow() {
        return showing;
    }

    public void close() {
        showing = false;
    }
}

// Stand-in for CityPicker's CityPickerListener (me.leefeng.citypicker): receives the city the user picked.
package me.leefeng.citypicker;

public interface CityPickerListener {
    void getCity(String city);
}

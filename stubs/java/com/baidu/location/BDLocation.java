// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one fix, with its address when the
// client's option asks for it (otherwise the address getters give null).
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String coorType;
    private final Places.Place place;

    BDLocation(double latitude, double longitude, String coorType, Places.Place place) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.coorType = coorType;
        this.place = place;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCoorType() {
        return coorType;
    }

    public String getAddrStr() {
        return place == null ? null : Places.COUNTRY + place.address();
    }

    public String getCountry() {
        return place == null ? null : Places.COUNTRY;
    }

    public String getProvince() {
        return place == null ? null : Places.PROVINCE;
    }

    public String getCity() {
        return place == null ? null : Places.CITY;
    }

    public String getCityCode() {
        return place == null ? null : Places.CITY_CODE;
    }

    public String getDistrict() {
        return place == null ? null : place.district;
    }
}

// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode): the address of a
// point, from the nearest entry of the stand-in's place list (com.baidu.location.Places).
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
    private final String address;
    private final AddressComponent addressDetail;

    ReverseGeoCodeResult(String address, AddressComponent addressDetail) {
        this.address = address;
        this.addressDetail = addressDetail;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
    }
}

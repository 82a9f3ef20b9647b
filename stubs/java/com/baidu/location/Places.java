// Part of the Baidu location and geocoding stand-ins (not an SDK class): the one small place list that the
// location fixes' addresses and reverse geocoding come from. The nearest entry to a point gives its address.
// Points are BD09LL, a few places in Chengdu.
package com.baidu.location;

public final class Places {
    public static final String COUNTRY = "中国";
    public static final String PROVINCE = "四川省";
    public static final String CITY = "成都市";
    public static final String CITY_CODE = "75";

    public static final class Place {
        public final double latitude;
        public final double longitude;
        public final String district;
        public final String street;
        public final String streetNumber;

        Place(double latitude, double longitude, String district, String street, String streetNumber) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.district = district;
            this.street = street;
            this.streetNumber = streetNumber;
        }

        /** Province, city, district, street and number, as an address line. */
        public String address() {
            return PROVINCE + CITY + district + street + streetNumber;
        }
    }

    private static final Place[] PLACES = {
            new Place(30.6574, 104.0658, "青羊区", "人民南路一段", "86号"),
            new Place(30.6637, 104.0536, "青羊区", "长顺上街", "127号"),
            new Place(30.6563, 104.0805, "锦江区", "春熙路", "9号"),
            new Place(30.6463, 104.0479, "武侯区", "武侯祠大街", "231号"),
            new Place(30.6964, 104.0733, "金牛区", "二环路北二段", "6号"),
            new Place(30.7353, 104.1460, "成华区", "熊猫大道", "1375号"),
            new Place(30.5706, 104.0637, "武侯区", "天府大道北段", "1700号"),
    };

    private Places() {
    }

    /** The entry nearest to the point (compared on the flat map, with longitude shortened by latitude). */
    public static Place nearest(double latitude, double longitude) {
        Place best = PLACES[0];
        double bestDistance = Double.MAX_VALUE;
        double k = Math.cos(Math.toRadians(latitude));
        for (Place place : PLACES) {
            double dLat = place.latitude - latitude;
            double dLng = (place.longitude - longitude) * k;
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                best = place;
                bestDistance = distance;
            }
        }
        return best;
    }
}

// Stand-in for the Baidu search SDK's GeoCodeResult (com.baidu.mapapi.search.geocode): the result of a forward
// geocode, which the app never asks for (so the stand-in never makes one).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
    private GeoCodeResult() {
    }
}

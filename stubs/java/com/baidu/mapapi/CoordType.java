// Stand-in for the Baidu Map SDK's CoordType (com.baidu.mapapi): the coordinate type of the map's LatLngs.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}

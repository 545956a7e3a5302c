// Stand-in for the Tencent map SDK, not Tencent's code: a point in degrees.
package com.tencent.tencentmap.mapsdk.maps.model

class LatLng(val latitude: Double, val longitude: Double)

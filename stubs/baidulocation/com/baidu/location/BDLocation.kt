// Stand-in for Baidu LBS com.baidu.location.BDLocation: one location fix with its address parts.
package com.baidu.location

class BDLocation {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var province: String? = null
    var city: String? = null
    var district: String? = null
}

package com.zero.xbzx.module.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import com.baidu.location.BDLocation
import com.zero.xbzx.App
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import java.util.Locale
import java.util.concurrent.Executors

/**
 * One-shot location for the forms that ask for the user's region: the newest fix the device has
 * (GPS or network), turned into province / city / district by the Geocoder, is posted on the bus as
 * "location_complete" with a [BDLocation]; no permission, no fix or no address posts "location_fail".
 */
class ChatLocationManager private constructor() {

    private val executor = Executors.newSingleThreadExecutor()

    @Volatile
    private var generation = 0

    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun startLocation() {
        val run = ++generation
        val context = App.instance().context
        executor.execute {
            val result = try {
                locate(context)
            } catch (e: RuntimeException) {
                null
            }
            // a release() or a newer request since this one started drops its answer
            if (run != generation) return@execute
            if (result != null) {
                EventBus.getInstance().post(BusEvent("location_complete", result))
            } else {
                EventBus.getInstance().post(BusEvent("location_fail"))
            }
        }
    }

    /** Drops the answer of a request that is still running. */
    fun release() {
        generation++
    }

    private fun locate(context: Context): BDLocation? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return null
        var best: Location? = null
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)) {
            val fix = try {
                manager.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                null
            } catch (e: IllegalArgumentException) {
                null
            } ?: continue
            if (best == null || fix.time > best.time) best = fix
        }
        val fix = best ?: return null
        val address = try {
            @Suppress("DEPRECATION")
            Geocoder(context, Locale.CHINA).getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        } ?: return null
        if (address.adminArea.isNullOrEmpty() && address.locality.isNullOrEmpty()) return null
        return BDLocation().apply {
            latitude = fix.latitude
            longitude = fix.longitude
            province = address.adminArea
            city = address.locality ?: address.adminArea
            district = address.subLocality ?: ""
        }
    }

    companion object {
        private val INSTANCE = ChatLocationManager()

        @JvmStatic
        fun getInstance(): ChatLocationManager = INSTANCE
    }
}

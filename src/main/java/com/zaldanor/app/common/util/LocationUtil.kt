/*
 * Converts map coordinates between WGS-84 and GCJ-02 and formats distances for display. Both
 * conversions compute the same offset from transformLat and transformLon, measured from 105°E,
 * 35°N, and turn it into degrees with the ellipsoid constants below. wgs84_to_gcj02 adds the
 * offset and gcj02_to_wgs84 subtracts it. formatDistance picks miles or kilometres from the app
 * locale.
 */
package com.zaldanor.app.common.util

import com.zaldanor.base.viewmodel.AppViewModel
import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object LocationUtil {
    /**
     * 从wgs84获取gcj02坐标
     * @param wgs84 wgs84坐标
     * @return 火星坐标系(gcj02)的坐标
     */
    fun wgs84_to_gcj02(wgs84: LatLng): LatLng {
        val latitude = wgs84.latitude
        val longitude = wgs84.longitude
        var dLat: Double = transformLat(longitude - 105.0, latitude - 35.0)
        var dLon: Double = transformLon(longitude - 105.0, latitude - 35.0)
        val radLat: Double = latitude / 180.0 * pi
        var magic: Double = sin(radLat)
        magic = 1 - eccentricitySquared * magic * magic
        val sqrtMagic: Double = sqrt(magic)
        // Converts the offsets to degrees. Latitude is divided by the meridian radius
        // a(1−e²)/(1−e²·sin²φ)^1.5, and longitude by the parallel radius a·cosφ/√(1−e²·sin²φ).
        dLat = dLat * 180.0 / (semiMajorAxis * (1 - eccentricitySquared) / (magic * sqrtMagic) * pi)
        dLon = dLon * 180.0 / (semiMajorAxis / sqrtMagic * cos(radLat) * pi)
        return LatLng(latitude + dLat, longitude + dLon)
    }

    /**
     * 从gcj02获取wgs84坐标
     * @param latLng gcj02坐标
     * @return wgs84坐标
     */
    fun gcj02_to_wgs84(latLng: LatLng): LatLng {
        val latitude = latLng.latitude
        val longitude = latLng.longitude
        var dLat: Double = transformLat(longitude - 105.0, latitude - 35.0)
        var dLon: Double = transformLon(longitude - 105.0, latitude - 35.0)
        val radLat: Double = latitude / 180.0 * pi
        var magic: Double = sin(radLat)
        magic = 1 - eccentricitySquared * magic * magic
        val sqrtMagic: Double = sqrt(magic)
        dLat = dLat * 180.0 / (semiMajorAxis * (1 - eccentricitySquared) / (magic * sqrtMagic) * pi)
        dLon = dLon * 180.0 / (semiMajorAxis / sqrtMagic * cos(radLat) * pi)
        // This equals latitude − dLat. The offset is evaluated at the GCJ-02 point instead of the
        // unknown WGS-84 point, so this only approximately reverses wgs84_to_gcj02.
        return LatLng(2 * latitude - (latitude + dLat), 2 * longitude - (longitude + dLon))
    }

    // 纬度偏移量
    private fun transformLat(x: Double, y: Double): Double {
        var ret: Double = (-100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * sqrt(abs(x)))
        ret += ((20.0 * sin(6.0 * x * pi) + 20.0 * sin(2.0 * x * pi)) * 2.0 / 3.0)
        ret += ((20.0 * sin(y * pi) + 40.0 * sin(y / 3.0 * pi)) * 2.0 / 3.0)
        ret += ((160.0 * sin(y / 12.0 * pi) + 320 * sin(y * pi / 30.0)) * 2.0 / 3.0)
        return ret
    }

    // 经度偏移量
    private fun transformLon(x: Double, y: Double): Double {
        var ret: Double = (300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
                * sqrt(abs(x)))
        ret += ((20.0 * sin(6.0 * x * pi) + 20.0 * sin(2.0 * x * pi)) * 2.0 / 3.0)
        ret += ((20.0 * sin(x * pi) + 40.0 * sin(x / 3.0 * pi)) * 2.0 / 3.0)
        ret += ((150.0 * sin(x / 12.0 * pi) + 300.0 * sin(x / 30.0
                * pi)) * 2.0 / 3.0)
        return ret
    }

    private const val pi = 3.141592653589793
    // 卫星椭球坐标投影到平面地图坐标系的投影因子
    private const val semiMajorAxis = 6378245.0
    // 椭球的偏心率平方
    private const val eccentricitySquared = 0.00669342162296594323


    /**
     * Only en_US and en_GB get miles. Values under 0.3 show as under a quarter, and values up to 1
     * take the singular unit. For example, 5000 m in en_US is 3.107 miles, giving "3.1 miles", and
     * 200 m elsewhere is 0.2 km, giving "< ¼ km".
     */
    fun formatDistance(distance: Int): String {
        val locale = AppViewModel.getInstance().locale
        val isMile = ("en_US" == locale || "en_GB" == locale)
        val value: Double = distance / if (isMile) 1609.344 else 1000.0
        val unit = if (isMile) "mile" else "km"
        val units = if (isMile) "miles" else "km"

        return when {
            value < 0.3 -> "< ¼ $unit"
            value <= 1 -> String.format(Locale.US, "%.1f $unit", value)
            else -> String.format(Locale.US, "%.1f $units", value)
        }
    }
}

/*
 * Groups two-letter ISO 3166-1 region codes as compile-time string constants.
 */
package com.zaldanor.base.utils

object CountryCode {

    const val CHINA_MAINLAND = "CN"

    const val CHINA_HONGKONG = "HK"

    const val CHINA_TAIWAN = "TW"

    const val FRANCE = "FR"

    const val ENGLAND = "GB"

    const val AMERICA = "US"
}

/*
 * Device platform enum whose only constant is ANDROID.
 */
package com.mirivex.generatedAPI.api.enums;

public enum DeviceType {
    ANDROID
}

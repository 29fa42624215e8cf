/*
 * Social network type enum with None as its only constant.
 */
package com.mirivex.generatedAPI.api.enums;

public enum SnsType {
    None
}

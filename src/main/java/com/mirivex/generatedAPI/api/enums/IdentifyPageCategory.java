/*
 * Identify-page category enum with CategoryUnknown as its only constant.
 */
package com.mirivex.generatedAPI.api.enums;

public enum IdentifyPageCategory {
    CategoryUnknown
}

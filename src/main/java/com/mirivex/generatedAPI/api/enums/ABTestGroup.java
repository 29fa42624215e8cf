/*
 * A/B test group enum whose only constant is FirstOpenVipPage.
 */
package com.mirivex.generatedAPI.api.enums;

public enum ABTestGroup {
    FirstOpenVipPage
}

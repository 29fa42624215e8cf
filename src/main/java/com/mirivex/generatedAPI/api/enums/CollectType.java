/*
 * Collect kind enum with the two constants TypeHomepage and TypeItem.
 */
package com.mirivex.generatedAPI.api.enums;

public enum CollectType {
    TypeHomepage, TypeItem
}

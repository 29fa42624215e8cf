/*
 * Tab ids run from 1 to 3, and there is no lookup from an int back to a constant.
 */
package com.mirivex.generatedAPI.api.enums;

// value is what GetAppConfigMessage.tabList holds.
public enum TabEnum {
    Explore(1), Community(2), Wallpaper(3);

    public final int value;

    TabEnum(int value) {
        this.value = value;
    }
}

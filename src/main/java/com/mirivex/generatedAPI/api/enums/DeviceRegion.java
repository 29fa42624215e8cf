/*
 * Region enum; valueOf("japan") throws because constant names match case-sensitively.
 */
package com.mirivex.generatedAPI.api.enums;

// Only Japan has a region of its own; elsewhere the region is null.
public enum DeviceRegion {
    Japan
}

/*
 * Result origin enum whose only constant is RECOGNIZE.
 */
package com.mirivex.generatedAPI.api.enums;

public enum ResultFrom {
    RECOGNIZE
}

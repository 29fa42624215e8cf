/*
 * Commit kinds Normal and VipSupport; valueOf needs the exact, case-sensitive name.
 */
package com.mirivex.generatedAPI.api.enums;

public enum CommitType {
    Normal, VipSupport
}

/*
 * Report reasons carry the ints 1 to 4. fromValue scans values() linearly, so fromValue(3) gives
 * TypeContentError and fromValue(0) gives null.
 */
package com.mirivex.generatedAPI.api.enums;

public enum ReportReasonType {
    TypeSpamImage(1), TypeMisidentification(2), TypeContentError(3), TypeOthers(4);

    private final int value;

    ReportReasonType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    // null when no reason has this value
    public static ReportReasonType fromValue(int value) {
        for (ReportReasonType type : values()) {
            if (type.value == value) return type;
        }
        return null;
    }
}

/*
 * Payment products paired with fixed ints: Year19 is 1 and Year19_7DT is 2.
 */
package com.mirivex.generatedAPI.api.enums;

public enum PaymentProductType {
    Year19(1), Year19_7DT(2);

    private final int value;

    PaymentProductType(int value) {
        this.value = value;
    }

    // Logged with billing events.
    public int getValue() {
        return value;
    }
}

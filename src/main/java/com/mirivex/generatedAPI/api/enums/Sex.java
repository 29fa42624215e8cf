package com.mirivex.generatedAPI.api.enums;

// No value is named by the app; requests pass null.
public enum Sex {
}

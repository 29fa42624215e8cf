/*
 * Photo source enum with the constants CAMERA and ALBUM.
 */
package com.mirivex.generatedAPI.api.enums;

public enum PhotoFrom {
    CAMERA, ALBUM
}

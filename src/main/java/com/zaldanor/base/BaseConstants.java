/*
 * Shared string constants for the database file name, the channel tag and the public directory
 * name.
 */
package com.zaldanor.base;

public interface BaseConstants {
    String DATABASE_NAME = "picturefish.db";
    String PACKAGE_CHANNEL = "google";
    String PUBLIC_FILE_DIR = "PictureFish";
}

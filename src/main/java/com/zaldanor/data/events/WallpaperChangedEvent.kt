/*
 * Marker class with no fields; receivers act on its type alone.
 */
package com.zaldanor.data.events

class WallpaperChangedEvent()

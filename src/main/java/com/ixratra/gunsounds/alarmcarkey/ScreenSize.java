/*
 * Mutable static screen size in pixels. SelectKeyActivity overwrites these defaults.
 */
package com.ixratra.gunsounds.alarmcarkey;

public class ScreenSize {
    public static int width = 480;
    public static int height = 800;
}

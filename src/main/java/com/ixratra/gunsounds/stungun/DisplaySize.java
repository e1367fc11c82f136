/*
 * Holds two mutable static dimensions, defaulting to 480 by 800.
 */
package com.ixratra.gunsounds.stungun;

public class DisplaySize {
    public static int width = 480;
    public static int height = 800;

}

/*
 * Holds the position and pixel size of one text label placed by saveStringBitmap.
 */
package com.velrito.efunfunplatformbasesdk.util;

class BitmapParamsObject {
    public float left;
    public float top;
    public int width;
    public int heigh;
}

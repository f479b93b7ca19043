/*
 * Width and height pair with value equality.
 */
package com.netease.cm.core.module.image.internal;

public class Size{

    private int width;

    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares with getClass rather than instanceof, so an instance of a subclass never equals
        // a plain Size.
        if (o == null || getClass() != o.getClass()) return false;

        Size size = (Size) o;

        if (width != size.width) return false;
        return height == size.height;

    }

    @Override
    public int hashCode() {
        // The hash combines both fields, so swapped sizes differ: width 2 and height 3 give 31*2+3
        // = 65, while 3 and 2 give 95.
        int result = width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        return "Size{" +
                "mWidth=" + width +
                ", mHeight=" + height +
                '}';
    }
}

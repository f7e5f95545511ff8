/*
 * An immutable width-and-height pair: both fields are set once in the constructor and never
 * change.
 */
package net.brivabex.bitmap;

/**
 * Width and height of a bitmap.
 */
public class BitmapSize {

    private final int width;
    private final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * For 640x480 this gives 640; when both sides are equal, it gives that value.
     */
    public int getLargestSide() {
        return Math.max(width, height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}

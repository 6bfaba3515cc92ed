// Small replacement for support RenderScript's Allocation: a copy of a bitmap's pixels that a script reads or writes, and copies back into a bitmap.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {
    final RenderScript rs;
    final int width;
    final int height;
    /** ARGB, not premultiplied, row by row. */
    final int[] pixels;

    private Allocation(RenderScript rs, int width, int height) {
        this.rs = rs;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        rs.validate();
        Allocation a = new Allocation(rs, bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(a.pixels, 0, a.width, 0, 0, a.width, a.height);
        return a;
    }

    /** Writes the pixels into {@code bitmap} (same size), which may also be an immutable one. */
    public void copyTo(Bitmap bitmap) {
        rs.validate();
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            throw new IllegalArgumentException("bitmap size differs from the allocation");
        }
        if (bitmap.isMutable()) {
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return;
        }
        // An immutable ARGB_8888 bitmap takes its memory as premultiplied R, G, B, A bytes.
        ByteBuffer buffer = ByteBuffer.allocate(pixels.length * 4);
        for (int p : pixels) {
            int a = p >>> 24;
            buffer.put((byte) (((p >> 16) & 0xff) * a / 255));
            buffer.put((byte) (((p >> 8) & 0xff) * a / 255));
            buffer.put((byte) ((p & 0xff) * a / 255));
            buffer.put((byte) a);
        }
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }
}

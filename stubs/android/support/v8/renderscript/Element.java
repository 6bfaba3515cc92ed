// Small replacement for support RenderScript's Element: the pixel kind of an allocation.
package android.support.v8.renderscript;

public class Element {
    final int bytesPerPixel;

    private Element(int bytesPerPixel) {
        this.bytesPerPixel = bytesPerPixel;
    }

    /** Four unsigned bytes per pixel (RGBA), the kind of ARGB_8888 bitmaps. */
    public static Element U8_4(RenderScript rs) {
        rs.validate();
        return new Element(4);
    }
}

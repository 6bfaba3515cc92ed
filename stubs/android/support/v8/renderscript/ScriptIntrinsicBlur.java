// Small replacement for support RenderScript's ScriptIntrinsicBlur: a Gaussian blur of an allocation, computed in Java (two passes, horizontal then vertical; edges repeat the border pixel).
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private final RenderScript rs;
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur(RenderScript rs) {
        this.rs = rs;
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        rs.validate();
        // Only four-byte elements pass here, while support RenderScript's blur also accepts
        // single-byte U8 allocations.
        if (e.bytesPerPixel != 4) throw new IllegalArgumentException("only U8_4 is supported");
        return new ScriptIntrinsicBlur(rs);
    }

    /** Blur radius in pixels, 0 < radius <= 25. */
    public void setRadius(float radius) {
        // An out-of-range radius throws IllegalArgumentException here, while support RenderScript
        // throws its own RSIllegalArgumentException for the same range.
        if (radius <= 0 || radius > 25) throw new IllegalArgumentException("radius out of range (0 < r <= 25)");
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Writes the blurred input into {@code output} (same size). */
    public void forEach(Allocation output) {
        rs.validate();
        if (input == null) throw new IllegalStateException("no input set");
        if (output.width != input.width || output.height != input.height) {
            throw new IllegalArgumentException("output size differs from the input");
        }
        // The blur runs synchronously in plain Java loops on the calling thread here, while the
        // library hands the work to the RenderScript runtime.
        float[] kernel = kernel(radius);
        int w = input.width;
        int h = input.height;
        int[] tmp = new int[w * h];
        pass(input.pixels, tmp, w, h, kernel, true);
        pass(tmp, output.pixels, w, h, kernel, false);
    }

    private static float[] kernel(float radius) {
        int r = (int) Math.ceil(radius);
        float sigma = radius * 0.4f + 0.6f;
        float[] k = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            k[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += k[i + r];
        }
        for (int i = 0; i < k.length; i++) k[i] /= sum;
        return k;
    }

    private static void pass(int[] src, int[] dst, int w, int h, float[] k, boolean horizontal) {
        int r = k.length / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int i = -r; i <= r; i++) {
                    int sx = horizontal ? Math.min(w - 1, Math.max(0, x + i)) : x;
                    int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + i));
                    int p = src[sy * w + sx];
                    float weight = k[i + r];
                    float pa = (p >>> 24) * weight;
                    a += pa;
                    red += ((p >> 16) & 0xff) * pa;
                    g += ((p >> 8) & 0xff) * pa;
                    b += (p & 0xff) * pa;
                }
                int outA = Math.round(a);
                int outR = a > 0 ? Math.round(red / a) : 0;
                int outG = a > 0 ? Math.round(g / a) : 0;
                int outB = a > 0 ? Math.round(b / a) : 0;
                dst[y * w + x] = (clamp(outA) << 24) | (clamp(outR) << 16) | (clamp(outG) << 8) | clamp(outB);
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}

// Small replacement for support RenderScript (blur code): a context for the Java-computed blur of ScriptIntrinsicBlur; once destroyed, its allocations and scripts refuse work.
package android.support.v8.renderscript;

import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class RenderScript {
    private static final Set<RenderScript> CONTEXTS = Collections.newSetFromMap(new WeakHashMap<RenderScript, Boolean>());
    private volatile boolean destroyed;

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        RenderScript rs = new RenderScript();
        synchronized (CONTEXTS) {
            CONTEXTS.add(rs);
        }
        return rs;
    }

    public void destroy() {
        destroyed = true;
        synchronized (CONTEXTS) {
            CONTEXTS.remove(this);
        }
    }

    /** Destroys every context made so far. */
    public static void releaseAllContexts() {
        synchronized (CONTEXTS) {
            for (RenderScript rs : CONTEXTS) rs.destroyed = true;
            CONTEXTS.clear();
        }
    }

    void validate() {
        if (destroyed) throw new IllegalStateException("RenderScript context was destroyed");
    }
}

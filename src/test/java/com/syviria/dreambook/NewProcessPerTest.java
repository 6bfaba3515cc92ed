package com.syviria.dreambook;

import com.syviria.dreambook.util.db.MXRDBManager;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import cn.smssdk.SMSSDK;

/**
 * Each test creates the Application anew in one JVM, while a device has the static state of the app once
 * per process: MainApplication.onCreate registers its managers on the default EventBus (OttoBus) and
 * initialises ARouter with itself, the app's singletons hold the first Application, its activities and
 * their listeners, and Volley queues still deliver answers asked for by an earlier test. Before each test's
 * Application is set up that state is dropped, so that the test starts as a new process would.
 * (Found by Robolectric through META-INF/services; runs inside the sandbox, before the Application exists.)
 */
public class NewProcessPerTest implements TestEnvironmentLifecyclePlugin {
    /** The app's own classes (com.syviria.*) with static fields, read once from the class files. */
    private static Map<String, Map<String, Object>> appStatics;
    /** Marks a static field that the class initialiser sets to a computed value (kept, emptied if a collection). */
    private static final Object COMPUTED = new Object();

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(com.alibaba.android.arouter.launcher.ARouter.class, "hasInit", false);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(
                NewProcessPerTest.class.getClassLoader(), "com.alibaba.android.arouter.launcher._ARouter"), "hasInit", false);
        stopVolleyQueues();
        MXRDBManager database = ReflectionHelpers.getStaticField(MXRDBManager.class, "sInstance");
        if (database != null) {
            database.close();
        }
        SMSSDK.unregisterAllEventHandler();
        resetAppStatics();
        // the last tap the double-tap guard saw: the next test's clock starts again from the same uptime
        ReflectionHelpers.setStaticField(com.syviria.common.utils.MoreClickPreventUtil.class, "lastClickTime", -500L);
    }

    /**
     * Every Volley queue started so far (VolleyManager's, or one an activity made) has its dispatcher threads:
     * they are quit, and their delivery to the main thread is cut, so that no answer asked for by an earlier
     * test reaches the screens of the next one.
     */
    private static void stopVolleyQueues() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Thread[] threads = new Thread[root.activeCount() + 16];
        for (int i = root.enumerate(threads) - 1; i >= 0; i--) {
            String type = threads[i].getClass().getName();
            if (type.equals("com.android.volley.CacheDispatcher") || type.equals("com.android.volley.NetworkDispatcher")) {
                Object delivery = ReflectionHelpers.getField(threads[i], "mDelivery");
                if (delivery.getClass().getName().equals("com.android.volley.ExecutorDelivery")) {
                    ReflectionHelpers.setField(delivery, "mResponsePoster", (Executor) answer -> { });
                }
                ReflectionHelpers.callInstanceMethod(threads[i], "quit");
            }
        }
    }

    /**
     * Sets every static field of the app's classes back to what a new process has: the constant the class
     * initialiser gives it, or null/0/false where it gives none (singletons, the Application and activities
     * kept in statics, listeners). Collections the initialiser makes (static listener and activity lists) are
     * emptied. Classes not initialised yet are still as new.
     */
    private static void resetAppStatics() {
        ClassLoader loader = NewProcessPerTest.class.getClassLoader();
        for (Map.Entry<String, Map<String, Object>> type : readAppStatics(loader).entrySet()) {
            try {
                Class<?> c = Class.forName(type.getKey(), false, loader);
                if ((Boolean) ReflectionHelpers.callInstanceMethod(UNSAFE, "shouldBeInitialized",
                        ReflectionHelpers.ClassParameter.from(Class.class, c))) {
                    continue;
                }
                for (Map.Entry<String, Object> initial : type.getValue().entrySet()) {
                    Field field = c.getDeclaredField(initial.getKey());
                    field.setAccessible(true);
                    Object value = initial.getValue();
                    if (value == COMPUTED || Modifier.isFinal(field.getModifiers())) {
                        Object current = field.get(null);
                        if (current instanceof Collection) {
                            ((Collection<?>) current).clear();
                        } else if (current instanceof Map) {
                            ((Map<?, ?>) current).clear();
                        }
                    } else {
                        field.set(null, asType(field.getType(), value));
                    }
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                // a class that can't be loaded here was never used by a test either
            }
        }
    }

    private static Object asType(Class<?> type, Object constant) {
        if (!type.isPrimitive()) {
            return constant;
        }
        Number n = constant == null ? 0 : (Number) constant;
        if (type == boolean.class) return n.intValue() != 0;
        if (type == char.class) return (char) n.intValue();
        if (type == byte.class) return n.byteValue();
        if (type == short.class) return n.shortValue();
        if (type == int.class) return n.intValue();
        if (type == long.class) return n.longValue();
        if (type == float.class) return n.floatValue();
        return n.doubleValue();
    }

    /** sun.misc.Unsafe, which tells whether a class is initialised yet without initialising it. */
    private static final Object UNSAFE = ReflectionHelpers.getStaticField(
            ReflectionHelpers.loadClass(ClassLoader.getSystemClassLoader(), "sun.misc.Unsafe"), "theUnsafe");

    /**
     * For each app class in the directory of MainApplication's class file: its static fields that aren't
     * constants, with the constant its initialiser sets (null when none: the field starts as null/0/false),
     * or COMPUTED when the initialiser sets it otherwise.
     */
    private static synchronized Map<String, Map<String, Object>> readAppStatics(ClassLoader loader) {
        if (appStatics == null) {
            appStatics = new HashMap<>();
            String root = loader.getResource("com/syviria/dreambook/MainApplication.class").getPath();
            List<File> files = new ArrayList<>();
            files.add(new File(root.substring(0, root.length() - "dreambook/MainApplication.class".length())));
            for (int i = 0; i < files.size(); i++) {
                File[] children = files.get(i).listFiles();
                if (children != null) {
                    for (File child : children) files.add(child);
                } else if (files.get(i).getName().endsWith(".class")) {
                    try (InputStream in = new FileInputStream(files.get(i))) {
                        new ClassReader(in).accept(new StaticsReader(), ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    } catch (Exception e) {
                        throw new IllegalStateException(files.get(i).getPath(), e);
                    }
                }
            }
        }
        return appStatics;
    }

    /** Collects a class's static fields (see readAppStatics) and, from its initialiser, their initial values. */
    private static class StaticsReader extends ClassVisitor {
        private final Map<String, Object> fields = new HashMap<>();
        private MethodNode init;
        private String name;

        StaticsReader() {
            super(Opcodes.ASM9);
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            this.name = name;
        }

        @Override
        public FieldVisitor visitField(int access, String field, String descriptor, String signature, Object value) {
            boolean isFinal = (access & Opcodes.ACC_FINAL) != 0;
            // final ones matter only as collections (listener maps); final primitives and strings are constants
            if ((access & Opcodes.ACC_STATIC) != 0 && (access & Opcodes.ACC_SYNTHETIC) == 0
                    && (!isFinal || descriptor.startsWith("Ljava/util/"))) {
                fields.put(field, isFinal ? COMPUTED : null);
            }
            return null;
        }

        @Override
        public MethodVisitor visitMethod(int access, String method, String descriptor, String signature, String[] exceptions) {
            return method.equals("<clinit>") ? (init = new MethodNode(Opcodes.ASM9, access, method, descriptor, signature, exceptions)) : null;
        }

        @Override
        public void visitEnd() {
            for (AbstractInsnNode insn = init == null ? null : init.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn.getOpcode() == Opcodes.PUTSTATIC && ((FieldInsnNode) insn).owner.equals(name)
                        && fields.containsKey(((FieldInsnNode) insn).name)) {
                    fields.put(((FieldInsnNode) insn).name, constant(insn.getPrevious()));
                }
            }
            if (!fields.isEmpty()) {
                appStatics.put(name.replace('/', '.'), fields);
            }
        }

        /** The constant the instruction pushes, or COMPUTED. */
        private static Object constant(AbstractInsnNode push) {
            int op = push == null ? -1 : push.getOpcode();
            if (op == Opcodes.ACONST_NULL) return null;
            if (op >= Opcodes.ICONST_M1 && op <= Opcodes.ICONST_5) return op - Opcodes.ICONST_0;
            if (op == Opcodes.LCONST_0 || op == Opcodes.LCONST_1) return (long) (op - Opcodes.LCONST_0);
            if (op >= Opcodes.FCONST_0 && op <= Opcodes.FCONST_2) return (float) (op - Opcodes.FCONST_0);
            if (op == Opcodes.DCONST_0 || op == Opcodes.DCONST_1) return (double) (op - Opcodes.DCONST_0);
            if (op == Opcodes.BIPUSH || op == Opcodes.SIPUSH) return ((IntInsnNode) push).operand;
            if (op == Opcodes.LDC) {
                Object cst = ((LdcInsnNode) push).cst;
                return cst instanceof Number || cst instanceof String ? cst : COMPUTED;
            }
            return COMPUTED;
        }
    }
}

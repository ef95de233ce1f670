package com.alroza.xinfeng;

import android.os.Looper;

import com.alroza.xinfeng.util.PreferenceStore;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import stubs.BackendServer;

/**
 * Starts the stand-ins once per test JVM and points the app's qa environment at them, and waits for
 * the app's callbacks on the main looper.
 */
public final class Hosts {
    private static BackendServer backend;

    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("airmx.env", "qa");
            System.setProperty("airmx.qa.server", backend.baseUrl());
            System.setProperty("airmx.qa.broker", "127.0.0.1");
        }
        // Each test has a new application: the app's singletons start from it, as after a restart.
        set(PreferenceStore.class, null, "instance", null);
        forgetSession();
        UserManager.getInstance().loadFromPrefs();
        return backend;
    }

    /** Drops the session held in memory, as a process restart does; what was saved stays. */
    public static void forgetSession() throws Exception {
        set(UserManager.class, UserManager.getInstance(), "loggedInfo", null);
        set(UserManager.class, UserManager.getInstance(), "userInfo", null);
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        ShadowLooper.shadowMainLooper().idle();
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}

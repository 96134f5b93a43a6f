// Host support for the start and the tests (test scope): makes the JVM host behave as a device
// where the app's code depends on it, without changes to the app.
package com.solberix.sixztc.stubserver;

import java.lang.reflect.Method;

public final class HostSupport {

    private HostSupport() {
    }

    /**
     * Makes Retrofit deliver its callbacks on the main looper, as on a device. Retrofit 2.9 picks
     * its platform once, in retrofit2.Platform's static init, by java.vm.name being "Dalvik"; OkHttp
     * 3.14's platform makes the same check and must keep its JVM platform, so it is initialised
     * first. Call before the app builds its first Retrofit (Robolectric keeps the class per sandbox).
     */
    public static void mainLooperCallbacks() {
        ClassLoader loader = HostSupport.class.getClassLoader();
        String vmName = System.getProperty("java.vm.name");
        try {
            Class.forName("okhttp3.internal.platform.Platform", true, loader);
            System.setProperty("java.vm.name", "Dalvik");
            Class<?> platform = Class.forName("retrofit2.Platform", true, loader);
            Method get = platform.getDeclaredMethod("get");
            get.setAccessible(true);
            Object chosen = get.invoke(null);
            if (!chosen.getClass().getName().endsWith("$Android")) {
                throw new IllegalStateException("retrofit2.Platform was set up before mainLooperCallbacks(): "
                        + chosen.getClass().getName());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }
}

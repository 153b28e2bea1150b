// Stands for the maker's service registry: services looked up by their interface, and the app context.
package com.kuaishou.commercial.utility.ioc;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private static volatile Context context;

    private ServiceManager() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        ServiceManager.context = app != null ? app : context;
    }

    public static Context getContext() {
        return context;
    }

    public static <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public static <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }
}

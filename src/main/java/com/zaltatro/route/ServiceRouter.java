/*
 * Holds a process-wide map from string keys to service objects. It also creates module entry
 * classes by name and calls onCreate once per class name. Both maps are static, so every caller
 * shares them.
 */
package com.zaltatro.route;

import android.text.TextUtils;

import java.util.HashMap;

public class ServiceRouter {

    private final static HashMap<String, RouteService> services = new HashMap<>();

    private static class InstanceHolder {
        private static final ServiceRouter INSTANCE = new ServiceRouter();
    }

    public static ServiceRouter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ServiceRouter() {
    }

    public void register(String key, RouteService service) {
        // A later register with the same key replaces the earlier service.
        services.put(key, service);
    }

    public <T extends RouteService> T getService(String key) {
        RouteService service = services.get(key);
        if (service == null) {
            return null;
        }
        // Unchecked cast: a wrong T shows up as a ClassCastException where the caller stores the
        // result.
        return (T) service;
    }

    private static HashMap<String, ModuleLifecycle> appLikes =
            new HashMap<>();

    static public void initModule(String className){
        // A class name is recorded only after onCreate returns, so a name whose loading or
        // onCreate failed is retried on the next call.
        if(!TextUtils.isEmpty(className)&&!appLikes.keySet().contains(className)){
            try {
                Class<?> clazz = Class.forName(className);
                ModuleLifecycle moduleLifecycle =
                        (ModuleLifecycle) clazz.newInstance();
                moduleLifecycle.onCreate();
                appLikes.put(className,moduleLifecycle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

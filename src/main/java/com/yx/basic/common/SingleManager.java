/*
 * Every named getter is static synchronized on the class and creates its service on the first
 * call, so concurrent first calls still get one instance and later calls return the same object.
 * getSingle does the same for any class, through a map of instances made by reflection.
 * OptStockManager and GotoNativeTools come from their own classes' holders. The feature strategy
 * can be replaced at runtime with setFeatureStrategy.
 */
package com.yx.basic.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yx.basic.common.feature.FeatureStrategy;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.model.optstock.OptStockManager;

import java.util.HashMap;
import java.util.Map;

import json.JsonKey;

/**
 * The app's service locator: one instance of each shared service, made on first use.
 */
public final class SingleManager {

    /**
     * Fields stay null until their getter first runs, and only setFeatureStrategy overwrites one
     * afterwards.
     */
    private static UserInfo userInfo;
    private static UserManager userManager;
    private static RxBus rxBus;
    private static Gson gson;
    private static HandlerTools handlerTools;
    private static ThreadPool threadPool;
    private static TipTools tipTools;
    private static IFeatureStrategy featureStrategy;
    private static SnowflakeIdTools snowflakeIdTools;
    private static SnapshotTools snapshotTools;
    private static final Map<Class<?>, Object> singles = new HashMap<>();

    private SingleManager() {
    }

    public static synchronized UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public static synchronized UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager();
        }
        return userManager;
    }

    public static synchronized RxBus getRxBus() {
        if (rxBus == null) {
            rxBus = new RxBus();
        }
        return rxBus;
    }

    public static synchronized Gson getGson() {
        if (gson == null) {
            // Fields marked @JsonKey go by its name.
            gson = new GsonBuilder().setFieldNamingStrategy(field -> field.isAnnotationPresent(JsonKey.class)
                    ? field.getAnnotation(JsonKey.class).value() : field.getName()).create();
        }
        return gson;
    }

    public static synchronized HandlerTools getHandlerTools() {
        if (handlerTools == null) {
            handlerTools = new HandlerTools();
        }
        return handlerTools;
    }

    public static synchronized ThreadPool getThreadPool() {
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }

    public static synchronized TipTools getTipTools() {
        if (tipTools == null) {
            tipTools = new TipTools();
        }
        return tipTools;
    }

    public static synchronized SnapshotTools getSnapshotTools() {
        if (snapshotTools == null) {
            snapshotTools = new SnapshotTools();
        }
        return snapshotTools;
    }

    public static synchronized IFeatureStrategy getFeatureStrategy() {
        if (featureStrategy == null) {
            // Until the application installs its own strategy, the default one is fed an empty map
            // by its supplier.
            featureStrategy = new FeatureStrategy(java.util.Collections::emptyMap);
        }
        return featureStrategy;
    }

    public static synchronized SnowflakeIdTools getSnowflakeIdTools() {
        if (snowflakeIdTools == null) {
            snowflakeIdTools = new SnowflakeIdTools();
        }
        return snowflakeIdTools;
    }

    /**
     * Not synchronized, because the instance comes from OptStockManager.get().
     */
    public static OptStockManager getOptStockManager() { return OptStockManager.get(); }

    public static GotoNativeTools getGotoNativeTools() {
        return GotoNativeTools.INSTANCE;
    }

    /**
     * The application installs the strategy fed by the server's navigation config.
     */
    public static synchronized void setFeatureStrategy(IFeatureStrategy strategy) {
        // Passing null makes the next getFeatureStrategy build a fresh default.
        featureStrategy = strategy;
    }

    /**
     * The one instance of a service class with a no-argument constructor.
     */
    public static synchronized <T> T getSingle(Class<T> type) {
        // The map is keyed by exact class and kept apart from the named fields, so
        // getSingle(RxBus.class) makes a different RxBus from the one getRxBus returns.
        Object single = singles.get(type);
        if (single == null) {
            try {
                // Needs a no-argument constructor that this class can reach. A missing,
                // inaccessible or throwing constructor surfaces as IllegalStateException and
                // nothing is stored, so the next call tries again.
                single = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            singles.put(type, single);
        }
        return type.cast(single);
    }
}

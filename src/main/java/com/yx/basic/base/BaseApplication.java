/*
 * Application subclass that exposes itself through a static instance and records activities
 * through lifecycle callbacks registered in onCreate. Each activity is appended when created and
 * removed when destroyed, so the list holds the live activities oldest first. getTopActivity reads
 * the last element, getLiveActivityList returns a snapshot, and tokenIllegal is a plain flag for
 * other code to set and read.
 */
package com.yx.basic.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide Application: keeps the live activities in start order and the flag that the
 * server reported an illegal token.
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs, and get() returns it as it is.
     */
    private static BaseApplication instance;

    private final List<Activity> liveActivities = new ArrayList<>();

    private boolean tokenIllegal;

    public static BaseApplication get() {
        return instance;
    }

    /**
     * The most recently created activity that is still alive, or null when none is.
     */
    @Nullable
    public static Activity getTopActivity() {
        if (instance == null || instance.liveActivities.isEmpty()) {
            return null;
        }
        // This is the last activity created, not necessarily the one in front: an older activity
        // brought forward keeps its place.
        return instance.liveActivities.get(instance.liveActivities.size() - 1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Registered in Application.onCreate, which runs before any activity, so every
                // activity is recorded.
                liveActivities.add(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Removed on destroy, not on stop, so stopped activities still count as live.
                liveActivities.remove(activity);
            }
        });
    }

    /**
     * A copy, so callers may finish activities while walking it.
     */
    public List<Activity> getLiveActivityList() {
        return new ArrayList<>(liveActivities);
    }

    public boolean isTokenIllegal() {
        return tokenIllegal;
    }

    public void setTokenIllegal(boolean tokenIllegal) {
        this.tokenIllegal = tokenIllegal;
    }
}

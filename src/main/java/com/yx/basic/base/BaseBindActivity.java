/*
 * Builds the activity's content from a ViewBinding class found by reflection instead of from a
 * layout id, so getLayoutId is not used. inflateBinding is package-visible and shared with
 * BaseBindFragment, which passes a container to select the three-argument inflate.
 */
package com.yx.basic.base;

import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A BaseActivity whose content is the view binding named by its type argument.
 */
public abstract class BaseBindActivity<VB extends ViewBinding> extends BaseActivity {

    protected VB mViewBinding;

    @Override
    protected void initContentView() {
        // Runs from BaseActivity.onCreate, so mViewBinding is set before getBundleData and the
        // other hooks run.
        mViewBinding = inflateBinding(getClass(), getLayoutInflater());
        setContentView(mViewBinding.getRoot());
    }

    /**
     * Calls the static inflate(LayoutInflater) of the first ViewBinding type argument found up the
     * class chain.
     */
    @SuppressWarnings("unchecked")
    static <VB> VB inflateBinding(Class<?> type, LayoutInflater inflater, Object... more) {
        // Walks up the class chain, so a screen that extends an intermediate generic class still
        // finds its binding; type variables fail the Class check and are skipped. Example:
        // HomeActivity extends BaseBindActivity<ActivityHomeBinding> resolves at the first step.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Type generic = c.getGenericSuperclass();
            if (!(generic instanceof ParameterizedType)) {
                continue;
            }
            for (Type arg : ((ParameterizedType) generic).getActualTypeArguments()) {
                if (arg instanceof Class && ViewBinding.class.isAssignableFrom((Class<?>) arg)) {
                    try {
                        if (more.length == 0) {
                            return (VB) ((Class<?>) arg).getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                        }
                        // attachToRoot is false, so the container only supplies layout params and
                        // the fragment machinery attaches the root.
                        return (VB) ((Class<?>) arg).getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class, boolean.class)
                                .invoke(null, inflater, more[0], false);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot inflate " + arg, e);
                    }
                }
            }
        }
        throw new IllegalStateException(type + " names no ViewBinding");
    }
}

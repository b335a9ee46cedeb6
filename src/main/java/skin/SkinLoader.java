/*
 * Uses a single instance. load calls onStart first, then exactly one of onSuccess or onFailed, all
 * on the caller's thread before load returns.
 */
package skin;

import com.yx.basic.base.BaseApplication;

import java.io.File;

import skinlistener.SkinLoadListener;

/**
 * Loads the app's skin: the empty path is the built-in skin; another path names a skin package
 * under the app's files/skins folder, which must be there.
 */
public final class SkinLoader {

    private static final SkinLoader INSTANCE = new SkinLoader();

    private SkinLoader() {
    }

    public static SkinLoader getInstance() {
        return INSTANCE;
    }

    public void load(String skinPath, SkinLoadListener listener, int skinType) {
        listener.onStart();
        if (skinPath == null || skinPath.isEmpty()
                || new File(new File(BaseApplication.get().getFilesDir(), "skins"), skinPath).isFile()) {
            listener.onSuccess();
        } else {
            listener.onFailed("no skin package " + skinPath);
        }
    }
}

/*
 * Base for all activities, built on RxAppCompatActivity. onCreate records the current night mode,
 * styles the status bar, sets the content, subscribes INetStateable screens to network events,
 * then runs the three subclass hooks. Night-mode changes reach onSkinChanged in two ways: directly
 * through onConfigurationChanged, or after a recreation through the mode saved in the bundle and
 * compared in onPostCreate. Result listeners are stored per request code and removed when their
 * result arrives, and dispatchTouchEvent can close the keyboard on a tap away from the focused
 * EditText.
 */
package com.yx.basic.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.utils.UIUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Every screen's base: builds the page in the order getLayoutId, getBundleData, initBaseData (the
 * extras that the views then use), initBaseView; binds Rx streams to its lifecycle; starts
 * activities with a result listener; delivers network changes to an INetStateable screen.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    /**
     * Static, so codes keep rising across all activities in the process.
     */
    private static int nextRequestCode = 0x100;

    /**
     * Set per subclass, so logs name the concrete screen.
     */
    protected String TAG = getClass().getSimpleName();

    protected View mRootContentView;

    private final SparseArray<OnActivityResultListener> resultListeners = new SparseArray<>();

    private static final String KEY_NIGHT_MODE = "base_night_mode";

    /**
     * Only the UI_MODE_NIGHT bits of uiMode are kept, such as UI_MODE_NIGHT_YES or
     * UI_MODE_NIGHT_NO.
     */
    private int nightMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (isImmersiveStatusBar()) {
            getWindow().setStatusBarColor(Color.WHITE);
            UIUtil.lightMode(this);
        }
        // Must come before the lookup below and the hooks, which expect the views to exist.
        initContentView();
        mRootContentView = findViewById(android.R.id.content);
        if (this instanceof INetStateable) {
            // observeOn moves delivery to the main thread, where onNetStateChanged may touch
            // views.
            SingleManager.getRxBus().toAutoLifecycleObservable(this, NetStateChangedEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NextObserver<NetStateChangedEvent>() {
                        @Override
                        public void onNext(NetStateChangedEvent event) {
                            ((INetStateable) BaseActivity.this).onNetStateChanged(event.isAvailable());
                        }
                    });
        }
        // Runs after the content is set, so initBaseData and initBaseView can use both the extras
        // and the views.
        getBundleData();
        initBaseData();
        initBaseView();
    }

    /**
     * AppCompat rebuilds a screen whose night mode changed: the new one hears of it once it is built.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A missing key defaults to the current mode, so a first launch never dispatches; only a
        // saved mode that differs does.
        if (savedInstanceState != null && savedInstanceState.getInt(KEY_NIGHT_MODE, nightMode) != nightMode) {
            // posted, so that the pages its first layout adds hear of it too
            getWindow().getDecorView().post(() -> dispatchSkinChanged(nightMode == Configuration.UI_MODE_NIGHT_YES));
        }
    }

    /**
     * The screen hears of a skin change, then each of its fragments that has a view.
     */
    private void dispatchSkinChanged(boolean isDark) {
        onSkinChanged(isDark);
        dispatchSkinChanged(getSupportFragmentManager(), isDark);
    }

    private static void dispatchSkinChanged(FragmentManager manager, boolean isDark) {
        // Only BaseFragments with a view are told, but the children of every added fragment are
        // walked, so a page nested under a plain Fragment still hears of the change.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BaseFragment && fragment.getView() != null) {
                ((BaseFragment) fragment).onSkinChanged(isDark);
            }
            // getChildFragmentManager throws on a fragment that is not attached, and isAdded
            // guards against that.
            if (fragment.isAdded()) {
                dispatchSkinChanged(fragment.getChildFragmentManager(), isDark);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onPostCreate after a recreation to detect a changed mode.
        outState.putInt(KEY_NIGHT_MODE, nightMode);
    }

    /**
     * Sets the content view from getLayoutId; binding activities inflate their binding here.
     */
    protected void initContentView() {
        int layoutId = getLayoutId();
        // 0 skips setContentView and leaves the subclass to set its content itself.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }

    /**
     * 0 means the subclass sets its content view itself.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected void getBundleData() {
    }

    protected void initBaseView() {
    }

    protected void initBaseData() {
    }

    /**
     * True gives the page a white status bar with dark icons; false leaves the theme's.
     */
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    /**
     * Whether in-app push messages may be shown over this screen.
     */
    protected boolean showZaldaVex() {
        return true;
    }

    /**
     * Called when the day/night skin changes while the screen lives.
     */
    protected void onSkinChanged(boolean isDark) {
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int mode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // The mode is stored before dispatch, so a later configuration with the same mode is
        // ignored.
        if (mode != nightMode) {
            nightMode = mode;
            dispatchSkinChanged(mode == Configuration.UI_MODE_NIGHT_YES);
        }
    }

    /**
     * Starts the activity; its result goes to the listener instead of onActivityResult.
     */
    public <A extends BaseActivity> void startActivityForResult(Intent intent, OnActivityResultListener<A> listener) {
        // FragmentActivity accepts request codes only within the lower 16 bits, and the mask keeps
        // the code there; for example, 0x10005 becomes 0x0005.
        int requestCode = nextRequestCode++ & 0xffff;
        // Registered before the activity starts, so even an immediate result finds its listener.
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            // Removed before the call, so each listener fires at most once and a later reuse of
            // the code finds no stale entry.
            resultListeners.remove(requestCode);
            listener.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * When true, a touch outside the focused EditText closes the keyboard.
     */
    protected boolean isHideKeyboardOnOutEdit() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so each gesture is tested once; the event always goes on to
        // super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isHideKeyboardOnOutEdit()) {
            View focused = getCurrentFocus();
            if (isShouldHideInput(focused, ev)) {
                hideKeyboard(focused);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True when the touch lies outside an EditText v; false for a null view or any other view.
     */
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        // Compared with the event's x and y, which at the activity level are relative to the
        // window's root view. Example: an EditText at (0, 200) sized 300x50 keeps the keyboard for
        // a tap at (120, 230) and closes it for one at (120, 260).
        v.getLocationInWindow(location);
        float x = event.getX();
        float y = event.getY();
        return x < location[0] || x > location[0] + v.getWidth()
                || y < location[1] || y > location[1] + v.getHeight();
    }

    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void hideKeyboard(EditText editText) {
        // The cast to View selects the other overload; without it, this method would call itself.
        hideKeyboard((View) editText);
    }
}

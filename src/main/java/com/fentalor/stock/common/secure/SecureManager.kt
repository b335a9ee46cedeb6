/*
 * Keeps per-user security settings in the secure_settings preference file, each under the key
 * SharedPrefsTools.buildUserKey returns, plus a trade-session timestamp held only in memory. The
 * biometric flag, saved password and trade-unlock flag are cached. Their getters and setters all
 * go through load(), which re-reads the three values when SingleManager's current uuid differs
 * from loadedUuid. The lock flag and both intervals are read from preferences on each access
 * instead. Every verify entry point ends in authenticate, which shows a BiometricPrompt and
 * answers through the caller's callbacks.
 */
package com.fentalor.stock.common.secure

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.fentalor.stock.R
import com.yx.basic.base.BaseApplication
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.log.YXLog

/**
 * The signed-in user's security settings and the trade session: biometric trade login with the
 * encrypted trade password it sends, trade unlock, and whether the trade password was verified
 * in this session. The biometric sensor is asked through androidx.biometric.
 */
object SecureManager {

    /**
     * The object itself under a static field, so Java code reaches the members through
     * SecureManager.instance as well as INSTANCE.
     */
    @JvmField
    val instance: SecureManager = this

    private const val TAG = "SecureManager"
    private const val KEY_BIOMETRIC = "key_biometric_enabled"
    private const val KEY_PASSWORD = "key_encrypted_password"
    private const val KEY_TRADE_UNLOCK = "key_trade_unlock_enabled"
    private const val KEY_LOCK = "key_lock_enabled"
    private const val KEY_LOCK_INTERVAL = "key_lock_interval"
    private const val KEY_TRADE_LOCK_INTERVAL = "key_trade_lock_interval"
    /**
     * One authenticator class serves both the capability checks and the prompt, so a device those
     * checks accept is one the prompt can use; BIOMETRIC_WEAK accepts Class 2 biometrics and
     * stronger, and no device credential.
     */
    private const val AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK

    private val prefs = SharedPrefsTools("secure_settings")

    /** The uuid whose settings the fields below hold; -1 before any are read. */
    private var loadedUuid = -1L
    /**
     * Cache of the saved values for loadedUuid; read and write these only through load(), or they
     * may still belong to the previous user.
     */
    private var biometric = false
    private var password = ""
    private var tradeUnlock = false

    /** When the trade password was last verified in this session, 0 when it was not. */
    private var tradeLoginTime = 0L

    /**
     * The setter calls load() first, so the cache is switched to the current user before the new
     * value replaces its entry, then saves the value so cache and preferences agree.
     */
    var isBiometricEnabled: Boolean
        get() = load().biometric
        set(value) {
            load().biometric = value
            prefs.saveBoolean(SharedPrefsTools.buildUserKey(KEY_BIOMETRIC), value)
        }

    /** The trade password as it is sent to the server, kept for biometric trade login. */
    var encryptedPassword: String
        get() = load().password
        set(value) {
            load().password = value
            prefs.saveString(SharedPrefsTools.buildUserKey(KEY_PASSWORD), value)
        }

    var isTradeUnlockEnabled: Boolean
        get() = load().tradeUnlock
        set(value) {
            load().tradeUnlock = value
            prefs.saveBoolean(SharedPrefsTools.buildUserKey(KEY_TRADE_UNLOCK), value)
        }

    /**
     * True for tradeLockInterval ms after the last set to true. Example with the default 300000: a
     * set at 1,000,000 ms reads true until 1,299,999 and false from 1,300,000. The interval is
     * read afresh each time, so changing it shortens or lengthens the running session.
     */
    var isTradeVerified: Boolean
        get() = tradeLoginTime != 0L && System.currentTimeMillis() - tradeLoginTime < tradeLockInterval
        set(value) {
            tradeLoginTime = if (value) System.currentTimeMillis() else 0L
        }

    /** Biometric trade login is on and there is a saved password for it to send. */
    fun isBiometricReady(): Boolean = isBiometricEnabled && encryptedPassword.isNotEmpty()

    /** The device cannot check a fingerprint or face now: no sensor, or none enrolled. */
    fun isSystemBiometricUnavailable(): Boolean =
        BiometricManager.from(BaseApplication.get()).canAuthenticate(AUTHENTICATORS) != BiometricManager.BIOMETRIC_SUCCESS

    /** The device has a fingerprint or face sensor. */
    @JvmStatic
    fun isBiometricSupported(): Boolean = when (BiometricManager.from(BaseApplication.get()).canAuthenticate(AUTHENTICATORS)) {
        // A sensor with nothing enrolled still counts; every other result, such as no hardware or
        // hardware unavailable, gives false.
        BiometricManager.BIOMETRIC_SUCCESS, BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> true
        else -> false
    }

    /** A fingerprint or face is enrolled on the device, so it can be checked now. */
    @JvmStatic
    fun isBiometricEnrolled(): Boolean = !isSystemBiometricUnavailable()

    /** The device can check a fingerprint or face for trading now. */
    fun isTradeBiometricEnabled(): Boolean = isBiometricEnrolled()

    /** The device can offer biometric login at all. */
    fun isLoginBiometricEnabled(): Boolean = isBiometricSupported()

    /** The app locks itself after lockInterval ms in the background, unlocked biometrically. */
    var isLockEnabled: Boolean
        get() = prefs.getBoolean(SharedPrefsTools.buildUserKey(KEY_LOCK))
        set(value) = prefs.saveBoolean(SharedPrefsTools.buildUserKey(KEY_LOCK), value)

    /**
     * Milliseconds; 5 * 60 * 1000 = 300000, five minutes, when nothing is saved under this key.
     */
    var lockInterval: Int
        get() = prefs.getInteger(SharedPrefsTools.buildUserKey(KEY_LOCK_INTERVAL), 5 * 60 * 1000)
        set(value) = prefs.saveInteger(SharedPrefsTools.buildUserKey(KEY_LOCK_INTERVAL), value)

    /** How long, in ms, the trade page stays unlocked. */
    var tradeLockInterval: Long
        get() = prefs.getLong(SharedPrefsTools.buildUserKey(KEY_TRADE_LOCK_INTERVAL), 5 * 60 * 1000L)
        set(value) = prefs.saveLong(SharedPrefsTools.buildUserKey(KEY_TRADE_LOCK_INTERVAL), value)

    /** The system page where a fingerprint or face is enrolled. */
    fun openSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
    }

    /**
     * verifyForLock, verifyForTrade and verifyForLogin pass every argument to authenticate
     * unchanged and differ only in name.
     */
    @JvmStatic
    fun verifyForLock(activity: FragmentActivity, scene: Int, mode: Int, onSuccess: () -> Unit?, onError: ((Int, String) -> Unit?)?) =
        authenticate(activity, scene, mode, onSuccess, onError)

    @JvmStatic
    fun verifyForTrade(activity: FragmentActivity, scene: Int, mode: Int, onSuccess: () -> Unit?, onError: ((Int, String) -> Unit?)?) =
        authenticate(activity, scene, mode, onSuccess, onError)

    @JvmStatic
    @JvmOverloads
    fun verifyForLogin(activity: FragmentActivity, scene: Int, mode: Int, onSuccess: () -> Unit?, onError: ((Int, String) -> Unit?)? = null) =
        authenticate(activity, scene, mode, onSuccess, onError)

    /**
     * Stamps the current time, so isTradeVerified reads true until tradeLockInterval has passed.
     */
    fun markTradeLoggedIn() {
        isTradeVerified = true
    }

    /** Ends the trade session and forgets the settings read for the previous user. */
    fun reset() {
        // With loadedUuid at -1, the next load() re-reads the preferences even if the same uuid
        // signs in again.
        tradeLoginTime = 0L
        loadedUuid = -1L
    }

    /** Reads the settings of the user now signed in. */
    fun prepare() {
        load()
    }

    private fun load(): SecureManager {
        // Example: with user 100 loaded, a switch to user 200 re-reads all three values once;
        // later calls for 200 skip the preferences until the uuid changes or reset() runs.
        val uuid = SingleManager.getUserInfo().uuid
        if (uuid != loadedUuid) {
            loadedUuid = uuid
            biometric = prefs.getBoolean(SharedPrefsTools.buildUserKey(KEY_BIOMETRIC))
            password = prefs.getString(SharedPrefsTools.buildUserKey(KEY_PASSWORD))
            tradeUnlock = prefs.getBoolean(SharedPrefsTools.buildUserKey(KEY_TRADE_UNLOCK))
        }
        return this
    }

    /**
     * Asks the user for a fingerprint or face. scene and mode name the caller's purpose and are
     * logged. onError gets androidx.biometric's error code and message (a cancel is
     * BiometricPrompt.ERROR_USER_CANCELED or ERROR_NEGATIVE_BUTTON).
     */
    @JvmStatic
    fun authenticate(
        activity: FragmentActivity,
        scene: Int,
        mode: Int,
        onSuccess: () -> Unit?,
        onError: ((Int, String) -> Unit?)?
    ) {
        YXLog.i(TAG, "authenticate scene=$scene mode=$mode")
        // Only success and terminal errors are handled; a face or finger that does not match
        // leaves the prompt open for another try and reaches no callback.
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                // after the prompt's fragment is removed, so that onSuccess may ask again
                activity.window.decorView.post { onSuccess() }
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                // When onError is null the error is dropped, and onSuccess is not called either.
                onError?.invoke(errorCode, errString.toString())
            }
        }
        // The negative button text is required because device credential is not among the allowed
        // authenticators; build() throws without it.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.biometric_verify_title))
            .setNegativeButtonText(activity.getString(R.string.biometric_cancel))
            .setAllowedAuthenticators(AUTHENTICATORS)
            .build()
        // The callbacks run on the activity's main executor, so onError executes on the UI thread
        // and onSuccess is posted from there.
        BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(info)
    }
}

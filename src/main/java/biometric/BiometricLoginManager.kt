/*
 * Keeps biometric login's state in its own SharedPrefsTools store: an on flag, the account it
 * belongs to, and the profile and last login saved as Gson JSON. Turning isEnabled on records the
 * current user's uuid, and isAvailable needs that uuid plus a device that can check a fingerprint
 * or face now. runAfterSetup offers to turn it on after a password is set. getLoginToken reads
 * back the password saved by saveLoginHistory or saveLoginInfo.
 */
package biometric

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager

/**
 * Login with a fingerprint or face instead of an SMS code: whether it is on, for which account,
 * and that account's last login and profile.
 */
object BiometricLoginManager {

    /**
     * Lets Java callers reach the object as the static field BiometricLoginManager.instance.
     */
    @JvmField
    val instance: BiometricLoginManager = this

    private const val KEY_ENABLED = "key_biometric_login_enabled"
    private const val KEY_UUID = "key_biometric_login_uuid"
    private const val KEY_PROFILE = "key_biometric_login_profile"
    private const val KEY_HISTORY = "key_biometric_login_history"

    private val prefs = SharedPrefsTools("biometric_login")

    /** The account the biometric login belongs to, 0 when it was never turned on. */
    val uuid: Long
        get() = prefs.getLong(KEY_UUID, 0L)

    /** Turning it on ties it to the user signed in now. */
    var isEnabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED)
        set(value) {
            // Turning it off keeps the stored uuid, so uuid alone does not tell whether biometric
            // login is on; isAvailable checks both.
            prefs.saveBoolean(KEY_ENABLED, value)
            if (value) {
                prefs.saveLong(KEY_UUID, SingleManager.getUserInfo().uuid)
            }
        }

    /** On, tied to an account, and the device can check a fingerprint or face now. */
    fun isAvailable(): Boolean = isEnabled && uuid != 0L && !SecureManager.isSystemBiometricUnavailable()

    /** The login saved for this device (its encrypted password), null when none was saved. */
    fun getLoginToken(): String? =
        SingleManager.getGson().fromJson(prefs.getString(KEY_HISTORY), LoginHistory::class.java)?.password?.ifEmpty { null }

    /** Asks for a fingerprint or face before biometric login is turned on. */
    fun enableWithVerify(activity: FragmentActivity, then: () -> Unit?) {
        // Only asks for the check; then goes to SecureManager.authenticate as it is, and this
        // method does not set isEnabled itself.
        SecureManager.authenticate(activity, 3, 0, then, null)
    }

    fun setUserProfile(profile: LoginUserProfile) {
        // Replaces any saved profile with this one, stored as JSON.
        prefs.saveString(KEY_PROFILE, SingleManager.getGson().toJson(profile))
    }

    /** The last login: user type (1 organisation, 0 person), area code, phone and password ("" none). */
    fun saveLoginHistory(userType: Int, areaCode: String?, phone: String?, password: String?) {
        // There is one slot only, so each call replaces the last login. An empty password reads
        // back as null from getLoginToken.
        prefs.saveString(KEY_HISTORY, SingleManager.getGson().toJson(LoginHistory(userType, areaCode, phone, password)))
    }

    /** The login a new login password was set for, kept with the encrypted password. */
    fun saveLoginInfo(userType: Int, areaCode: String?, phone: String?, encryptedPassword: String?) {
        // Writes the same slot as saveLoginHistory, so it replaces whatever login was saved last.
        saveLoginHistory(userType, areaCode, phone, encryptedPassword)
    }

    /**
     * Runs after a login password was set: where the device can check a fingerprint or face and
     * biometric login is off, the user is first asked whether to turn it on.
     */
    fun runAfterSetup(activity: Activity, then: () -> Unit?) {
        // There is nothing to offer when it is already on or the device can't check biometrics, so
        // the flow goes on at once.
        if (isEnabled || SecureManager.isSystemBiometricUnavailable()) {
            then()
            return
        }
        // then runs exactly once, whichever button is pressed. Confirming sets isEnabled first,
        // which also stores the current user's uuid.
        Tip.showConfirmCancelMessage(activity, activity.getString(R.string.biometric_login_offer),
            { isEnabled = true; then() }, { then() })
    }

    /**
     * Its property names are the JSON keys of the saved history; renaming password would leave
     * logins saved earlier without a token for getLoginToken.
     */
    private data class LoginHistory(val userType: Int, val areaCode: String?, val phone: String?, val password: String?)
}

/*
 * AES helpers with PKCS5 padding: the byte-array encrypt returns Base64 text as bytes, and decrypt
 * expects that same Base64 form. The String overloads convert keys and text with UTF-8 and funnel
 * into the two byte-array methods, so every failure ends there. A null or empty key or input
 * yields null, and any cipher exception is logged and also yields null.
 */
package com.yx.basic.utils.encrypt

import android.util.Base64
import com.yx.basic.utils.log.YXLog
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESUtil {

    private const val TAG = "AESUtil"

    private const val KEY_ALGORITHM = "AES"
    private const val CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding"

    @JvmStatic
    fun encrypt(key: ByteArray?, data: ByteArray?): ByteArray? {
        // Keys must be 16, 24 or 32 bytes; any other length makes init throw, so the method
        // returns null. Example: 5 bytes of data pad to one 16-byte block, which gives 24 Base64
        // characters.
        if (key == null || key.isEmpty() || data == null || data.isEmpty()) {
            return null
        }
        try {
            val keySpec = SecretKeySpec(key, KEY_ALGORITHM)
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec)
            return Base64.encode(cipher.doFinal(data), Base64.NO_WRAP)
        } catch (e: Exception) {
            YXLog.e(TAG, e)
            return null
        }
    }


    @JvmStatic
    fun encrypt(key: String?, text: String?): String? {
        return encrypt(key?.toByteArray(), text)
    }

    @JvmStatic
    fun encrypt(key: ByteArray?, text: String?): String? {
        // The Base64 output is ASCII, so turning it into a String loses nothing.
        return encrypt(key, text?.toByteArray())?.let { String(it) }
    }

    @JvmStatic
    fun decrypt(key: ByteArray?, data: ByteArray?): ByteArray? {
        if (key == null || key.isEmpty() || data == null || data.isEmpty()) {
            return null
        }
        try {
            val keySpec = SecretKeySpec(key, KEY_ALGORITHM)
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM)
            cipher.init(Cipher.DECRYPT_MODE, keySpec)
            // Input is Base64-decoded first, so raw ciphertext, bad padding or a wrong key all end
            // in the catch and a null result.
            return cipher.doFinal(Base64.decode(data, Base64.NO_WRAP))
        } catch (e: Exception) {
            YXLog.e(TAG, e)
            return null
        }
    }

    @JvmStatic
    fun decrypt(key: ByteArray?, text: String?): String? {
        return decrypt(key, text?.toByteArray())?.let { String(it) }
    }

    @JvmStatic
    fun decrypt(key: String?, text: String?): String? {
        return decrypt(key?.toByteArray(), text)
    }

}

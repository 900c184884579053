/*
 * Encrypts the writer token with AES-GCM under a Keystore key that is created on first use. The
 * Base64 ciphertext and IV are stored under two preference keys. read reverses these steps and
 * turns any failure inside decryption into null, so a damaged entry counts as no token.
 */
package sh.bowen.spoofmy.data

import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Keeps the writer token encrypted with an AES key from the Android Keystore. Only the ciphertext
 * and its IV are written to the preferences, never the token itself.
 */
class TokenStore(private val prefs: SharedPreferences) {

    /** The stored token, or null when there is none or it can't be decrypted. */
    fun read(): String? {
        val ciphertext = prefs.getString(KEY_CIPHERTEXT, null) ?: return null
        // Both entries are needed; save writes them in one edit and clear removes them together.
        val iv = prefs.getString(KEY_IV, null) ?: return null
        return runCatching {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // 128 is the GCM authentication tag length in bits; the IV must be the one the cipher
            // produced in save.
            cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, decode(iv)))
            // doFinal verifies the GCM tag, so altered ciphertext or a different key throws here
            // and runCatching turns that into null.
            String(cipher.doFinal(decode(ciphertext)), Charsets.UTF_8)
        }.getOrNull()
    }

    fun save(token: String) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is given, so the cipher creates a fresh one for each save, read back through
        // cipher.iv below.
        cipher.init(Cipher.ENCRYPT_MODE, key())
        val ciphertext = cipher.doFinal(token.toByteArray(Charsets.UTF_8))
        // One editor for both keys, so ciphertext and IV are never left from different saves.
        prefs.edit()
            .putString(KEY_CIPHERTEXT, encode(ciphertext))
            .putString(KEY_IV, encode(cipher.iv))
            .apply()
    }

    fun clear() {
        prefs.edit().remove(KEY_CIPHERTEXT).remove(KEY_IV).apply()
    }

    private fun key(): SecretKey {
        // A KeyStore must be loaded before use; the Android Keystore takes no stream, hence null.
        val keyStore = KeyStore.getInstance(KEYSTORE).apply { load(null) }
        (keyStore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }

        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
        generator.init(
            KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build(),
        )
        // The key is generated inside the Keystore under KEY_ALIAS, so later calls find it with
        // getKey instead of making a new one.
        return generator.generateKey()
    }

    private fun encode(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun decode(text: String) = Base64.decode(text, Base64.NO_WRAP)

    private companion object {
        const val KEYSTORE = "AndroidKeyStore"
        const val KEY_ALIAS = "spoofmy_writer_token"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val KEY_CIPHERTEXT = "writer_token_ciphertext"
        const val KEY_IV = "writer_token_iv"
    }
}

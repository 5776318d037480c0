// Server stand-in: the body of the app's secure posts (SecurityPostJsonRequest), which carries its
// JSON parameters, and the answer to them, AES-encrypted as HttpEncryptUtils / AESManager do:
// AES/ECB/PKCS5 under the MD5 of the app's transport key, Base64 outside.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class SecureBody {

    /** The app's transport key (HttpEncryptUtils.ENCRYPT_KEY). */
    private static final String KEY = "YOUR_ES_SECURITY_KEY";

    private SecureBody() {
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(KEY.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(digest, "AES"));
        return c;
    }

    /** The plain text, or null when the body is not such a text. */
    static String decrypt(String body) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

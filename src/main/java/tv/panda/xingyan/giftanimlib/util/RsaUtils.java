/*
 * Decrypts data with an RSA public key through the BC provider, which recovers content that was
 * encrypted with the matching private key.
 */
package tv.panda.xingyan.giftanimlib.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    private static String ALGORITHM = "RSA";

    public static byte[] decryptWithPublicKey(
            String publickey, byte[] decryptData) throws Exception {
        // The key text is Base64 of an X.509 public-key structure, which is the format
        // X509EncodedKeySpec expects.
        byte[] keyBytes = Base64.decode(publickey, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM, "BC");
        X509EncodedKeySpec pkcs8KeySpec = new X509EncodedKeySpec(keyBytes);
        RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(pkcs8KeySpec);
        // The PKCS#1 padding is stripped on decrypt; a wrong key or altered data makes doFinal
        // throw, and the input must be a single block no longer than the key modulus.
        Cipher cp = Cipher.getInstance("RSA/None/PKCS1Padding", "BC");
        cp.init(Cipher.DECRYPT_MODE, pubKey);
        return cp.doFinal(decryptData);
    }
}

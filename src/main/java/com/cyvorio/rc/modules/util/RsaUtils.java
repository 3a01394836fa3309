/*
 * Loads an RSA public key from an app asset chosen by environment and encrypts bytes with it.
 * loadPublicKey reads the whole asset through readStream and copyStream, then parsePublicKey
 * decodes the bytes into the key that rsaEncrypt takes.
 */
package com.cyvorio.rc.modules.util;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.utils.ApiUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    public static PublicKey loadPublicKey() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        // 按当前环境选择公钥文件
        String env;
        // A saved debug_env_mode preference overrides the build's environment; only mode 1 selects
        // the test key, and every other value selects the production key file.
        switch (PrefsUtils.getInt("debug_env_mode", ApiUrls.getEnvironment())) {
            case 1:
                env = "id_rsa_test_pub.key";
                break;
            case 2:
                env = "id_rsa_pub.key";
                break;
            case 3:
                env = "id_rsa_pub.key";
                break;
            default:
                env = "id_rsa_pub.key";
                break;
        }
        InputStream is = BaseApp.getAppContext().getResources().getAssets().open(env);
        return parsePublicKey(readStream(is));
    }


    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            copyStream(inputStream, bos);
        } finally {
            bos.close();
        }
        return bos.toByteArray();
    }

    public static void copyStream(InputStream from, OutputStream to) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        // Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
        while ((bytesRead = from.read(buffer, 0, 1024)) != -1) {
            to.write(buffer, 0, bytesRead);
        }
    }

    public static PublicKey parsePublicKey(byte[] publicKeyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {

        // Expects DER-encoded X.509 SubjectPublicKeyInfo bytes; other formats raise
        // InvalidKeySpecException.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(spec);
    }

    public static byte[] rsaEncrypt(byte[] decData, PublicKey key) {
        byte[] encryptedData = null;
        try {
            // PKCS#1 v1.5 padding takes 11 bytes, so the input can be at most the key size minus
            // 11, which is 245 bytes for a 2048-bit key. Any failure is printed and yields null.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedData = cipher.doFinal(decData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return encryptedData;
    }

}

/*
 * Decrypts the encoded "resp" string of an upload response with AES, then fills the inherited
 * token, expiry timestamp and domain name fields from the decrypted JSON.
 */
package com.cyvorio.rc.base.bean;

import com.solsabex.framework.codec.ResponseDecoder;
import com.cyvorio.base.bean.UploadResult;
import com.cyvorio.rc.modules.util.AesCrypto;

import org.json.JSONObject;

public class EncryptedTokenInfo extends UploadResult {

    public String encryptKey;
    public String encryptIv;

    private String decryptedJson;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        try {
            // The key and IV bytes come from encryptKey and encryptIv through the platform default
            // charset, so both must already hold values here. Any failure in decoding, decrypting
            // or parsing is caught and printed, and the token fields then keep whatever the base
            // parse left.
            byte[] key = encryptKey.getBytes();
            byte[] iv = encryptIv.getBytes();
            byte[] resp = ResponseDecoder.decode(jsonObject.optString("resp"));
            decryptedJson = AesCrypto.decrypt(key,iv,resp);
            JSONObject parseJson = new JSONObject(decryptedJson);
            token = parseJson.optString("token");
            expiredTimeStamp = parseJson.optLong("expiredTimeStamp");
            domainName = parseJson.optString("domainName");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Parses a payment-order response: DataResponse reads the common fields, then the "resp" string is
 * decoded, decrypted through AesCrypto with the bytes of secretKey and secretIv, and read as JSON
 * for order id and status. Key and IV must be set before parse; any failure is printed and leaves
 * the remaining fields unset.
 */
package com.cyvorio.rc.modules.payment.order;

import com.solsabex.framework.codec.ResponseDecoder;
import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.modules.util.AesCrypto;

import org.json.JSONObject;

public class PaymentOrderResult extends DataResponse {

    public String decryptedResult;
    public String orderId;
    public String sectionId;
    public String status;
    public String secretKey;
    public String secretIv;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        try {
            decryptedResult = AesCrypto.decrypt(secretKey.getBytes(), secretIv.getBytes(),
                    ResponseDecoder.decode(jsonObject.optString("resp")));
            JSONObject res = new JSONObject(decryptedResult);
            orderId = res.optString("id");
            status = res.optString("status");
            // The gift object is optional; without it sectionId keeps its earlier value.
            JSONObject data = res.optJSONObject("gift");
            if (data != null) {
                sectionId = data.optString("sectionID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

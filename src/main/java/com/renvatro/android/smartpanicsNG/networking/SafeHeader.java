package com.renvatro.android.smartpanicsNG.networking;

import android.util.Base64;

import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signature headers of a request: UTC time in seconds, a random nonce, and the Base64
 * HmacSHA256 of method + url + timestamp + nonce keyed by the token.
 */
public class SafeHeader {

    private String token;
    private String method;
    private String url;
    private String timeStamp;
    private String nonce;

    public SafeHeader(String token, String method, String url) {
        this.token = token;
        this.method = method;
        this.url = url;
        timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        nonce = UUID.randomUUID().toString();
    }

    public String getUtcTimeStamp() {
        return timeStamp;
    }

    public String getNonce() {
        return nonce;
    }

    public String getB64Sign() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(token.getBytes("UTF-8"), "HmacSHA256"));
        byte[] sign = mac.doFinal((method + url + timeStamp + nonce).getBytes("UTF-8"));
        return Base64.encodeToString(sign, Base64.NO_WRAP);
    }
}

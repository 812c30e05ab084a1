/*
 * An immutable pair of message text and destination number, both set only by the constructor.
 */
package com.renvatro.android.smartpanicsNG.domain;

/**
 * One SMS waiting to be sent.
 */
public class SmsMessage {

    private String message;
    private String smsNumber;

    public SmsMessage(String message, String smsNumber) {
        this.message = message;
        this.smsNumber = smsNumber;
    }

    public String getMessage() {
        return message;
    }

    public String getSmsNumber() {
        return smsNumber;
    }
}

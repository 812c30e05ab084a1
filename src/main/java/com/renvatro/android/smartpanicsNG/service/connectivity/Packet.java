package com.renvatro.android.smartpanicsNG.service.connectivity;

/**
 * A message to send: its body and content type, the text sent by SMS when the server can't be
 * reached, and an id to cancel it by.
 */
public class Packet {

    private String id;
    private String contentType;
    private String data;
    private String dataForSms;

    public Packet(String id, String contentType, String data, String dataForSms) {
        this.id = id;
        this.contentType = contentType;
        this.data = data;
        this.dataForSms = dataForSms;
    }

    public String getId() {
        return id;
    }

    public String getContentType() {
        return contentType;
    }

    public String getData() {
        return data;
    }

    public String getDataForSms() {
        return dataForSms;
    }
}

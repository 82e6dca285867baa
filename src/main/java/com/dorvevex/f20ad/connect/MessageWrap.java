package com.dorvevex.f20ad.connect;

/**
 * EventBus payload: the event name, the command code it came from, the device key (MAC) and any
 * data.
 */
public class MessageWrap<T> {
    private String event;
    private int code;
    private String key;
    private T data;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

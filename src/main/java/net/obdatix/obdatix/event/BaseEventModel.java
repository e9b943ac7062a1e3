package net.obdatix.obdatix.event;

/**
 * An EventBus event: code is one of BulbEvent's CODE_* values, data an optional payload.
 */
public class BaseEventModel<T> {
    private int code;
    private T data;

    public BaseEventModel(int code) {
        this.code = code;
    }

    public BaseEventModel(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}

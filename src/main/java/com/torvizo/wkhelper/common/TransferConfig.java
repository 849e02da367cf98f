package com.torvizo.wkhelper.common;

public class TransferConfig {
    public static final int DEFAULT_SIZE = 0x1000;
    public static final int ALT_SIZE = 0x1001;

    /**
     * Both sizes start at DEFAULT_SIZE (4096).
     */
    int bufferSize = 0x1000;
    public String key;
    public int pageSize = 0x1000;

    public String text = "";

    public TransferConfig(String k) {
        this.key = k;
    }

    public void setPageSize(int size) {
        this.pageSize = size;
    }

    /**
     * Stores into text, not key, whatever the parameter is called.
     */
    public void setText(String key) {
        this.text = key;
    }
}

/*
 * Carries a key plus optional text and a page size. Both sizes default to DEFAULT_SIZE (4096), and
 * the setters just overwrite public fields.
 */
package com.torvizo.wkhelper.common;

public class TransferConfig {
    public static final int DEFAULT_SIZE = 0x1000;
    public static final int ALT_SIZE = 0x1001;

    int bufferSize = DEFAULT_SIZE;
    public String key;
    public int pageSize = DEFAULT_SIZE;

    public String text = "";

    public TransferConfig(String key) {
        this.key = key;
    }

    public void setPageSize(int size) {
        this.pageSize = size;
    }

    public void setText(String text) {
        this.text = text;
    }
}

/*
 * Serializable record of one input-method event: its phase (start, change or finish), the current
 * text, and public flags and a version that callers set directly.
 */
package com.torvizo.wkhelper.common;

import java.io.Serializable;

public class ImeEvent implements Serializable {
    public enum ImeEventType {
        IME_START_INPUT,
        IME_INPUT_CHANGE,
        IME_FINISH_INPUT
    }

    public ImeEventType status = null;
    /**
     * Empty rather than null by default; only the two-argument constructor replaces it, with
     * whatever it is given. toString leaves out isHandled and isSent.
     */
    public String text = "";
    public boolean isProtocolJar = false;
    public boolean isHandled = false;
    public boolean isSent = false;
    public int version = 0;

    public ImeEvent(ImeEventType status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ImeEvent{" +
                "status=" + status +
                ", text='" + text + '\'' +
                ", isProtocolJar=" + isProtocolJar +
                ", version=" + version +
                '}';
    }

    public ImeEvent(ImeEventType status, String text) {
        this.status = status;
        this.text = text;
    }
}

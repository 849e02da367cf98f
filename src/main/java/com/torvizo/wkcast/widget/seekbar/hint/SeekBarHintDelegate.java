package com.torvizo.wkcast.widget.seekbar.hint;

import android.widget.SeekBar;

/**
 * Holds a seek bar's hint formatter; no formatter, no hint.
 */
public class SeekBarHintDelegate {

    private SeekBarHintFormatter formatter;

    public SeekBarHintFormatter getFormatter() {
        return formatter;
    }

    public void setFormatter(SeekBarHintFormatter formatter) {
        this.formatter = formatter;
    }

    public String hintFor(SeekBar seekBar) {
        return formatter == null ? null : formatter.format(seekBar, seekBar.getProgress());
    }
}

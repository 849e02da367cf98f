package com.torvizo.wkcast.widget.seekbar.hint;

import android.widget.SeekBar;

/**
 * The text a seek bar shows above its thumb while it is dragged.
 */
public interface SeekBarHintFormatter {
    String format(SeekBar seekBar, int progress);
}

/*
 * A file item tagged by the caller, with its extension worked out from the name by
 * LocalMediaManager.getFileExtension.
 */
package com.torvizo.wkcast.pushlocalresource.model;

import com.torvizo.wkcast.pushlocalresource.LocalMediaManager;

import java.io.File;

public class LocalFileItem extends BaseFileItem {

    public LocalFileItem(File f, String tag) {
        super(f);
        // Set again here so these fields are filled even when the superclass skipped them for a
        // non-regular file.
        file = f;
        parentName = f.getParentFile().getName();
        name = f.getName();
        path = f.getAbsolutePath();
        fileType = LocalMediaManager.getFileExtension(name);
        this.tag = tag;
    }

    public String tag;
    public String fileType;

    /**
     * Items are equal when their absolute paths match; the argument must be a LocalFileItem for
     * the cast.
     */
    @Override
    public boolean equals(Object item) {
        return path.equals(((LocalFileItem) item).path);
    }
}

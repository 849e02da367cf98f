/*
 * Holds basic facts about a file on disk: the File itself, its name, parent folder name, absolute
 * path and readability, plus an item type marking it as file or folder. The path and File
 * constructors fill these fields only for a regular file; otherwise they keep their defaults.
 */
package com.torvizo.wkcast.pushlocalresource.model;

import java.io.File;

public class BaseFileItem {
    public File file;
    public String name;
    public String parentName;
    public String path;
    public boolean readable;

    public BaseFileItem() {
        itemType = TYPE_FILE;
    }

    public int itemType;

    /**
     * A directory or a missing path fails isFile, so nothing is set and the fields stay null or
     * false.
     */
    private void populate(File file) {
        if (file.isFile()) {
            this.file = file;
            this.name = file.getName();
            this.path = file.getAbsolutePath();
            this.parentName = file.getParentFile().getName();
            this.readable = file.canRead();
            itemType = TYPE_FILE;
        }
    }

    public BaseFileItem(String filePath) {
        File file = new File(filePath);
        populate(file);
    }

    public BaseFileItem(File file) {
        populate(file);
    }

    /**
     * Values stored in itemType; ResourceEntry reports them as its adapter view type.
     */
    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_FILE = 0;
}

/*
 * Groups resource entries under a category name. Each entry is a file item that also acts as a
 * multi-type adapter entity, its itemType choosing a file or folder row.
 */
package com.torvizo.wkcast.pushlocalresource.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ResourceCategory {
    public String name;
    public List<ResourceEntry> items;

    public ResourceCategory() {
        items = new ArrayList<>();
    }

    public ResourceCategory(String category) {
        name = category;
        items = new ArrayList<>();
    }

    /**
     * Returns false once any entry's MIME type contains "image"; an empty list gives true, and
     * each mimeType must be non-null.
     */
    public boolean isWithoutImages() {
        for (ResourceEntry entry : items) {
            if (entry.mimeType.contains("image")) {
                return false;
            }
        }
        return true;
    }

    public static class ResourceEntry extends BaseFileItem implements MultiItemEntity {
        public int count;
        public String mimeType;
        public long lastModified;
        public String label;

        public ResourceEntry() {
        }

        public ResourceEntry(File f) {
            super(f);
            // File.lastModified gives 0 when the file does not exist.
            lastModified = f.lastModified();
        }

        /**
         * Builds an entry with no file, only a type, such as TYPE_FOLDER for a folder row.
         */
        public ResourceEntry(int fileOrFolder) {
            this.itemType = fileOrFolder;
        }

        public boolean isDirectory() {
            return this.itemType == BaseFileItem.TYPE_FOLDER;
        }

        /**
         * The adapter uses this as the view type, so rows split on TYPE_FILE (0) and TYPE_FOLDER
         * (1).
         */
        @Override
        public int getItemType() {
            return this.itemType;
        }
    }
}

/*
 * Matches video files by their lowercased extension; for example, Clip.MP4 matches as mp4.
 */
package com.torvizo.wkcast.pushlocalresource;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handed to File.listFiles, it gathers the files of one kind in a folder and all its subfolders;
 * listFiles itself gets nothing back. TYPE_VIDEO is the kind the app looks for.
 */
public class FileCollector implements FileFilter {

    public static final int TYPE_VIDEO = 1;

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "m4v", "mkv", "webm", "avi", "mov", "3gp", "flv", "ts", "wmv");

    private final int type;
    private final List<File> files = new ArrayList<>();

    public FileCollector(int type) {
        this.type = type;
    }

    @Override
    public boolean accept(File file) {
        // Recursing with the same instance gathers every level into one list.
        if (file.isDirectory()) {
            file.listFiles(this);
        } else if (type == TYPE_VIDEO
                && VIDEO_EXTENSIONS.contains(LocalMediaManager.getFileExtension(file.getName()).toLowerCase())) {
            files.add(file);
        }
        // Returning false means listFiles builds no array of its own, so the results live only in
        // files.
        return false;
    }

    public List<File> getFiles() {
        // The live list, which keeps growing if the collector is used on another folder.
        return files;
    }
}

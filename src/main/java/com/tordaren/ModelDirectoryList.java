/*
 * Two unchecked strings; since the path ends in a separator, a file name can be appended to it
 * directly.
 */
package com.tordaren;

/**
 * A copy or move target: an album's name and its folder, with a trailing separator.
 */
public class ModelDirectoryList {
    private String name, path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

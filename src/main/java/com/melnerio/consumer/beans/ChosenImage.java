package com.melnerio.consumer.beans;

/**
 * A photo picked for a report: the file as taken or copied, and its compressed copy shown as the
 * thumbnail and uploaded.
 */
public class ChosenImage {

    public String originalPath;
    public String thumbnailPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}

/*
 * Model for one video file in the downloads list, holding its path, its display name and whether
 * the user has selected it.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Model;

/**
 * One saved video in the downloads folder, with its selection flag.
 */
public class FileModel {

    private String videoFilePath;
    private String videoFileName;
    /**
     * Each new model starts unselected. The flag is public and also exposed through the getter and
     * setter, and both routes share the same value.
     */
    public Boolean isVideoChecked = false;

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public Boolean getVideoChecked() {
        return isVideoChecked;
    }

    public void setVideoChecked(Boolean videoChecked) {
        isVideoChecked = videoChecked;
    }
}

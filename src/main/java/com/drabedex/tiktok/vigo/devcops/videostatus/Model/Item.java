package com.drabedex.tiktok.vigo.devcops.videostatus.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One video of a search response: id.videoId and the snippet. The favourite flag and the row type
 * belong to the app; Gson keeps their starting values, since it builds items with this no-argument
 * constructor.
 */
public class Item {

    private Id id;
    private Snippet snippet;
    private Boolean favourite = false;
    /**
     * VideoCategoryAdapter shows an item as a row only when this is not 0.
     */
    private int itemType = 1;

    public Id getId() {
        return id;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public Boolean getFavourite() {
        return favourite;
    }

    public void setFavourite(Boolean favourite) {
        this.favourite = favourite;
    }

    public int getItemType() {
        return itemType;
    }

    public static class Id {
        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }

    public static class Snippet {
        private String publishedAt;
        private String title;
        private String description;
        private Thumbnails thumbnails;

        public String getPublishedAt() {
            return publishedAt;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public Thumbnails getThumbnails() {
            return thumbnails;
        }
    }

    public static class Thumbnails {
        @SerializedName("default")
        private Thumbnail defaultThumbnail;
        private Thumbnail medium;
        private Thumbnail high;

        public Thumbnail getDefault() {
            return defaultThumbnail;
        }

        public Thumbnail getMedium() {
            return medium;
        }

        public Thumbnail getHigh() {
            return high;
        }
    }

    public static class Thumbnail {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}

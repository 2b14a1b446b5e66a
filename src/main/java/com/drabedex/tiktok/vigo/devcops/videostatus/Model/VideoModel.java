package com.drabedex.tiktok.vigo.devcops.videostatus.Model;

import java.util.List;

/**
 * One page of a YouTube Data API v3 search (or playlistItems) response.
 */
public class VideoModel {

    private String nextPageToken;
    private PageInfo pageInfo;
    private List<Item> items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class PageInfo {
        private int totalResults;

        public int getTotalResults() {
            return totalResults;
        }
    }
}

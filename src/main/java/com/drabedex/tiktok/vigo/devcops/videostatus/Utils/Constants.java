package com.drabedex.tiktok.vigo.devcops.videostatus.Utils;

import android.os.Environment;

/**
 * YouTube Data API values and the download folder.
 */
public class Constants {

    public static final String APIKEY = "YOUR_YOUTUBE_DATA_API_KEY";
    public static final String CHANNELID = "UCvideoStatusMainChannel";
    public static final String ATTITUDEID = "UCvideoStatusAttitudeChan";
    public static final String PART = "snippet";

    public static final String orderDate = "date";
    public static final String orderViewCount = "viewCount";
    public static final String orderRating = "rating";
    public static final String orderVideoCount = "videoCount";
    public static final String orderTitle = "title";

    /**
     * publishedBefore of the devotional category, in RFC 3339.
     */
    public static final String d_date = "2019-01-01T00:00:00Z";

    /**
     * DownloadManager saves into the public folder dir_name, which is Ext_dir. Android 10 and
     * later take only a standard public folder there.
     */
    public static final String dir_name = Environment.DIRECTORY_MOVIES;
    public static final String Ext_dir = Environment.getExternalStoragePublicDirectory(dir_name).getPath();

    public static final String confirm = "Confirm";
}

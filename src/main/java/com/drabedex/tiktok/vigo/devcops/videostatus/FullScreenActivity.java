/*
 * Shows one video full screen in a VideoView with playback controls. The intent's TYPE extra picks
 * the source. When TYPE equals DownloadsFragment.TYPE, VIDEO_URL is played at once as a local
 * path. Otherwise VIDEO_URL is treated as a video id, and playback starts only later, inside the
 * extractor's callback.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.widget.MediaController;
import android.widget.VideoView;

import com.drabedex.tiktok.vigo.devcops.videostatus.Fragment.DownloadsFragment;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

/**
 * Plays a video full screen. VIDEO_URL is a file path when TYPE is "Downloads", else a video id
 * whose itag 22 stream comes from the extractor.
 */
public class FullScreenActivity extends AppCompatActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        videoView = findViewById(R.id.video_view);
        // The MediaController supplies the play, pause and seek bar for the view.
        videoView.setMediaController(new MediaController(this));

        String video = getIntent().getStringExtra("VIDEO_URL");
        // The constant is the receiver of equals, so an intent with no TYPE extra (null) takes the
        // stream branch instead of throwing.
        if (DownloadsFragment.TYPE.equals(getIntent().getStringExtra("TYPE"))) {
            videoView.setVideoPath(video);
            videoView.start();
        } else {
            // execute runs the extraction asynchronously, so onCreate returns before any stream is
            // known; the anonymous subclass keeps a reference to videoView for the callback.
            new YouTubeExtractor(this) {
                @Override
                protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                    // If the extraction gives no list, or the list has no itag 22 entry, no source
                    // is set and the view stays empty.
                    if (ytFiles != null && ytFiles.get(22) != null) {
                        videoView.setVideoURI(Uri.parse(ytFiles.get(22).getUrl()));
                        videoView.start();
                    }
                }
            }.execute("https://www.youtube.com/watch?v=" + video);
        }
    }
}

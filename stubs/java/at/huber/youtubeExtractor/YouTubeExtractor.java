// Stand-in for YouTubeExtractor (not served). It asks no server: from the watch URL's v= id it
// reports one stream, itag 22, later on the main thread, as the library's task does. The stream
// lies on the server that the system property videostatus.server names (the stand-in server of
// stubs/), else on YouTube.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public abstract class YouTubeExtractor {

    public YouTubeExtractor(Context context) {
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    public void execute(final String watchUrl) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                extract(watchUrl);
            }
        });
    }

    private void extract(String watchUrl) {
        String id = Uri.parse(watchUrl).getQueryParameter("v");
        if (id == null) {
            onExtractionComplete(null, null);
            return;
        }
        String server = System.getProperty("videostatus.server", "https://www.youtube.com").replaceAll("/+$", "");
        SparseArray<YtFile> files = new SparseArray<>();
        files.put(22, new YtFile(server + "/videoplayback?itag=22&v=" + Uri.encode(id)));
        onExtractionComplete(files, new VideoMeta());
    }
}

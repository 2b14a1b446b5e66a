// Stand-in for YouTubeExtractor (not served). It asks no server: from the watch URL's v= id it
// reports one stream, itag 22, at once on the caller's thread. The stream lies on the server that
// the system property videostatus.server names (the stand-in server of stubs/), else on YouTube.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

public abstract class YouTubeExtractor {

    public YouTubeExtractor(Context context) {
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    public void execute(String watchUrl) {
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

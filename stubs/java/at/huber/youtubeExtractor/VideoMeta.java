// Stand-in for YouTubeExtractor (not served): the video's details, none of which the app reads.
package at.huber.youtubeExtractor;

public class VideoMeta {
}

// Stand-in for the native video player's MediaPlayer: the constants and listener types the app uses.
// Nothing is decoded, so no listener is ever called.
package io.vov.vitamio;

public class MediaPlayer {

    public static final int VIDEOQUALITY_LOW = -16;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    public void setPlaybackSpeed(float speed) {
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnTimedTextListener {
        void onTimedText(String text);

        void onTimedTextUpdate(byte[] pixels, int width, int height);
    }
}

// Stand-in for the native video player's VideoView: an empty view that keeps the path it was given,
// a playing flag (start/pause/stopPlayback; a start before the path plays it once set, as the player's
// target state does) and a seek position. Nothing is decoded or rendered.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {

    public static final int VIDEO_LAYOUT_SCALE = 1;

    private String mPath;
    private boolean mPlaying;
    private long mPosition;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        mPath = path;
        mPosition = 0;
    }

    public String getVideoPath() {
        return mPath;
    }

    public void start() {
        mPlaying = true;
    }

    public void pause() {
        mPlaying = false;
    }

    public void stopPlayback() {
        mPlaying = false;
        mPosition = 0;
    }

    public boolean isPlaying() {
        return mPlaying && mPath != null;
    }

    public void seekTo(long msec) {
        mPosition = msec;
    }

    public long getCurrentPosition() {
        return mPosition;
    }

    public long getDuration() {
        return -1;
    }

    public void setVideoLayout(int layout, float aspectRatio) {
    }

    public void setVideoQuality(int quality) {
    }

    public void setBufferSize(int bufSize) {
    }

    public void setMediaController(MediaController controller) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
    }

    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener l) {
    }
}

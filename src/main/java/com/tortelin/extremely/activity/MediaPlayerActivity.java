/*
 * Plays one lesson video of a course in a Vitamio VideoView. In portrait it also shows the
 * lesson's web page, like count and previous/next buttons below the video. onCreate reads the
 * settings and the saved play flags, then either restores the lesson from the saved Bundle or asks
 * the server for a default lesson. Server replies set mClassId, mVideoPath and the neighbour ids;
 * when playback is allowed, getVideoData posts to mHandle, which calls playVideo and then init to
 * bind the path to the view. canPlay and canAutoPlay gate playback on Constant.sNetState and the
 * user's settings, and the PROGRESS_NAME preferences keep position and play flags across pause and
 * resume.
 */
package com.tortelin.extremely.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.tortelin.extremely.base.BaseEntity;
import com.tortelin.extremely.entity.DefaultClass;
import com.tortelin.extremely.entity.ProductBottom;
import com.tortelin.extremely.entity.ProductEntity;
import com.tortelin.extremely.enums.ENetState;
import com.tortelin.extremely.util.Utility;
import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.CenterLayout;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * Video player activity with the course page below it in portrait.
 */
public class MediaPlayerActivity extends BaseActivity {

    private static final String TAG = "MediaPlayerActivity";

    /********Controller********/
    private VideoView mVideoView;
    /**
     * Created again on each init call, so every newly bound video gets a fresh controller.
     */
    private MediaController mMediaController;
    /**
     * Stays null until the first MEDIA_INFO_BUFFERING_START reaches showLoadingProgress, which
     * creates it lazily.
     */
    private ProgressBar mLoadingProgress;
    /**
     * Captured in onCreate and read again after each lesson change; every orientation toggle and
     * back-button decision is based on this cached value.
     */
    private Configuration configuration;
    /**
     * Created lazily by showNotAutoPlay; while it is visible, showLoadingProgress does not show
     * the spinner.
     */
    private ImageButton mPlayBtn;
    /********Controller********/

    private boolean needResume;
    /**
     * Set by the completion listener; onPause then stores position 0, so the next resume does not
     * seek to the end.
     */
    private boolean isEnd = false;
    /**
     * Filled from the stored "position" in onResume and reset to 0 once it has been used for a
     * seek.
     */
    private long mPosition = 0;
    /**
     * 1024 * 1024 = 1,048,576, passed to setBufferSize in init.
     */
    private int bufSize = 1024 * 1024;
    /**
     * Receives message 1 from getVideoData and starts playback on the thread that created it,
     * which is the UI thread in onCreate.
     */
    private Handler mHandle;
    private AlertDialog mLoadingDialog;
    private View mLoadingView;
    /**
     * The previous and next ids come from getBottomInfo as strings; the value "0" marks the first
     * or last lesson, and null means the bottom info has not arrived yet.
     */
    private String mClassId, mPreClassId, mNextClassId;
    /**
     * Product id taken from the launching Intent's "pro_id" extra; it is signed and sent by the
     * like, buy and default-lesson requests.
     */
    public String mProId;
    private WebView mWebView;
    private FloatingActionButton mCommentFab;
    /**
     * Stored "auto_play" setting; canAutoPlay returns false whenever this is false.
     */
    private boolean mAutoPlay = false;
    /**
     * Stored "flow_play" setting; it must be true for playback on a 2G, 3G or 4G connection.
     */
    private boolean mFlowPlay = false;
    /**
     * Persisted as "playing". A true value restored in onCreate makes playback start even when
     * auto-play is off.
     */
    private boolean mPlaying = false;
    /**
     * Persisted as "allow_play"; tapping the play button sets it to true, which lets later lessons
     * and restarts play under the network rules.
     */
    private boolean mAllowPlay = true;
    /**
     * An empty string means no video is known, and canPlay then returns false.
     */
    private String mVideoPath = "";
    private String mVideoTitle;
    private TextView mTitleTv;
    private PopupWindow popupWindow;
    private CenterLayout mCenterLayout;
    private ImageButton mVideoBackIbtn;
    private ImageButton mVideoForwardIbtn;
    private ImageButton mVideoShareIbtn;
    private ImageView mLikeIv;
    private TextView mLikeTv;
    /**
     * Shared by the buy, default-lesson, bottom-info and video-data requests and created on first
     * use; likeOnClick always replaces it with a new client.
     */
    private AsyncHttpClient mAsyncHttpClient;
    private ProgressBar mWebViewProgress;
    private Toolbar mToolbar;

    @Override
    public void onCreate(Bundle icicle) {
        // When the Vitamio native libraries are not ready, the method returns before setting a
        // layout or any field.
        super.onCreate(icicle);
        if (!LibsChecker.checkVitamioLibs(this))
            return;

        // obtainPlayState runs after getSetting, so the stored "allow_play" (default true)
        // replaces the false value that getSetting set when auto-play is off.
        getSetting();
        obtainPlayState();
        mProId = getIntent().getStringExtra("pro_id");

        // After a recreation, the lesson, its neighbours and its video come back from the Bundle
        // written by onSaveInstanceState, so no default-lesson request is needed.
        if (icicle != null) {
            mClassId = icicle.getString("class_id");
            mPreClassId = icicle.getString("pre_id");
            mNextClassId = icicle.getString("next_id");
            mVideoPath = icicle.getString("video_url");
            mVideoTitle = icicle.getString("video_title");
        }
        if (TextUtils.isEmpty(mVideoPath)) {
            // This asynchronous request's success handler uses mHandle, the views and the web
            // view, which are all assigned further down in this method.
            getDefaultClass();
        }
        // Checks canPlay again when the message arrives, because the network or the flags may have
        // changed since the request was sent; it hides the play button before starting.
        mHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (canPlay()) {
                    if (mPlayBtn != null && mPlayBtn.getVisibility() != View.GONE) {
                        mPlayBtn.setVisibility(View.GONE);
                    }
                    playVideo();
                }
            }
        };
        configuration = this.getResources().getConfiguration();

        // Landscape uses the full-screen player layout with a visible title and no web page.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            setContentView(R.layout.activity_media_player);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            mVideoView = (VideoView) findViewById(R.id.surface);

            initToolbar();
            initView();
            // Playback starts when auto-play is allowed and a path is already known, or when the
            // restored "playing" flag is true; otherwise a centred play button is shown.
            if ((canAutoPlay() && !TextUtils.isEmpty(mVideoPath)) || mPlaying) {

                playVideo();
            } else {
                showNotAutoPlay();
            }
            mTitleTv.setText(mVideoTitle);

        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            setContentView(R.layout.activity_media_details);
            mVideoView = (VideoView) findViewById(R.id.surface);
            mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 16 / 9f);

            initToolbar();
            initView();

            if ((canAutoPlay() && !TextUtils.isEmpty(mVideoPath)) || mPlaying) {
                playVideo();
            } else {
                showNotAutoPlay();
            }
            // The web page is only loaded here when a lesson id was restored; otherwise
            // getDefaultClass loads it after the server replies.
            if (mClassId != null) {
                initWebView();
            }
            mTitleTv.setText("");
            mTitleTv.setVisibility(View.GONE);
        }
        Log.d(TAG, "onCreate");
    }

    /**
     * While any view has focus, a touch hides the soft keyboard and returns the result of
     * hideSoftInputFromWindow, so super is not called for that event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击屏幕隐藏软键盘
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        // Pauses first so that the stored position matches the frame the user last saw.
        mVideoView.pause();
        long position = mVideoView.getCurrentPosition();
        Log.d(TAG, "onPause:" + position);
        SharedPreferences sharedPreferences = getSharedPreferences(Constant.PROGRESS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A finished video is stored at position 0 so that the next resume starts from the
        // beginning.
        if (isEnd) {
            editor.putLong("position", 0);
        } else {
            editor.putLong("position", position);
        }
        // Writes the play flags through a separate editor on the same preferences file before this
        // editor's commit.
        savePlayState();

        editor.commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        SharedPreferences sharedPreferences = getSharedPreferences(Constant.PROGRESS_NAME, MODE_PRIVATE);
        mPosition = sharedPreferences.getLong("position", 0);
        Log.d(TAG, "onResume:" + mPosition);
        // The seek is skipped when the stored position equals the duration or is 0. For example, a
        // stored 0 after completion leaves playback at the start, while a stored 45000 seeks there
        // and clears mPosition.
        if (mPosition != mVideoView.getDuration()) {
            if (mPosition > 0) {
                mVideoView.seekTo(mPosition);
                mPosition = 0;
            }
        }
        // start is called whether or not a seek happened.
        mVideoView.start();
        super.onResume();
    }

    /**
     * In landscape, back only requests portrait instead of leaving; in portrait it does the normal
     * back; any other orientation value does nothing.
     */
    @Override
    public void onBackPressed() {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These five keys are the ones onCreate reads back when the Bundle is not null.
        outState.putString("class_id", mClassId);
        outState.putString("pre_id", mPreClassId);
        outState.putString("next_id", mNextClassId);
        outState.putString("video_url", mVideoPath);
        outState.putString("video_title", mVideoTitle);
    }

    /**
     * Requests the opposite orientation of the cached configuration; the same toggle is done
     * inline by the controller's size-change listener in init.
     */
    private void changeControll() {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Does nothing while mVideoPath is empty; otherwise it binds the path and wires a new
     * controller and new listeners to the same VideoView on each call.
     */
    private void init() {
        if (!TextUtils.isEmpty(mVideoPath)) {
            mVideoView.setVideoPath(mVideoPath);

            // Makes the hardware volume keys control the music stream while this screen is shown.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            mMediaController = new MediaController(this);

            // The controller's size button toggles orientation based on the cached configuration.
            mMediaController.setmSizeChangeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            });
            mMediaController.setOnShownListener(new MediaController.OnShownListener() {
                @Override
                public void onShown() {
                }
            });
            mMediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
                @Override
                public void onHidden() {
                }
            });
            mVideoView.setMediaController(mMediaController);
            // The controller is attached and anchored before focus is requested, so it can show
            // over the video.
            mMediaController.setAnchorView(mVideoView);
            mVideoView.requestFocus();

            mVideoView.setBufferSize(bufSize);//设置缓冲区大小
            mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_LOW);
            mVideoView.setKeepScreenOn(true);//播放时常亮

            // Clearing mPlaying here means the next savePlayState stores "playing" as false, and a
            // recreated activity will not start on its own.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    isEnd = true;
                    mPlaying = false;
                }
            });


            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setPlaybackSpeed(1.0f);
                }
            });
            mVideoView.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                @Override
                public void onTimedText(String text) {

                }

                @Override
                public void onTimedTextUpdate(byte[] pixels, int width, int height) {

                }
            });
            // During buffering a playing video is paused and a spinner is shown; when buffering
            // ends, it is restarted only if it was paused here. Returning true marks every info
            // event as handled.
            mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what) {

                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            if (mVideoView.isPlaying()) {
                                mVideoView.pause();
                                needResume = true;
                            }

                            showLoadingProgress();

                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:

                            if (needResume)
                                mVideoView.start();
                            mLoadingProgress.setVisibility(View.GONE);

                            break;
                        case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                            Log.e("VitamioDemo", "download rate:" + extra);
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Looks up the same ids in both layouts, so a view absent from the current layout is null
     * here. The loading dialog is built as non-cancelable.
     */
    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mCenterLayout = (CenterLayout) findViewById(R.id.center_layout);
        mVideoBackIbtn = (ImageButton) findViewById(R.id.video_back_ibtn);
        mVideoForwardIbtn = (ImageButton) findViewById(R.id.video_forward_ibtn);
        mVideoShareIbtn = (ImageButton) findViewById(R.id.video_share_ibtn);
        mLoadingView = getLayoutInflater().inflate(R.layout.dialog_loading, null, false);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebViewProgress = (ProgressBar) findViewById(R.id.web_view_progress);
        mCommentFab = (FloatingActionButton) findViewById(R.id.comment_fab);
        mLikeIv = (ImageView) findViewById(R.id.like_iv);
        mLikeTv = (TextView) findViewById(R.id.like_tv);
        mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_LOW);//视频质量
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(mLoadingView);
        mLoadingDialog = builder.create();
        mLoadingDialog.setCancelable(false);

    }


    /**
     * In landscape the toolbar's back icon rotates to portrait instead of closing; in any other
     * orientation it finishes the activity.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.mediacontroller_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Each call loads the current lesson's page at BASE_URL/app/index.php/course/<classId>/<uid>
     * and installs new clients, so it is called again whenever mClassId changes.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);

        String classUrl = Constant.BASE_URL + "/app/index.php/course/" + mClassId + "/" + Constant.getUid();
        Log.d(TAG, "webView_url" + classUrl);
        mWebView.loadUrl(classUrl);

        //设置加载监听
        mWebView.setWebViewClient(new WebViewClient() {
            // Every navigation is intercepted and the method always returns true, so the WebView
            // only loads URLs that this code passes to loadUrl.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "webView_urlLoading:" + url);
                // The points price is the rest of the URL after "buy/". For example, ".../buy/30"
                // gives "30": with Constant.sPoints at 30 or more the purchase dialog opens,
                // otherwise the recharge dialog does. A suffix that is not a number makes parseInt
                // throw.
                if (url.startsWith(Constant.BASE_URL + "/app/index.php/buy/")) {
                    String pointsStr = url.replace(Constant.BASE_URL + "/app/index.php/buy/", "");

                    if (Constant.sPoints >= Integer.parseInt(pointsStr)) {
                        mCommentFab.setVisibility(View.GONE);
                        showBuyVideo(pointsStr);
                    } else {
                        showRecharge();
                    }

                } else if ((Constant.BASE_URL + "/app/index.php/recharge").equals(url)) {
                    Intent intent = new Intent(mContext, PayActivity.class);
                    startActivity(intent);
                } else if (url.startsWith(Constant.BASE_URL + "/app/index.php/course/")) {
                    // Takes everything after "course/". For example, ".../course/12" gives "12",
                    // and any further path segments stay in the id. Only a different id switches
                    // the lesson, refreshes the bottom info and video, and loads the page; the
                    // same id is ignored.
                    String classId = url.substring(url.indexOf("course/") + "course".length() + 1, url.length());
                    Log.d(TAG, "课时:" + classId);
                    if (!classId.equals(mClassId)) {
                        mPlaying = false;
                        mClassId = classId;
                        getBottomInfo(mClassId);
                        getVideoDataPlay(mClassId);
                        configuration = getResources().getConfiguration();
                        view.loadUrl(url);
                    }
                } else if (url.equals(Constant.BASE_URL + "/app/index.php/comment/add")) {
                    // The comment link opens the comment screen for the current lesson instead of
                    // loading a page.
                    commentFabOnClick(view);
                } else {
                    // Any other link hides the comment button and opens in this same WebView.
                    mCommentFab.hide();
                    view.loadUrl(url);
                }
                return true;// true:此方法捕获这个url拒绝程序加载url; false:不捕获此url，由程序加载
            }

        });

        //设置进度监听
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.i("MediaPlayerActivitywebView", "" + newProgress);
                if (newProgress == 100) {
                    mWebViewProgress.setVisibility(View.GONE);
                } else {
                    if (mWebViewProgress.getVisibility() == View.GONE) {
                        mWebViewProgress.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The confirm button opens PayActivity; cancel only closes the dialog.
     */
    public void showRecharge() {
        View view = getLayoutInflater().inflate(R.layout.dialog_points_short, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, PayActivity.class);
                        startActivity(intent);
                    }
                });
        builder.show();
    }

    /**
     * Shows the price taken from the buy URL; confirming calls buyVidio for the whole product.
     */
    public void showBuyVideo(String points) {
        View view = getLayoutInflater().inflate(R.layout.dialog_buy_video, null);
        TextView pointsTv = (TextView) view.findViewById(R.id.points_tv);
        pointsTv.setText(points);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buyVidio();
                    }
                });
        builder.show();
    }


    /**
     * "0" means there is no previous lesson, and null means the bottom info has not arrived, in
     * which case the tap does nothing. Otherwise playback stops, mClassId moves back one lesson,
     * and the video, page and bottom info are fetched again.
     */
    public void videoBackOnClick(View v) {
        if ("0".equals(mPreClassId)) {
            Toast.makeText(mContext, "已经在第一课时了", Toast.LENGTH_SHORT).show();
        } else if (mPreClassId != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            mPlaying = false;
            mClassId = mPreClassId;
            getVideoDataPlay(mClassId);
            Log.d(TAG + "课时", mClassId);
            initWebView();
            getBottomInfo(mClassId);
            configuration = getResources().getConfiguration();
        }
    }

    /**
     * Mirrors videoBackOnClick for the next lesson, with "0" marking the last lesson.
     */
    public void videoForwardOnClick(View v) {
        if ("0".equals(mNextClassId)) {
            Toast.makeText(mContext, "已经在最后一个课时了", Toast.LENGTH_SHORT).show();
        } else if (mNextClassId != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            mPlaying = false;
            mClassId = mNextClassId;
            getVideoDataPlay(mClassId);
            Log.d(TAG + "课时", mClassId);
            initWebView();
            getBottomInfo(mClassId);
            configuration = getResources().getConfiguration();
        }
    }

    public void commentFabOnClick(View view) {
        Intent intent = new Intent(mContext, CommentActivity.class);
        intent.putExtra("class_id", mClassId);
        startActivity(intent);
    }

    public void shareOnClick(View view) {
        showShare(false, null, false);
    }

    /**
     * Sends a like for the product. The signature hashes the timeline, product id and uid in that
     * order, which differs from the other requests. On return code 0 the shown count is parsed and
     * incremented ("41" becomes "42") and drawn in red; otherwise the server message is shown. The
     * count text must be an integer or parseInt throws.
     */
    public void likeOnClick(View view) {
        mAsyncHttpClient = new AsyncHttpClient();
        String timeline = String.valueOf(System.currentTimeMillis());
        String sign = Utility.getMd5("SIGN_KEY_PLACEHOLDER", timeline, mProId, Constant.getUid());
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("product_id", mProId);
        params.put("uid", Constant.getUid());
        mAsyncHttpClient.post(Constant.BASE_URL + "/app/index.php/product/product_praise", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG + "onSuccess", content);
                BaseEntity entity = new Gson().fromJson(content, BaseEntity.class);
                if (entity.getReturn_code() == 0) {
                    int likeTotal = Integer.parseInt(mLikeTv.getText().toString());
                    mLikeTv.setText("" + (likeTotal + 1));
                    mLikeTv.setTextColor(0xFFFF0000);
                    mLikeIv.setImageResource(R.mipmap.ic_like_red_40);
                } else {
                    Toast.makeText(MediaPlayerActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                Log.i("player_dev", "" + error.getMessage());
            }
        });
    }

    /**
     * Signs timeline, uid and product id and posts a purchase; whatever the return code, the
     * server's message is shown as a toast, and the page and video are not reloaded here.
     */
    private void buyVidio() {
        String timeline = String.valueOf(System.currentTimeMillis());
        String sign = Utility.getMd5("SIGN_KEY_PLACEHOLDER", timeline, Constant.getUid(), mProId);

        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("uid", Constant.getUid());
        params.put("product_id", mProId);
        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
        }
        mAsyncHttpClient.post(mContext, Constant.BASE_URL + "/app/index.php/product/buy", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d(TAG, content);
                BaseEntity entity = new Gson().fromJson(content, BaseEntity.class);
                Toast.makeText(mContext, entity.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                Log.w(TAG, "" + error.getMessage());
            }
        });
    }

    /**
     * Asks the server which lesson to open for mProId. On return code 0 it sets mClassId, loads
     * the page, fetches the video (playing it only if canAutoPlay allows) and, in portrait,
     * fetches the like and neighbour info. Any other code is ignored, leaving the screen without a
     * lesson.
     */
    private void getDefaultClass() {
        String timeline = String.valueOf(System.currentTimeMillis());
        String sign = Utility.getMd5("SIGN_KEY_PLACEHOLDER", timeline, Constant.getUid(), mProId);

        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("uid", Constant.getUid());
        params.put("product_id", mProId);
        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
        }
        mAsyncHttpClient.post(mContext, Constant.BASE_URL + "/app/index.php/product/default_class", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d(TAG, "getDefaultClass" + content);
                DefaultClass defaultClass = new Gson().fromJson(content, DefaultClass.class);
                if (defaultClass.getReturn_code() == 0) {
                    mClassId = defaultClass.getData().getClass_id();
                    Log.d(TAG + "class_id:", mClassId);
                    initWebView();
                    if (canAutoPlay()) {
                        getVideoDataPlay(mClassId);
                    } else {
                        getVideoData(mClassId, false);
                    }
                    configuration = getResources().getConfiguration();
                    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        getBottomInfo(mClassId);
                    }
                }

            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                Log.w(TAG, "" + error.getMessage());
            }
        });
    }

    /**
     * Fills the like count and colour and the neighbour ids. The ids are built by appending "" to
     * getPrev() and getNext(), and a server value of 0 becomes "0", which the back and forward
     * buttons treat as the end of the list.
     */
    private void getBottomInfo(String classId) {
        String timeline = String.valueOf(System.currentTimeMillis());
        String sign = Utility.getMd5("SIGN_KEY_PLACEHOLDER", timeline, Constant.getUid(), classId);

        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("uid", Constant.getUid());
        params.put("class_id", classId);
        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
        }
        mAsyncHttpClient.post(mContext, Constant.BASE_URL + "/app/index.php/product/product_bottom", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d(TAG, "getBottomInfo" + content);
                ProductBottom entity = new Gson().fromJson(content, ProductBottom.class);
                if (entity.getReturn_code() == 0) {
                    mLikeTv.setText(entity.getData().getPraise());
                    mPreClassId = entity.getData().getPrev() + "";
                    mNextClassId = entity.getData().getNext() + "";
                    if (entity.getData().getPraised_state() == 1) {
                        mLikeTv.setTextColor(0xFFFF0000);
                        mLikeIv.setImageResource(R.mipmap.ic_like_red_40);
                    } else {
                        mLikeTv.setTextColor(0xFF888888);
                        mLikeIv.setImageResource(R.mipmap.ic_like_gray_40);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                Log.w(TAG, "" + error.getMessage());
            }
        });
    }

    /**
     * Fetches the lesson's video and asks for playback once it arrives.
     */
    private void getVideoDataPlay(String classId) {
        getVideoData(classId, true);
    }

    /**
     * An empty classId sends no request. On return code 0 the title and path are stored; playback
     * is only requested when isPlay is true and canPlay passes, and mHandle checks canPlay again.
     * With isPlay false the path is kept but nothing plays. Any other code shows the message and
     * the play button.
     */
    private void getVideoData(String classId, final boolean isPlay) {
        if (!TextUtils.isEmpty(classId)) {
            String timeline = String.valueOf(System.currentTimeMillis());
            String sign = Utility.getMd5("SIGN_KEY_PLACEHOLDER", timeline, Constant.getUid(), classId);

            RequestParams params = new RequestParams();
            params.put("timeline", timeline);
            params.put("sign", sign);
            params.put("uid", Constant.getUid());
            params.put("classhour_id", classId);
            if (mAsyncHttpClient == null) {
                mAsyncHttpClient = new AsyncHttpClient();
            }
            mAsyncHttpClient.post(mContext, Constant.BASE_URL + "/app/index.php/product", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.d(TAG, "playVideo" + content);
                    ProductEntity entity = new Gson().fromJson(content, ProductEntity.class);
                    if (entity.getReturn_code() == 0) {
                        mVideoTitle = entity.getData().getTitle();
                        mVideoPath = entity.getData().getUrl();
                        Log.d(TAG, "VideoTitle:" + mVideoTitle);
                        // An empty URL while playing was requested shows a toast and plays
                        // nothing.
                        if (TextUtils.isEmpty(mVideoPath) && isPlay) {
                            Toast.makeText(mContext, "此课时视频信息错误", Toast.LENGTH_SHORT).show();
                        } else {
                            if (canPlay() && isPlay) {
                                mHandle.sendEmptyMessage(1);
                            }
                        }

                    } else {
                        Toast.makeText(mContext, entity.getMsg(), Toast.LENGTH_SHORT).show();
                        showNotAutoPlay();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    Log.w(TAG, "playVideo" + error.getMessage());
                }
            });
        }
    }

    /**
     * mPlaying is set before init so that savePlayState records the intent to play even while init
     * returns early on an empty path.
     */
    private void playVideo() {
        mPlaying = true;
        init();
    }


    /**
     * Writes the launcher icon as a PNG to ic_launcher.png at the root of external storage and
     * uses that file as the share image. The title, text and link all point to
     * BASE_URL/app/index.php/share/<classId>/<uid>, and a platform is only forced when one is
     * passed.
     */
    private void showShare(boolean silent, String platform, boolean captureView) {
        final OnekeyShare oks = new OnekeyShare();
        Log.d(TAG, "课时:" + mClassId);

        String logoPath = Environment.getExternalStorageDirectory() + "/ic_launcher.png";

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Utility.saveBitmap2file(bmp, Bitmap.CompressFormat.PNG, logoPath);
        oks.setTitle(mVideoTitle);
        oks.setTitleUrl(Constant.BASE_URL + "/app/index.php/share/" + mClassId + "/" + Constant.getUid());

        oks.setText(mVideoTitle);
        oks.setUrl(Constant.BASE_URL + "/app/index.php/share/" + mClassId + "/" + Constant.getUid());

        oks.setImagePath(logoPath);
        Log.d("showShare", mVideoTitle + ";" + Constant.BASE_URL + "/app/index.php/share/" + mClassId + "/" + Constant.getUid());
        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();

        oks.show(this);
    }

    /**
     * Both settings default to false when they have never been saved.
     */
    private void getSetting() {
        SharedPreferences sharedPreferences = getSharedPreferences(Constant.SETTING_NAME, MODE_PRIVATE);
        mAutoPlay = sharedPreferences.getBoolean("auto_play", false);
        mFlowPlay = sharedPreferences.getBoolean("flow_play", false);
        if (!mAutoPlay) {
            mAllowPlay = false;
        }
    }

    /**
     * No network and an unknown network always give false. Mobile data needs both mAllowPlay and
     * mFlowPlay, and Wi-Fi needs only mAllowPlay. For example, on 4G with mAllowPlay true and
     * mFlowPlay false, the result is false. An empty mVideoPath forces false in every case.
     */
    private boolean canPlay() {
        boolean canPlay = false;
        switch (Constant.sNetState) {
            case NET_NO:
                Log.d(TAG, "无网络");
                break;
            case NET_2G:
            case NET_3G:
            case NET_4G:
                Log.d(TAG, "移动网络");
                if (mAllowPlay && mFlowPlay) {
                    canPlay = true;
                }
                break;
            case NET_WIFI:
                Log.d(TAG, "WIFI");
                if (mAllowPlay) {
                    canPlay = true;
                }
                break;
            case NET_UNKNOWN:
                Log.d(TAG, "无网络");
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(mVideoPath)) {
            canPlay = false;
        }
        return canPlay;
    }

    /**
     * Applies the same network rules as canPlay but ignores the video path and also requires
     * mAutoPlay; callers check the path themselves when needed.
     */
    private boolean canAutoPlay() {
        boolean canPlay = false;
        switch (Constant.sNetState) {
            case NET_NO:
                Log.d(TAG, "无网络");
                break;
            case NET_2G:
            case NET_3G:
            case NET_4G:
                Log.d(TAG, "移动网络");
                if (mAllowPlay && mFlowPlay) {
                    canPlay = true;
                }
                break;
            case NET_WIFI:
                Log.d(TAG, "WIFI");
                if (mAllowPlay) {
                    canPlay = true;
                }
                break;
            case NET_UNKNOWN:
                Log.d(TAG, "无网络");
                break;
            default:
                break;
        }
        return canPlay && mAutoPlay;
    }

    /**
     * Adds the spinner, once, to the FrameLayout that holds mCenterLayout, and brings it to the
     * front. It is skipped while the play button is visible, so the two never overlap. The parent
     * must be a FrameLayout or the cast throws.
     */
    private void showLoadingProgress() {
        FrameLayout parentView = (FrameLayout) mCenterLayout.getParent();
        if (mPlayBtn == null || (mPlayBtn != null && mPlayBtn.getVisibility() != View.VISIBLE)) {
            if (mLoadingProgress == null) {
                mLoadingProgress = new ProgressBar(mContext);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                mLoadingProgress.setLayoutParams(params);
                parentView.addView(mLoadingProgress);
            }
            mLoadingProgress.bringToFront();
            mLoadingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the centred round play button once, in the same parent as the spinner; later calls
     * only make it visible again.
     */
    private void showNotAutoPlay() {
        FrameLayout parentView = (FrameLayout) mCenterLayout.getParent();
        if (mPlayBtn == null) {

            mPlayBtn = new ImageButton(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mPlayBtn.setLayoutParams(params);
            mPlayBtn.setBackgroundResource(R.drawable.mediacontroller_play_round);
            parentView.addView(mPlayBtn);
            mPlayBtn.bringToFront();
            mPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On mobile data with flow_play off, the tap only shows a toast; otherwise
                    // mAllowPlay becomes true and the video is fetched and played.
                    if (Constant.sNetState == ENetState.NET_2G || Constant.sNetState == ENetState.NET_3G
                            || Constant.sNetState == ENetState.NET_4G) {
                        if (!mFlowPlay) {
                            Toast.makeText(MediaPlayerActivity.this, "无法在移动网络下播放视频，请到设置中修改", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    mAllowPlay = true;
                    getVideoDataPlay(mClassId);
                }
            });
        }
        mPlayBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Defaults to allowed and not playing when nothing has been stored yet.
     */
    private void obtainPlayState() {
        SharedPreferences sharedPreferences = getSharedPreferences(Constant.PROGRESS_NAME, MODE_PRIVATE);
        mAllowPlay = sharedPreferences.getBoolean("allow_play", true);
        mPlaying = sharedPreferences.getBoolean("playing", false);

    }

    /**
     * Shares the PROGRESS_NAME file with the "position" key that onPause writes.
     */
    private void savePlayState() {
        SharedPreferences sharedPreferences = getSharedPreferences(Constant.PROGRESS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("allow_play", mAllowPlay);
        editor.putBoolean("playing", mPlaying);
        editor.commit();
    }

    /**
     * Removes every key in the PROGRESS_NAME file, including the stored position and both play
     * flags; it is static so that other screens can reset the state with any Context.
     */
    public static void clearPlayState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.PROGRESS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

}

/*
 * Shows one route as a pager of scene pages, each with an image, a title, text and an optional
 * voice clip, plus share, map, tips, restaurant and comment actions. initialize first renders the
 * scenes cached in the local DAO by calling onResponse directly, then asks RouteBiz for the route;
 * that response re-renders the pages and stores the scenes. All pages share one MediaPlayer. A
 * start button points mStartBtn, mVoiceSb and mTimeTv at its own page, the prepared callback
 * starts a Timer that moves the bar, and completion or destroy releases the player. The download
 * button walks the scenes one at a time, and each finished download calls tryDownVoice again
 * through onResponse.
 */
package com.quanenix.ruguo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.adapter.ViewPagerAdapter;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.listener.OnHttpProgressUpdateListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.bean.Scene;
import com.quanenix.ruguo.biz.RouteBiz;
import com.quanenix.ruguo.common.ShareCommon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, HTTP and page-change listener, so the buttons, RouteBiz and the pager all
 * report back into this one object.
 */
public class RouteDetailActivity extends BaseActivity implements View.OnClickListener, OnHttpListener, ViewPager.OnPageChangeListener {

    /**
     * Format for a clip's minutes and seconds. Seconds are not zero-padded, so 65 seconds shows as
     * 1"5.
     */
    private final static String MEDIA_TIME = "%d\"%d";

    private ViewPager mPageVp;

    private LinearLayout mDotLl;

    private CardView mDownLoadCv;

    private TextView mProgressUpdateTv;

    /**
     * Route on screen. Each successful Route response replaces it whole, and the pages are rebuilt
     * from its scenes list, so page indexes match that list.
     */
    private Route mRoute;

    private DisplayImageOptions mDisplayImageOptions;

    /**
     * One dot per scene page, added in the same loop as the pages, so a dot's index equals its
     * page's index.
     */
    private List<ImageView> mDotList;

    private RouteBiz mRouteBiz;

    private ImageView mTipsIv;

    private TextView mRouteTv;
    private TextView mTrafficTv;
    private TextView mPlanTv;
    private TextView mTicketTv;
    private TextView mMemoTv;

    private Dialog mTipsDialog;
    /**
     * Index of the next scene the download chain checks. Only the end of the chain resets it to 0,
     * so after a failed download the next press resumes at that scene.
     */
    private int mDownLoadIndex = 0;

    /**
     * Last percentage written to the progress text, kept so that a progress callback sets the text
     * only when the whole percent changes.
     */
    private int mLastScale;

    /**
     * Page of the scene the share button uses. It is -1 while there are no scenes, and then share
     * does nothing.
     */
    private int mSelectPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.route_detail_activity);
    }

    /**
     * These views must exist before initialize runs, because initialize renders the cached scenes
     * into mDotLl, mPageVp and mTipsIv straight away.
     */
    @Override
    public void findView() {
        findViewById(R.id.download_btn).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        mTipsIv = (ImageView) findViewById(R.id.tips_iv);
        mTipsIv.setOnClickListener(this);
        mPageVp = (ViewPager) findViewById(R.id.page_vp);
        mPageVp.addOnPageChangeListener(this);
        mDotLl = (LinearLayout) findViewById(R.id.dot_ll);
        mDownLoadCv = (CardView) findViewById(R.id.download_cv);
        mProgressUpdateTv = (TextView) findViewById(R.id.progress_update_tv);
        // Progress text starts at 0 percent, and a failed download sets it back to 0.
        mProgressUpdateTv.setText(getString(R.string.download_progress_update, 0));

        findViewById(R.id.restaurant_tv).setOnClickListener(this);
        findViewById(R.id.map_btn).setOnClickListener(this);
        findViewById(R.id.write_btn).setOnClickListener(this);
    }

    @Override
    public void initialize() {
        // Route passed in by the opening screen under extra:route. Its viewspotid drives both the
        // local lookup and the remote one.
        mRoute = getIntent().getParcelableExtra("extra:route");
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.default_loading_bg)
                .showImageOnLoading(R.mipmap.default_loading_bg).showImageOnFail(R.mipmap.default_loading_bg).build();
        // Locally stored scenes replace whatever scenes the passed route carried, so pages appear
        // before the network answers.
        mRoute.scenes = App.getInstance().getDao().getScenes(mRoute.viewspotid);
        // Show the locally cached scenes first; request code 102801 marks them as not to be stored again
        Request request = new Request();
        request.requestCode = 102801;
        onResponse(request, Response.createInstance(mRoute));
        
        
        // RouteBiz reports to onResponse; the fetched route then replaces mRoute and rebuilds the
        // pages.
        mRouteBiz = new RouteBiz();
        mRouteBiz.setLoadingActivity(getClass());
        mRouteBiz.setListener(this);
        mRouteBiz.getRoute(mRoute.viewspotid);
        // Handler binds to the looper of the thread running initialize. The playback Timer posts
        // mediaTimeRunnable through it from its own thread.
        mHandler = new Handler();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.write_btn:
            // Passes the intent extras on unchanged, so the comment list gets the same extra:route
            // this screen was opened with.
            startIntent(CommentListActivity.class, getIntent().getExtras());
            break;
        case R.id.map_btn:
            // The map needs the loaded route: one opened from a banner came with its id alone.
            Bundle mapBundle = getIntent().getExtras();
            mapBundle.putParcelable("extra:route", mRoute);
            startIntent(MapActivity.class, mapBundle);
            break;
        case R.id.share_btn:
            // Share needs a selected scene. onPageSelected sets the position, and onResponse
            // resets it.
            if (mSelectPosition != -1) {
                Scene scene = mRoute.scenes.get(mSelectPosition);
                String content = scene.content;
                // Share text is capped at the first 100 characters, so a 250-character description
                // is cut to 100. The title joins the route name and the scene title with a hyphen.
                if (content.length() > 100) {
                    content = content.substring(0, 100);
                }
                new ShareCommon().showDialog(this, mRoute.name + "-" + scene.title, content, scene.shareurl, "");
            }
            break;
        case R.id.download_btn:
            tryDownVoice();
            break;
        case R.id.restaurant_tv:
            // Restaurant screen gets the app's current city and the loaded route in a fresh
            // bundle.
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra:city", App.getInstance().getCity());
            bundle.putParcelable("extra:route", mRoute);
            startIntent(RestaurantActivity.class, bundle);
            break;
        case R.id.tips_iv:
            // The dialog and its text views are built once and then reused; the text views are
            // looked up only on this first build.
            if (mTipsDialog == null) {
                View v = LayoutInflater.from(this).inflate(R.layout.dialog_route_tips, null);
                mRouteTv = (TextView) v.findViewById(R.id.route_tv);
                mTrafficTv = (TextView) v.findViewById(R.id.traffic_tv);
                mPlanTv = (TextView) v.findViewById(R.id.plan_tv);
                mTicketTv = (TextView) v.findViewById(R.id.ticket_tv);
                mMemoTv = (TextView) v.findViewById(R.id.memo_tv);
                mTipsDialog = new AlertDialog.Builder(this).setView(v).create();
            }
            // A ticket takes precedence: if one is present, the four route fields are filled, each
            // falling back to the no_content string when empty. Otherwise only the memo is shown.
            // With neither, no dialog opens.
            if (!TextUtils.isEmpty(mRoute.ticket)) {
                mRouteTv.setText(TextUtils.isEmpty(mRoute.address) ? getString(R.string.no_content) : mRoute.address);
                mTrafficTv.setText(TextUtils.isEmpty(mRoute.arrivaltype) ? getString(R.string.no_content) : mRoute.arrivaltype);
                mPlanTv.setText(TextUtils.isEmpty(mRoute.opentime) ? getString(R.string.no_content) : mRoute.opentime);
                mTicketTv.setText(TextUtils.isEmpty(mRoute.ticket) ? getString(R.string.no_content) : mRoute.ticket);
                mTipsDialog.show();
            } else if (!TextUtils.isEmpty(mRoute.memo)) {
                mRouteTv.setVisibility(View.GONE);
                mTrafficTv.setVisibility(View.GONE);
                mPlanTv.setVisibility(View.GONE);
                mTicketTv.setVisibility(View.GONE);
                mMemoTv.setVisibility(View.VISIBLE);
                mMemoTv.setText(mRoute.memo);
                mTipsDialog.show();
            }
            break;
        }
    }

    // Downloads the voice files of all scenes one after another, skipping those already cached
    private void tryDownVoice() {
        // The card stays visible for the whole chain, and start buttons ignore presses while it is
        // shown.
        mDownLoadCv.setVisibility(View.VISIBLE);
        // The chain ends when scenes is empty or every index has been passed. An empty list still
        // reaches the success toast.
        if (!CollectionUtil.isEmpty(mRoute.scenes) && mDownLoadIndex < mRoute.scenes.size()) {
            Scene s = mRoute.scenes.get(mDownLoadIndex);
            // A scene without voice, or whose voice is already on disk, is skipped by recursing at
            // once, so there is one nested call per skipped scene.
            if (TextUtils.isEmpty(s.voice)) {
                mDownLoadIndex++;
                tryDownVoice();
            } else {
                String fileName = s.voice;
                // Cache name is the part after the last slash, then the part after the last '='.
                // For example, media/get?id=abc.mp3 gives get?id=abc.mp3 and then abc.mp3. With
                // neither character the whole string is kept, because lastIndexOf returns -1. The
                // start button derives the same name, so both check the same file.
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                fileName = fileName.substring(fileName.lastIndexOf("=") + 1);
                File file = new File(App.getInstance().getVoiceDir() + "/" + fileName);
                if (!file.exists()) {
                    // Toast numbers scenes from 1, so index 0 shows as 1.
                    ToastUtil.show(this, getString(R.string.download_progress_update_index, mDownLoadIndex + 1));
                    // Request code 2 marks a voice download. onResponse advances the chain on
                    // success or resets the progress on failure. This call returns at once, and
                    // the chain resumes from there.
                    mRouteBiz.addRequestCode(2);
                    mRouteBiz.doLoadFile(downloadFileListener, s.voice, App.getInstance().getVoiceDir());
                } else {
                    mDownLoadIndex++;
                    tryDownVoice();
                }
            }
        } else {
            mDownLoadIndex = 0;
            mDownLoadCv.setVisibility(View.GONE);
            ToastUtil.show(this, R.string.cache_succ);
        }
    }

    /**
     * isChanging is true while the user drags the bar. The next three views belong to the page
     * whose clip is loaded, and mTimer with mHandler drives the bar and time updates.
     */
    private boolean isChanging;
    private ImageView mStartBtn;
    private SeekBar mVoiceSb;
    private TextView mTimeTv;
    private MediaPlayer mMediaPlayer;
    private Timer mTimer;
    private Handler mHandler;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position is also the scene index that share uses, since there is one page per scene.
        mSelectPosition = position;
        if (!CollectionUtil.isEmpty(mDotList)) {
            for (int i = 0; i < mDotList.size(); i++) {
                if (position == i) {
                    mDotList.get(i).setImageResource(R.mipmap.dot_selected_ic);
                } else {
                    mDotList.get(i).setImageResource(R.mipmap.dot_unselected_ic);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onResponse(Request request, Response response) {
        // Failures show the error as a toast. A failed download (code 2) also resets the progress
        // and hides the card, which ends the chain.
        if (response.isResponseFail()) {
            ToastUtil.show(this, response.error);
            if (request.requestCode == 2) {
                mProgressUpdateTv.setText(getString(R.string.download_progress_update, 0));
                mLastScale = 0;
                mDownLoadCv.setVisibility(View.GONE);
            }
        } else if (response.targetData instanceof Route) {
            mRoute = (Route) response.targetData;
            // Every other successful Route response overwrites the stored scenes for this
            // viewspotid.
            if (request.requestCode != 102801) {
                App.getInstance().getDao().addScenes(mRoute.viewspotid, mRoute.scenes);
            }
            // Dots and pages are rebuilt from scratch on each Route response, so the fetched route
            // fully replaces the cached render.
            mDotLl.removeAllViews();
            List<View> viewList = new ArrayList<>();
            if (!CollectionUtil.isEmpty(mRoute.scenes)) {
                // Selection starts at the first scene, matching the first dot marked below.
                mSelectPosition = 0;
                mDotList = new ArrayList<>();
                for (Scene s : mRoute.scenes) {
                    View view = LayoutInflater.from(this).inflate(R.layout.route_detail_item, null);
                    ImageView thumbnailIv = (ImageView) view.findViewById(R.id.thumbnail_iv);
                    TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
                    TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
                    final TextView timeTv = (TextView) view.findViewById(R.id.time_tv);
                    final SeekBar voiceSb = (SeekBar) view.findViewById(R.id.voice_sb);
                    voiceSb.setEnabled(false);
                    ImageView startBtn = (ImageView) view.findViewById(R.id.start_btn);
                    // The scene rides on the button's tag, and the listener reads it from the
                    // clicked view. The bar and time text are captured separately for each page.
                    startBtn.setTag(s);
                    startBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Playback is blocked while the download card is visible.
                            if(mDownLoadCv.getVisibility() == View.VISIBLE) {
                                return;
                            }
                            Scene s = (Scene) view.getTag();
                            if (mMediaPlayer != null) {
                                // Pressing the playing scene's button toggles pause and resume
                                // once its clip is prepared (its bar is enabled then). Pressing
                                // it before that, or another scene's button, stops the current
                                // clip and resets its views.
                                if (mStartBtn == view && mVoiceSb.isEnabled()) {
                                    if (!mMediaPlayer.isPlaying()) {
                                        mStartBtn.setImageResource(R.mipmap.route_detail_stop_ic);
                                        mMediaPlayer.start();
                                    } else {
                                        mStartBtn.setImageResource(R.mipmap.route_detail_play_ic);
                                        mMediaPlayer.pause();
                                    }
                                    return;
                                } else {
                                    // The stopped clip's timer ends with it, or it keeps moving
                                    // the bar reset below.
                                    if (mTimer != null) {
                                        mTimer.cancel();
                                        mHandler.removeCallbacks(mediaTimeRunnable);
                                    }
                                    mMediaPlayer.stop();
                                    mStartBtn.setImageResource(R.mipmap.route_detail_play_ic);
                                    mVoiceSb.setOnSeekBarChangeListener(null);
                                    mVoiceSb.setEnabled(false);
                                    mVoiceSb.setProgress(0);
                                    mTimeTv.setText(String.format(MEDIA_TIME, 0, 0));

                                    // The stopped views are kept so the next completion callback
                                    // resets them along with the current ones.
                                    mOldStartBtn = mStartBtn;
                                    mOldVoiceSb = mVoiceSb;
                                    mOldTimeTv = mTimeTv;
                                }
                            }
                            // This check comes after any current clip has been stopped, so
                            // pressing a page without voice still stops the one that was playing.
                            if (TextUtils.isEmpty(s.voice)) {
                                ToastUtil.show(RouteDetailActivity.this,R.string.rount_no_voice);
                                return;
                            }
                            // From here on, this page's button, bar and time text are the ones the
                            // player callbacks update.
                            mStartBtn = (ImageView) view;
                            mVoiceSb = voiceSb;
                            mTimeTv = timeTv;
                            mTimeTv.setText(String.format(MEDIA_TIME, 0, 0));
                            String fileName = s.voice;
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                            fileName = fileName.substring(fileName.lastIndexOf("=") + 1);
                            File file = new File(App.getInstance().getVoiceDir() + "/" + fileName);
                            // Plays the cached file if the download chain saved one, and otherwise
                            // reads straight from s.voice.
                            if (!file.exists()) {
                                initMedia(s.voice);
                            } else {
                                initMedia(file);
                            }
                        }
                    });
                    ImageLoader.getInstance().displayImage(s.image, thumbnailIv, mDisplayImageOptions);
                    titleTv.setText(s.title);
                    contentTv.setText(s.content);
                    viewList.add(view);

                    ImageView dotView = new ImageView(this);
                    dotView.setImageResource(R.mipmap.dot_unselected_ic);
                    mDotLl.addView(dotView);
                    mDotList.add(dotView);
                }
                // First dot is marked to match mSelectPosition 0.
                mDotList.get(0).setImageResource(R.mipmap.dot_selected_ic);
            } else {
                mSelectPosition = -1;
            }
            // A new adapter replaces all pages; with no scenes it holds none.
            ViewPagerAdapter adapter = new ViewPagerAdapter(viewList);
            mPageVp.setAdapter(adapter);

            // Tips icon is shown when a ticket or memo is set, and this code never hides it.
            if (!TextUtils.isEmpty(mRoute.ticket) || !TextUtils.isEmpty(mRoute.memo)) {
                mTipsIv.setVisibility(View.VISIBLE);
            }
        } else if(request.requestCode == 2) {
            // Successful download: move to the next scene and continue the chain.
            mDownLoadIndex++;
            tryDownVoice();
        }
    }

    /**
     * One player is reused. reset() drops the previous source. prepareAsync() returns at once, so a
     * URL source does not hold up the main thread; onPreparedListener hooks up the progress (it
     * reads the duration) and starts the clip once it is ready. A source that cannot be set shows
     * a toast and releases the player, so the next press starts afresh.
     */
    public void initMedia(String path) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setOnPreparedListener(onPreparedListener);
            mMediaPlayer.setOnErrorListener(onErrorListener);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnCompletionListener(onComletionListener);
        } catch (IOException e) {
            ToastUtil.show(this, R.string.voice_play_fail);
            relesePlayer();
        }
    }

    /**
     * Same steps as the String version, using the file's path as the source.
     */
    public void initMedia(File file) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(file.getPath());
            mMediaPlayer.setOnPreparedListener(onPreparedListener);
            mMediaPlayer.setOnErrorListener(onErrorListener);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnCompletionListener(onComletionListener);
        } catch (IOException e) {
            ToastUtil.show(this, R.string.voice_play_fail);
            relesePlayer();
        }
    }

    /**
     * Runs once the source is ready. The bar is wired first, since its max needs the duration;
     * then the icon switches to stop and playback begins.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            addProgressListener(mp);
            mStartBtn.setImageResource(R.mipmap.route_detail_stop_ic);
            mp.start();
        }
    };

    /**
     * A source that cannot be read or played ends here. Returning false hands on to the completion
     * listener, which resets the views and releases the player.
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            ToastUtil.show(RouteDetailActivity.this, R.string.voice_play_fail);
            return false;
        }
    };

    private ImageView mOldStartBtn;
    private SeekBar mOldVoiceSb;
    private TextView mOldTimeTv;

    private MediaPlayer.OnCompletionListener onComletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {

            // A stopped clip never completes, so this is always the current clip. The views of a
            // clip stopped for it are reset and cleared, then the current views are reset (the bar
            // disabled, as it would seek the released player) and the player is released, so the
            // next play creates a new one.
            if (mOldStartBtn != null) {
                mOldVoiceSb.setProgress(0);
                mOldStartBtn.setImageResource(R.mipmap.route_detail_play_ic);
                mOldTimeTv.setText(String.format(MEDIA_TIME, 0, 0));

                mOldVoiceSb = null;
                mOldStartBtn = null;
                mOldTimeTv = null;
            }
            mVoiceSb.setOnSeekBarChangeListener(null);
            mVoiceSb.setEnabled(false);
            mVoiceSb.setProgress(0);
            mStartBtn.setImageResource(R.mipmap.route_detail_play_ic);
            mTimeTv.setText(String.format(MEDIA_TIME, 0, 0));
            relesePlayer();
        }
    };

    private OnHttpProgressUpdateListener downloadFileListener = new OnHttpProgressUpdateListener() {
        @Override
        public boolean onProgressUpdate(Request request, long completedSize, long totalLength) {
            // Percent uses long arithmetic before the int cast. For example, 300 of 1200 bytes
            // gives 30000 / 1200 = 25. The result is capped at 100.
            int scale = (int) (completedSize * 100 / totalLength);
            if (scale > 100) {
                scale = 100;
            }
            if (mLastScale != scale) {
                mLastScale = scale;
                mProgressUpdateTv.setText(getString(R.string.download_progress_update, scale));
            }
            return false;
        }
    };

    /**
     * Runs on the main thread via mHandler. Milliseconds become m"s, e.g. 125400 ms gives 2"5. A
     * player in an invalid state throws IllegalStateException, and that tick is skipped; so is a
     * tick posted by a timer task still running when the player was released.
     */
    private Runnable mediaTimeRunnable = new Runnable() {
        public void run() {
            if (mMediaPlayer == null) {
                return;
            }
            try {
                int media_time = mMediaPlayer.getCurrentPosition() / 1000;
                mTimeTv.setText(String.format(MEDIA_TIME, media_time / 60, media_time % 60));
            } catch (IllegalStateException e) {

            }
        }
    };

    /**
     * Dragging sets isChanging so the timer task stops moving the thumb. On release, the player
     * seeks to the bar's progress, which is in milliseconds because addProgressListener sets the
     * max to the duration.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isChanging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mMediaPlayer.seekTo(mVoiceSb.getProgress());
            isChanging = false;
        }
    };

    /**
     * Can run more than once, for example after completion and again in onDestroy; once
     * mMediaPlayer is null, later calls leave the player alone. Clearing isChanging keeps a drag
     * cut short by release from holding back the next clip's ticks.
     */
    private void relesePlayer() {

        if (mTimer != null) {
            isChanging = false;
            mTimer.cancel();
            mHandler.removeCallbacks(mediaTimeRunnable);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Bar works in milliseconds: its max is the clip's duration, and each tick sets progress to
     * the current position. A 90000 ms clip at 45000 ms puts the thumb halfway.
     */
    private void addProgressListener(final MediaPlayer mediaPlayer) {
        mVoiceSb.setEnabled(true);
        mVoiceSb.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mVoiceSb.setMax(mediaPlayer.getDuration());
        // The previous clip's timer stops here, or it would outlive the screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Each clip gets a fresh Timer. Its task runs every 100 ms, starting at once, on the
        // Timer's own thread, and posts the time text update through mHandler.
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // While the user drags, ticks leave the thumb alone.
                if (isChanging) {
                    return;
                }
                // Reads the player this timer was started for. Once that player is released, the
                // call throws IllegalStateException and the tick is skipped.
                try {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    mVoiceSb.setProgress(currentPosition);

                    mHandler.post(mediaTimeRunnable);
                } catch (IllegalStateException e) {

                }
            }
        };
        mTimer.schedule(timerTask, 0, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Player and timer are freed along with the screen, so no clip keeps playing after it
        // closes.
        relesePlayer();
    }

}

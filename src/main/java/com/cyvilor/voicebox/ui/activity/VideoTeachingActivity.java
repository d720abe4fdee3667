/*
 * Plays a bundled raw video as a looping tutorial, showing a white background until the first
 * frame renders, and stops playback when the user exits.
 */
package com.cyvilor.voicebox.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.BindView;

import com.cyvilor.voicebox.R;
import com.cyvilor.voicebox.base.BaseActivity;

/**
 * 视频教程页
 */

public class VideoTeachingActivity extends BaseActivity {

    @BindView(R.id.iv_exit)
    ImageView ivExit;
    @BindView(R.id.video_view)
    VideoView videoView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_video_teaching;
    }

    @Override
    protected void initView() {
        // Builds an android.resource URI for the raw clip so VideoView can load it from the app
        // package.
        final String uri = "android.resource://" + getPackageName() + "/" + R.raw.support11;
        videoView.setVideoPath(uri);
        // The white background covers the empty surface until playback begins; the info listener
        // clears it.
        if (Build.VERSION.SDK_INT > 15) videoView.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        videoView.setVideoURI(Uri.parse(uri));
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // Once the first frame has rendered, the background is set to 0 (fully
                            // transparent) so the video shows through.
                            videoView.setBackgroundColor(0);
                        }
                        return true;
                    }
                });
                mp.start();
                // The prepared player loops. The completion listener below also reloads and
                // restarts the clip if completion is reported.
                mp.setLooping(true);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVideoPath(uri);
                videoView.start();
            }
        });
        videoView.start();

    }

    @Override
    protected void initListener() {
        ivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before finishing so the player's resources are released.
                if (videoView.isPlaying()) videoView.stopPlayback();
                finish();
            }
        });
    }
}

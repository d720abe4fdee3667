/*
 * Starts VideoTeachingActivity under Robolectric and checks that its VideoView plays the raw
 * support11 tutorial, then that the exit button stops the video and finishes the activity.
 */
package com.cyvilor.voicebox.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.cyvilor.voicebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTeachingActivityTest {

    @Test
    public void playsTheTutorialUntilExit() {
        VideoTeachingActivity activity = Robolectric.setupActivity(VideoTeachingActivity.class);
        VideoView videoView = (VideoView) activity.findViewById(R.id.video_view);
        ShadowVideoView video = shadowOf(videoView);

        // The URI is built from the package name and the raw resource id.
        assertEquals("android.resource://com.cyvilor.voicebox/" + R.raw.support11, video.getVideoURIString());
        assertTrue(videoView.isPlaying());

        activity.findViewById(R.id.iv_exit).performClick();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertTrue(activity.isFinishing());
    }
}

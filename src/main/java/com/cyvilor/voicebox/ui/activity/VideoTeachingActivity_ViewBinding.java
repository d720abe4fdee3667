/*
 * Binds VideoTeachingActivity's exit icon and VideoView, searching from the window's decor view,
 * and sets both fields to null on unbind.
 */
package com.cyvilor.voicebox.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvilor.voicebox.R;

public class VideoTeachingActivity_ViewBinding implements Unbinder {
  private VideoTeachingActivity target;

  @UiThread
  public VideoTeachingActivity_ViewBinding(VideoTeachingActivity target) {
    // Searches the decor view, so the activity's layout must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoTeachingActivity_ViewBinding(VideoTeachingActivity target, View source) {
    this.target = target;

    target.ivExit = Utils.findRequiredViewAsType(source, R.id.iv_exit, "field 'ivExit'", ImageView.class);
    // The view must really be a VideoView, or the typed lookup fails and names field 'videoView'.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoTeachingActivity target = this.target;
    // Only the first unbind gets past here; later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivExit = null;
    target.videoView = null;
  }
}

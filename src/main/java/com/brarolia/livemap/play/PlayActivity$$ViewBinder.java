/*
 * Binds each view field of the play screen to the view with the matching resource id in the
 * activity's layout, and clears those fields again. bind looks up every id in source with
 * findRequiredView. It assigns plain View fields directly and passes the five TextView and
 * VideoView fields through castView so their declared type is checked. unbind sets the same
 * seventeen fields back to null.
 */
package com.brarolia.livemap.play;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.synerex.sovi.R;

public class PlayActivity$$ViewBinder<T extends PlayActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object whose view hierarchy is searched; for ButterKnife.bind(this) in
   * PlayActivity it is the activity itself, so setContentView must already have run.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the whole bind, naming the quoted field description, when the id is
    // not in the layout, so every id looked up here must exist in play_activity.
    view = finder.findRequiredView(source, R.id.play_activity_btn_full_screen, "field 'btnFullScreen'");
    target.btnFullScreen = view;
    view = finder.findRequiredView(source, R.id.play_activity_ic_full_screen, "field 'icFullScreen'");
    target.icFullScreen = view;
    view = finder.findRequiredView(source, R.id.play_activity_tv_viewer, "field 'tvViewer'");
    // castView checks that the found view has the field's declared type (TextView here) before
    // assigning it, instead of failing later at first use.
    target.tvViewer = finder.castView(view, R.id.play_activity_tv_viewer, "field 'tvViewer'");
    view = finder.findRequiredView(source, R.id.play_activity_tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.play_activity_tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.play_activity_tv_video_id, "field 'tvVideoId'");
    target.tvVideoId = finder.castView(view, R.id.play_activity_tv_video_id, "field 'tvVideoId'");
    view = finder.findRequiredView(source, R.id.play_activity_btn_back, "field 'btnBack'");
    target.btnBack = view;
    view = finder.findRequiredView(source, R.id.play_activity_video_view_content, "field 'videoViewContent'");
    target.videoViewContent = view;
    view = finder.findRequiredView(source, R.id.play_activity_video_view, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.play_activity_video_view, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.play_activity_progress_loading, "field 'progressLoading'");
    target.progressLoading = view;
    view = finder.findRequiredView(source, R.id.play_activity_end, "field 'end'");
    target.end = view;
    view = finder.findRequiredView(source, R.id.play_activity_view_on_facebook, "field 'viewOnFacebook'");
    target.viewOnFacebook = view;
    view = finder.findRequiredView(source, R.id.play_activity_btn_view_on_facebook, "field 'btnViewOnFacebook'");
    target.btnViewOnFacebook = view;
    view = finder.findRequiredView(source, R.id.play_activity_login_facebook, "field 'logInFacebook'");
    target.logInFacebook = view;
    view = finder.findRequiredView(source, R.id.play_activity_btn_login_facebook, "field 'btnLoginFacebook'");
    target.btnLoginFacebook = view;
    view = finder.findRequiredView(source, R.id.play_activity_btn_logout_facebook, "field 'btnLogoutFacebook'");
    target.btnLogoutFacebook = view;
    view = finder.findRequiredView(source, R.id.play_activity_tv_login_state, "field 'tvLoginState'");
    target.tvLoginState = finder.castView(view, R.id.play_activity_tv_login_state, "field 'tvLoginState'");
    view = finder.findRequiredView(source, R.id.play_activity_header, "field 'header'");
    target.header = view;
  }

  /**
   * Drops every view reference bound above; after this, any access to these fields through the
   * target throws NullPointerException.
   */
  @Override public void unbind(T target) {
    target.btnFullScreen = null;
    target.icFullScreen = null;
    target.tvViewer = null;
    target.tvName = null;
    target.tvVideoId = null;
    target.btnBack = null;
    target.videoViewContent = null;
    target.videoView = null;
    target.progressLoading = null;
    target.end = null;
    target.viewOnFacebook = null;
    target.btnViewOnFacebook = null;
    target.logInFacebook = null;
    target.btnLoginFacebook = null;
    target.btnLogoutFacebook = null;
    target.tvLoginState = null;
    target.header = null;
  }
}

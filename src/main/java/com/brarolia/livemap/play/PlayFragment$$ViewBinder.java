/*
 * Copies view references from an inflated PlayFragment layout into that fragment's fields, and
 * clears them again later. bind looks up each id through the ButterKnife finder and casts to
 * TextView or VideoView where the field needs it. unbind nulls the same fields so the fragment
 * stops holding the old views.
 */
package com.brarolia.livemap.play;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.synerex.sovi.R;

/**
 * This works because PlayFragment's bound fields are package-private and this class is in the same
 * package, so it can assign them directly.
 */
public class PlayFragment$$ViewBinder<T extends PlayFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails at bind time when an id is absent from the layout, and the quoted text
   * names the field in that error. castView converts the view to the field's declared type, while
   * fields typed as plain View take the result as is.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.play_fragment_tv_viewer, "field 'tvViewer'");
    target.tvViewer = finder.castView(view, R.id.play_fragment_tv_viewer, "field 'tvViewer'");
    view = finder.findRequiredView(source, R.id.play_fragment_tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.play_fragment_tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.play_fragment_tv_video_id, "field 'tvVideoId'");
    target.tvVideoId = finder.castView(view, R.id.play_fragment_tv_video_id, "field 'tvVideoId'");
    view = finder.findRequiredView(source, R.id.play_fragment_btn_back, "field 'btnBack'");
    target.btnBack = view;
    view = finder.findRequiredView(source, R.id.play_fragment_btn_rotate, "field 'btnRotate'");
    target.btnRotate = view;
    view = finder.findRequiredView(source, R.id.play_fragment_video_view, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.play_fragment_video_view, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.play_fragment_progress_loading, "field 'progressLoading'");
    target.progressLoading = view;
    view = finder.findRequiredView(source, R.id.play_fragment_view_on_facebook, "field 'viewOnFacebook'");
    target.viewOnFacebook = view;
    view = finder.findRequiredView(source, R.id.play_fragment_btn_view_on_facebook, "field 'btnViewOnFacebook'");
    target.btnViewOnFacebook = view;
    view = finder.findRequiredView(source, R.id.play_fragment_login_facebook, "field 'logInFacebook'");
    target.logInFacebook = view;
    view = finder.findRequiredView(source, R.id.play_fragment_btn_login_facebook, "field 'btnLoginFacebook'");
    target.btnLoginFacebook = view;
    view = finder.findRequiredView(source, R.id.play_fragment_btn_logout_facebook, "field 'btnLogoutFacebook'");
    target.btnLogoutFacebook = view;
    view = finder.findRequiredView(source, R.id.play_fragment_tv_login_state, "field 'tvLoginState'");
    target.tvLoginState = finder.castView(view, R.id.play_fragment_tv_login_state, "field 'tvLoginState'");
    view = finder.findRequiredView(source, R.id.play_fragment_btn_play, "field 'btnPlay'");
    target.btnPlay = view;
    view = finder.findRequiredView(source, R.id.play_fragment_btn_pause, "field 'btnPause'");
    target.btnPause = view;
  }

  /**
   * Nulls all fifteen fields that bind set, so the discarded view tree can be collected while the
   * fragment object lives on.
   */
  @Override public void unbind(T target) {
    target.tvViewer = null;
    target.tvName = null;
    target.tvVideoId = null;
    target.btnBack = null;
    target.btnRotate = null;
    target.videoView = null;
    target.progressLoading = null;
    target.viewOnFacebook = null;
    target.btnViewOnFacebook = null;
    target.logInFacebook = null;
    target.btnLoginFacebook = null;
    target.btnLogoutFacebook = null;
    target.tvLoginState = null;
    target.btnPlay = null;
    target.btnPause = null;
  }
}

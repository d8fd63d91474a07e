/*
 * Looks up each view of the More screen by id in the source and stores it in the matching field of
 * the target fragment. The avatar and the two text fields are also cast to their declared types.
 * unbind sets all ten fields back to null.
 */
package com.brarolia.livemap.more;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.synerex.sovi.R;

public class MoreFragment$$ViewBinder<T extends MoreFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is missing from the
   * source, so bind must run on an inflated layout that holds every one of these ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.more_fragment_btn_setting, "field 'btnSetting'");
    target.btnSetting = view;
    view = finder.findRequiredView(source, R.id.more_fragment_btn_rate, "field 'btnRate'");
    target.btnRate = view;
    view = finder.findRequiredView(source, R.id.more_fragment_btn_share, "field 'btnShare'");
    target.btnShare = view;
    view = finder.findRequiredView(source, R.id.more_fragment_btn_feed_back, "field 'btnFeedBack'");
    target.btnFeedBack = view;
    view = finder.findRequiredView(source, R.id.more_fragment_btn_more_app, "field 'btnMoreApp'");
    target.btnMoreApp = view;
    view = finder.findRequiredView(source, R.id.more_fragment_btn_about, "field 'btnAbout'");
    target.btnAbout = view;
    view = finder.findRequiredView(source, R.id.more_fragment_iv_avatar, "field 'ivAvatar'");
    // castView is used only for fields declared narrower than View, where the found view must be
    // an ImageView or TextView.
    target.ivAvatar = finder.castView(view, R.id.more_fragment_iv_avatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.more_fragment_tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.more_fragment_tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.more_fragment_tv_sign, "field 'tvSign'");
    target.tvSign = finder.castView(view, R.id.more_fragment_tv_sign, "field 'tvSign'");
    view = finder.findRequiredView(source, R.id.more_fragment_btn_sign, "field 'btnSign'");
    target.btnSign = view;
  }

  /**
   * Clears the same ten fields in bind order, so the fragment no longer holds those views.
   */
  @Override public void unbind(T target) {
    target.btnSetting = null;
    target.btnRate = null;
    target.btnShare = null;
    target.btnFeedBack = null;
    target.btnMoreApp = null;
    target.btnAbout = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvSign = null;
    target.btnSign = null;
  }
}

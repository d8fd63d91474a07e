/*
 * Connects HotAdapter.ViewHolder fields to the views inside one hot_item row. bind looks up each
 * required view by its id in the source and stores it on the target, casting the ones whose fields
 * have narrower types. unbind sets every field back to null.
 */
package com.brarolia.livemap.hot;

import android.view.View;

import butterknife.ButterKnife;

import com.synerex.sovi.R;

// Generated code from Butter Knife. Do not modify!
public class HotAdapter$ViewHolder$$ViewBinder<T extends HotAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field when the id is absent, so a row layout
    // missing any of these views cannot be bound.
    view = finder.findRequiredView(source, R.id.hot_item_content, "field 'btnRow'");
    target.btnRow = view;
    view = finder.findRequiredView(source, R.id.hot_item_preview, "field 'preview'");
    // castView checks the found view against the field's declared type, here ImageView, before it
    // is assigned.
    target.preview = finder.castView(view, R.id.hot_item_preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.hot_item_tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.hot_item_tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.hot_item_tv_description, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.hot_item_tv_description, "field 'tvDescription'");
    view = finder.findRequiredView(source, R.id.hot_item_tv_viewers, "field 'tvViewers'");
    target.tvViewers = finder.castView(view, R.id.hot_item_tv_viewers, "field 'tvViewers'");
    view = finder.findRequiredView(source, R.id.hot_item_btn_favourite, "field 'btnFavourite'");
    target.btnFavourite = view;
    view = finder.findRequiredView(source, R.id.hot_item_ic_favourite, "field 'icFavourite'");
    target.icFavourite = view;
  }

  @Override public void unbind(T target) {
    target.btnRow = null;
    target.preview = null;
    target.tvName = null;
    target.tvDescription = null;
    target.tvViewers = null;
    target.btnFavourite = null;
    target.icFavourite = null;
  }
}

/*
 * Binds the holder's fields to the views of one chosen-stream row, and releases them again. bind
 * looks up each view by its id in the source and casts the image and text views to their field
 * types. unbind sets every field back to null. bind must run before the holder's fields are read,
 * and unbind ends that use.
 */
package com.brarolia.livemap.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.synerex.sovi.R;

public class ChosenAdapter$ViewHolder$$ViewBinder<T extends ChosenAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, so a layout lacking any of
    // these seven ids cannot be bound; the quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.home_chosen_item_content, "field 'btnRow'");
    target.btnRow = view;
    view = finder.findRequiredView(source, R.id.home_chosen_item_preview, "field 'preview'");
    target.preview = finder.castView(view, R.id.home_chosen_item_preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.home_chosen_item_tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.home_chosen_item_tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.home_chosen_item_tv_description, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.home_chosen_item_tv_description, "field 'tvDescription'");
    view = finder.findRequiredView(source, R.id.home_chosen_item_tv_viewers, "field 'tvViewers'");
    target.tvViewers = finder.castView(view, R.id.home_chosen_item_tv_viewers, "field 'tvViewers'");
    view = finder.findRequiredView(source, R.id.home_chosen_item_btn_favourite, "field 'btnFavourite'");
    target.btnFavourite = view;
    view = finder.findRequiredView(source, R.id.home_chosen_item_ic_favourite, "field 'icFavourite'");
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

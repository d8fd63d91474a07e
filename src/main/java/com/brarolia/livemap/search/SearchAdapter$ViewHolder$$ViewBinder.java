/*
 * Fills the annotated fields of a SearchAdapter.ViewHolder from its row view, and empties them
 * again, as Butter Knife's ViewBinder for that holder. bind looks up each id in the row, and
 * unbind nulls the same seven fields.
 */
package com.brarolia.livemap.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.synerex.sovi.R;

public class SearchAdapter$ViewHolder$$ViewBinder<T extends SearchAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is absent, so the row
    // layout must contain every id used here. btnRow keeps the plain View, with no cast.
    view = finder.findRequiredView(source, R.id.search_item_content, "field 'btnRow'");
    target.btnRow = view;
    view = finder.findRequiredView(source, R.id.search_item_preview, "field 'preview'");
    // castView converts the found view to the field's declared type (ImageView here, TextView
    // below) and fails, naming the field, if the types do not match.
    target.preview = finder.castView(view, R.id.search_item_preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.search_item_tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.search_item_tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.search_item_tv_description, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.search_item_tv_description, "field 'tvDescription'");
    view = finder.findRequiredView(source, R.id.search_item_tv_viewers, "field 'tvViewers'");
    target.tvViewers = finder.castView(view, R.id.search_item_tv_viewers, "field 'tvViewers'");
    view = finder.findRequiredView(source, R.id.search_item_btn_favourite, "field 'btnFavourite'");
    target.btnFavourite = view;
    view = finder.findRequiredView(source, R.id.search_item_ic_favourite, "field 'icFavourite'");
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

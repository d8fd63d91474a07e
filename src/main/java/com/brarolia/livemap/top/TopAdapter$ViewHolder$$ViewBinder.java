/*
 * Looks up each row view of a TopAdapter.ViewHolder by resource id in the source and stores it in
 * the matching holder field, casting where the field type needs it. unbind later sets those same
 * seven fields back to null. The quoted field name passed with each lookup lets a failed required
 * lookup report which field had no view.
 */
package com.brarolia.livemap.top;

import android.view.View;

import butterknife.ButterKnife;

import com.synerex.sovi.R;

/**
 * A binder of the data in a view inside the view holder to a field in the view holder.
 */
public class TopAdapter$ViewHolder$$ViewBinder<T extends TopAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Every id goes through findRequiredView, so each of these views must exist in the row layout.
     * btnRow, btnFavourite and icFavourite are stored as plain View. preview, tvName,
     * tvDescription and tvViewers go through castView to their ImageView or TextView field types.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.top_viewers_item_content, "field 'btnRow'");
        target.btnRow = view;
        view = finder.findRequiredView(source, R.id.top_viewers_item_preview, "field 'preview'");
        target.preview = finder.castView(view, R.id.top_viewers_item_preview, "field 'preview'");
        view = finder.findRequiredView(source, R.id.top_viewers_item_tv_name, "field 'tvName'");
        target.tvName = finder.castView(view, R.id.top_viewers_item_tv_name, "field 'tvName'");
        view = finder.findRequiredView(source, R.id.top_viewers_item_tv_description, "field 'tvDescription'");
        target.tvDescription = finder.castView(view, R.id.top_viewers_item_tv_description, "field 'tvDescription'");
        view = finder.findRequiredView(source, R.id.top_viewers_item_tv_viewers, "field 'tvViewers'");
        target.tvViewers = finder.castView(view, R.id.top_viewers_item_tv_viewers, "field 'tvViewers'");
        view = finder.findRequiredView(source, R.id.top_viewers_item_btn_favourite, "field 'btnFavourite'");
        target.btnFavourite = view;
        view = finder.findRequiredView(source, R.id.top_viewers_item_ic_favourite, "field 'icFavourite'");
        target.icFavourite = view;
    }

    /**
     * Clears exactly the fields that bind filled, so the holder stops referring to the row views.
     */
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

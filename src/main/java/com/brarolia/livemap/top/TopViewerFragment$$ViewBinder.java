/*
 * Fills the fragment's recyclerView, empty and loading fields from views found by id in the
 * source, and unbind nulls the same three fields. Each lookup is required, so the fragment layout
 * must contain all three ids. Only recyclerView is cast, to UltimateRecyclerView.
 */
package com.brarolia.livemap.top;

import android.view.View;

import butterknife.ButterKnife;

import com.synerex.sovi.R;

/**
 * A binder of the data in a view inside the fragment `target` to a field in the
 * fragment `target`.
 */
public class TopViewerFragment$$ViewBinder<T extends TopViewerFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.top_viewers_fragment_recycler_view, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.top_viewers_fragment_recycler_view, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.top_viewers_fragment_empty, "field 'empty'");
        target.empty = view;
        view = finder.findRequiredView(source, R.id.top_viewers_fragment_loading, "field 'loading'");
        target.loading = view;
    }

    @Override public void unbind(T target) {
        target.recyclerView = null;
        target.empty = null;
        target.loading = null;
    }
}

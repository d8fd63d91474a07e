/*
 * Connects HotFragment's recycler view, empty view and loading view to the views with matching ids
 * in the fragment layout. bind requires each of the three views to be present, and unbind sets all
 * three fields back to null.
 */
package com.brarolia.livemap.hot;

import android.view.View;

import butterknife.ButterKnife;

import com.synerex.sovi.R;

// Generated code from Butter Knife. Do not modify!
public class HotFragment$$ViewBinder<T extends HotFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hot_fragment_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.hot_fragment_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.hot_fragment_empty, "field 'empty'");
    target.empty = view;
    view = finder.findRequiredView(source, R.id.hot_fragment_loading, "field 'loading'");
    target.loading = view;
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.empty = null;
    target.loading = null;
  }
}

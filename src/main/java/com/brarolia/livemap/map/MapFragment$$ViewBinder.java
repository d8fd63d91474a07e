/*
 * Looks up the current-location button and the refresh progress view by id in the source view and
 * stores them in MapFragment's fields. If either view is absent, findRequiredView fails, naming
 * the field in its message; unbind nulls both fields.
 */
package com.brarolia.livemap.map;

import android.view.View;

import butterknife.ButterKnife;

import com.synerex.sovi.R;

public class MapFragment$$ViewBinder<T extends com.brarolia.livemap.map.MapFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map_fragment_btn_current_location, "field 'btnCurrentLocation'");
    target.btnCurrentLocation = view;
    view = finder.findRequiredView(source, R.id.map_fragment_progress_refresh, "field 'progressRefresh'");
    target.progressRefresh = view;
  }

  @Override public void unbind(T target) {
    target.btnCurrentLocation = null;
    target.progressRefresh = null;
  }
}

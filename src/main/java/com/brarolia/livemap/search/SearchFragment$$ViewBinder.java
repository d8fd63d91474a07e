/*
 * Butter Knife's ViewBinder for SearchFragment. bind finds the search field, progress indicator,
 * result list and empty view in the fragment's layout by id and stores them in its fields; unbind
 * sets the same four fields back to null. A missing id, or a view of the wrong type, makes bind
 * fail with an error naming the field.
 */
package com.brarolia.livemap.search;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.synerex.sovi.R;

public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_fragment_edt_search, "field 'edtSearch'");
    target.edtSearch = finder.castView(view, R.id.search_fragment_edt_search, "field 'edtSearch'");
    view = finder.findRequiredView(source, R.id.search_fragment_search_progress, "field 'searchProgress'");
    target.searchProgress = view;
    view = finder.findRequiredView(source, R.id.search_fragment_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.search_fragment_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.search_fragment_empty, "field 'empty'");
    target.empty = view;
  }

  @Override public void unbind(T target) {
    target.edtSearch = null;
    target.searchProgress = null;
    target.recyclerView = null;
    target.empty = null;
  }
}

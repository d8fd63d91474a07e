/*
 * Butter Knife binder for FavoriteFragment: bind finds each required view by id in source and
 * assigns it to the fragment's recyclerView and empty fields, casting the list to
 * UltimateRecyclerView. unbind sets both fields back to null.
 */
package com.brarolia.livemap.favorite;

import android.view.View;

import butterknife.ButterKnife;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.synerex.sovi.R;

public class FavoriteFragment$$ViewBinder<T extends com.brarolia.livemap.favorite.FavoriteFragment> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent from the layout, with the description
        // naming the field.
        view = finder.findRequiredView(source, R.id.favourite_fragment_recycler_view, "field 'recyclerView'");
        target.recyclerView = (UltimateRecyclerView) finder.castView(view, R.id.favourite_fragment_recycler_view, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.favourite_fragment_empty, "field 'empty'");
        target.empty = view;
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
        target.empty = null;
    }
}

/*
 * Copies the three views of a HomeFragment's layout into its fields and clears them again. bind
 * looks up each id in the given source, casts the view to the field's type and assigns it. unbind
 * sets the same three fields back to null, so the fragment no longer holds the old view tree.
 */
package com.brarolia.livemap.home;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.synerex.sovi.R;

// Generated code from Butter Knife. Do not modify!
public class HomeFragment$$ViewBinder<T extends com.brarolia.livemap.home.HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, and the quoted field name is
    // what its error message reports.
    view = finder.findRequiredView(source, R.id.main_fragment_tabLayout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.main_fragment_tabLayout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.main_fragment_view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.main_fragment_view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.main_fragment_bottom_sheet, "field 'bottomSheetLayout'");
    target.bottomSheetLayout = finder.castView(view, R.id.main_fragment_bottom_sheet, "field 'bottomSheetLayout'");
  }

  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.viewPager = null;
    target.bottomSheetLayout = null;
  }
}

/*
 * Looks up the four views of a SettingFragment in its layout by resource id and stores them in the
 * fragment's annotated fields, and clears those fields again in unbind. bind has to run before the
 * fragment touches any of them.
 */
package com.brarolia.livemap.more;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.synerex.sovi.R;

public class SettingFragment$$ViewBinder<T extends com.brarolia.livemap.more.SettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // btnBack and btnMapType are plain View fields, so unlike the two typed fields below they need
    // no castView step.
    view = (View) finder.findRequiredView(source, R.id.setting_fragment_btn_back, "field 'btnBack'");
    target.btnBack = view;
    view = (View) finder.findRequiredView(source, R.id.setting_fragment_btn_map_type, "field 'btnMapType'");
    target.btnMapType = view;
    view = (View) finder.findRequiredView(source, R.id.setting_fragment_tv_chosen_map_type, "field 'tvChosenMapType'");
    target.tvChosenMapType = (TextView) finder.castView(view, R.id.setting_fragment_tv_chosen_map_type, "field 'tvChosenMapType'");
    view = (View) finder.findRequiredView(source, R.id.setting_fragment_bottom_sheet, "field 'bottomSheetLayout'");
    target.bottomSheetLayout = (BottomSheetLayout) finder.castView(view, R.id.setting_fragment_bottom_sheet, "field 'bottomSheetLayout'");
  }

  /**
   * Nulls every field that bind filled, so the fragment holds no references to the old views.
   */
  @Override public void unbind(T target) {
    target.btnBack = null;
    target.btnMapType = null;
    target.tvChosenMapType = null;
    target.bottomSheetLayout = null;
  }
}

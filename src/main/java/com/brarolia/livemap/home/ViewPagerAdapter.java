/*
 * Supplies the pages of the home view pager. getItem maps a tab index to one of six fragment
 * types, creating each fragment lazily on first request and keeping it in a public field so later
 * calls and other code get the same object. getCount fixes the page count at 5, so a pager driven
 * by this adapter asks only for positions 0 through 4.
 */
package com.brarolia.livemap.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.synerex.manager.AppActivity;
import com.synerex.manager.log.Log;
import com.brarolia.livemap.AppFragment;
import com.brarolia.livemap.favorite.FavoriteFragment;
import com.brarolia.livemap.hot.HotFragment;
import com.brarolia.livemap.map.MapFragment;
import com.brarolia.livemap.more.MoreFragment;
import com.brarolia.livemap.search.SearchFragment;
import com.brarolia.livemap.top.TopViewerFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = ViewPagerAdapter.class.getSimpleName();

    private AppActivity activity;

    /**
     * Cached page fragments, null until getItem is first asked for their index. They are public so
     * callers can reach a page's fragment directly.
     */
    public MapFragment mapFragment;
    public TopViewerFragment topViewerFragment;
    public HotFragment hotFragment;
    public SearchFragment searchFragment;
    public MoreFragment moreFragment;
    public FavoriteFragment favoriteFragment;

    /**
     * Tab positions handed to getItem; the switch below matches them by value.
     */
    public static final int TAB_MAP_INDEX = 0;
    public static final int TAB_TOP_VIEWER_INDEX = 1;
    public static final int TAB_HOT_INDEX = 2;
    public static final int TAB_SEARCH_INDEX = 3;
    public static final int TAB_MORE_INDEX = 4;
    public static final int TAB_FAVOURITE_INDEX = 5;

    public ViewPagerAdapter(FragmentManager fm, AppActivity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for a position with no case, such as -1 or 6, so getItem returns null for it.
        AppFragment fragment = null;

        switch (position) {
            case TAB_MAP_INDEX:
                // FragmentPagerAdapter calls getItem only when its FragmentManager holds no
                // fragment for the position. The null check still keeps one instance per tab if
                // getItem is called again.
                if (mapFragment == null) {
                    Log.get().i(TAG, "getItem: mapFragment null");
                    mapFragment = new MapFragment();
                }
                fragment = mapFragment;
                break;

            case TAB_TOP_VIEWER_INDEX:
                if (topViewerFragment == null) {
                    Log.get().i(TAG, "getItem: topViewFragment null");
                    topViewerFragment = new TopViewerFragment();
                }
                fragment = topViewerFragment;
                break;

            case TAB_HOT_INDEX:
                if (hotFragment == null) {
                    Log.get().i(TAG, "getItem: hotFragment null");
                    hotFragment = new HotFragment();
                }
                fragment = hotFragment;
                break;

            case TAB_SEARCH_INDEX:
                if (searchFragment == null) {
                    Log.get().i(TAG, "getItem: searchFragment null");
                    searchFragment = new SearchFragment();
                }
                fragment = searchFragment;
                break;

            case TAB_MORE_INDEX:
                if (moreFragment == null) {
                    Log.get().i(TAG, "getItem: moreFragment null");
                    moreFragment = new MoreFragment();
                }
                fragment = moreFragment;
                break;

            case TAB_FAVOURITE_INDEX:
                if (favoriteFragment == null) {
                    Log.get().i(TAG, "getItem: favoriteFragment null");
                    favoriteFragment = new FavoriteFragment();
                }
                fragment = favoriteFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The pager uses positions 0 to count minus 1, which is 0 to 4 here.
        return 5;
    }
}

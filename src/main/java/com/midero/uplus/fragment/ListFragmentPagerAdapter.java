/*
 * Serves a list of fragments given by the caller to a pager, one page per entry, and can remove
 * them all from the fragment manager. getItemPosition always answers POSITION_NONE, so each
 * data-set change makes the pager treat every page as gone and fetch it again.
 */
package com.midero.uplus.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.midero.uplus.utils.LogUtil;

import java.util.List;

public class ListFragmentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private static final String TAG = "ListFragmentPagerAdapter";

    private List<T> mFragments;
    private FragmentManager mFm;

    public ListFragmentPagerAdapter(FragmentManager fm, List<T> fragments) {
        super(fm);
        mFm = fm;
        this.mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void removeAllPager() {
        // Does nothing for a null or empty list; otherwise every fragment is removed in one
        // transaction, committed even after state was saved, so the removal may be lost on
        // restore.
        if (mFragments != null && mFragments.size() > 0) {
            FragmentTransaction ft = mFm.beginTransaction();
            for (T f : mFragments) {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
            LogUtil.i(TAG, "removeAllPager mFragments.size()=" + mFragments.size());
        }
    }
}

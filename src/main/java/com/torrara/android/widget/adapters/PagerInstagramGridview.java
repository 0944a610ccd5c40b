/*
 * Splits one list of Instagram photos into pages of a grid, each page a FragmentInstagramGridview_
 * that shows one slice and also gets the full list. The page count, items per page and column
 * count come only from their setters. getCount and getItem unbox those Integer fields, so the
 * setters must run before the pager asks for pages.
 */
package com.torrara.android.widget.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torrara.android.app.models.InstagramPhoto;
import com.torrara.android.app.views.FragmentInstagramGridview_;

import java.util.ArrayList;

public class PagerInstagramGridview extends FragmentStatePagerAdapter {

    private Integer mColumns;
    private Integer mItemsPerPage;
    private Integer mTotalPages;

    private ArrayList<InstagramPhoto> instagramPhotos = new ArrayList<>();

    public PagerInstagramGridview(FragmentManager fm) {
        super(fm);
    }

    public void setInstagramPhotos(ArrayList<InstagramPhoto> _instagramPhotos) {
        instagramPhotos = _instagramPhotos;
    }

    public void setTotalPages(Integer cnt){
        mTotalPages = cnt;
    }

    public void setItemsPerPage(Integer cnt) {
        mItemsPerPage = cnt;
    }



    @Override
    public int getCount() {
        // The count is taken as set and is not derived from the number of photos, so it can differ
        // from the number of non-empty slices.
        return mTotalPages;
    }

    @Override
    public Fragment getItem(int position) {

        ArrayList<InstagramPhoto> slicedPhotos = new ArrayList<>();

        // With 9 per page, page 2 covers indices 18 to 26; indices past the list end and null
        // entries are skipped, so the last page may hold fewer photos.
        Integer startIndex = mItemsPerPage * position;
        Integer endIndex = startIndex + mItemsPerPage;
        for (int i = startIndex; i < endIndex; i++) {
            if (instagramPhotos.size() > i) {
                InstagramPhoto instagramPhoto = instagramPhotos.get(i);
                if (instagramPhoto != null) {
                    slicedPhotos.add(instagramPhoto);
                }
            }
        }

        FragmentInstagramGridview_ fragment = new FragmentInstagramGridview_();
        fragment.setColumns(mColumns);
        fragment.setPhotos(slicedPhotos);
        fragment.setAllPhotos(instagramPhotos);

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // new photos or settings show up.
        return POSITION_NONE;
    }

    public void setColumns(Integer columns) {
        mColumns = columns;
    }
}

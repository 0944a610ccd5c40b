/*
 * Full-screen viewer for Instagram photos that shows a counter, the photo's username and its fuzzy
 * date. setAllInstagramPhotos fills the pager with a BigInstagramPager and reads the selection
 * only while building it. Call setSelectedInstagamPhoto first so the chosen photo opens first and
 * its caption is shown. Both need the views bound. A page listener updates the counter and caption
 * on every swipe. close hides the container set through setContainer.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.InstagramPhoto;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.widget.adapters.BigInstagramPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.popover_big_instagram)
public class PopoverBigInstagram extends PopoverContent {

    @ViewById
    ViewPager instagramPager;

    @ViewById
    TextView currentItem, itemsCount, username, fuzzyDate;

    Picasso mPicasso;
    Integer mSelectedImageId;
    private ArrayList<InstagramPhoto> mInstagramPhotos;
    InstagramPhoto mSelectedInstagramPhoto;

    private PopoverContainer mContainer;

    public PopoverBigInstagram(Context context) {
        super(context);
    }

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(getContext());
    }

    public void setSelectedInstagamPhoto(InstagramPhoto instagramPhoto) {
        mSelectedInstagramPhoto = instagramPhoto;
    }

    public void setAllInstagramPhotos(ArrayList<InstagramPhoto> instagramPhotos) {
        mInstagramPhotos = instagramPhotos;
        // A null or empty list leaves the labels and pager untouched.
        if (mInstagramPhotos != null && mInstagramPhotos.size() > 0) {

            // Starts the counter at 1; a selected photo overwrites it below.
            currentItem.setText("1");
            itemsCount.setText(Integer.toString(mInstagramPhotos.size()));

            BigInstagramPager pagerAdapter = new BigInstagramPager(getContext(), mInstagramPhotos);

            instagramPager.setAdapter(pagerAdapter);
            // Three pages on each side stay alive to avoid reloading nearby photos while swiping.
            instagramPager.setOffscreenPageLimit(3);

            if (mSelectedInstagramPhoto != null) {
                // indexOf compares with equals, so the selection is matched by equality; a photo
                // at index 4 makes the counter read "5".
                Integer selectedItem = mInstagramPhotos.indexOf(mSelectedInstagramPhoto);
                currentItem.setText(String.valueOf(selectedItem + 1));
                username.setText(mSelectedInstagramPhoto.username);
                fuzzyDate.setText(mSelectedInstagramPhoto.fuzzyDate);
                if (selectedItem != null)
                    instagramPager.setCurrentItem(selectedItem);
            }

            instagramPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // The counter is one-based: position 3 in a list of 10 shows "4".
                    Integer pageNumber = (position % mInstagramPhotos.size()) + 1;
                    currentItem.setText(String.valueOf(pageNumber));
                    // The caption is read only for a position inside the list, so a page past the
                    // end leaves the old caption.
                    if (mInstagramPhotos.size() > position) {
                        InstagramPhoto instagramPhoto = mInstagramPhotos.get(position);

                        username.setText(instagramPhoto.username);
                        fuzzyDate.setText(instagramPhoto.fuzzyDate);

                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
    }


    @Click(R.id.close)
    void close(View view) {
        mContainer.hide();
    }

    @Override
    public PopoverContent getView() {
        return this;
    }

    /**
     * Sets the container that holds the popovers.
     *
     * @param container the popover container
     */
    @Override
    public void setContainer(PopoverContainer container) {
        mContainer = container;
    }


    @Override
    public void onShow() {

    }

}

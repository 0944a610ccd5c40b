/*
 * Full-screen viewer for a profile's pictures with a current/total counter. setProfile fills
 * photoPager with a ProfileBigPhotosPager and sets both counter labels, so it needs the views
 * bound first. setSelectedImageId must come before setProfile for the chosen picture to open
 * first. A page listener keeps the counter in step while swiping. close hides the container given
 * through setContainer.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.Profile;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.widget.adapters.ProfileBigPhotosPager;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.popover_big_image)
public class PopoverBigImage extends PopoverContent {

    @ViewById
    ViewPager photoPager;

    @ViewById
    TextView currentItem;

    @ViewById
    TextView itemsCount;

    Picasso mPicasso;
    Integer mSelectedImageId;
    private Profile mProfile;

    private PopoverContainer mContainer;

    public PopoverBigImage(Context context) {
        super(context);
    }

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(getContext());
    }

    public void setSelectedImageId(Integer selectedImageId) {
        mSelectedImageId = selectedImageId;
    }

    public void setProfile(Profile profile) {
        mProfile = profile;
        // Only a profile with at least one picture sets up the pager; otherwise the labels and
        // pager stay as they were.
        if (mProfile != null && mProfile.pictures.size() > 0) {

            currentItem.setText("1");
            itemsCount.setText(Integer.toString(mProfile.pictures.size()));

            ProfileBigPhotosPager pagerAdapter = new ProfileBigPhotosPager(getContext(), mProfile);

            photoPager.setAdapter(pagerAdapter);
            // Three pages on each side stay alive, so nearby images are not reloaded while
            // swiping.
            photoPager.setOffscreenPageLimit(3);

            if (mSelectedImageId != null) {
                // Ids are zero-based and the counter is one-based, so id 2 shows "3".
                currentItem.setText(String.valueOf(mSelectedImageId +1));
                photoPager.setCurrentItem(mSelectedImageId);
            }

            photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // The modulo keeps the number in range; with 5 pictures, position 7 shows "3".
                    currentItem.setText(Integer.toString((position % mProfile.pictures.size()) + 1));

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

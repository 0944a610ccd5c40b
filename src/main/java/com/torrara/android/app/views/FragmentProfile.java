/*
 * Profile screen for another user or for the signed-in user. afterInject hands this fragment to
 * the presenter, and afterViews shows the loader, sizes the photo pager, starts the ads and starts
 * a fetch if a profile was handed over earlier. The fetched profile arrives through setProfile,
 * which runs initViews to fill every block and ends by hiding the loader. Report and block actions
 * go through the bus, a popover, a dialog and the presenter, whose outcome returns through
 * onBlockSuccess or onBlockFailed. A static list of blocked ids is shared by every instance.
 */
package com.torrara.android.app.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrara.android.R;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.presenters.ProfilePresenter;
import com.torrara.android.app.views.interfaces.ProfileListener;
import com.torrara.android.events.OpenProfileEvent;
import com.torrara.android.events.ReportSent;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.util.AnimationUtils;
import com.torrara.android.util.NotificationUtil;
import com.torrara.android.util.Utils;
import com.torrara.android.util.ZodiacHelper;
import com.torrara.android.widget.AdsManager;
import com.torrara.android.widget.LoaderView;
import com.torrara.android.widget.adapters.CommonFriendsAdapter;
import com.torrara.android.widget.adapters.CommonInterestsAdapter;
import com.torrara.android.widget.adapters.PagerInstagramGridview;
import com.torrara.android.widget.adapters.PagerProfileImageAdapter;
import com.torrara.android.widget.popovers.PopoverReportDialog_;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_profile)
public class FragmentProfile extends BaseFragment {

    /**
     * Static, so it outlives each fragment: reopening a user blocked earlier in this process shows
     * the gray block button, and onBlockClick then does nothing. Only onBlockSuccess adds ids, and
     * nothing here removes them.
     */
    private static ArrayList<String> blockedList = new ArrayList<>();

    @Bean
    ProfilePresenter mPresenter;
    @Bean
    CommonFriendsAdapter mCommonFriendsAdapter;
    @Bean
    CommonInterestsAdapter mCommonInterestsAdapter;
    @Bean
    AdsManager mAdsManager;
    @Bean
    CacheManager mCacheManager;

    @ViewById
    RelativeLayout container;
    @ViewById
    ViewPager photoPager;
    @ViewById
    RelativeLayout myMissionWrapper;
    @ViewById
    LoaderView loader;
    @ViewById
    TextView nameView;
    @ViewById
    TextView vipBadge;
    @ViewById
    AdView adView;
    @ViewById
    RelativeLayout aboutWrapper;
    @ViewById
    TextView about;
    @ViewById
    TextView aboutTitle;
    @ViewById
    TextView shortInfo;
    @ViewById
    TextView openChat;
    @ViewById
    TextView reportBtn;
    @ViewById
    TextView blockBtn;
    @ViewById
    LinearLayout reportBlockContainer;
    @ViewById
    View reportBlockDel;
    @ViewById
    ImageView zodiacView;
    @ViewById
    TextView zodiacText;
    @ViewById
    TextView purposesFriendship;
    @ViewById
    TextView purposesFlirt;
    @ViewById
    TextView purposesRelationship;
    @ViewById
    CirclePageIndicator pagerIndicator;
    @ViewById
    TextView education;
    @ViewById
    TextView religion;
    @ViewById
    TextView smoking;
    @ViewById
    TextView languages;
    @ViewById
    TextView height;
    @ViewById
    TextView educationLabel;
    @ViewById
    TextView religionLabel;
    @ViewById
    TextView smokingLabel;
    @ViewById
    TextView languagesLabel;
    @ViewById
    TextView heightLabel;
    @ViewById
    TextView heightInTitle;
    @ViewById
    LinearLayout commonFriendsBlock;
    @ViewById
    RelativeLayout commonFriendsPhotosExists;
    @ViewById
    TextView commonFriendsPhotosCount;
    @ViewById
    TextView commonFriendsPhotosNotExists;
    @ViewById
    GridView commonFriendsPhotos;
    @ViewById
    LinearLayout commonInterestsBlock;
    @ViewById
    RelativeLayout commonInterestsPhotosExists;
    @ViewById
    TextView commonInterestsPhotosCount;
    @ViewById
    GridView commonInterestsPhotos;
    @ViewById
    LinearLayout instagramPhotosBlock;
    @ViewById TextView instagramPhotosLabel;
    @ViewById ViewPager instagramPhotosPager;
    @ViewById GridView instagramGridview;

    private PagerProfileImageAdapter mAdapter;
    private PagerInstagramGridview mInstagramPagerAdapter;
    /**
     * Either the stub passed to fetchProfile, whose id is used for the request, or the full
     * profile passed to setProfile.
     */
    private Profile mProfile;
    /**
     * Screen width in pixels; afterViews derives the photo pager height from it.
     */
    private int mImageWidthPx;
    private int mImageHeightPx;
    /**
     * Set when setProfile sees the cached own-profile id; initViews then hides chat, report and
     * block controls.
     */
    private boolean isMyProfile;

    @AfterInject
    void afterInject() {
        // Runs before afterViews and before any outside fetchProfile call can reach the presenter,
        // so each fetch already has this fragment attached.
        mPresenter.setFragment(this);
    }

    @AfterViews
    public void afterViews() {
        // Content stays hidden until initViews ends with hideLoader.
        showLoader();
        mImageWidthPx = Utils.getScreenWidthPx(getActivity());
        RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) photoPager.getLayoutParams();
        // The pager is 48 dp shorter than the screen is wide: on a 1080 px screen where 48 dp is
        // 144 px, the height is 936 px.
        mImageHeightPx = mImageWidthPx - Utils.convertDpToPx(48, getActivity());
        pagerParams.height = mImageHeightPx;
        // Places the page indicator 60 px above the pager's bottom edge; with the height above it
        // sits at 876 px.
        ViewHelper.setTranslationY(pagerIndicator, pagerParams.height - 60);

        // fetchProfile skips the request while the presenter is still null, so a profile set that
        // early is fetched here instead.
        if (mProfile != null && getView() != null) {
            mPresenter.fetchProfile(mProfile.getId());
        }
        mAdsManager.showBottomAd(adView);
        mAdsManager.checkAndShowFullAd();
        photoPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // During a drag the parents are told not to steal the gesture, so horizontal
                // swipes page the photos; on release or cancel they may intercept again.
                if (MotionEvent.ACTION_MOVE == event.getAction())
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                else if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_UP == event.getAction())
                    v.getParent().requestDisallowInterceptTouchEvent(false);

                // Returning false leaves the event for the pager's own handling.
                return false;
            }
        });
    }

    /**
     * Records the profile at once, but requests it only when the presenter is injected and the
     * profile is non-null; otherwise afterViews starts the request.
     */
    public void fetchProfile(Profile profile) {
        mProfile = profile;
        if (mPresenter != null && profile != null) {
            mPresenter.fetchProfile(profile.getId());
        }
    }

    /**
     * The UiThread annotation posts the call to the main thread, so it can be called from a
     * background thread and still touch views.
     */
    @UiThread
    public void setProfile(Profile profile) {
        mProfile = profile;

        if (mProfile != null && mCacheManager.readMyProfile() != null) {
            // A match means the profile is the user's own, so the fresh copy also replaces the
            // cached one.
            if (mProfile.getId().equals(mCacheManager.readMyProfile().getId())) {
                mCacheManager.cacheMyProfile(profile);
                isMyProfile = true;
            }

            // The hosting activity hears about the profile only if it implements ProfileListener.
            if (getActivity() instanceof ProfileListener) {
                ((ProfileListener) getActivity()).setProfile(mProfile);
            }

            // Before the views exist only the field is kept; afterViews then fetches again and a
            // later setProfile fills the screen.
            if (isAdded() && getView() != null) {
                initViews();
            }
        }
    }

    /**
     * Needs mProfile and all views set; the about text must be non-null, since isEmpty is called
     * on it.
     */
    private void initViews() {
        mAdapter = new PagerProfileImageAdapter(getActivity().getSupportFragmentManager(), mProfile);
        photoPager.setAdapter(mAdapter);
        pagerIndicator.setViewPager(photoPager);
        vipBadge.setVisibility(mProfile.isVip() ? View.VISIBLE : View.GONE);
        nameView.setText(mProfile.username);
        shortInfo.setText(mProfile.getShortInfo());
        about.setText(mProfile.about);
        // An empty about text hides the whole about section rather than showing an empty title.
        aboutWrapper.setVisibility(mProfile.about.isEmpty() ? View.GONE : View.VISIBLE);

        if (mProfile.hasPurposes()) {
            myMissionWrapper.setVisibility(View.VISIBLE);
            purposesFriendship.setVisibility(mProfile.purposesFriendship() ? View.VISIBLE : View.GONE);
            purposesFlirt.setVisibility(mProfile.purposesFlirt() ? View.VISIBLE : View.GONE);
            purposesRelationship.setVisibility(mProfile.purposesRelationship() ? View.VISIBLE : View.GONE);
        } else {
            myMissionWrapper.setVisibility(View.GONE);
        }

        // Sign image and name both come from the birth month and day via ZodiacHelper.
        zodiacView.setImageResource(ZodiacHelper.getZodiacDrawableId(mProfile.getBirthMonthComputerized(), mProfile.getBirthDay()));
        zodiacText.setText(ZodiacHelper.getZodiacStringId(mProfile.getBirthMonthComputerized(), mProfile.getBirthDay()));

        // info block
        setInfoText(education, mProfile.getEducation(), educationLabel);
        setInfoText(religion, mProfile.getReligion(), religionLabel);
        setInfoText(smoking, mProfile.getSmoking(), smokingLabel);
        setInfoText(languages, mProfile.getLanguages(), languagesLabel);
        setInfoText(height, mProfile.getHeight(), heightLabel);

        // A null height counts as missing, like an empty one.
        if (mProfile.getHeight() != null && !mProfile.getHeight().isEmpty()) {
            heightInTitle.setVisibility(View.VISIBLE);
        } else {
            heightInTitle.setVisibility(View.GONE);
        }

        // The user cannot chat with, report or block themselves.
        if (isMyProfile) {
            openChat.setVisibility(View.GONE);
            reportBlockContainer.setVisibility(View.GONE);
            reportBlockDel.setVisibility(View.GONE);
        }

        // Gray marks a user already blocked in this process, red one that can still be blocked.
        if (blockedList.indexOf(mProfile.id) > -1) {
            blockBtn.setBackgroundResource(R.drawable.btn_gray_rounded);
        } else {
            blockBtn.setBackgroundResource(R.drawable.btn_red_rounded);
        }

        initCommonFriends();
        initCommonInterests();
        initInstagramPhotos();
        // Runs last, so the content fades in only after every block is filled.
        hideLoader();
    }

    public void showLoader() {
        loader.show();
        container.setVisibility(View.GONE);
    }

    /**
     * The container was hidden in showLoader; the fade brings it back.
     */
    public void hideLoader() {
        loader.hide();
        AnimationUtils.fadeIn(container);
    }

    /**
     * Hides a missing value together with its label; a present value is shown in bold.
     */
    private void setInfoText(TextView view, String text, TextView label) {
        if (text == null || text.isEmpty()) {
            view.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
        } else {
            view.setTypeface(null, Typeface.BOLD);
            view.setText(text);
        }
    }

    public void finishProfileActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void showToast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    @Click(R.id.openChat)
    public void onChatClick(View v) {
        // The event carries no profile, only the openChat flag, so the receiver decides which chat
        // to open.
        OpenProfileEvent event = new OpenProfileEvent(null);
        event.openChat = true;
        bus.post(event);
    }

    @Click(R.id.reportBtn)
    public void onReportClick(View v) {
        // The popover is posted for another component to show; its result returns as a ReportSent
        // event.
        bus.post(new ShowPopoverEvent(PopoverReportDialog_.build(getActivity())));
    }

    /**
     * Otto delivers the event from the report popover; the toast appears right after the request
     * is handed to the presenter, without waiting for its result.
     */
    @Subscribe
    public void onReportSent(ReportSent event) {
        mPresenter.reportUser(mProfile, event.message);
        Toast.makeText(getActivity(), R.string.report_sent, Toast.LENGTH_SHORT).show();
    }

    @Click(R.id.blockBtn)
    public void onBlockClick(View v) {
        // An already blocked user gets no dialog, which prevents a second block request.
        if (blockedList.indexOf(mProfile.id) < 0) {
            promptBlockConfirmation();
        }
    }

    private void promptBlockConfirmation() {
        AlertDialog.Builder builder = NotificationUtil.getDialogWithConfirmButtons
                (
                        getActivity(),
                        getActivity().getString(R.string.block_this_user),
                        getActivity().getString(R.string.are_you_sure_)
                );
        // A tap outside or the back key closes the dialog as Cancel does.
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (null != dialog) {
                    dialog.cancel();
                }
            }
        });
        builder.setPositiveButton(R.string.block, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only this starts the block request; the result returns through onBlockSuccess or
                // onBlockFailed.
                mPresenter.blockUser(mProfile);
            }
        });
        builder.show();
    }

    @UiThread
    public void onBlockSuccess() {
        // Skipped when the fragment is detached, so the id is then not recorded.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.user_blocked, Toast.LENGTH_SHORT).show();
            blockedList.add(mProfile.id);
            // Marks the contacts list as stale, and finishing the activity closes the profile of
            // the user just blocked.
            FragmentContacts.sIsDirty = true;
            getActivity().finish();
        }
    }

    @UiThread
    public void onBlockFailed() {
        showToast(R.string.something_went_wrong);
    }

    /**
     * The server total can exceed the number of friends sent with photos. Example: total 7 with 3
     * friends shows 3 photos and a note of 4 more; total 7 with none shows only the total text;
     * total 0 leaves the block as the layout has it.
     */
    public void initCommonFriends() {
        if (mProfile.commonFriends != null) {
            Integer commonFriendsTotal = mProfile.commonFriends.total;

            if (commonFriendsTotal > 0) {
                commonFriendsBlock.setVisibility(View.VISIBLE);
                Integer friendsPhotosCount = mProfile.commonFriends.friends.size();
                if (friendsPhotosCount > 0) {
                    commonFriendsPhotosExists.setVisibility(View.VISIBLE);
                    commonFriendsPhotosCount.setVisibility(View.GONE);
                    // The extra note appears only when some friends have no photo here; otherwise
                    // it stays hidden from the step above.
                    if (commonFriendsTotal > friendsPhotosCount) {
                        Integer moreFriendsCount = commonFriendsTotal - friendsPhotosCount;
                        if (moreFriendsCount > 0) {
                            commonFriendsPhotosCount.setVisibility(View.VISIBLE);
                            String countText = String.format(getString(R.string.common_friends_more, moreFriendsCount));
                            commonFriendsPhotosCount.setText(countText);
                        }
                    }
                    // Cell width is 1.4 times the avatar size plus 20 px: a 100 px avatar gives
                    // 160 px, so 3 friends make a 480 px wide grid.
                    Integer picSize = (int) (getResources().getDimensionPixelSize(R.dimen.user_avatar_size) * 1.4 + 20);
                    mCommonFriendsAdapter.addFriends(mProfile.commonFriends.friends);
                    Integer gridWidth = picSize * friendsPhotosCount;
                    ViewGroup.LayoutParams gridViewParams = commonFriendsPhotos.getLayoutParams();
                    gridViewParams.width = gridWidth;
                    // One column per friend keeps all photos in a single row as wide as the cells.
                    commonFriendsPhotos.setNumColumns(friendsPhotosCount);
                    commonFriendsPhotos.setLayoutParams(gridViewParams);
                    commonFriendsPhotos.setAdapter(mCommonFriendsAdapter);
                } else {
                    // Without photos only the total is shown, in its own text view.
                    commonFriendsPhotosNotExists.setVisibility(View.VISIBLE);
                    String countText = String.format(getString(R.string.common_friends_only_total, commonFriendsTotal));
                    commonFriendsPhotosNotExists.setText(countText);
                }
            }
        }
    }

    /**
     * Follows initCommonFriends, but when the interest list is empty nothing beyond the block
     * itself is shown.
     */
    public void initCommonInterests() {
        if (mProfile.commonInterests != null) {
            Integer commonInterestsTotal = mProfile.commonInterests.total;
            if (commonInterestsTotal > 0) {
                commonInterestsBlock.setVisibility(View.VISIBLE);
                Integer interestsPhotosCount = mProfile.commonInterests.interests.size();
                if (interestsPhotosCount > 0) {
                    commonInterestsPhotosExists.setVisibility(View.VISIBLE);
                    commonInterestsPhotosCount.setVisibility(View.GONE);
                    if (commonInterestsTotal > interestsPhotosCount) {
                        Integer moreInterestsCount = commonInterestsTotal - interestsPhotosCount;
                        if (moreInterestsCount > 0) {
                            commonInterestsPhotosCount.setVisibility(View.VISIBLE);
                            // The remaining count reuses the common friends string.
                            String countText = String.format(getString(R.string.common_friends_more, moreInterestsCount));
                            commonInterestsPhotosCount.setText(countText);
                        }
                    }
                    Integer picSize = (int) (getResources().getDimensionPixelSize(R.dimen.user_avatar_size) * 1.4 + 20);
                    mCommonInterestsAdapter.addInterests(mProfile.commonInterests.interests);
                    Integer gridWidth = picSize * interestsPhotosCount;
                    ViewGroup.LayoutParams gridViewParams = commonInterestsPhotos.getLayoutParams();
                    gridViewParams.width = gridWidth;
                    commonInterestsPhotos.setNumColumns(interestsPhotosCount);
                    commonInterestsPhotos.setLayoutParams(gridViewParams);
                    commonInterestsPhotos.setAdapter(mCommonInterestsAdapter);
                }
            }
        }
    }

    private void initInstagramPhotos() {
        // The block appears only for a profile with a social link marking Instagram and at least
        // one photo.
        if (mProfile.socialLink != null
                && mProfile.socialLink.instagram
                && mProfile.instagramPhotos != null
                && mProfile.instagramPhotos.size() > 0) {
            instagramPhotosBlock.setVisibility(View.VISIBLE);

            Integer photosCount = mProfile.instagramPhotos.size();
            String countText = photosCount + " " + String.format(getString(R.string.instagram_photos));
            instagramPhotosLabel.setText(countText);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Without a measured width no pager is built, though the block and label stay visible.
            if (displayMetrics.widthPixels > 0) {
                Integer picSize = (int) (getResources().getDimensionPixelSize(R.dimen.user_avatar_size) * 1.4 + 20);
                // Integer division sets the columns: 1080 px over 160 px cells gives 6, and two
                // rows make 12 photos a page.
                Integer columns = displayMetrics.widthPixels / picSize;
                Integer itemsPerPage = columns * 2;
                // Rounds up so a partial last page is kept: 25 photos at 12 a page give 3 pages.
                Integer totalPages = (int) Math.ceil((double) mProfile.instagramPhotos.size() / itemsPerPage);
                // Built anew on each initViews, with the activity's fragment manager, and then
                // given all photos and the page layout numbers.
                mInstagramPagerAdapter = new PagerInstagramGridview(getActivity().getSupportFragmentManager());
                mInstagramPagerAdapter.setInstagramPhotos(mProfile.instagramPhotos);
                mInstagramPagerAdapter.setColumns(columns);
                mInstagramPagerAdapter.setItemsPerPage(itemsPerPage);
                mInstagramPagerAdapter.setTotalPages(totalPages);
                instagramPhotosPager.setAdapter(mInstagramPagerAdapter);
            }
        } else {
            instagramPhotosBlock.setVisibility(View.GONE);
        }
    }
}

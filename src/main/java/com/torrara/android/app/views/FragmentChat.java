/*
 * Shows one chat thread with the profile set through fetchProfile. ChatPresenter fetches the
 * thread, loads older pages, sends messages and loads pickup lines, and reports back through
 * setThread, notifyNewPageAdded, notifyDataset and setPickupLines. While the fragment is resumed,
 * a local broadcast receiver appends pushed messages from that same profile. Shake events offer a
 * random pickup line as a compliment popover while the thread holds only its intro. fetchProfile
 * may be called before the views are bound; afterViews then fetches the stored profile again.
 */
package com.torrara.android.app.views;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.api.response.ChatResponse;
import com.torrara.android.app.models.ChatMessage;
import com.torrara.android.app.models.GCMMessage;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.presenters.ChatPresenter;
import com.torrara.android.events.ComplimentSendEvent;
import com.torrara.android.events.OfferPickupLinesEvent;
import com.torrara.android.events.OpenProfileEvent;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.gcm.GcmIntentService;
import com.torrara.android.util.AnimationUtils;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.util.RoundedTransformation;
import com.torrara.android.util.Utils;
import com.torrara.android.widget.AdsManager;
import com.torrara.android.widget.LoaderView;
import com.torrara.android.widget.adapters.ChatAdapter;
import com.torrara.android.widget.popovers.PopoverCompliment_;
import com.google.android.gms.ads.AdView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_chat)
public class FragmentChat extends BaseFragment {

    @ViewById
    ListView list;

    @ViewById
    LoaderView loader;

    @ViewById
    EditText messageEdit;

    @ViewById
    ImageView avatarView;

    @ViewById
    RelativeLayout introArea;

    @ViewById
    TextView introText, timeText;

    @ViewById
    AdView adView;

    @Bean
    AdsManager mAdsManager;

    @Bean
    ChatAdapter mAdapter;

    @Bean
    ChatPresenter mPresenter;

    private int mAvatarSize;
    private Profile mProfile;
    private Vibrator mVibrator;
    private Picasso mPicasso;
    private boolean mIsVisible;
    private RoundedTransformation mRoundedTransformation;
    /**
     * Alternating wait and vibrate durations in milliseconds, played once because vibrate is
     * called with repeat index -1.
     */
    private long[] VIBRATION_PATTERN = new long[]{10, 40, 10, 40};

    @AfterInject
    void afterInject() {
        // Needs the fragment to be attached here; the presenter gets this fragment for callbacks,
        // and pickup lines are requested once per injection.
        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        mPicasso = PicassoUtils.with(getActivity());
        mPresenter.setFragment(FragmentChat.this);
        mPresenter.fetchPickupLines();
    }

    /**
     * Starts empty so shake events before the presenter answers are ignored; setPickupLines
     * replaces it.
     */
    private ArrayList<String> mPickupLines = new ArrayList<String>();

    @Override
    public void onResume() {
        super.onResume();
        // Local to the app, so no other app can send it a message.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("com.torrara.android.GCM_NEW_MESSAGE"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tracks the pager's visibility hint, which isVisible() alone does not reflect for
        // off-screen pager pages.
        mIsVisible = isVisibleToUser;
    }

    @AfterViews
    public void afterViews() {
        // The avatar takes 90% of half the screen width; on a 1080 px screen that is 486 px, and
        // the rounding radius is 243.
        mAvatarSize = (int) ((Utils.getScreenWidthPx(getActivity()) / 2) * 0.9f);
        mRoundedTransformation = new RoundedTransformation(mAvatarSize / 2, 0);
        mAdsManager.showBottomAd(adView);
        mAdsManager.checkAndShowFullAd();

        list.setAdapter(mAdapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) { }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isVisible()) return;

                // Older messages load when the top row is reached and the list does not fit on
                // screen; for example, 30 items with 10 visible and the first at 0 triggers
                // loadMore, while 10 of 10 visible does not.
                if (totalItemCount > 0 && firstVisibleItem == 0 && visibleItemCount < totalItemCount) {
                    mPresenter.loadMore();
                }
            }
        });

        // The loader shows only while no messages are present; setThread hides it.
        if (mAdapter.isEmpty())
            loader.show();

        // A profile set before the views existed is fetched now.
        if (mProfile != null)
            fetchProfile(mProfile);
    }

    @Click(R.id.sendBtn)
    public void onSendClick(View v) {
        String text = messageEdit.getText().toString().trim();

        // Text that is only whitespace is not sent; after a send the field is cleared and the
        // intro area fades out.
        if (text.length() > 0) {
            mPresenter.sendMessage(mProfile, text);
            messageEdit.setText("");
            AnimationUtils.fadeOut(introArea);
        }
    }

    @Click(R.id.avatarView)
    public void onAvatarClick(View v) {
        bus.post(new OpenProfileEvent(null));
    }

    public void fetchProfile(Profile profile) {
        mProfile = profile;
        // Guards against fetchProfile being called before the presenter bean is injected.
        if (mPresenter != null) {
            mPresenter.fetchThread(mProfile);
        }
    }

    @Subscribe
    public void onCompliment(ComplimentSendEvent event) {
        // A chosen compliment only fills the input field; the user still has to tap send.
        messageEdit.setText(event.text);
    }

    @UiThread
    public void setThread(ChatResponse response) {
        loader.hide();
        AnimationUtils.fadeIn(list);
        mAdapter.setMessages(response);
        mAdapter.notifyDataSetChanged();
        initIntroArea(response);
        // Selects the last row so the newest message is in view.
        list.setSelection(mAdapter.getCount() - 1);
    }

    private void initIntroArea(ChatResponse response) {
        // The intro card with the avatar is shown only when the thread holds just the intro;
        // picture-loading errors are swallowed.
        if (mAdapter.onlyIntro() && response != null) {
            introArea.setVisibility(View.VISIBLE);

            try {
                mPicasso.load(response.profile.getLargePictureUrl())
                        .resize(mAvatarSize, mAvatarSize)
                        .centerCrop()
                        .transform(mRoundedTransformation)
                        .into(avatarView);
            } catch (Exception e) { }
        }

        if (getActivity() != null  && response != null) {
            // The thread type picks the intro text: match and suggested request use the same
            // string, only a match also shows its sent time, an intro clears the text, and other
            // types leave it unchanged.
            if (response.getType().equals(ChatMessage.MESSAGE_FORMAT_MATCH)) {
                introText.setText(
                        Utils.stringFormat(
                                getActivity().getString(R.string.you_and_s_matched_),
                                response.profile.username
                        )
                );
                if (response.getSentTime() != null) {
                    timeText.setText(response.getSentTime());
                    timeText.setVisibility(View.VISIBLE);
                }
            } else if (response.getType().equals(ChatMessage.MESSAGE_FORMAT_INTRO)) {
                introText.setText("");
            } else if (response.getType().equals(ChatMessage.MESSAGE_FORMAT_SUGGESTED_REQUEST)) {
                introText.setText(
                        Utils.stringFormat(
                                getActivity().getString(R.string.you_and_s_matched_),
                                response.profile.username
                        )
                );
            } else if (response.getType().equals(ChatMessage.MESSAGE_FORMAT_POINTS_10)) {
                introText.setText(
                        Utils.stringFormat(
                                getActivity().getString(R.string._s_sent_you_10_points_),
                                response.profile.username
                        )
                );
            }
        }
    }

    @UiThread
    public void notifyNewPageAdded(ChatResponse response, int count) {
        mAdapter.setMessages(response);
        mAdapter.notifyDataSetChanged();
        // Keeps the list at the given position after the new page is added, then a posted runnable
        // scrolls up 200 px over 600 ms so the user sees there is more.
        list.setSelection(count);
        new Handler().post(new Runnable() {
            public void run() {
                list.smoothScrollBy(-200, 600);
            }
        });
    }

    @UiThread
    public void notifyDataset() {
        mAdapter.notifyDataSetChanged();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only NEW_MESSAGE pushes from the open profile's sender count: the message is
            // appended, its notification cancelled (the id falls back to
            // NEW_MESSAGE_NOTIFICATION_ID) and the phone vibrates once.
            if ("NEW_MESSAGE".equals(intent.getStringExtra("GCM_TYPE"))) {
                GCMMessage gcmMessage = (GCMMessage) intent.getSerializableExtra("MESSAGE");
                if (gcmMessage != null && mProfile != null) {
                    if (gcmMessage.senderId.equals(mProfile.getId())) {
                        ChatMessage message = new ChatMessage(gcmMessage);
                        mPresenter.appendMessage(message);
                        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(intent.getIntExtra("MESSAGE_HASH_CODE", GcmIntentService.NEW_MESSAGE_NOTIFICATION_ID));
                        mVibrator.vibrate(VIBRATION_PATTERN, -1);
                    }
                }

            }
        }
    };

    @Subscribe
    public void onPickupLineShake(OfferPickupLinesEvent event) {
        // With no lines loaded, the shake is ignored.
        if (mPickupLines == null || mPickupLines.isEmpty()) return;

        Random generator = new Random();
        // Picks a uniform index; with 5 lines it is 0 to 4.
        int randomIndex = generator.nextInt(mPickupLines.size());
        String line = mPickupLines.get(randomIndex);

        // The popover shows only when the fragment is shown, its pager page is visible to the
        // user, and the thread holds only the intro.
        if (isVisible() && mIsVisible && mAdapter.onlyIntro()) {
            bus.post(new ShowPopoverEvent( PopoverCompliment_.build( getActivity(), line ) ));
        }
    }

    @UiThread
    public void setPickupLines(ArrayList<String> lines) {
        mPickupLines = lines;
    }

    public boolean isLoading() {
        // Loading counts as in progress while the loader view is visible, and as false before the
        // views are bound.
        return (loader != null && loader.getVisibility() == View.VISIBLE);
    }
}

package com.torrara.android.app.views;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.api.response.GuessWhoResponse;
import com.torrara.android.app.models.GameProfile;
import com.torrara.android.app.presenters.GuessWhoPresenter;
import com.torrara.android.events.GoToGuessWhoProfile;
import com.torrara.android.events.NewMatchEvent;
import com.torrara.android.events.OpenProfileEvent;
import com.torrara.android.events.PhotosCheckEvent;
import com.torrara.android.events.ProfileLikedEvent;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.events.StartNextGameEvent;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.widget.GuessWhoExtraPage;
import com.torrara.android.widget.GuessWhoExtraPage_;
import com.torrara.android.widget.GuessWhoProfileCardView;
import com.torrara.android.widget.GuessWhoProfileCardView_;
import com.torrara.android.widget.HorizontalPagerGuessWho;
import com.torrara.android.widget.popovers.PopoverMatch;
import com.torrara.android.widget.popovers.PopoverMatch_;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Hosts the guess-who game: one page a profile card, then a summary page. Picking the card that
 * likes the user wins the game; each wrong pick is marked and uses one of the attempts.
 */
@EFragment(R.layout.fragment_game_guesswho)
public class FragmentGameGuessWho extends BaseFragment implements HorizontalPagerGuessWho.HorizontalPagerListener {

    /**
     * Wrong picks allowed in one game, the same three that GuessWhoExtraPage counts.
     */
    private static final int MAX_ATTEMPTS = 3;

    @ViewById
    HorizontalPagerGuessWho guessWhoPager;
    @ViewById
    TextView guessWhoTitle;
    @ViewById
    TextView attemptsText;
    @ViewById
    TextView yesBtn;
    @ViewById
    TextView skipBtn;

    @Bean
    GuessWhoPresenter mPresenter;
    @Bean
    CacheManager mCacheManager;

    private GuessWhoResponse mGame;
    private ArrayList<GuessWhoProfileCardView> mCards = new ArrayList<GuessWhoProfileCardView>();
    private GuessWhoExtraPage mExtraPage;
    private GameProfile mMatchProfile;

    @AfterInject
    void afterInject() {
        mPresenter.setFragment(this);
    }

    @AfterViews
    void afterViews() {
        guessWhoPager.setListener(this);
        // The same fragment is shown again for every game, so a game set before the views is
        // drawn here.
        if (mGame != null) {
            showGame();
        }
    }

    public void setGame(GuessWhoResponse game) {
        mGame = game;
        mMatchProfile = null;
        if (getView() != null) {
            showGame();
        }
    }

    private void showGame() {
        guessWhoPager.removePages();
        mCards.clear();
        guessWhoTitle.setText(mGame.isMale() ? R.string.guessme_start_question_guys : R.string.guessme_start_question_girls);

        ArrayList<GameProfile> profiles = mGame.getProfiles();
        if (profiles != null) {
            for (GameProfile profile : profiles) {
                GuessWhoProfileCardView card = GuessWhoProfileCardView_.build(getActivity());
                card.setProfile(profile);
                mCards.add(card);
                guessWhoPager.addPage(card);
            }
        }
        mExtraPage = GuessWhoExtraPage_.build(getActivity());
        mExtraPage.setGame(mGame);
        guessWhoPager.addPage(mExtraPage);

        guessWhoPager.setCurrentPosition(0);
        updateAttempts();
    }

    @Override
    public void onPageChanged(int position) {
        updateButtons();
    }

    private GuessWhoProfileCardView getCurrentCard() {
        int position = guessWhoPager.getCurrentPosition();
        return position >= 0 && position < mCards.size() ? mCards.get(position) : null;
    }

    /**
     * Liking the card on screen, by the button or from its profile screen (FragmentGames passes
     * null), picks it as the one who likes the user.
     */
    @Click(R.id.yesBtn)
    void onYesClick(View v) {
        if (!isVisible()) return;
        onProfileLiked(null);  // mock the event
    }

    @Subscribe
    public void onProfileLiked(ProfileLikedEvent event) {
        if (!isVisible() || mGame == null || mGame.isGameOver) return;
        GuessWhoProfileCardView card = getCurrentCard();
        if (card == null || card.getProfile().isLocked()) return;
        // As in the yes/no game, a pick needs a main photo on the user's own profile.
        if (!mCacheManager.readMyProfile().hasMainPhoto()) {
            bus.post(new PhotosCheckEvent());
            return;
        }
        choose(card);
    }

    private void choose(GuessWhoProfileCardView card) {
        GameProfile profile = card.getProfile();
        card.setChosen();
        if (profile.isMatch()) {
            // Set before the choice is posted, since the presenter calls back
            // postMatchFoundEvent for a match.
            mMatchProfile = profile;
            mGame.setMatchFound();
            mGame.isGameOver = true;
            card.setNotice(GuessWhoProfileCardView.MATCH, true);
        } else {
            card.setNotice(GuessWhoProfileCardView.FAIL, false);
            if (getAttemptsLeft() <= 0) {
                mGame.isGameOver = true;
                showSummaryDelayed();
            } else {
                guessWhoPager.nextPageDelayed();
            }
        }
        mPresenter.postChoice(mGame, profile);

        mExtraPage.drawProfiles();
        updateAttempts();
        updateButtons();
    }

    private int getAttemptsLeft() {
        return MAX_ATTEMPTS - mGame.getChosenCount();
    }

    private void showSummaryDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (guessWhoPager.getCount() > 0) {
                    guessWhoPager.setCurrentPosition(guessWhoPager.getCount() - 1);
                }
            }
        }, 1000);
    }

    private void updateAttempts() {
        int attemptsLeft = getAttemptsLeft();
        if (mGame.matchIsFound()) {
            attemptsText.setText(R.string.you_have_won_the_game);
        } else if (attemptsLeft <= 0) {
            attemptsText.setText(R.string.no_attempts_left);
        } else {
            attemptsText.setText(String.format("%s %s %s", getString(R.string.attemptPrefix),
                    getResources().getQuantityString(R.plurals.attempts, attemptsLeft, attemptsLeft),
                    getString(R.string.away_from_your_match)));
        }
    }

    private void updateButtons() {
        if (mGame == null) return;
        GuessWhoProfileCardView card = getCurrentCard();
        yesBtn.setVisibility(!mGame.isGameOver && card != null && !card.getProfile().isLocked()
                ? View.VISIBLE : View.INVISIBLE);
        // Once the game is over, the skip button moves on to the next game.
        skipBtn.setText(mGame.isGameOver ? R.string.guesswho_next_game_btn : R.string.skip);
    }

    @Click(R.id.skipBtn)
    void onSkipClick(View v) {
        if (mGame == null) return;
        if (mGame.isGameOver) {
            onStartNextGame(null);
        } else {
            mPresenter.postSkipGame(mGame);
        }
    }

    /**
     * Called by the presenter once a skip is accepted, and after a finished game. FragmentGames
     * loads the next game on the event.
     */
    @UiThread
    public void onStartNextGame(StartNextGameEvent event) {
        bus.post(new StartNextGameEvent());
    }

    /**
     * Called by the presenter, off the UI thread, when the picked profile is the match.
     */
    @UiThread
    public void postMatchFoundEvent() {
        if (getActivity() == null || mMatchProfile == null) return;
        bus.post(new NewMatchEvent());
        PopoverMatch popover = PopoverMatch_.build(getActivity());
        popover.setMatch(mMatchProfile);
        bus.post(new ShowPopoverEvent(popover));
    }

    /**
     * A null profile ("take another look" on the summary page) goes back to the first card.
     * Otherwise the pager moves to that profile's card and its profile opens, with the game
     * controls, so a like there picks this card.
     */
    @Subscribe
    public void onGoToGuessWhoProfile(GoToGuessWhoProfile event) {
        if (!isVisible()) return;
        if (event.profile == null) {
            guessWhoPager.setCurrentPosition(0);
        } else {
            for (int i = 0; i < mCards.size(); i++) {
                if (mCards.get(i).getProfile() == event.profile) {
                    guessWhoPager.setCurrentPosition(i);
                    break;
                }
            }
            OpenProfileEvent openProfile = new OpenProfileEvent(event.profile);
            openProfile.showGameControls = true;
            bus.post(openProfile);
        }
    }
}

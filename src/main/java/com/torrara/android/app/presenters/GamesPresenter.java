package com.torrara.android.app.presenters;

import com.torrara.android.R;
import com.torrara.android.api.response.GuessWhoCountResponse;
import com.torrara.android.api.response.GuessWhoResponse;
import com.torrara.android.api.response.GuessYesNoPoolResponse;
import com.torrara.android.app.views.FragmentGames;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.res.StringRes;

@EBean
public class GamesPresenter extends BasePresenter {

    @StringRes String girls;
    @StringRes String guys;

    FragmentGames mFragment;
    private GuessWhoResponse mGuessMeResponse;
    private GuessYesNoPoolResponse mYesNoResponse;
    private boolean mLoading;
    /**
     * Set once a failed game reply has asked for the count again, so that a second failure ends
     * the search instead of asking forever.
     */
    private boolean mRetried;


    public void setFragment(FragmentGames fragmentGames) {
        mFragment = fragmentGames;
    }

    /**
     * A cached guess-who game takes priority over yes/no. A new fetch starts only if nothing is
     * cached and no request is running.
     */
    @Background
    public void startNewGame() {
        if(mGuessMeResponse!=null){
            mFragment.startGuessWhoGame(mGuessMeResponse);
        }else if(mYesNoResponse!=null){
            mFragment.startYesNoGame(mYesNoResponse);
        }else if(!mLoading){
            mRetried = false;
            fetchNewGame();
        }
    }

    @Background
    public void fetchNewGame() {
        GuessWhoCountResponse response = mRest.getGuessMeCount();
        if(response == null){
            // Only a null response shows this toast. A detached fragment ends the call silently.
            mFragment.showToast(R.string.something_went_wrong);
        }else if(mFragment.isAdded()){
            mFragment.sendNewGamesCount(response.count);

            // Guess-who is used while games remain; otherwise this falls back to the yes/no pool.
            if (response.hasGames()) {
                mFragment.setNewGuessWhoCount(response.count);
                fetchGuessMe();
            } else {
                fetchYesNo();
            }
        }
    }

    @Background
    public void fetchYesNo() {
        // mLoading covers only the request itself, not the later fetchNewGame retry.
        mLoading = true;
        GuessYesNoPoolResponse response = mRest.getGuessYesNoPool();
        mLoading = false;
        // Only a successful reply is cached, so startNewGame never starts a game from a failed one.
        if (checkSuccess(response)) {
            mYesNoResponse = response;
            mFragment.startYesNoGame(mYesNoResponse);

        }else if(response == null || response.isAuthenticated()) {
            retryNewGame();
        }
    }

    @Background
    public void fetchGuessMe() {
        mLoading = true;
        GuessWhoResponse response = mRest.getGuessMe();
        mLoading = false;
        if (checkSuccess(response)) {
            mGuessMeResponse = response;
            mFragment.startGuessWhoGame(mGuessMeResponse);

        }else if(response == null ||response.isAuthenticated()){
            retryNewGame();
        }
    }

    /**
     * A failed game reply asks for the count once more; a second failure ends the search with the
     * same toast as a failed count.
     */
    private void retryNewGame() {
        if (mRetried) {
            mFragment.showToast(R.string.something_went_wrong);
        } else {
            mRetried = true;
            fetchNewGame();
        }
    }

    /**
     * Call this once a cached game has been used; otherwise startNewGame starts it again.
     */
    public void consumeCachedGames() {
        mGuessMeResponse = null;
        mYesNoResponse = null;
    }
}

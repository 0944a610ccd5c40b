/*
 * Sends a guessing-game skip or choice to the backend off the UI thread and reports back to the
 * fragment, which setFragment must supply before either call.
 */
package com.torrara.android.app.presenters;

import com.torrara.android.api.response.GuessWhoChoiceResponse;
import com.torrara.android.api.response.GuessWhoResponse;
import com.torrara.android.app.models.GameProfile;
import com.torrara.android.app.views.FragmentGameGuessWho;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class GuessWhoPresenter extends BasePresenter {

	private FragmentGameGuessWho mFragment;

	public void setFragment(FragmentGameGuessWho fragmentGameGuessWho) {
		mFragment = fragmentGameGuessWho;
	}

	@Background
	public void postSkipGame(GuessWhoResponse currentGame) {
		// Only a reply that checkSuccess accepts moves on to the next game; otherwise nothing is
		// reported.
		GuessWhoChoiceResponse guessWhoSkipResponse = mRest.sendGuessWhoSkip(currentGame.gameId);
		if (checkSuccess(guessWhoSkipResponse)) {
			mFragment.onStartNextGame(null);
		}
	}

	@Background
	public void postChoice(GuessWhoResponse currentGame, GameProfile chosenProfile) {
		// The reply is not checked, and the match event depends only on the flag held by the
		// chosen profile.
		mRest.sendGuessWhoChoice(currentGame.gameId,
				chosenProfile.getId(),
				chosenProfile.getPictureId());

		if (chosenProfile.isMatch()) {
			mFragment.postMatchFoundEvent();
		}
	}

}

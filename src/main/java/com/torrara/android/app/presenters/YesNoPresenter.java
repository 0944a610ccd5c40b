/*
 * Posts the user's yes or skip choice for a shown profile, and checks whether guess-who games are
 * available, both on background threads, reporting availability to the attached fragment.
 */
package com.torrara.android.app.presenters;

import com.torrara.android.api.response.GuessWhoCountResponse;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.views.FragmentGameYesNo;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class YesNoPresenter extends BasePresenter {

    private FragmentGameYesNo mFragment;
    
    public void setFragment(FragmentGameYesNo fragment) {
        mFragment = fragment;
    }
    
    public void postYes(Profile profile) {
        sendChoice(profile, "yes");
    }
    
    public void postSkip(Profile profile) {
        sendChoice(profile, "skip");
    }
    
    @Background
    public void sendChoice(Profile profile, String choice) {
        // Silently drops the choice when there is no profile or no REST client yet; the server's
        // response is not read.
        if(profile == null || mRest == null) {
            return;
        }
        
        mRest.sendYesNoChoice(profile.getId(), profile.getMainPictureId(), choice);
    }
    
    @Background
    public void checkForGuessWhoAvailability() {
        GuessWhoCountResponse response = mRest.getGuessMeCount();
        // The fragment is only told when games exist; a null response or no games leaves it
        // unchanged.
        if ( response != null && response.hasGames()) {
            mFragment.setGuessWhoAvailable();
        }
    }
}

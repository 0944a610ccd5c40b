/*
 * One guess-who round: the game id, its state and a list of profiles, plus match and game-over
 * flags that the client sets. getProfiles stamps each profile with realUserId and removes banned
 * ones from the stored list. Because lockGame goes through getProfiles, it sees only the pruned
 * list.
 */
package com.torrara.android.api.response;

import com.torrara.android.app.models.GameProfile;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GuessWhoResponse extends Response {

	@JsonProperty("is_error")
	public int isError;
	
	@JsonProperty("is_logged")
	public int isAuthenticated;
	
	@JsonProperty("error_code")
	public int errorCode;
	
	@JsonProperty("error_text")
	public String errorText;
	
	@JsonProperty("game_id")
	public String gameId;
	
	@JsonProperty("status")
	public String gameState;
	
	@JsonProperty("real_user_id")
	private String realUserId;

	public boolean isGameOver;
	
	@JsonProperty("profiles")
	private ArrayList<GameProfile> profiles;

	private boolean matchFound;

	@Override
	public boolean isAuthenticated() {
		return isAuthenticated > 0;
	}

	@Override
	public boolean success() {
		return isError < 1;
	}

	public boolean isMale(){
		// Takes the gender from the first profile. No profiles gives false.
		if (profiles != null && profiles.size() > 0) {
			return profiles.get(0).isMale();
		} else {
			return false;
		}
	}
	
	public int getChosenCount() {
		// Counts liked entries in the stored list, which still holds banned profiles unless
		// getProfiles ran first. A null list throws here.
		int count = 0;
		for (GameProfile p : profiles)
			if (p.isLiked())
				count ++;
		return count;
	}

	public void setMatchFound() {
		matchFound = true;
	}

	public boolean matchIsFound() {
		return matchFound;
	}

	public ArrayList<GameProfile> getProfiles() {
		
		if( profiles == null ) {
			return null;
		
		} else {
			
			GameProfile gp;
			for(int i = 0; i < profiles.size(); i++) {
				gp = profiles.get(i);
				// Every profile gets the same realUserId as its match id before the ban check.
				gp.setMatchId(realUserId);
				if( gp.isBanned() ) {
					profiles.remove(gp);
					// the next profile has shifted into this index
					i--;
				}
			}
			return profiles;
		}
	}

	public void lockGame() {
		isGameOver = true;
		// Goes through getProfiles, so banned profiles are dropped before each remaining one is
		// locked. A null list throws.
		for (GameProfile p : getProfiles())
			p.setLocked();		
	}

}

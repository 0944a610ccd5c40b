/*
 * State for a game round read from JSON: a real user id, attempts left, an int win flag, and a
 * string-to-string map of user pictures.
 */
package com.torrara.android.app.models;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameData {
    @JsonProperty("real_user_id")
    public String realUserId;

    @JsonProperty("left_attempts")
    public int leftAttempts;

    @JsonProperty("is_winning_game")
    public int isWinningGame;

    @JsonProperty("users_pics")
    public HashMap<String, String> suggestedPics;
}

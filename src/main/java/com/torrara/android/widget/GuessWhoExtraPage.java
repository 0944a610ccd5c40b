/*
 * Page that shows a guess-who game as a grid of up to two rows of three cells, plus a status line.
 * setGame stores the response, and drawProfiles rebuilds the grid, counting locked profiles as
 * used attempts out of three. The status reads no attempts left, a win, or the remaining attempts
 * with the count coloured. The take-another-look button posts GoToGuessWhoProfile with no profile.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.api.response.GuessWhoResponse;
import com.torrara.android.events.GoToGuessWhoProfile;
import com.torrara.android.events.OttoBus;
import com.torrara.android.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EViewGroup(R.layout.view_guesswho_extra_page)
public class GuessWhoExtraPage extends RelativeLayout {

    private final static int ITEMS_IN_ROW = 3;

    private final static int ROWS = 2;

    @Bean
    OttoBus bus;

    @DimensionPixelSizeRes
    int guessWhoProfileMargin;

    @ViewById
    TextView takeAnotherLookBtn;

    @ViewById
    LinearLayout gridContainer;

    @ViewById
    TextView countText;

    @ViewById
    RelativeLayout profileArea;

    private GuessWhoResponse mGame;

    public GuessWhoExtraPage(Context context) {
        super(context);
    }

    @AfterViews
    void afterViews() {
        // The profile area is a square as wide as the screen minus both margins, and the grid
        // takes two thirds of it, two rows of cell height: 1020 px gives a 680 px grid of two 340
        // px rows.
        int currentSize = Utils.getScreenWidthPx(getContext()) - guessWhoProfileMargin * 2;
        profileArea.getLayoutParams().height = currentSize;
        gridContainer.getLayoutParams().height = currentSize - currentSize/3;
        gridContainer.getLayoutParams().width = currentSize;
        takeAnotherLookBtn.getLayoutParams().width = currentSize;
        countText.getLayoutParams().width = currentSize;
    }

    @Click(R.id.takeAnotherLookBtn)
    @UiThread
    public void onTakeAnotherLook(View view) {
        try{
            if (bus != null) {
                bus.post(new GoToGuessWhoProfile(null));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setGame(GuessWhoResponse game) {
        this.mGame = game;
        this.drawProfiles();
    }

    public void drawProfiles() {
        int lockedGridItems = 0;
        // Clearing first lets repeated setGame calls rebuild the grid instead of appending to it.
        gridContainer.removeAllViews();

        if (mGame != null && mGame.getProfiles() != null) {
            // Both rows are created whenever a game is present, so fewer than four profiles leave
            // an empty second row, and profiles past the sixth are not drawn.
            for (int rowIndex = 0; rowIndex < ROWS; rowIndex++) {
                LinearLayout rowContainer = new LinearLayout(getContext());
                rowContainer.setOrientation(LinearLayout.HORIZONTAL);
                rowContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                gridContainer.addView(rowContainer);

                // Don't go past the end of the profile list
                int min = rowIndex * ITEMS_IN_ROW + ITEMS_IN_ROW;
                // Caps the row at the list size: with 4 profiles the first row takes items 0 to 2,
                // and the second stops at 4, holding only item 3.
                if (min > mGame.getProfiles().size()) {
                    min = mGame.getProfiles().size();
                }

                for (int itemIndex = rowIndex * ITEMS_IN_ROW; itemIndex < min; itemIndex++) {
                    GuessWhoExtraGridItem item = GuessWhoExtraGridItem_.build(getContext());
                    item.setProfile(mGame.getProfiles().get(itemIndex));
                    rowContainer.addView(item);

                    // Locked items count as used attempts
                    if (mGame.getProfiles().get(itemIndex).isLocked()) {
                        lockedGridItems++;
                    }
                }
            }
        }

        // Here we find out how many attempts are left and show a proper text to the user
        int currentAttemptsLeft = (3 - lockedGridItems);
        // The no-attempts case is checked before the win, so three locked profiles show no
        // attempts left even if a match was found.
        if (lockedGridItems == 3) {
            takeAnotherLookBtn.setVisibility(View.INVISIBLE);
            countText.setText(R.string.no_attempts_left);
        } else if (mGame != null && mGame.matchIsFound()) {
            takeAnotherLookBtn.setVisibility(View.INVISIBLE);
            countText.setText(R.string.you_have_won_the_game);
        } else {
            String firstBlock = getContext().getString(R.string.attemptPrefix);
            // getQuantityString picks the plural form for the count and formats the same count
            // into it.
            String pluralizedText = getContext().getResources().getQuantityString(R.plurals.attempts, currentAttemptsLeft, currentAttemptsLeft);
            String lastBlock = getContext().getString(R.string.away_from_your_match);
            String fullText = String.format("%s %s %s", firstBlock, pluralizedText, lastBlock);
            Spannable spannable = new SpannableString(fullText);
            // The +1 skips the single space the format puts after the prefix, so only the
            // pluralized part is coloured: a 7-character prefix and a 10-character plural colour
            // characters 8 to 17.
            spannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.brand)),
                    firstBlock.length() + 1,
                    firstBlock.length() + pluralizedText.length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            countText.setText(spannable);
        }
    }
}

/*
 * Shows an intro screen: a fixed grid of three rows of two photo tiles over see-through, randomly
 * coloured backgrounds, with an intro line picked by the game's isMale flag. populateGrid fills
 * the grid. It runs once both the game (from setGame) and the bound views (from afterViews) are
 * present, whichever arrives second. Each later setGame call rebuilds the grid from scratch. The
 * continue button posts a ShowTutorialEvent on the bus, then fades the view out over 200 ms, hides
 * it and empties the grid. setCount writes a formatted count into the separate title view.
 */
package com.torrara.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.api.response.GuessWhoResponse;
import com.torrara.android.app.models.GameProfile;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.ShowTutorialEvent;
import com.torrara.android.util.AnimationUtils;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EViewGroup(R.layout.view_guesswho_intro_grid)
public class GuessWhoIntroGrid extends RelativeLayout {

    /**
     * ROWS times ITEMS_IN_ROW gives six tiles. Profiles past index 5 are never shown, and with
     * fewer profiles the remaining tiles show only their coloured background.
     */
    private static final int ROWS = 3;
    private static final int ITEMS_IN_ROW = 2;

    @ViewById
    LinearLayout gridContainer;
    @ViewById
    TextView title;
    @ViewById
    TextView introText;

    @StringRes(R.string.guessme_start_question_guys)
    String guessMeTitleGuys;

    @StringRes(R.string.guessme_start_question_girls)
    String guessMeTitleGirls;

    @Bean
    OttoBus bus;

    /**
     * Null until setGame; populateGrid dereferences it without a check, so it runs only after this
     * is set.
     */
    private GuessWhoResponse mGame;

    /**
     * Read in afterViews before it can call populateGrid; each tile is these divided by
     * ITEMS_IN_ROW and ROWS.
     */
    private int screenHeightPx;
    private int screenWidthPx;
    private Picasso mPicasso;

    public GuessWhoIntroGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(getContext());
    }

    @AfterViews
    void afterViews() {

        screenWidthPx = Utils.getScreenWidthPx(getContext());
        // Subtracts 48 dp, converted to pixels, from the screen height before that height is split
        // across the rows.
        screenHeightPx = Utils.getScreenHeightPx(getContext())
                - Utils.convertDpToPx(48, getContext());

        // setGame may have run before the views were bound, when it could not fill the grid; this
        // catches that order.
        if (mGame != null) {
            populateGrid();
        }

    }

    public void setGame(GuessWhoResponse res) {
        mGame = res;

        // gridContainer stays null until the views are bound; in that case afterViews does the
        // filling later.
        if (gridContainer != null) {
            populateGrid();
        }

    }

    @Click(R.id.continueBtn)
    public void onContinueClick(View btn) {

        // The event is posted at once, before the fade starts, so listeners react while the grid
        // is still fading out.
        bus.post(new ShowTutorialEvent());
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(200);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding and clearing wait for the end of the fade so the animation stays visible;
                // removing the tiles drops their image views.
                setVisibility(GONE);
                gridContainer.removeAllViews();
            }
        });

        startAnimation(fadeOutAnimation);
    }

    private void populateGrid() {

        // Clearing first makes each call replace the grid instead of appending a second set of
        // rows.
        gridContainer.removeAllViews();

        String title = null;

        if (mGame.isMale()) {
            title = guessMeTitleGuys;
        } else {
            title = guessMeTitleGirls;
        }

        if (title != null) {
            introText.setText(title);
        }

        for (int i = 0; i < ROWS; i++) {

            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);

            row.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            gridContainer.addView(row);

            // Row i covers profile indices i*2 up to i*2+1; for example, row 2 covers profiles 4
            // and 5.
            int rowMax = i * ITEMS_IN_ROW + ITEMS_IN_ROW;

            for (int j = i * ITEMS_IN_ROW; j < rowMax; j++) {

                ImageView image = new ImageView(getContext());
                // The tile is added before it is sized because it has no layout params until
                // addView gives it the row's default ones.
                row.addView(image);
                // Example: a 1920 px screen minus 48 dp at 144 px leaves 1776 px, so each tile is
                // 1776/3 = 592 px high, and 1080/2 = 540 px wide on a 1080 px screen. Integer
                // division drops remainders.
                image.getLayoutParams().height = screenHeightPx / ROWS;
                image.getLayoutParams().width = screenWidthPx / ITEMS_IN_ROW;

                image.setBackgroundColor(getRandomColor());

                ArrayList<GameProfile> profiles = mGame.getProfiles();
                // A null or short profile list leaves the later tiles with just their background
                // colour.
                if (profiles != null && j < profiles.size()) {
                    // The photo is decoded at the full screen width and twice the tile height, not
                    // at the tile's own size.
                    mPicasso.load(profiles.get(j).getPoolPhotoUrl())
                            .resize(screenWidthPx, (screenHeightPx / ROWS) * 2).into(image);
                }

            }

        }

        AnimationUtils.fadeIn(this);

        // One second after the fade-in starts, the whole view is switched to a hardware layer,
        // only on Honeycomb and later; TargetApi covers that guarded call.
        new Handler().postDelayed(new Runnable() {

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void run() {
                if (Utils.hasHoneycomb()) {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }, 1000);

    }

    /**
     * A new Random is made on each call. Channels are 0 to 139 at alpha 160, so tiles are darkish
     * and partly see-through.
     */
    private int getRandomColor() {
        Random rnd = new Random();
        return Color.argb(160, rnd.nextInt(140), rnd.nextInt(140), rnd.nextInt(140));
    }

    /**
     * title is null until the views are bound, so this must be called after inflation.
     */
    public void setCount(int count) {
        title.setText(Utils.stringFormat(getContext().getString(R.string.new_game_plural), String.valueOf(count)));
    }

}

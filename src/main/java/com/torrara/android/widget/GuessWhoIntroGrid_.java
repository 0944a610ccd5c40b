/*
 * Wires GuessWhoIntroGrid. The constructor loads the two title strings, gets the bus and calls
 * afterInject. onFinishInflate inflates the layout into this view once, binds the three views,
 * hooks the continue button and calls afterViews. build creates an instance and triggers that
 * inflation itself, for grids made in code rather than from XML.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.events.OttoBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuessWhoIntroGrid_
        extends GuessWhoIntroGrid
        implements HasViews, OnViewChangedListener {

    /**
     * Makes onFinishInflate inflate only once, whether build or the framework calls it first.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GuessWhoIntroGrid_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static GuessWhoIntroGrid build(Context context, AttributeSet attrs) {
        GuessWhoIntroGrid_ instance = new GuessWhoIntroGrid_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_guesswho_intro_grid, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's own notifier is made current while registering, then the previous one is
        // restored, so other views being set up are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        guessMeTitleGuys = resources_.getString(R.string.guessme_start_question_guys);
        guessMeTitleGirls = resources_.getString(R.string.guessme_start_question_girls);
        bus = OttoBus_.getInstance_(getContext());
        // Runs after the strings and bus are set, inside the constructor, so afterInject has no
        // views yet.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        gridContainer = ((LinearLayout) hasViews.findViewById(R.id.gridContainer));
        title = ((TextView) hasViews.findViewById(R.id.title));
        introText = ((TextView) hasViews.findViewById(R.id.introText));
        // The click handler is attached only if the layout actually contains continueBtn.
        View view_continue = hasViews.findViewById(R.id.continueBtn);
        if (view_continue != null) {
            view_continue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onContinueClick(view);
                }
            });
        }
        // Called last, once every field is bound, because afterViews may call populateGrid, which
        // uses them.
        afterViews();
    }
}

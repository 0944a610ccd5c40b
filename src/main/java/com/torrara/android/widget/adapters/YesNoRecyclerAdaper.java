/*
 * Feeds profile cards from a guess-yes-no pool into a RecyclerView. Each holder wraps one
 * GuessYesNoProfileCardView built with both the context and the activity. Binding sets the card's
 * profile and picks its margins by position.
 */
package com.torrara.android.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.torrara.android.api.response.GuessYesNoPoolResponse;
import com.torrara.android.app.models.Profile;
import com.torrara.android.widget.GuessYesNoProfileCardView;
import com.torrara.android.widget.GuessYesNoProfileCardView_;

public class YesNoRecyclerAdaper extends RecyclerView.Adapter<YesNoRecyclerAdaper.ViewHolder> {

    private GuessYesNoPoolResponse games;
    private Context context;
    private Activity activity;

    public YesNoRecyclerAdaper(GuessYesNoPoolResponse games, Context context, Activity activity) {
        this.games = games;
        this.context = context;
        this.activity = activity;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public GuessYesNoProfileCardView profileView;
        public ViewHolder(GuessYesNoProfileCardView itemView) {
            super(itemView);
            profileView = itemView;
        }
    }

    @Override
    public int getItemCount() {
        // games.getCount is used only when both the response and its profile list exist; otherwise
        // the count is zero.
        return games != null && games.profiles != null ? games.getCount() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.profileView.setProfile(games.getProfile(position));
        // The first card gets a left margin, the last a right margin, and the others have margins
        // reset, because a recycled card may keep margins from an earlier position. With a single
        // item only the left margin applies, since the first check wins.
        if (position == 0) {
            holder.profileView.setLeftMargin();
        } else if (position == getItemCount() - 1) {
            holder.profileView.setRightMargin();
        } else {
            holder.profileView.resetMargins();
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final GuessYesNoProfileCardView v = GuessYesNoProfileCardView_.build(context, activity);
        ViewHolder vh = new ViewHolder(v);

        // The Handler uses the calling thread's looper, so the layout request runs after the
        // current message, once the new card has been handed to the RecyclerView.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                v.requestLayout();
            }
        });

        return vh;
    }

    public Profile getItem(int position) {
        // Positions at or past the end clamp to the last profile; with 5 items, position 7 returns
        // profile 4.
        return position >= getItemCount() ? this.games.getProfile(getItemCount()-1) : this.games.getProfile(position);
    }

}

/*
 * Profile screen top bar whose buttons post events on the shared bus: navigation to the about or
 * chat page, or a menu toggle. It hands out its indicator and buttons by index, has no ticker
 * texts, and can show or hide its delete and like buttons.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.events.NavigateEvent;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.ToggleMenuEvent;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.widget_profile_top_bar)
public class ProfileTopBar extends BaseTopBar {

    @Bean
    OttoBus bus;

    @ViewById
    ImageView aboutBtn;

    @ViewById
    ImageView chatBtn;

    @ViewById
    RelativeLayout indicator;
    
    @ViewById
    ImageView deleteBtn;
    
    @ViewById
    ImageView likeBtn;

    public ProfileTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Click(R.id.aboutBtn)
    public void onAboutClick(View view) {
        // Each click handler posts only when the bus is set, so a click before injection is
        // ignored.
        if(bus!=null) bus.post(new NavigateEvent(NavigateEvent.PROFILE_PAGER_POS));
    }

    @Click(R.id.chatBtn)
    public void onChatClick(View view) {
        if(bus!=null) bus.post(new NavigateEvent(NavigateEvent.CHAT_PAGER_POS));
    }

    @Click(R.id.menuToggleBtn)
    public void onMenuToggleClick(View view) {
        if(bus!=null) bus.post(new ToggleMenuEvent());
    }

    public View getIndicator() {
        return indicator;
    }

    @Override
	View getButton(int index) {
		// Index 0 gives the about button and any other index gives the chat button.
		return index == 0 ? aboutBtn : chatBtn;
	}

	@Override
	public TextView getChatTicker() {
		// This bar has no tickers, so callers of either getter must handle null.
		return null;
	}
	
	@Override
	public TextView getGamesTicker() {
		return null;
	}

	public void showDeleteControls(boolean show) {
		// GONE rather than INVISIBLE, so a hidden button also gives up its space in the layout.
		deleteBtn.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showGameControls(boolean show) {
		likeBtn.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}

/*
 * Main screen top bar whose buttons post events on the shared bus: navigation to the guess-me or
 * chat page, or a menu toggle. It also hands out its indicator view, the two ticker texts and its
 * buttons by index.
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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.widget_main_top_bar)
public class MainTopBar extends BaseTopBar {

    @Bean
    OttoBus bus;

    @ViewById
    ImageView guessMeBtn;

    @ViewById
    ImageView chatBtn;

    @ViewById
    RelativeLayout indicator;

    @ViewById
    TextView chatTicker;

    @ViewById
    TextView gamesTicker;

    public MainTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Click(R.id.guessMeBtn)
    public void onGuessMeClick(View view) {
        bus.post(new NavigateEvent(NavigateEvent.GUESSME_PAGER_POS));
    }

    @Click(R.id.chatBtn)
    @UiThread
    public void onChatClick(View view) {
        // Unlike the other handlers, this one checks for a missing bus, swallows any exception
        // from posting, and runs on the UI thread through @UiThread.
        if(bus!=null) {
            try {
                bus.post(new NavigateEvent(NavigateEvent.CHAT_PAGER_POS));
            } catch (Exception ex) {
            //no op
        }
        }
    }

    @Click(R.id.menuToggleBtn)
    public void onMenuToggleClick(View view) {
        bus.post(new ToggleMenuEvent());
    }

    public View getIndicator() {
        return indicator;
    }

    @Override
	View getButton(int index) {
		// Index 0 gives the guess-me button and any other index, e.g. 1 or 5, gives the chat
		// button.
		return index == 0 ? guessMeBtn : chatBtn;
	}

	public TextView getChatTicker() {
		return chatTicker;
	}
	
	public TextView getGamesTicker() {
		return gamesTicker;
	}
}

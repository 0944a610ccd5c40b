/*
 * Tells the user there are no more games of this kind. Its OK button only hides the container,
 * which must have been set through setContainer before the click.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.view.View;

import com.torrara.android.R;
import com.torrara.android.events.OttoBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.popover_no_more_guesswho)
public class PopoverNoMoreGuessWho extends PopoverContent {

    @Bean
    OttoBus bus;

    private PopoverContainer mContainer;

    public PopoverNoMoreGuessWho(Context context) {
        super(context);
    }

    /**
     * Nothing is posted on the bus; closing is the only action.
     */
    @Click(R.id.ok)
    void onOkClick(View v) {
        mContainer.hide();
    }

    @Override
    public PopoverContent getView() {
        return this;
    }

    @Override
    public void setContainer(PopoverContainer container) {
        mContainer = container;
    }

    @Override
    public void onShow() {

    }
}

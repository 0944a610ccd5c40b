/*
 * Shows a compliment text in a popover and lets the user either dismiss it or send it. The text
 * given to the constructor is copied into the message view once views are bound. Sending posts a
 * ComplimentSendEvent on the bus and then hides the container, while close only hides it. Both
 * buttons use the container, so setContainer must have been called before either is tapped.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.events.ComplimentSendEvent;
import com.torrara.android.events.OttoBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.popover_compliment_dialog)
public class PopoverCompliment extends PopoverContent {

    @Bean
    OttoBus bus;
    @ViewById
    TextView message;

    private PopoverContainer mContainer;
    private String compliment;

    public PopoverCompliment(Context context, String compliment) {
        super(context);
        this.compliment = compliment;
    }

    @AfterViews
    void AfterViews() {
        message.setText(compliment);
    }

    @Click(R.id.closeBtn)
    void onClose(View v) {
        mContainer.hide();
    }

    @Click(R.id.next)
    void onSend(View v) {
        // The event carries the view's text rather than the field, so it is whatever the message
        // view shows at the moment of the click.
        bus.post(new ComplimentSendEvent(message.getText().toString()));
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

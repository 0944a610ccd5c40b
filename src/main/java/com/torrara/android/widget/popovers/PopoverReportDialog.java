/*
 * A popover with a single text field for sending a report. Showing it focuses the field and forces
 * the soft keyboard open. Sending posts a ReportSent event on the bus with the typed text and then
 * hides the container. Hiding closes the keyboard again. The container arrives through
 * setContainer and must be set before either button is tapped, because both click handlers call
 * hide on it.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torrara.android.R;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.ReportSent;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.popover_report_dialog)
public class PopoverReportDialog extends PopoverContent {

    private PopoverContainer mContainer;

    @ViewById
    EditText message;

    @Bean
    OttoBus bus;

    public PopoverReportDialog(Context context) {
        super(context);
    }

    @Click(R.id.id_7f0e014f)
    void onClose(View v) {
        mContainer.hide();
    }

    @Click(R.id.send)
    void onSend(View v) {
        // The text is taken as typed, so an empty field still posts an event carrying an empty
        // string.
        bus.post(new ReportSent(message.getText().toString()));
        mContainer.hide();
    }

    @Override
    public void onHide() {
        closeKeyboard();
    }

    @Override
    public PopoverContent getView() {
        return this;
    }

    @Override
    public void setContainer(PopoverContainer container) {
        mContainer = container;
    }

    public void closeKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
        message.clearFocus();
    }

    @Override
    public void onShow() {
        message.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A forced show keeps the keyboard up until it is hidden explicitly, which is why onHide
        // calls closeKeyboard.
        imm.showSoftInput(message, InputMethodManager.SHOW_FORCED);
    }
}

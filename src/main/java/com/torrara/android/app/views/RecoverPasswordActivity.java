/*
 * Sends a password recovery request for the typed email through RecoverPasswordPresenter. The
 * presenter reports back through onRecoverSuccess, setUiErrors or toastError, which are marked
 * @UiThread so calls from any thread run on the main thread. The email field can be prefilled from
 * the "EMAIL" intent extra, and analytics sessions are opened in onStart and closed in onStop.
 */
package com.torrara.android.app.views;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.torrara.android.R;
import com.torrara.android.app.presenters.RecoverPasswordPresenter;
import com.flurry.android.FlurryAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_recover_password)
public class RecoverPasswordActivity extends FragmentActivity {

    @Bean RecoverPasswordPresenter mPresenter;
    @ViewById EditText emailEdit;

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @AfterViews
    void afterViews(){
        if(getIntent().hasExtra("EMAIL")){
            emailEdit.setText(getIntent().getExtras().getString("EMAIL"));
        }
    }

    @UiThread
    public void onRecoverSuccess(){
        Toast.makeText(this, R.string.recovery_instructions_sent, Toast.LENGTH_SHORT).show();
        emailEdit.setText("");
        // After success the field is cleared and the screen closes.
        this.finish();
    }

    @Click(R.id.recover_button)
    public void onRecoverClick(View view){
        view.setBackgroundResource(R.drawable.btn_brand_rounded);
        // The keyboard is hidden after the request is handed to the presenter.
        mPresenter.recoverPassword(emailEdit.getText().toString());
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
    }

    @UiThread
    public void setUiErrors(String email){
        // Passing null clears the field's error.
        emailEdit.setError(email);
    }

    @UiThread
    public void toastError(){
        Toast.makeText(this, R.string.something_went_wrong,Toast.LENGTH_SHORT).show();
    }
}

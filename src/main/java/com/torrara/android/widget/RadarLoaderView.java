/*
 * Loader view with a rotating radar, two texts telling whom and where the search covers, and a
 * settings text styled as a link that calls the listener. Showing clears any running fade, sets
 * VISIBLE and starts an endless rotation of the inner view. Hiding fades the whole view from
 * opaque to clear over 50 ms, and only when that fade ends is the rotation cancelled and the view
 * set to GONE.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.Profile;
import com.torrara.android.util.Utils;

public class RadarLoaderView extends RelativeLayout {
    /**
     * One full turn of the radar takes 1600 ms.
     */
    private static final int DURATION = 1600;
    private LinearInterpolator mInterpolator;
    private RotateAnimation mAnimation;
    private RelativeLayout mRotatable;

    TextView searchingForText;
    TextView searchingFromText;
    TextView openSettings;

    private Animation fadeOutAnimation;

    public interface IRadarListener {
        void openSettings();
    }

    private IRadarListener mListener;

    public RadarLoaderView(Context context) {
        super(context);
        init();
    }

    public RadarLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarLoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_loader_radar, this);

        mInterpolator = new LinearInterpolator();
        mRotatable = (RelativeLayout)this.findViewById(R.id.rotatable);
        searchingForText = (TextView)findViewById(R.id.searchingForText);
        searchingFromText = (TextView)findViewById(R.id.searchingFromText);
        openSettings = (TextView)findViewById(R.id.openSettings);

        SpannableString openSettingsText = new SpannableString(openSettings.getText());
        // The whole length of the text is passed, so the style covers all of it; clicks are
        // handled by the listener below.
        Utils.link(openSettingsText, 0, openSettings.getText().length());
        openSettings.setText(openSettingsText);

        openSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the click is ignored.
                if(mListener != null) mListener.openSettings();
            }
        });
    }

    public void setListener(IRadarListener listener) {
        mListener = listener;
    }

    public void setData(Profile userProfile) {
        // A null profile leaves both texts as they were.
        if(userProfile != null) {
            // A male profile shows the girls string, any other shows the guys string.
            searchingForText.setText(userProfile.isMale() ? getContext().getString(R.string.girls) : getContext().getString(R.string.guys));
            searchingFromText.setText(userProfile.getDatingLocationString(getContext()));
        }
    }

    public void startAnimation() {
        if(getVisibility() == View.VISIBLE) {
            if (mAnimation == null) {
                mAnimation = new RotateAnimation(0.0f, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            mAnimation.setRepeatCount(Animation.INFINITE);
            mAnimation.setDuration(DURATION);
            mAnimation.setInterpolator(mInterpolator);
            mRotatable.startAnimation(mAnimation);
        }
    }

    void stopAnimation() {
        // The fade and its end listener are built once and reused for every hide.
        if(fadeOutAnimation == null) {
            fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setDuration(50);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mAnimation != null) mAnimation.cancel();
                    // Calling the parent setVisibility skips this class's override, which would
                    // otherwise start the fade again.
                    RadarLoaderView.super.setVisibility(GONE);
                }
            });
        }
        // The fade runs on this whole view, not on the rotatable child, so getAnimation() returns
        // it while it runs.
        startAnimation(fadeOutAnimation);
    }

    @Override
    public void setVisibility(int visibility) {
        // While the fade runs, getVisibility() is still VISIBLE, so another hide call restarts the
        // fade, and a show call cancels it.
        if(getVisibility() != visibility || visibility == VISIBLE && getAnimation() != null) {
            switch(visibility) {
                case VISIBLE:
                    // Ending a started fade sets GONE, so VISIBLE is set after it. super.setVisibility()
                    // runs before startAnimation() so the VISIBLE check there passes.
                    clearAnimation();
                    super.setVisibility(visibility);
                    startAnimation();
                    break;
                case GONE:
                case INVISIBLE:
                    stopAnimation();
                    break;
                default:
                    super.setVisibility(visibility);
                    startAnimation();
                    break;
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hidden states do nothing here, so the rotation is stopped only when the fade ends in
        // stopAnimation.
        switch(visibility){
            case GONE:
            case INVISIBLE:
                break;
            default:
                // Restarts the rotation when this view or an ancestor becomes visible, as long as
                // this view itself is VISIBLE.
                startAnimation();
                break;
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}

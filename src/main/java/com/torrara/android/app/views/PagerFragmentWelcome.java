/*
 * Shows one fixed drawable on a welcome pager page, with the image kept at the end (bottom or
 * right) of the view. The resource id is held in both a field and the fragment arguments, so a
 * recreated fragment still finds it in its arguments.
 */
package com.torrara.android.app.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.torrara.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pager_welcome_image)
public class PagerFragmentWelcome extends Fragment {

    @ViewById ImageView imageView;
    private int drawableId;

    @Override
    public void onResume() {
        super.onResume();
        // Arguments win over the field; without an "id" argument the field's current value is
        // used.
        if(getArguments() != null && getArguments().get("id") != null){
            drawableId = getArguments().getInt("id");
        }
        imageView.setImageResource(drawableId);
    }

    @AfterViews
    void afterViews() {
        imageView.setScaleType(ImageView.ScaleType.FIT_END);
    }

    public void setDrawable(int resId) {
        Bundle args = new Bundle();
        args.putInt("id", resId);
        setArguments(args);
        drawableId = resId;
    }
}

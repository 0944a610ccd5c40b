package com.torrara.android.app.views;

import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.torrara.android.R;
import com.torrara.android.app.models.InstagramPhoto;
import com.torrara.android.events.OttoBus;
import com.torrara.android.widget.adapters.InstagramPhotosAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one page of a paged Instagram photo grid. The setters must run before the views are built,
 * because afterViews reads the fields only once. Later setter calls do not reach the adapter or
 * the grid. The fields are kept in the saved state, so a page the system recreates shows them
 * again.
 */
@EFragment(R.layout.fragment_instagram_photos)
public class FragmentInstagramGridview extends Fragment {

    @Bean
    OttoBus bus;
    @ViewById GridView instagramGridview;
    @Bean InstagramPhotosAdapter mInstagramPhotosAdapter;
    @InstanceState Integer columnsCount;
    @InstanceState ArrayList<InstagramPhoto> instagramPhotos;
    @InstanceState ArrayList<InstagramPhoto> instagramAllPhotos;

    @AfterViews
    public void afterViews() {
        mInstagramPhotosAdapter.addPhotos(instagramPhotos);
        mInstagramPhotosAdapter.addAllPhotos(instagramAllPhotos);
        // columnsCount is unboxed here, so setColumns must have been called with a non-null value.
        instagramGridview.setNumColumns(columnsCount);
        instagramGridview.setAdapter(mInstagramPhotosAdapter);
    }

    public void setColumns(Integer columns) {
        columnsCount = columns;
    }

    public void setPhotos(ArrayList<InstagramPhoto> _instagramPhotos) {
        instagramPhotos = _instagramPhotos;
    }

    public void setAllPhotos(ArrayList<InstagramPhoto> _instagramAllPhotos) {
        instagramAllPhotos = _instagramAllPhotos;
    }

}

/*
 * Shows the user's Facebook albums in a list and, once an album is opened, its photos in a
 * three-column grid, then returns the tapped photo as the activity result. afterViews wires both
 * adapters and makes sure a Facebook session exists before fetchAlbums runs in the background. The
 * parsed albums reach the list adapter on the UI thread through setAlbums. Taps arrive as bus
 * events: onOpenAlbum swaps the list for the grid, onSelectPhoto finishes with the chosen photo,
 * and onBackPressed swaps the grid back for the list while it is showing.
 */
package com.torrara.android.app.views;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.torrara.android.R;
import com.torrara.android.app.models.FBAlbum;
import com.torrara.android.app.models.FBPhoto;
import com.torrara.android.events.OpenFacebookAlbumEvent;
import com.torrara.android.events.SelectFacebookPhotoEvent;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.util.Utils;
import com.torrara.android.widget.adapters.FacebookAlbumsAdapter;
import com.torrara.android.widget.popovers.PopoverContainer;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Lets the user pick one of their Facebook photos: first the albums, then the photos of the
 * opened album. The picked photo goes back to the caller as "fb_photo_url" and "fb_photo_id".
 */
@EActivity(R.layout.activity_facebook_photos)
public class FacebookPhotosActivity extends AbstractBaseActivity {

    /**
     * Shared by the grid's column count and the thumbnail size, so each square cell is one third
     * of the screen width.
     */
    private static final int PHOTO_COLUMNS = 3;

    @ViewById TextView fbPhotosTitle;
    @ViewById ListView albumsList;
    @ViewById GridView photosGrid;
    @ViewById PopoverContainer popoverContainer;

    @Bean FacebookAlbumsAdapter mAlbumsAdapter;

    /**
     * Built by hand in afterViews, since it is an inner class bound to this activity rather than
     * an injected bean.
     */
    private PhotosAdapter mPhotosAdapter;

    @AfterViews
    void afterViews() {
        albumsList.setAdapter(mAlbumsAdapter);
        mPhotosAdapter = new PhotosAdapter();
        photosGrid.setNumColumns(PHOTO_COLUMNS);
        photosGrid.setAdapter(mPhotosAdapter);
        if (Session.getActiveSession() != null && Session.getActiveSession().getAccessToken() != null) {
            fetchAlbums();
        } else {
            // Without an open session one is opened first. The albums load once it has opened or
            // failed (then without a session, which shows the error).
            Session.openActiveSession(this, true, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (state.isOpened() || exception != null) {
                        // Removing the callback once it has fired keeps later state changes of the
                        // same session from loading the albums a second time.
                        session.removeCallback(this);
                        fetchAlbums();
                    }
                }
            });
        }
    }

    /**
     * The albums come with their photos in one Graph reply, {"data":[album, ...]}.
     */
    @Background
    void fetchAlbums() {
        try {
            String json = Request.get(Session.getActiveSession(), "me/albums");
            ObjectMapper objectMapper = new ObjectMapper();
            // Only the "data" array of the reply is bound; the TypeReference keeps the FBAlbum
            // element type that erasure would otherwise drop.
            ArrayList<FBAlbum> albums = objectMapper.readValue(objectMapper.readTree(json).get("data"),
                    new TypeReference<ArrayList<FBAlbum>>() {});
            // setAlbums is @UiThread, so the adapter is only touched on the main thread even
            // though this method runs in the background.
            setAlbums(albums);
        } catch (Exception e) {
            // Any failure, in the request or in the parsing, leaves the album list unchanged and
            // only shows the generic error.
            e.printStackTrace();
            toast(getString(R.string.something_went_wrong));
        }
    }

    @UiThread
    void setAlbums(List<FBAlbum> albums) {
        mAlbumsAdapter.setAlbums(albums);
        mAlbumsAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onOpenAlbum(OpenFacebookAlbumEvent event) {
        fbPhotosTitle.setText(event.album.name);
        // The photos already held by the album object are shown, so opening an album makes no
        // further request.
        mPhotosAdapter.setPhotos(event.album.getPhotos());
        albumsList.setVisibility(View.GONE);
        photosGrid.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onSelectPhoto(SelectFacebookPhotoEvent event) {
        Intent data = new Intent();
        // source is the full-size image; picture, the small one, serves when it is missing.
        data.putExtra("fb_photo_url", event.photo.source != null ? event.photo.source : event.photo.picture);
        data.putExtra("fb_photo_id", event.photo.id);
        // This is the only place a result is set; leaving through back finishes without these
        // extras.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back from an album's photos returns to the album list.
        if (photosGrid.getVisibility() == View.VISIBLE) {
            photosGrid.setVisibility(View.GONE);
            albumsList.setVisibility(View.VISIBLE);
            // Restores the default title that onOpenAlbum replaced with the album's name.
            fbPhotosTitle.setText(R.string.fb_photos_title);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public PopoverContainer getPopoverContainer() {
        return popoverContainer;
    }

    /**
     * Square thumbnails of one album's photos. A tap posts SelectFacebookPhotoEvent.
     */
    class PhotosAdapter extends BaseAdapter {

        private List<FBPhoto> mPhotos;

        public void setPhotos(List<FBPhoto> photos) {
            mPhotos = photos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before any album is opened the list is null, which yields an empty grid.
            return mPhotos != null ? mPhotos.size() : 0;
        }

        @Override
        public FBPhoto getItem(int position) {
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cell side in pixels, for example 1080 / 3 = 360 on a screen 1080 px wide; integer
            // division drops any remainder.
            int size = Utils.getScreenWidthPx(FacebookPhotosActivity.this) / PHOTO_COLUMNS;
            // Recycled views are always ImageViews because this adapter creates nothing else, so
            // layout and scale type are set only when a view is new.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(FacebookPhotosActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            final FBPhoto photo = getItem(position);
            // The smaller picture is loaded for the thumbnail and resized to the cell, while the
            // selection returns source when it exists.
            PicassoUtils.with(FacebookPhotosActivity.this).load(photo.picture).resize(size, size).centerCrop()
                    .into(imageView);
            // A fresh listener is set on every bind; otherwise a recycled view would still post
            // the photo it showed before.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onSelectPhoto in this activity receives the event and finishes with that
                    // photo.
                    bus.post(new SelectFacebookPhotoEvent(photo));
                }
            });
            return imageView;
        }
    }
}

/*
 * A list row for a Facebook album. It shows the album name and, when tapped anywhere, posts an
 * OpenFacebookAlbumEvent carrying the album from the latest bind. The image is left to the caller,
 * through getImageView.
 */
package com.torrara.android.widget.rows;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.FBAlbum;
import com.torrara.android.events.OpenFacebookAlbumEvent;
import com.torrara.android.events.OttoBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_facebook_album)
public class FacebookAlbumsRowView extends RelativeLayout implements View.OnClickListener {

    @ViewById
    ImageView imageView;

    @ViewById
    TextView title;

    @Bean
    OttoBus bus;

    private FBAlbum mAlbum;

    public FacebookAlbumsRowView(Context context) {
        super(context);

        setOnClickListener(this);
    }

    public void bind(FBAlbum item) {
        mAlbum = item;

        title.setText(item.name);
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void onClick(View v) {
        // A tap before any bind posts the event with a null album.
        bus.post(new OpenFacebookAlbumEvent(mAlbum));
    }
}

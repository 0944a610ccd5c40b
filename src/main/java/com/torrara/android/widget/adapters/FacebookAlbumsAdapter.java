/*
 * Lists photo albums as FacebookAlbumsRowView rows. Each row is bound to its album and shows the
 * album's cover picture through Picasso, with no resizing or rounding. setAlbums replaces the
 * list, and afterInject must have run so that the Picasso handle exists.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torrara.android.app.models.FBAlbum;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.widget.rows.FacebookAlbumsRowView;
import com.torrara.android.widget.rows.FacebookAlbumsRowView_;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class FacebookAlbumsAdapter
    extends BaseAdapter
{

    @RootContext
    Context mContext;
    private Picasso mPicasso;
    private List<FBAlbum> mFbAlbums;

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(mContext);
    }

    public void setAlbums(List<FBAlbum> fbAlbums) {
        mFbAlbums = fbAlbums;
    }

    @Override
    public int getCount() {
        return (mFbAlbums != null) ? mFbAlbums.size() : 0;
    }

    @Override
    public FBAlbum getItem(int position) {
        // Only a missing list yields null. Positions go straight to List.get, which throws
        // IndexOutOfBoundsException when the position is out of range.
        return (mFbAlbums != null) ? mFbAlbums.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast directly because this adapter only returns FacebookAlbumsRowView
        // rows. A new row is built only when none is offered.
        FacebookAlbumsRowView albumRowView = (FacebookAlbumsRowView) convertView;

        FBAlbum item = getItem(position);

        if (albumRowView == null) {
            albumRowView = FacebookAlbumsRowView_.build(mContext);
        }
        albumRowView.bind(item);

        // The cover loads at its natural size on every bind, so a reused row switches to the
        // current album's cover.
        mPicasso.load(item.getCoverPhotoUrl())
                .into(albumRowView.getImageView());

        return albumRowView;
    }

}

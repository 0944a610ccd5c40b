/*
 * Robolectric tests of the photo paths on the edit-profile form and on the main screen's
 * onboarding popover. Each add flow taps a popover button, takes the picker request the screen
 * started from its shadow, pauses the screen, hands a result back and resumes it, then taps Upload
 * and checks the server store and the local cache. MediaStoreRows, registered under the "media"
 * authority before each test, maps content Uris to files written in external storage, so the app
 * can turn a picked Uri into a file path. The main and myProfile controllers are fields;
 * openEditProfile sets them, and hostOpens and returnToScreen depend on myProfile.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.facebook.FacebookAccount;
import com.torrara.android.app.views.FacebookPhotosActivity_;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.MyProfileActivity_;
import com.torrara.android.storage.CacheManager_;
import com.torrara.android.widget.SmallPendingPhotoEditView;
import com.torrara.android.widget.popovers.PopoverAddPhoto;
import com.torrara.android.widget.popovers.PopoverConfirmPhoto;
import com.torrara.android.widget.popovers.PopoverModifyPhoto;
import com.torrara.android.widget.popovers.PopoverOnboardingAddPhotos;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** My photos: added from the gallery, the camera or Facebook, made main, deleted. */
public class PhotosTest extends AppTestBase {

    @Test
    public void aPhotoFromTheGalleryShowsPendingThenOnMyProfile() throws Exception {
        Member ben = member("Ben", "m");
        // openEditProfile leaves the form open, which is where the add-photo button lives.
        MyProfileActivity_ screen = openEditProfile(ben);

        tap(screen, R.id.btnAddPhoto);
        tap(popover(screen, PopoverAddPhoto.class), R.id.btn_open_gallery);
        IntentForResult pick = hostOpens(screen);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answers with a content Uri; the app resolves it to the written file through
        // MediaStoreRows.query.
        returnToScreen(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreRows.add(galleryFile(PNG))));

        confirmUpload(screen);
        // PNG's length is passed, so the stored picture must hold exactly the bytes of the picked
        // file.
        assertPendingThenOnProfile(screen, ben, PNG.length);
    }

    @Test
    public void aPhotoFromTheCameraShowsPendingThenOnMyProfile() throws Exception {
        Member ben = member("Ben", "m");
        // Without an activity that answers ACTION_IMAGE_CAPTURE, the camera request has nothing to
        // go to.
        cameraOnThePhone();
        MyProfileActivity_ screen = openEditProfile(ben);

        tap(screen, R.id.btnAddPhoto);
        tap(popover(screen, PopoverAddPhoto.class), R.id.btn_open_camera);
        IntentForResult shot = hostOpens(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera writes to the Uri the app gave in EXTRA_OUTPUT; the test plays the camera by
        // writing the file behind that Uri and answering with no data.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(MediaStoreRows.path(output)), PNG);
        returnToScreen(shot, Activity.RESULT_OK, null);

        confirmUpload(screen);
        // -1 skips the byte-count check, since only a non-empty upload is asserted for this path.
        assertPendingThenOnProfile(screen, ben, -1);
    }

    @Test
    public void aPhotoFromFacebookIsPickedFromAnAlbumThenShowsOnMyProfile() throws Exception {
        Member ben = member("Ben", "m");
        FacebookAccount.signIn("fb-ben", "Ben", "ben@example.com", "male", "05/01/1990", "Tallinn, Estonia");
        FacebookAccount.addAlbum("a1", "Summer", "2015-07-01T10:00:00+0000");
        FacebookAccount.addPhoto("a1", "p1", "Beach", server.url() + "/img/nophoto_m_large", 64, 64, "2015-07-01T10:00:00+0000");
        FacebookAccount.addAlbum("a2", "Winter", "2015-01-01T10:00:00+0000");
        MyProfileActivity_ screen = openEditProfile(ben);

        tap(screen, R.id.btnAddPhoto);
        tap(popover(screen, PopoverAddPhoto.class), R.id.btn_open_facebook_gallery);
        IntentForResult pick = hostOpens(screen);
        // The album screen is built from the very intent the form started, so it gets the same
        // extras the app put there.
        ActivityController<FacebookPhotosActivity_> albums = Robolectric.buildActivity(FacebookPhotosActivity_.class, pick.intent).setup();
        ViewGroup albumList = albums.get().findViewById(R.id.albumsList);
        // Two albums are set up, so the list is complete once it has two rows.
        waitFor(() -> albumList.getChildCount() == 2);
        assertTrue(texts(albumList).contains("Summer"));
        albumList.getChildAt(0).performClick();
        ViewGroup photoGrid = albums.get().findViewById(R.id.photosGrid);
        // Only album a1 has a photo and the grid shows one, so the first row is the Summer album;
        // the title seen next confirms it.
        waitFor(() -> photoGrid.getChildCount() == 1);
        assertTrue(texts(albums.get().getWindow().getDecorView()).contains("Summer"));
        photoGrid.getChildAt(0).performClick();
        // Tapping a photo finishes the album screen; its result code and intent are then passed
        // back to the form.
        assertTrue(albums.get().isFinishing());
        albums.pause();
        returnToScreen(pick, shadowOf(albums.get()).getResultCode(), shadowOf(albums.get()).getResultIntent());
        albums.stop().destroy();

        confirmUpload(screen);
        assertPendingThenOnProfile(screen, ben, -1);
        synchronized (server.store) {
            // The server records which Facebook photo the upload came from.
            assertEquals("p1", server.store.byId(ben.id).pictures.get(0).fbPictureId);
        }
    }

    @Test
    public void withoutAFacebookAccountOnThePhoneTheAlbumsScreenShowsAnError() throws Exception {
        MyProfileActivity_ screen = openEditProfile(member("Ben", "m"));

        tap(screen, R.id.btnAddPhoto);
        tap(popover(screen, PopoverAddPhoto.class), R.id.btn_open_facebook_gallery);
        // No Facebook sign-in is made in this test, so loading albums fails with the general error
        // toast and an empty list.
        FacebookPhotosActivity_ albums = Robolectric.buildActivity(FacebookPhotosActivity_.class, hostOpens(screen).intent).setup().get();
        waitFor(() -> albums.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewGroup) albums.findViewById(R.id.albumsList)).getChildCount());
    }

    @Test
    public void aSmallPhotoCanBeMadeMain() throws Exception {
        Member ben = member("Ben", "m");
        ben.uploadPhoto();
        ben.uploadPhoto();
        String second = pictures(ben).get(1).id;
        MyProfileActivity_ screen = openEditProfile(ben);
        ViewGroup small = screen.findViewById(R.id.photosContainer);
        // With two photos one is main, so the small row holds one thumbnail: the second picture.
        waitFor(() -> small.getChildCount() == 1);

        small.getChildAt(0).performClick();
        tap(popover(screen, PopoverModifyPhoto.class), R.id.makeMain);

        // The server flips main to the second picture and clears it on the first, keeping both
        // pictures.
        waitFor(() -> pictures(ben).get(1).main);
        assertFalse(pictures(ben).get(0).main);
        assertEquals(View.GONE, screen.findViewById(R.id.popoverContainer).getVisibility());
        assertEquals(2, pictures(ben).size());
        // The cache catches up after the server, so it is waited for separately.
        waitFor(() -> second.equals(CacheManager_.getInstance_(app).readMyProfile().getMainPictureId()));
    }

    @Test
    public void aSmallPhotoCanBeDeleted() throws Exception {
        Member ben = member("Ben", "m");
        ben.uploadPhoto();
        ben.uploadPhoto();
        String main = pictures(ben).get(0).id;
        MyProfileActivity_ screen = openEditProfile(ben);
        ViewGroup small = screen.findViewById(R.id.photosContainer);
        // As above, the only thumbnail is the non-main picture, so deleting it keeps the main one.
        waitFor(() -> small.getChildCount() == 1);

        small.getChildAt(0).performClick();
        tap(popover(screen, PopoverModifyPhoto.class), R.id.remove);

        waitFor(() -> pictures(ben).size() == 1);
        assertEquals(main, pictures(ben).get(0).id);
        waitFor(() -> small.getChildCount() == 0);
    }

    @Test
    public void anUploadTheServerRefusesShowsItsError() throws Exception {
        Member ben = member("Ben", "m");
        MyProfileActivity_ screen = openEditProfile(ben);

        tap(screen, R.id.btnAddPhoto);
        tap(popover(screen, PopoverAddPhoto.class), R.id.btn_open_gallery);
        // An empty file is picked, and the server's refusal of the upload is expected to show as a
        // toast with the server's text.
        returnToScreen(hostOpens(screen), Activity.RESULT_OK, new Intent().setData(MediaStoreRows.add(galleryFile(new byte[0]))));
        confirmUpload(screen);

        waitFor(() -> "No image was received".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pictures(ben).isEmpty());
    }

    @Test
    public void withoutAPhotoTheMainScreenAsksForOneAndUploadsIt() throws Exception {
        Member ben = member("Ben", "m");
        signInApp(ben);
        // No tutorial flag is set and the member has no photo, so the main screen opens with the
        // onboarding popover asking for one.
        main = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ screen = main.get();
        View onboarding = screen.findViewById(R.id.topPopoverContainer);
        waitFor(() -> onboarding.getVisibility() == View.VISIBLE);
        assertTrue(((ViewGroup) onboarding.findViewById(R.id.container)).getChildAt(0) instanceof PopoverOnboardingAddPhotos);

        tap(onboarding, R.id.galleryBtn);
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The result is delivered between pause and resume, the same order Android uses when a
        // picker returns.
        main.pause();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreRows.add(galleryFile(PNG))));
        main.resume();
        PopoverConfirmPhoto confirm = popover(screen, PopoverConfirmPhoto.class);
        // The onboarding popover closes once the confirm popover takes its place.
        assertEquals(View.GONE, onboarding.getVisibility());
        confirm.findViewById(R.id.upload).performClick();

        // The uploading toast is shown at once on tap; the upload itself ends later, hence the
        // waits.
        assertEquals(screen.getString(R.string.uploading_photo), ShadowToast.getTextOfLatestToast());
        waitFor(() -> pictures(ben).size() == 1);
        // The profile in the cache counts a main photo only after the server has the upload.
        waitFor(() -> CacheManager_.getInstance_(app).readMyProfile().hasMainPhoto());
    }

    // --- helpers ---

    private ActivityController<MainActivity_> main;
    private ActivityController<MyProfileActivity_> myProfile;

    @Before
    public void phoneMediaStore() throws Exception {
        // Building the provider calls onCreate, which clears the static path list, so row numbers
        // restart at 1 in each test.
        Robolectric.buildContentProvider(MediaStoreRows.class).create("media");
    }

    /** Starts the app as this member, opens my profile from the drawer and taps Edit. */
    private MyProfileActivity_ openEditProfile(Member me) throws Exception {
        main = startSettled(me);
        myProfile = openMyProfile(main);
        MyProfileActivity_ screen = myProfile.get();
        tap(screen, R.id.edit);
        // The form is ready once the name field exists and holds text.
        waitFor(() -> screen.findViewById(R.id.nameEdit) != null && texts(screen.findViewById(R.id.nameEdit)).size() > 0);
        return screen;
    }

    /** The picker (gallery, camera or album list) the app asked for comes up; my profile goes behind it. */
    private IntentForResult hostOpens(MyProfileActivity_ screen) {
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // A picker that was never started would give null here, so the test fails at this step
        // instead of later.
        assertNotNull(request);
        // The form goes behind the picker, so it must be paused before returnToScreen delivers a
        // result and resumes it.
        myProfile.pause();
        return request;
    }

    /** The picker hands its result back and my profile comes to the front again. */
    private void returnToScreen(IntentForResult request, int resultCode, Intent data) {
        // The request's intent is passed back so the screen can match the result to what it asked
        // for.
        shadowOf(myProfile.get()).receiveResult(request.intent, resultCode, data);
        myProfile.resume();
    }

    /** The photo to upload is offered (after the app's short delay); the user taps Upload. */
    private void confirmUpload(MyProfileActivity_ screen) throws Exception {
        // popover waits through the app's delay before the confirm popover appears.
        popover(screen, PopoverConfirmPhoto.class).findViewById(R.id.upload).performClick();
        assertEquals(screen.getString(R.string.uploading_photo), ShadowToast.getTextOfLatestToast());
    }

    /** The upload shows as a pending thumbnail of the photo first, then as my main photo once the server has it. */
    private void assertPendingThenOnProfile(MyProfileActivity_ screen, Member me, int size) throws Exception {
        ViewGroup small = screen.findViewById(R.id.photosContainer);
        // The first thumbnail must be the pending kind right after the tap, before the server
        // answers.
        assertTrue(small.getChildAt(0) instanceof SmallPendingPhotoEditView);
        ImageView pending = small.getChildAt(0).findViewById(R.id.image);
        // The pending image is loaded off the main thread, so time is let pass until a drawable is
        // set.
        whileTimePasses(() -> pending.getDrawable() != null);
        waitFor(() -> pictures(me).size() == 1);
        Store.Picture picture = pictures(me).get(0);
        assertTrue(picture.main);
        assertTrue(picture.data.length > 0);
        // A negative size turns off the exact byte-count check.
        if (size >= 0) {
            assertEquals(size, picture.data.length);
        }
        // The pending thumbnail leaves once the upload lands; a single photo is main, so no small
        // thumbnail is left.
        waitFor(() -> small.getChildCount() == 0);
        waitFor(() -> picture.id.equals(CacheManager_.getInstance_(app).readMyProfile().getMainPictureId()));

        // Back leaves the form for the profile view, whose photo pager must list the one uploaded
        // photo.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager photos = screen.findViewById(R.id.photoPager);
        waitFor(() -> photos != null && photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
    }

    /** Waits, letting the app's delays pass, until the screen's popover is of this kind. */
    private static <T extends View> T popover(Activity screen, Class<T> type) throws Exception {
        ViewGroup container = screen.findViewById(R.id.popoverContainer);
        // Both conditions are needed: the container can be visible while still showing the
        // previous popover.
        whileTimePasses(() -> container.getVisibility() == View.VISIBLE
                && type.isInstance(((ViewGroup) container.findViewById(R.id.container)).getChildAt(0)));
        return type.cast(((ViewGroup) container.findViewById(R.id.container)).getChildAt(0));
    }

    private static void tap(Activity screen, int id) {
        tap(screen.getWindow().getDecorView(), id);
    }

    private static void tap(View view, int id) {
        // performClick returns false when the view has no click listener, so a dead button fails
        // here.
        assertTrue(view.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Store.Picture> pictures(Member member) {
        synchronized (server.store) {
            // A copy taken under the lock can be read after the server changes the list.
            return new ArrayList<>(server.store.byId(member.id).pictures);
        }
    }

    /** A picture file in the phone's external storage. */
    private static File galleryFile(byte[] content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        // The DCIM folder may not exist yet in the fresh external storage.
        file.getParentFile().mkdirs();
        write(file, content);
        return file;
    }

    /**
     * The phone's MediaStore (authority "media") as far as the app and the system use it here: rows of
     * image files, looked up by Uri for their file path, and the system's scan of a file into a row.
     */
    public static class MediaStoreRows extends ContentProvider {
        private static final List<String> PATHS = new ArrayList<>();

        static Uri add(File file) {
            PATHS.add(file.getAbsolutePath());
            // The number is the size after adding: the first file gets row 1, the second row 2.
            return Uri.parse("content://media/external/images/media/" + PATHS.size());
        }

        static String path(Uri row) {
            // Parses the last path segment as the row number; a Uri that does not end in a number
            // throws.
            return PATHS.get(Integer.parseInt(row.getLastPathSegment()) - 1);
        }

        @Override
        public boolean onCreate() {
            PATHS.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is filled, whatever projection was asked for, and always with
            // one row.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path(uri)});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // A scan of a file adds it as a new row and answers with that row's Uri under
            // EXTRA_STREAM; any other method gets an empty bundle.
            if ("scan_file".equals(method)) {
                out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            }
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every row is reported as a PNG, whatever file it points at.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A camera app on the phone that answers ACTION_IMAGE_CAPTURE. */
    private void cameraOnThePhone() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // The activity is registered with the package manager and given a filter, so an
        // ACTION_IMAGE_CAPTURE intent resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Intents started without a category get CATEGORY_DEFAULT, so the filter must include it
        // to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    private static void write(File file, byte[] content) throws Exception {
        // Overwrites any earlier file at the same path; try-with-resources closes the stream even
        // when the write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }
}

/*
 * Shared base for the app's main activities, tying lifecycle, event bus, photo picking and Google
 * Play subscription billing together. onCreate applies the saved language and binds the billing
 * service, and the bus is registered only between onResume and onPause, so @Subscribe handlers
 * fire only while the activity is in front. Bus events start share, settings, help, gallery,
 * camera, Facebook-photo or billing flows, and onActivityResult routes each returning result by
 * request code. Purchase results go through SubscriptionPresenter, which calls back the empty
 * onVip... hooks that subclasses override.
 */
package com.torrara.android.app.views;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.torrara.android.R;
import com.torrara.android.api.AuthRestClient;
import com.torrara.android.app.presenters.SubscriptionPresenter;
import com.torrara.android.events.BuyVipSubscriptionEvent;
import com.torrara.android.events.CancelVipSubscriptionEvent;
import com.torrara.android.events.HelpEvent;
import com.torrara.android.events.LogOutEvent;
import com.torrara.android.events.OpenCameraEvent;
import com.torrara.android.events.OpenFacebookGalleryEvent;
import com.torrara.android.events.OpenGalleryEvent;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.SettingsEvent;
import com.torrara.android.events.ShareEvent;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.events.StartNextGameEvent;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.storage.Preferences_;
import com.torrara.android.util.Ln;
import com.torrara.android.util.PhotoUtil;
import com.torrara.android.util.Utils;
import com.torrara.android.widget.popovers.PopoverConfirmPhoto_;
import com.torrara.android.widget.popovers.PopoverContainer;
import com.torrara.android.widget.popovers.PopoverContent;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public abstract class AbstractBaseActivity extends FragmentActivity {

    /**
     * Key handed to Flurry when each session starts in onStart.
     */
    public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";


    /**
     * Request codes must stay distinct because onActivityResult tells the returning flows apart by
     * them alone.
     */
    static final int SELECT_PHOTO_FROM_GALLERY = 1;
    final static int REQUEST_IMAGE_CAPTURE = 22;
    final static int REQUEST_FACEBOOK_PHOTO = 24;
    static final int MY_PROFILE_RESULT = 26;
    public static final int APP_LANGUAGE_CHANGED = 785;
    
    /**
     * Request code for the Play purchase flow, matched in onActivityResult to read the receipt.
     */
    private static final int GOOGLE_PLAY_BILLING_INTENT = 1001;
    private static final String TAG = "TORRARA";
    /**
     * Product id used both to request the buy intent and to query its details afterwards.
     */
    private static final String TORRARA_VIP_SUBS_SKU = "torrara_play_vip";

    /**
     * Boolean result extra; when a profile result returns it as true, the next game is started.
     */
    public static final String RELOAD = "RELOAD";

    /**
     * Set just before the camera is launched and read when its result returns; null if the camera
     * was never started, which the result branch checks.
     */
    File cameraImageFile;
    
    /**
     * True from onCreate until onDestroy.
     */
    public boolean isRunning;

    @Bean
    OttoBus bus;

    @Pref
    Preferences_ mPreferences;
    
    @Bean
    AuthRestClient mRest;

    @Bean
    SubscriptionPresenter mSubscrisptionPresenter;

    private ProgressDialog mLoadingDialog;
    
    /**
     * Billing service binder; null until the connection callback arrives and again after a
     * disconnect.
     */
    IInAppBillingService mService;
    
    @Bean
    CacheManager mCacheManager;
    
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, 
           IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    
    
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, FLURRY_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    /**
     * Runs once the beans are injected, so the presenter exists and can be given this activity as
     * its callback target.
     */
    @AfterInject
    public void afterInject(){
        mSubscrisptionPresenter.setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with onResume, so events posted while paused do not reach this
        // activity.
        bus.unregister(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLanguage();
        // Binding starts here and the binder arrives later through mServiceConn, so billing calls
        // made before then find mService still null.
        bindBillingService();
        isRunning = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when a binder was received.
        if (mService != null) {
            unbindService(mServiceConn);
        }
        isRunning = false;
    }

    /**
     * The stored code "none" keeps the system language; any other code, for example "de", becomes
     * the default Locale and is pushed into the base context's resources. The REST endpoint check
     * runs in both cases.
     */
    private void initLanguage() {
        String code = mPreferences.languageCode().get();
        
        if ( ! code.equals("none")) {
            Locale locale = new Locale(code);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        mRest.ensureCorrectEndpoint();
    }
    
    private void bindBillingService() {
        Intent serviceIntent = new 
                Intent("com.android.vending.billing.InAppBillingService.BIND");
             // Android 5.0 and later reject binding through an implicit intent, so the Play Store
             // package is set explicitly.
             serviceIntent.setPackage("com.android.vending");
             bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE); 
    }

    @Subscribe
    public void onShareClick(ShareEvent event) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Fliric");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    @Subscribe
    public void showPopover(ShowPopoverEvent event) {
        showPopoverContent(event.view);
    }

    /**
     * Runs on the UI thread whatever thread posted the event; the container is attached to the
     * view before the container shows it.
     */
    @UiThread
    public void showPopoverContent(PopoverContent view) {
        view.setContainer(getPopoverContainer());
        getPopoverContainer().show(view);
    }

    public abstract PopoverContainer getPopoverContainer();

    /**
     * Clears all stored preferences, then opens the login screen; this activity itself is not
     * finished.
     */
    @Subscribe
    public void onLogOut(LogOutEvent event) {
        mPreferences.clear();
        startLoginActivity();
    }
    
    protected void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity_.class);
        startActivity(intent);
    }

    @Subscribe
    public void onSettingsClick(SettingsEvent event) {
        Intent intent = new Intent(this, SettingsActivity_.class);
        // Finishing first keeps this activity off the back stack once settings opens.
        finish();
        startActivity(intent);
    }

    @Subscribe
    public void onHelpClick(HelpEvent event) {
        Intent intent = new Intent(this, HelpActivity_.class);
        startActivity(intent);
    }

    @Subscribe
    public void onOpenFacebookGallery(OpenFacebookGalleryEvent event) {
        Intent intent = new Intent(this, FacebookPhotosActivity_.class);
        // The chosen photo returns under REQUEST_FACEBOOK_PHOTO with its URL and id as extras.
        startActivityForResult(intent, REQUEST_FACEBOOK_PHOTO);
    }

    @Subscribe
    public void onOpenGallery(OpenGalleryEvent event) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_PHOTO_FROM_GALLERY);
    }

    @Subscribe
    public void onOpenCamera(OpenCameraEvent event) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no app can handle image capture.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // The camera writes the full image to this fixed file, overwritten on each capture, so
            // the result handler reads the file path rather than the returned intent.
            cameraImageFile = new File(Environment.getExternalStorageDirectory()
            + File.separator + "image.jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
            Uri.fromFile(cameraImageFile));
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Subscribe
    public void onCancelVipSubscription(CancelVipSubscriptionEvent event) {
        // The dialog shown here is hidden by onVipCancelFailure; this class's success hook is
        // empty, so hiding it on success is left to subclasses.
        showLoading();
        mSubscrisptionPresenter.sendCancelVIPSubscription();
    }
    
    @Subscribe
    public void onBuyVipSubscription(BuyVipSubscriptionEvent event) {
        try {
            // Billing API version 3 for a "subs" item, with the user id passed as the developer
            // payload. A null BUY_INTENT means the device cannot buy and a toast explains it;
            // remote and send failures are only logged.
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), 
                         TORRARA_VIP_SUBS_SKU, "subs", event.userId);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if(pendingIntent != null) {
                // The three zeros are the flags mask, flag values and extra flags, so the purchase
                // screen starts with no intent flags changed.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 
                   GOOGLE_PLAY_BILLING_INTENT, new Intent(), Integer.valueOf(0), 
                   Integer.valueOf(0), Integer.valueOf(0));
            } else {
                Toast.makeText(this, R.string.this_device_isn_t_configured_for_in_app_purchases, Toast.LENGTH_LONG).show();
            }
         } catch (RemoteException e) {
             Log.e(TAG, "onBuyVipSubscription", e);
         } catch (IntentSender.SendIntentException e) {
             Log.e(TAG, "onBuyVipSubscription", e);
         }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == MY_PROFILE_RESULT) {
            if(resultCode == Activity.RESULT_OK && data.getBooleanExtra(RELOAD, false)) {
                // The profile result waits 500 ms before asking for the next game.
                new Handler().postDelayed(new Runnable() {
                    public void run() { bus.post(new StartNextGameEvent(true)); 
                }}, 500L);
            }
        } else if (requestCode == SELECT_PHOTO_FROM_GALLERY) {
            if (resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                onGalleryImageSelected(selectedImageUri);
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) { // photo from camera
            // Both a successful result and a file set by onOpenCamera are needed before
            // processing.
            if (resultCode == RESULT_OK && cameraImageFile != null) {
                
                processCameraImageAndContinue(cameraImageFile.getAbsolutePath());
                
            }
        } else if (requestCode == REQUEST_FACEBOOK_PHOTO) { // photo from facebook
            if (resultCode == RESULT_OK) {
                onImageUrlSelected(data.getStringExtra("fb_photo_url"), data.getStringExtra("fb_photo_id"));
            }
        } else if (requestCode == GOOGLE_PLAY_BILLING_INTENT) {
             if (resultCode == Activity.RESULT_OK) {
                     // The Play purchase result carries the purchase data and its signature under
                     // these extras, sent as receipt and signature.
                     String receipt = data.getStringExtra("INAPP_PURCHASE_DATA");
                     String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                     
                     Ln.d("Torrara", "In-app purchase receipt received");
                     
                     // Loading shows before the server call; the hooks that the presenter calls
                     // back are expected to dismiss it.
                     showLoading();
                     String skuDetails = getSkuDetails();
                     mSubscrisptionPresenter.sendVIPSubscriptionPurchase(receipt, signature, skuDetails);
             } else {
                 Ln.d("Torrara", "In-app purchase unsuccessful");
             }  
        } 
    }
    

    /**
     * Queries the Play service for the one VIP product and returns the first entry of
     * DETAILS_LIST; returns "" when the list is empty or the remote call fails.
     */
    private String getSkuDetails() {
        ArrayList<String> skuList = new ArrayList <String> ();
        skuList.add(TORRARA_VIP_SUBS_SKU);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        String response = "";
        try {
            Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "subs", querySkus);
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
            if (responseList.size() > 0) {
                response = responseList.get(0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return response;
    }
    
    /**
     * Processes the image with PhotoUtil on a background thread, then continues with onPhotoTaken,
     * which hops back to the UI thread.
     */
    @Background
    public void processCameraImageAndContinue(String filePath) {
        String path = PhotoUtil.processGalleryImage(this, filePath);
        File imageFile = new File(path);
        onPhotoTaken(imageFile);
    }

    @UiThread
    public void onImageUrlSelected(final String selectedPhotoUrl, final String id) {
        // After 700 ms a confirm-photo popover built from the Facebook URL and id is posted on the
        // bus, which returns here through showPopover.
        new Handler().postDelayed(new Runnable() {
            public void run() { bus.post(new ShowPopoverEvent(PopoverConfirmPhoto_.build(AbstractBaseActivity.this, selectedPhotoUrl, id))); 
        }}, 700L);
    }

    @UiThread
    public void onGalleryImageSelected(Uri selectedImageUri) {
        if (selectedImageUri != null) {
            try {
                String path = Utils.getRealPathFromURI(this, selectedImageUri);
                File imageFile = new File(path);
                onImageSelected(Uri.fromFile(imageFile));
            } catch (NullPointerException e) {
                Toast.makeText(this, R.string.invalid_photo_file, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @UiThread
    public void onPhotoTaken(File file) {
        onImageSelected(Uri.fromFile(file));
    }

    @UiThread
    public void onImageSelected(final Uri uri) {
        // Waits 700 ms, then posts a confirm-photo popover for the URI on the bus; gallery and
        // camera picks both end here.
        new Handler().postDelayed(new Runnable() {
            public void run() { bus.post(new ShowPopoverEvent(PopoverConfirmPhoto_.build(AbstractBaseActivity.this, uri))); 
        }}, 700L);
    }
    
    /**
     * Reads VIP status from the cached profile, not from the server.
     */
    public boolean iAmVip() {
        return mCacheManager.readMyProfile().isVip();
    }
    
    /**
     * Called by SubscriptionPresenter from its background thread; empty here so each subclass
     * chooses its own reaction.
     */
    public void onVipPurchaseSuccess() {}
    public void onVipPurchaseFailure() {}
    public void onVipCancelSuccess() {}
    @UiThread
    public void onVipCancelFailure() {
        hideLoading();
        Toast.makeText(this, R.string.cancellation_failed_please_try_again, Toast.LENGTH_LONG).show();
    }

    @UiThread
    public void showLoading() {
        // Each call creates a new dialog and replaces the reference, so hideLoading dismisses only
        // the latest one.
        mLoadingDialog = ProgressDialog.show(this, null, getString(R.string.loading_), true);
    }

    @UiThread
    public void hideLoading() {
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
    
    @UiThread
    public void toast(String message) {
       Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}

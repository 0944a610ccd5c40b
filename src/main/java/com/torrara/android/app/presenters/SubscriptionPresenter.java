/*
 * Sends subscription purchases and cancellations to the server on a background thread and reports
 * the outcome back to the attached activity. An activity first registers itself with setActivity,
 * then calls sendVIPSubscriptionPurchase or sendCancelVIPSubscription. Both use the REST client
 * inherited from the base presenter and answer through the activity's onVip... callbacks.
 * Cancellation is authorised by an MD5 hex token built from the cached user id and a key, produced
 * by getMD5EncryptedString.
 */
package com.torrara.android.app.presenters;

import android.util.Base64;

import com.torrara.android.api.response.GenericResponse;
import com.torrara.android.api.response.VIPPurchaseResponse;
import com.torrara.android.app.views.AbstractBaseActivity;
import com.torrara.android.storage.CacheManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class SubscriptionPresenter extends BasePresenter {
    
    /**
     * Callback target for results; the purchase path skips its callbacks while this is still null.
     */
    private AbstractBaseActivity mActivity;
    
    @Bean
    CacheManager mCache;

    public void setActivity(AbstractBaseActivity activity) {
        mActivity = activity;
    }

    @Background
    public void sendVIPSubscriptionPurchase(String purchaseData, String dataSignature, String sku) {
        try {
            // Receipt and SKU go out Base64-encoded from their UTF-8 bytes; Base64.DEFAULT wraps
            // long output and ends it with a newline, so the encoded strings carry line breaks.
            String receiptDataEncoded = Base64.encodeToString(purchaseData.getBytes("UTF-8"), Base64.DEFAULT);
            String skuEncoded = Base64.encodeToString(sku.getBytes("UTF-8"), Base64.DEFAULT);
            VIPPurchaseResponse response = mRest.sendVIPSubscriptionPurchase(receiptDataEncoded, dataSignature, skuEncoded);
            if (mActivity != null) {
                // Success needs both a passing checkSuccess and the response confirming the VIP
                // purchase; anything else, including a failed check, goes to the failure callback.
                if (checkSuccess(response) && response.vipBought()) {
                    mActivity.onVipPurchaseSuccess();
                } else {
                    mActivity.onVipPurchaseFailure();
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            e.printStackTrace();
        }
    }
    
    @Background
    public void sendCancelVIPSubscription() {
        String userId = mCache.readMyProfile().getId();
        String HASH_KEY = "YOUR_HASH_KEY";
        // Token input has the form "<userId>:<key>", for example user id 42 gives "42:" followed
        // by the key, which is then hashed to 32 hex characters before sending.
        String token = String.format("%s:%s", userId, HASH_KEY);

        // generate md5 hash
        token = getMD5EncryptedString(token);

        GenericResponse response = mRest.sendVIPCancel(token);
        if (checkSuccess(response)) {
            mActivity.onVipCancelSuccess();
        } else {
            mActivity.onVipCancelFailure();
        }
    }
    
    /**
     * Hashes the platform-default bytes of the string with MD5 and returns the digest as 32
     * lowercase hex characters. BigInteger with signum 1 treats the digest as positive, and
     * toString(16) drops leading zeros, so the loop left-pads it: a digest starting with byte 0x0a
     * prints as 31 characters and gets one "0" in front.
     */
    public static String getMD5EncryptedString(String encTarget){
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        mdEnc.update(encTarget.getBytes(), 0, encTarget.length());
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while ( md5.length() < 32 ) {
            md5 = "0"+md5;
        }
        return md5;
    }
    
    /**
     * Builds the hex string byte by byte; each byte adds one or two characters, so the result is
     * at most 32 long and the substring of the 32-zero string pads it on the left, for example 30
     * characters get "00" in front. Returns "" if MD5 is unavailable.
     */
    String md5( String s ) {
        String result = "";
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
        
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) 
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            result = hexString.toString();
            result = "00000000000000000000000000000000".substring(result.length()) + result;
        } 
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        return result;
    }
}

// Stands in for the Play Store's side of in-app billing: the billing service the host binds for
// the app (binder), answering unpaid unless a test's own approveNextPurchase call lets the next
// purchase through, and the signing of purchase receipts, which the server stand-in checks with
// verify.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayStore {

	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static boolean sApproveNextPurchase;
	private static KeyPair sKeys;

	private PlayStore() {
	}

	/**
	 * The intent the app binds the billing service with.
	 */
	public static Intent bindIntent() {
		return new Intent(BIND_ACTION).setPackage(PACKAGE);
	}

	public static ComponentName component() {
		return new ComponentName(PACKAGE, PACKAGE + ".billing.InAppBillingService");
	}

	/**
	 * The billing service for the app of this context, to register for bindIntent.
	 */
	public static IBinder binder(Context context) {
		return new BillingService(context.getApplicationContext());
	}

	/**
	 * Test only: the next getBuyIntent hands out a BUY_INTENT; every other one answers unpaid.
	 */
	public static synchronized void approveNextPurchase() {
		sApproveNextPurchase = true;
	}

	private static synchronized boolean takeApproval() {
		boolean approved = sApproveNextPurchase;
		sApproveNextPurchase = false;
		return approved;
	}

	/**
	 * True when signature is this store's SHA256withRSA signature (base64) of purchaseData.
	 */
	public static boolean verify(String purchaseData, String signature) {
		if (purchaseData == null || signature == null) {
			return false;
		}
		try {
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(keys().getPublic());
			verifier.update(purchaseData.getBytes(UTF_8));
			return verifier.verify(Base64.getDecoder().decode(signature));
		} catch (IllegalArgumentException e) {
			return false;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	static String sign(String purchaseData) {
		try {
			Signature signer = Signature.getInstance("SHA256withRSA");
			signer.initSign(keys().getPrivate());
			signer.update(purchaseData.getBytes(UTF_8));
			return Base64.getEncoder().encodeToString(signer.sign());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Made once per process.
	 */
	private static synchronized KeyPair keys() throws GeneralSecurityException {
		if (sKeys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			sKeys = generator.generateKeyPair();
		}
		return sKeys;
	}

	static String json(Map<String, Object> value) {
		try {
			return new ObjectMapper().writeValueAsString(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static class BillingService extends IInAppBillingService.Stub {

		private final Context mContext;

		BillingService(Context context) {
			mContext = context;
		}

		/**
		 * Unpaid (no BUY_INTENT) unless approved; then a BUY_INTENT for the purchase screen.
		 */
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle result = new Bundle();
			if (takeApproval()) {
				Intent purchase = new Intent(mContext, PurchaseActivity.class);
				purchase.putExtra(PurchaseActivity.EXTRA_PACKAGE_NAME, packageName);
				purchase.putExtra(PurchaseActivity.EXTRA_SKU, sku);
				purchase.putExtra(PurchaseActivity.EXTRA_DEVELOPER_PAYLOAD, developerPayload);
				result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchase, PendingIntent.FLAG_UPDATE_CURRENT));
			}
			return result;
		}

		/**
		 * A DETAILS_LIST with one JSON object per id of the ITEM_ID_LIST asked for.
		 */
		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				Map<String, Object> detail = new LinkedHashMap<String, Object>();
				detail.put("productId", sku);
				detail.put("type", type);
				details.add(json(detail));
			}
			Bundle result = new Bundle();
			result.putStringArrayList("DETAILS_LIST", details);
			return result;
		}
	}
}

// Stands in for the Play Store's purchase screen that a BUY_INTENT opens: the purchase was
// approved before (PlayStore.approveNextPurchase), so it returns at once the signed receipt,
// INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PurchaseActivity extends Activity {

	static final String EXTRA_PACKAGE_NAME = "packageName";
	static final String EXTRA_SKU = "sku";
	static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, Object> purchase = new LinkedHashMap<String, Object>();
		purchase.put("orderId", "order-" + UUID.randomUUID());
		purchase.put("packageName", getIntent().getStringExtra(EXTRA_PACKAGE_NAME));
		purchase.put("productId", getIntent().getStringExtra(EXTRA_SKU));
		purchase.put("purchaseTime", System.currentTimeMillis());
		purchase.put("purchaseState", 0);
		purchase.put("developerPayload", getIntent().getStringExtra(EXTRA_DEVELOPER_PAYLOAD));
		purchase.put("purchaseToken", UUID.randomUUID().toString());
		String purchaseData = PlayStore.json(purchase);

		Intent result = new Intent();
		result.putExtra("INAPP_PURCHASE_DATA", purchaseData);
		result.putExtra("INAPP_DATA_SIGNATURE", PlayStore.sign(purchaseData));
		setResult(RESULT_OK, result);
		finish();
	}
}

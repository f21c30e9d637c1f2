// Stand-in for the Play billing service (not rebuilt here): only the members the framework calls.
// The store's state, the owned and unconsumed purchases, is shared by every client. A flow ends
// unpaid (USER_CANCELED) unless a test's own call to payNextFlow() pays the next one. Callbacks
// are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean nextFlowPaid;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * A test's own call: the next billing flow is paid.
     */
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always reports OK, while Play Billing can also report setup failures and later disconnects.
     */
    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    /**
     * Ends this client's connection: its callbacks not yet delivered are dropped.
     */
    public void endConnection() {
        main.removeCallbacksAndMessages(null);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            // Every inapp product asked for gets details here, whether or not it exists; Play
            // Billing returns only products set up for the app.
            if (ProductType.INAPP.equals(product.productType))
                details.add(new ProductDetails(product.productId));
        }
        main.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /**
     * The activity is ignored and no purchase screen appears. The outcome is decided at once and
     * posted to the listener, as Play Billing does after its screen closes.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        boolean paid = nextFlowPaid;
        nextFlowPaid = false;
        if (owned.stream().anyMatch(purchase -> purchase.productId.equals(productId))) {
            report(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.", null);
        } else if (paid) {
            Purchase purchase = new Purchase(productId, UUID.randomUUID().toString(),
                    new AccountIdentifiers(params.obfuscatedProfileId));
            owned.add(purchase);
            report(BillingResponseCode.OK, "", Collections.singletonList(purchase));
        } else {
            report(BillingResponseCode.USER_CANCELED, "User canceled.", null);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(owned);
        main.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean removed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        BillingResult result = removed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        main.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    private void report(int code, String message, List<Purchase> purchases) {
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code, message), purchases));
    }
}

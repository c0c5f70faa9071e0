// Stand-in for Google Play Billing (com.android.billingclient), which is not served here. Billing
// is not rebuilt: this client answers unpaid and cannot buy anything; only a test's own call to
// markPurchasedForTest marks a product paid, and then the connected listeners are told.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    public interface PurchasesUpdatedListener {

        void onPurchasesUpdated(int responseCode, List<String> purchasedProducts);
    }

    private static final Set<String> purchased = new HashSet<>();
    private static final List<BillingClient> connected = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static synchronized BillingClient startConnection(PurchasesUpdatedListener listener) {
        BillingClient client = new BillingClient(listener);
        connected.add(client);
        return client;
    }

    public synchronized void endConnection() {
        synchronized (BillingClient.class) {
            connected.remove(this);
        }
    }

    public boolean isPurchased(String productId) {
        synchronized (BillingClient.class) {
            return purchased.contains(productId);
        }
    }

    /** No store is reachable: the flow ends at once as unavailable. */
    public int launchBillingFlow(Activity activity, String productId) {
        listener.onPurchasesUpdated(BILLING_UNAVAILABLE, Collections.emptyList());
        return BILLING_UNAVAILABLE;
    }

    /** For tests only: marks the product paid and tells every connected client. */
    public static void markPurchasedForTest(String productId) {
        List<BillingClient> clients;
        List<String> products;
        synchronized (BillingClient.class) {
            purchased.add(productId);
            clients = new ArrayList<>(connected);
            products = new ArrayList<>(purchased);
        }
        for (BillingClient client : clients) {
            client.listener.onPurchasesUpdated(OK, products);
        }
    }

    /** For tests only: back to unpaid with no connections. */
    public static synchronized void resetForTest() {
        purchased.clear();
        connected.clear();
    }
}

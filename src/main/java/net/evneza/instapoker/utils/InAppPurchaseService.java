/*
 * Wraps the Android in-app billing service: a ServiceConnection stores the bound
 * IInAppBillingService proxy, which every query uses, and forceBindService rebinds it on the main
 * thread after remote errors. purchaseItem stores callbacks and launches the purchase flow;
 * onPurchaseResult later invokes those callbacks and must be called by the host with the result of
 * the request started under IN_APP_PURCHASE_RESULT_CODE. Owned-purchase and SKU-details queries
 * run either synchronously or on AsyncTasks that parse the returned bundle's JSON strings with
 * Gson and report through Invokable callbacks. getPurchasedItems chains a purchases query into a
 * details query through the shared productIds field. bindService must have connected before any
 * query, because a null service makes every query fail.
 */
package net.evneza.instapoker.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.model.billing.PurchasableItem;
import net.evneza.instapoker.model.billing.PurchasedItem;

public class InAppPurchaseService {

    public static final String TAG = "IP-InAppPurchaseService";
    /**
     * Request code passed to startIntentSenderForResult in purchaseItem; the host's result
     * handling has to match it in order to route the outcome to onPurchaseResult.
     */
    public static final int IN_APP_PURCHASE_RESULT_CODE = 1001;

    /**
     * Set to true by forceBindService and never reset in this class; being static, it is seen by
     * every instance.
     */
    public static boolean SERVICE_REBOUND = false;

    public static String VALID_SKU_EXAMPLE = "net.evneza.instapoker.do_001";
    /**
     * Set by onPurchaseResult from the latest successful purchase; it becomes null when that
     * purchase's JSON cannot be parsed.
     */
    public static String lastPurchasedToken = null;
    public static final boolean BYPASS_GOOGLE_PURCHASE = false;

    /**
     * Raw purchase JSON and signature of the most recent successful purchase; static, so each new
     * purchase overwrites them for all instances.
     */
    public static String lastPurchasedJSON;
    public static String lastPurchasedDataSignature;

    /**
     * One Gson instance parses every purchase JSON string and SKU details JSON string in this
     * class.
     */
    public Gson gson;

    public Activity activity = null;
    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected, so it stays null until
     * binding completes and after the connection drops.
     */
    public IInAppBillingService service = null;

    /**
     * SKU list sent by PurchasedItemDetailsTask; getPurchasedItems replaces it with the product
     * ids of owned purchases before starting that task.
     */
    public ArrayList<String> productIds = new ArrayList<String>();

    /**
     * Seeded from the activity in the constructor and replaced when getPurchasableItemsPrices
     * finds a price that starts with a non-digit.
     */
    public static String currencySymbol = "$";

    /**
     * Callbacks for the purchase in flight; purchaseItem overwrites them, so a second purchase
     * started before the first result arrives replaces the first purchase's handlers.
     */
    public Invokable successCallback = null;
    public Invokable failureCallback = null;

    /**
     * Queries owned in-app purchases on a worker thread and reports on the main thread. params[0]
     * is the success callback and params[1] the optional failure callback. A RemoteException
     * becomes a bundle carrying error_res "remote_error", which lets getPurchasedItems' retry
     * callback recognise the failure.
     */
    public class PurchasedItemsTask extends AsyncTask<Invokable, Integer, Bundle> {

        public Invokable successCallback = null;
        public Invokable failureCallback = null;

        @Override
        public Bundle doInBackground(Invokable... params) {
            Bundle result =  null;

            if (params != null && params.length > 0) {
                this.successCallback = params[0];
                if (params.length > 1) {
                    this.failureCallback = params[1];
                }

                try {
                    // Blocking IPC call using billing API version 3, which is why it runs in
                    // doInBackground; a null service surfaces as the NullPointerException caught
                    // below.
                    result = service.getPurchases(3, activity.getPackageName(), "inapp", null);
                } catch (RemoteException e) {
                    // Posts an unbind and rebind to the main looper, so a later attempt can use a
                    // fresh binder.
                    forceBindService();
                    String message = "RetrievePurchasabled RemoteException: " + e.toString();
                    result = new Bundle();
                    result.putString("error_res", "remote_error");
                } catch (NullPointerException  e) {
                    // A null result sends onPostExecute to its last branch, which hands null to
                    // the failure callback.
                    return null;
                }
            }
            return result;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        public void onPostExecute(Bundle purchases) {
            if (purchases != null && purchases instanceof Bundle) {

                // handle remote error
                String errorres = purchases.getString("error_res");
                // This marker only comes from the RemoteException branch of doInBackground; the
                // failure callback receives the plain string "remote_error".
                if (errorres != null && errorres.length() > 0 && errorres.equals("remote_error")) {
                    failureCallback.run(new String("remote_error"));
                    return;
                }

                // no remote error - deal with the purchased items bundle
                ArrayList<PurchasedItem> purchasedItems = new ArrayList<PurchasedItem>();
                // A code of 0 means success; Bundle.getInt also yields 0 when the key is absent.
                int responseCode = purchases.getInt("RESPONSE_CODE");
                List<String> pdl = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> pds = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                int loopIndex = 0;
                // Each non-empty JSON entry becomes a PurchasedItem that carries its raw JSON and
                // the signature at the matching position, or null when no signature exists there.
                // For example, entries ["{a}","{b}"] with signatures ["s0"] give items signed s0
                // and null.
                for (String item : pdl) {
                    if (item != null && item.length() > 0) {
                        PurchasedItem pi = gson.fromJson(item, PurchasedItem.class);
                        pi.setPurchaseJson(item);
                        pi.setPurchaseDataSignature(pds.size() > loopIndex ? pds.get(loopIndex) : null);
                        purchasedItems.add(pi);
                        loopIndex++;
                    }
                }

                // Only code 0 with a success callback delivers the parsed list; any other code
                // passes the raw bundle to the failure callback, if one was given.
                if (responseCode == 0 && this.successCallback != null) {
                    // got valid synchronous response
                    this.successCallback.run(purchasedItems);
                    return;
                }
                if (this.failureCallback != null) {
                    // call failure callback with synchronous response
                    this.failureCallback.run(purchases);
                }
            } else {
                // no response - call failure callback with the null result
                this.failureCallback.run(purchases);
            }
        }
    }

    /**
     * The activity must be an InstaPokerActivity, otherwise the cast throws ClassCastException;
     * the currency symbol is seeded from it.
     */
    public InAppPurchaseService(Activity activity) {
        this.gson = new Gson();
        this.activity = activity;
        InAppPurchaseService.currencySymbol = ((InstaPokerActivity)activity).getCurrencySymbol();
    }

    public IInAppBillingService getService() {
        return this.service;
    }

    /**
     * Binding completes asynchronously, so service becomes usable only after onServiceConnected
     * runs.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder iservice) {
            service = IInAppBillingService.Stub.asInterface(iservice);
        }
    };

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    /**
     * Posting to the main looper lets the AsyncTask worker threads call this. Unbinding first
     * drops the current connection before a new bind, and service becomes non-null again only when
     * onServiceConnected fires.
     */
    public void forceBindService() {
        SERVICE_REBOUND = true;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InAppPurchaseService.this.unbindService();
                InAppPurchaseService.this.bindService();
            }
        });
    }


    /**
     * Binds through InstaPokerActivity.instance instead of the activity field. Exceptions are
     * swallowed, so a failed bind shows only as service staying null.
     */
    public void bindService() {
        try {
            Intent iap = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            iap.setPackage("com.android.vending");
            InstaPokerActivity.instance.bindService(iap, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            String message = "bindService Error " + e.toString();
        }
    }

    /**
     * Any exception, including a NullPointerException from a null service, leaves billingSupported
     * false. Billing counts as supported only when isBillingSupported returns 0; otherwise a
     * rebind is forced.
     */
    public void checkServiceBound() {
        boolean billingSupported = false;
        try {
            billingSupported =
                    service.isBillingSupported(3, activity.getPackageName(), "inapp") == 0;
        } catch (Exception e) {

        }

        if (service == null || !billingSupported) {
            forceBindService();
        }
    }

    /**
     * Exceptions are swallowed, such as the IllegalArgumentException that Android throws when the
     * connection is not currently bound.
     */
    public void unbindService() {
        try {
            activity.unbindService(serviceConnection);
        } catch (Exception e) {
            String message = "unbindService Error " + e.toString();
        }
    }

    /**
     * Stores the callbacks for onPurchaseResult, requests a buy intent with a random UUID as
     * developer payload, and launches it under IN_APP_PURCHASE_RESULT_CODE. Any failure before
     * launch calls the failure callback with null at once; a null service or a missing BUY_INTENT
     * lands in the generic catch.
     */
    public void purchaseItem(String item, Invokable successCallback, Invokable failureCallback) {

        String message = "purchaseItem() item:" + item;
        try {
            this.successCallback = successCallback;
            this.failureCallback = failureCallback;
            Bundle buyIntentBundle = service.getBuyIntent(3, activity.getPackageName(), item, "inapp", UUID.randomUUID().toString());
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), IN_APP_PURCHASE_RESULT_CODE, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
        } catch (RemoteException e) {
            // A remote failure also triggers a rebind, so a later purchase attempt can use a fresh
            // binder.
            forceBindService();
            String message2 = "purchaseItem RemoteException: " + e.toString();
            failureCallback.run(null);
        } catch (IntentSender.SendIntentException e) {
            String message2 = "purchaseItem SendIntentException: " + e.toString();
            failureCallback.run(null);
        } catch (Exception e) {
            String message2 = "purchaseItem Exception: " + e.toString();
            failureCallback.run(null);
        }
    }

    /**
     * On RESULT_OK it stores the raw JSON and signature statically and extracts the purchase
     * token. The success callback receives the whole Intent, not a parsed item. Any other result
     * code, such as a cancel, passes the Intent to the failure callback.
     */
    public void onPurchaseResult(Intent data, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {

            String purchaseJSON = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            lastPurchasedDataSignature = signature;
            lastPurchasedJSON = purchaseJSON;
            try {
                // If parsing throws, the token is cleared and the success callback still runs.
                PurchasedItem item = gson.fromJson(purchaseJSON, PurchasedItem.class);
                lastPurchasedToken = item.getPurchaseToken();
            } catch (Exception e) {
                lastPurchasedToken = null;
            }
            if (successCallback != null) {
                successCallback.run(data);
            }
        } else {
            if (failureCallback != null) {
                failureCallback.run(data);
            }
            String message = "Purchase Failed: " + resultCode;
        }
    }

    /**
     * Synchronous variant that blocks on IPC in the caller's thread. It returns the parsed list
     * only when the response code is 0, and null after a RemoteException or any other code.
     */
    public ArrayList<PurchasedItem> getPurchasedItemList() {
        ArrayList<PurchasedItem> purchasedItems = null;

        Bundle purchases = null;
        try {
            purchases = service.getPurchases(3, activity.getPackageName(), "inapp", null);
        } catch (RemoteException e) {
            String message = "getPurchaseItemList() exception " + e.toString();
            return null;
        }

        if (purchases != null && purchases instanceof Bundle) {

            // handle remote error
            String errorres = purchases.getString("error_res");
            if (errorres != null && errorres.length() > 0 && errorres.equals("remote_error")) {
                return null;
            }

            // no remote error - deal with the purchased items bundle
            purchasedItems = new ArrayList<PurchasedItem>();
            int responseCode = purchases.getInt("RESPONSE_CODE");
            List<String> pdl = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> pds = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            int loopIndex = 0;
            // Same pairing as in PurchasedItemsTask: a signature is matched by its position among
            // the non-empty entries.
            for (String item : pdl) {
                if (item != null && item.length() > 0) {
                    PurchasedItem pi = gson.fromJson(item, PurchasedItem.class);
                    pi.setPurchaseJson(item);
                    pi.setPurchaseDataSignature(pds.size() > loopIndex ? pds.get(loopIndex) : null);
                    purchasedItems.add(pi);
                    loopIndex++;
                }
            }

            if (responseCode == 0) {
                // got valid response
               return purchasedItems;
            } else {
                String message = "getPurchaseItemList() error response code " + new Integer(responseCode).toString();
            }
        }

        return null;
    }

    /**
     * Delegates directly, so the callback receives the same value as getPurchasedItems(Invokable):
     * a list of PurchasableItem details.
     */
    public void getPurchasedItemNames(Invokable callback) {
        getPurchasedItems(callback);
    }

    /**
     * AsyncTask.execute has to be called from the main thread; the callbacks then run there from
     * onPostExecute.
     */
    public void getPurchasedItems(Invokable successCallback, Invokable failureCallback) {
        new PurchasedItemsTask().execute(new Invokable[] {successCallback, failureCallback});
    }

    /**
     * Chains two tasks: owned purchases, then their product ids in productIds, then SKU details,
     * then callback with a list of PurchasableItem, which is empty when the details call returns
     * nothing. A remote error is retried repeatedly; other failures pass the raw bundle or null
     * straight to callback, so callers must check the result's type.
     */
    public void getPurchasedItems(Invokable callback) {

        Invokable workCallback = new Invokable() {
            @Override
            public void run(Object result) {
                Invokable completionCallback = new Invokable() {
                    @Override
                    public void run(Object result2) {
                        // result2 holds the PurchasableItem details

                        ArrayList<PurchasableItem> items = new ArrayList<PurchasableItem>();
                        // A non-list result, such as null, becomes an empty list, so on this path
                        // callback always receives a list.
                        if (result2 != null && result2 instanceof List) {
                            List<PurchasableItem> list = (List<PurchasableItem>) result2;
                            if (list.size() > 0) {
                                items.addAll(list);
                            }
                        }

                        callback.run(items);
                    }
                };

                // result is null or ArrayList<PurchasedItem>
                ArrayList<PurchasedItem> purchasedItems = new ArrayList<PurchasedItem>();
                // With no owned purchases, productIds keeps its previous value, and the details
                // query below uses those ids.
                if (result != null && result instanceof List) {
                    List<PurchasedItem> list = (List<PurchasedItem>) result;
                    if (list.size() > 0) {
                        purchasedItems.addAll(list);
                        productIds = new ArrayList<String>();
                        for (PurchasedItem pi : purchasedItems) {
                            productIds.add(pi.getProductId());
                        }
                    }
                }
                // A details failure hands its bundle or null to the same callback, so that
                // callback can receive non-list values.
                getPurchasedItemDetails(completionCallback, new Invokable() {
                    @Override
                    public void run(Object result2) {
                        callback.run(result2);
                    }
                });
            }
        };

        Invokable retry = new Invokable() {
            @Override
            public void run(Object result) {
                // "remote_error" starts a new PurchasedItemsTask with the same work callback and
                // this retry as failure handler, with no delay and no limit. Any other String ends
                // the chain without calling callback.
                if (result != null && result instanceof String) {
                    if (((String)result).equals("remote_error")) {
                        getPurchasedItems(workCallback, this); // keep trying until it gets through
                    }
                } else {
                    callback.run(result);
                }
            }
        };

        getPurchasedItems(workCallback, retry);
    }

    /**
     * Unlike PurchasedItemsTask, parsing and callbacks happen in doInBackground, so the callbacks
     * run on the worker thread. A RemoteException or a null service returns without invoking any
     * callback.
     */
    public class PurchasedItemsInBackgroundTask extends AsyncTask<Invokable, Integer, Void> {

        public Invokable successCallback = null;
        public Invokable failureCallback = null;

        @Override
        public Void doInBackground(Invokable... params) {
            Bundle result =  null;

            if (params != null && params.length > 0) {
                this.successCallback = params[0];
                if (params.length > 1) {
                    this.failureCallback = params[1];
                }

                try {
                    result = service.getPurchases(3, activity.getPackageName(), "inapp", null);
                } catch (RemoteException e) {
                    String message = "RetrievePurchased RemoteException: " + e.toString();
                    return null;
                } catch (NullPointerException  e) {
                    return null;
                }
            }

            // Bundle parsing and signature pairing match PurchasedItemsTask.onPostExecute, except
            // that no remote_error marker is checked.
            if (result != null && result instanceof Bundle) {
                // deal with the purchased items bundle
                ArrayList<PurchasedItem> purchasedItems = new ArrayList<PurchasedItem>();
                int responseCode = result.getInt("RESPONSE_CODE");
                List<String> pdl = result.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> pds = result.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                int loopIndex = 0;
                for (String item : pdl) {
                    if (item != null && item.length() > 0) {
                        PurchasedItem pi = gson.fromJson(item, PurchasedItem.class);
                        pi.setPurchaseJson(item);
                        pi.setPurchaseDataSignature(pds.size() > loopIndex ? pds.get(loopIndex) : null);
                        purchasedItems.add(pi);
                        loopIndex++;
                    }
                }

                if (responseCode == 0 && this.successCallback != null) {
                    // got valid synchronous response
                    this.successCallback.run(purchasedItems);
                    return null;
                }
                if (this.failureCallback != null) {
                    // call failure callback with synchronous response
                    this.failureCallback.run(result);
                }
            } else {
                // no response - call failure callback with the null result
                this.failureCallback.run(result);
            }
            return null;
        }
    }

    public void getPurchasedItemsInBackground(Invokable successCallback, Invokable failureCallback) {
        new PurchasedItemsInBackgroundTask().execute(new Invokable[] {successCallback, failureCallback});
    }

    /**
     * Fetches SKU details for the current productIds on a worker thread. A RemoteException leaves
     * result null and other exceptions return null, so both reach the failure callback with null.
     */
    public class PurchasedItemDetailsTask extends AsyncTask<Invokable, Integer, Bundle> {

        public Invokable successCallback = null;
        public Invokable failureCallback = null;

        @Override
        public Bundle doInBackground(Invokable... params) {
            Bundle result =  null;

            if (params != null && params.length > 0) {
                this.successCallback = params[0];
                if (params.length > 1) {
                    this.failureCallback = params[1];
                }

                try {
                    Bundle querySkus = new Bundle();
                    // productIds is read at execution time on the worker thread, so it reflects
                    // whatever getPurchasedItems last assigned.
                    querySkus.putStringArrayList("ITEM_ID_LIST", productIds);

                    result = service.getSkuDetails(3, InstaPokerActivity.instance.getPackageName(), "inapp", querySkus);

                } catch (RemoteException e) {
                    String message = "RetrievePurchasables RemoteException: " + e.toString();
                } catch (Exception e) {
                    String message = "RetrievePurchasables Exception(Perhaps no purchased items): " + e.toString();
                    return null;
                }
            }
            return result;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // nothing
        }

        @Override
        public void onPostExecute(Bundle result) {

            if (result != null && result instanceof Bundle) {

                // A missing or empty DETAILS_LIST with code 0 yields an empty list for the success
                // callback.
                ArrayList<PurchasableItem> purchasedItems = new ArrayList<PurchasableItem>();
                int responseCode = result.getInt("RESPONSE_CODE");
                ArrayList<String> pdl = result.getStringArrayList("DETAILS_LIST");
                if (pdl != null && pdl.size() > 0) {
                    for (String item : pdl) {
                        if (item != null && item.length() > 0) {
                            PurchasableItem pi = gson.fromJson(item, PurchasableItem.class);
                            purchasedItems.add(pi);

                            String message = "RetrievePurchasedItemDetails: " + pi.getName() + " -> " + pi.getPrice();
                        }
                    }
                }

                if (responseCode == 0 && this.successCallback != null) {
                    // got valid synchronous response
                    this.successCallback.run(purchasedItems);
                    return;
                }
                if (this.failureCallback != null) {
                    // call failure callback with synchronous response
                    this.failureCallback.run(result);
                }
            } else {
                // no response - call failure callback with the null result
                this.failureCallback.run(result);
            }
        }
    }

    public void getPurchasedItemDetails(Invokable successCallback, Invokable failureCallback) {
        new PurchasedItemDetailsTask().execute(new Invokable[] {successCallback, failureCallback});
    }

    /**
     * Synchronous lookup that returns the first owned purchase whose product id equals productId,
     * with raw JSON and signature attached. It returns null on a RemoteException, a null service
     * or no match.
     */
    public PurchasedItem getPurchasedItem(String productId) {

        Bundle purchases = null;
        try {
            purchases = service.getPurchases(3, activity.getPackageName(), "inapp", null);
        } catch (RemoteException e) {
            String message = "RetrievePurchased RemoteException: " + e.toString();
            return null;
        } catch (NullPointerException e) {
            return null;
        }

        // deal with the purchased items bundle
        if (purchases != null && purchases instanceof Bundle) {
            int responseCode = purchases.getInt("RESPONSE_CODE");
            List<String> pdl = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> pds = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            int loopIndex = 0;
            for (String item : pdl) {
                if (item != null && item.length() > 0) {
                    PurchasedItem pi = gson.fromJson(item, PurchasedItem.class);
                    if (pi.getProductId().equals(productId)) {
                        pi.setPurchaseJson(item);
                        pi.setPurchaseDataSignature(pds.size() > loopIndex ? pds.get(loopIndex) : null);
                        return pi;
                    }
                    loopIndex++;
                }
            }
        }
        return null;
    }

    /**
     * Issues one getSkuDetails call per name, using the SKU id built as package name + "." +
     * lowercased name; for example, "Gold" becomes "net.evneza.instapoker.gold". Each result is
     * keyed by the first word of the product title. Returns null for null or empty input,
     * otherwise a map that may be empty.
     */
    public HashMap<String, Double> getPurchasableItemsPrices(ArrayList<String> itemNames) {

        if (itemNames == null || itemNames.size() == 0) {
            // no items provided
            return null;
        }

        HashMap<String, Double> pricesMap = new HashMap<>();

        // One list is reused: it is cleared and refilled for each name, and the synchronous call
        // consumes it before the next clear.
        ArrayList<String> skuListOneEntry = new ArrayList<String>();
        for (String item : itemNames) {

            skuListOneEntry.clear();
            skuListOneEntry.add(InstaPokerActivity.instance.getPackageName() + "." + item.toLowerCase());
            String message = "********* requesting sku " + InstaPokerActivity.instance.getPackageName() + "." + item.toLowerCase();
            Bundle result = null;
            try {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuListOneEntry);

                result = service.getSkuDetails(3, InstaPokerActivity.instance.getPackageName(), "inapp", querySkus);
            } catch (RemoteException e) {
                // The rebind is requested and this name is skipped, so it is absent from the map.
                forceBindService();
                String message2 = "RetrievePurchasables RemoteException: " + e.toString();
                continue;
            } catch (Exception e) {
                String message2 = "RetrievePurchasables Exception(Perhaps no purchased items): " + e.toString();
                continue;
            }

            if (result != null && result instanceof Bundle) {
                int responseCode = result.getInt("RESPONSE_CODE");
                String message2 = "result = " + new Integer(responseCode).toString();
                if (responseCode == 0) {
                    ArrayList<String> pdl = result.getStringArrayList("DETAILS_LIST");
                    if (pdl != null && pdl.size() > 0) {
                        for (String itemval : pdl) {
                            if (itemval != null && itemval.length() > 0) {
                                // price grab
                                PurchasableItem pi = gson.fromJson(itemval, PurchasableItem.class);
                                String[] titleWords = pi.getName().split(" ");
                                if (titleWords != null && titleWords.length > 0) {
                                    try {
                                        String price = pi.getPrice();
                                        message2 = "price = " + price;
                                        // A leading non-digit is treated as a one-character
                                        // currency symbol and stripped: "$1.99" sets "$" and
                                        // parses 1.99. A value such as "1,99" fails to parse and
                                        // is skipped by the catch below.
                                        if (!Character.isDigit(price.charAt(0))) {
                                            // currency symbol
                                            setCurrencySymbol(String.valueOf(price.charAt(0)));
                                            price = price.substring(1);
                                        }
                                        message2 = "Price for " + (titleWords[0]) + " retrieved = " + price;
                                        pricesMap.put(titleWords[0], Double.parseDouble(price));
                                    } catch (NumberFormatException e) {
                                        e.toString();
                                    } catch (Exception e) {
                                        e.toString();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return pricesMap;
    }

    /**
     * Same per-SKU queries as getPurchasableItemsPrices, but the price string is stored as
     * returned, symbol included, and the currency symbol is never updated.
     */
    public HashMap<String, String> getPurchasableItemsStringPrices(ArrayList<String> itemNames) {

        if (itemNames == null || itemNames.size() == 0) {
            // no items provided
            return null;
        }

        HashMap<String, String> pricesMap = new HashMap<>();

        ArrayList<String> skuListOneEntry = new ArrayList<String>();
        for (String item : itemNames) {

            skuListOneEntry.clear();
            skuListOneEntry.add(InstaPokerActivity.instance.getPackageName() + "." + item.toLowerCase());

            Bundle result = null;
            try {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuListOneEntry);

                result = service.getSkuDetails(3, InstaPokerActivity.instance.getPackageName(), "inapp", querySkus);
            } catch (RemoteException e) {
                forceBindService();
                String message2 = "RetrievePurchasables RemoteException: " + e.toString();
                continue;
            } catch (Exception e) {
                String message2 = "RetrievePurchasables Exception(Perhaps no purchased items): " + e.toString();
                continue;
            }

            if (result != null && result instanceof Bundle) {
                int responseCode = result.getInt("RESPONSE_CODE");
                if (responseCode == 0) {
                    ArrayList<String> pdl = result.getStringArrayList("DETAILS_LIST");
                    if (pdl != null && pdl.size() > 0) {
                        for (String itemval : pdl) {
                            if (itemval != null && itemval.length() > 0) {
                                // price grab
                                PurchasableItem pi = gson.fromJson(itemval, PurchasableItem.class);
                                String[] titleWords = pi.getName().split(" ");
                                if (titleWords != null && titleWords.length > 0) {
                                    try {
                                        String price = pi.getPrice();
                                        String message2 = "Price for " + (titleWords[0]) + " retrieved = " + price;
                                        pricesMap.put(titleWords[0], price);
                                    } catch (Exception e) {
                                        e.toString();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return pricesMap;
    }


    /**
     * Updates the static symbol and forwards it to the activity, which must be an
     * InstaPokerActivity.
     */
    public void setCurrencySymbol(String currencySymbol) {
        InAppPurchaseService.currencySymbol = currencySymbol;
        ((InstaPokerActivity) this.activity).setCurrencySymbol(currencySymbol);
    }
}

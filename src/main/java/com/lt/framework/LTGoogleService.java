package com.lt.framework;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.vorlonsoft.android.http.AsyncHttpClient;
import com.vorlonsoft.android.http.AsyncHttpResponseHandler;
import com.vorlonsoft.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LTGoogleService {

    private BillingClient billingClient;
    boolean isConsume = true;
    /**
     * With the three flags below, this is the state IsReady checks: setup done, no setup running,
     * details loaded and no detail query running.
     */
    boolean mIsBillingClientSetup = false;//绑定连接IAB 后
    boolean mIsBillingClientSetuping = false;
    boolean mProductInformationGetting = false;//正在获取商品信息
    boolean mProductInformationGet = false; //是否获取到商品信息了
    /**
     * checkToServer posts to serverHost + "/pay", so this stays empty until initPurchase sets it.
     */
    String serverHost = "";

    /**
     * Static, so queued actions are shared by every instance. PerformAction takes at most one
     * entry from the head per call; purchase and resumePurchase drop older entries of their own
     * kind before adding a new one.
     */
    private static ArrayList<PerformActionData> pendingActionList = new ArrayList<PerformActionData>();//当前用户的特殊行为队列

    /**
     * Owned, unconsumed purchases keyed by getTicketId. resumePurchase swaps in a new empty map
     * before refilling it, and deleteTicket removes single entries.
     */
    private static Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
    private Activity mActivity;
    /**
     * Cleared at the start of every detail response, so after a failed query GetProduct returns
     * null for every id.
     */
    private static ArrayList<ProductDetails> productMsgList = new ArrayList<>();//查询到的商品信息
    private int userid;
    /**
     * Comma-separated product ids, split in GetProductMsg.
     */
    private String productIdList;

    /**
     * Stores the caller's settings, then restores owned purchases at once if ready; otherwise it
     * queues a restore and builds the client. Any exception is logged and reported as zero
     * unfinished purchases through LTTool.hasZeroUnFinishedPurchase.
     */
    public void initPurchase(String productidlist, Activity activity, String serverLink, int userID) {
        try {
            userid = userID;
            mActivity = activity;
            productIdList = productidlist;
            serverHost = serverLink;
            if (IsReady()) {
                resumePurchase();
            } else {
                // For a restore action PerformAction reads only actionName, so the other three
                // fields are never read.
                pendingActionList.add(new PerformActionData(PerformActionData.M_ACTION_RESTORE_PURCHASE, "userId", "productId", "ticketId"));
                BuildGoogle();
            }

        } catch (Exception e) {
            LTTool.log("初始化异常失败：" + e.getMessage());
            LTTool.hasZeroUnFinishedPurchase("");
        }
    }

    public void BuildGoogle() {
        // Rebuilds when the connection is neither up nor in progress, or when no connection is in
        // progress and product details are neither loaded nor loading. For example, if the client
        // is connected but the detail query failed, this builds a fresh client and reconnects, and
        // setup then queries details again.
        if ((!mIsBillingClientSetup && !mIsBillingClientSetuping) || (!mIsBillingClientSetuping && !mProductInformationGet && !mProductInformationGetting)) {
            LTTool.log("开始Build Google BillingClient");
            // Set before startConnection so a second BuildGoogle during setup skips the rebuild;
            // the state listener clears it on success, failure and disconnect.
            mIsBillingClientSetuping = true;
            BillingClient.Builder builder = BillingClient.newBuilder(mActivity);
            builder.enablePendingPurchases();

            builder.setListener(PurchasesUpdatedCallBack);
            // The old client's connection is ended before the field is replaced; the new client
            // gets the same purchase and state listeners.
            if (billingClient != null) {
                billingClient.endConnection();
            }
            // If build throws, billingClient keeps its previous value (null on the first call) and
            // LinkGooglePlay still runs.
            try {
                billingClient = builder.build();
            } catch (Exception e) {
                LTTool.log("构建 google 支付失败" + e.getMessage());
            }

            LinkGooglePlay();
        }
    }

    /**
     * Requires billingClient to be built; the connection result arrives in
     * BillingClientStateCallBack.
     */
    public void LinkGooglePlay() {
        billingClient.startConnection(BillingClientStateCallBack);
    }

    /**
     * Every purchase result first replays the next queued action. The isFailed flag stays true for
     * any result other than OK with a list, and only then is purchaseFailed sent.
     */
    private PurchasesUpdatedListener PurchasesUpdatedCallBack = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Replays the head of the pending queue before handling this result; PerformAction
            // does nothing unless IsReady holds.
            PerformAction();
            String debugMsg = "";
            boolean isFailed = true;

            String curID = "";
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // An empty id is still stored; checkToServer then consumes such a purchase
                    // instead of posting it for verification.
                    curID = getTicketId(purchase);
                    purchaseMap.put(curID, purchase);
                    LTTool.log("google有一笔成功的充值返回" + curID);
                    checkToServer(purchase);

                }
                isFailed = false;

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                LTTool.log("用户取消了充值");
                debugMsg = billingResult.getDebugMessage();

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                LTTool.log("用户已经拥有改商品了");
                debugMsg = billingResult.getDebugMessage();
                // Re-queries owned purchases so the already-owned one is stored and reported
                // through checkUnFinishedTickets.
                resumePurchase();
            } else {
                debugMsg = billingResult.getDebugMessage();
                LTTool.log("充值未知错误" + debugMsg);


            }

            // 充值未成功时通知失败
            if (isFailed) {
                try {
                    JSONObject msgJson = new JSONObject();
                    //errorCode错误码  msg 错误消息
                    msgJson.put("Code", billingResult.getResponseCode());
                    msgJson.put("Msg", debugMsg);
                    LTTool.log("充值失败" + msgJson.toString());
                    LTTool.purchaseFailed(msgJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };


    /**
     * On OK, the product-loading flag is set before GetProductMsg runs, so IsReady() stays false
     * until details arrive. A failed setup or a disconnect clears the in-progress flag, so the next
     * BuildGoogle reconnects.
     */
    private BillingClientStateListener BillingClientStateCallBack = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // 当响应码等于OK时，服务绑定成功
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                mIsBillingClientSetuping = false;
                mIsBillingClientSetup = true;

                LTTool.log("绑定连接Google成功");

                mProductInformationGetting = true;
                GetProductMsg();
            } else {
                mIsBillingClientSetuping = false;
                LTTool.log("绑定连接Google失败:" + billingResult.getResponseCode() + billingResult.getDebugMessage());
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            mIsBillingClientSetuping = false;
            mIsBillingClientSetup = false;
            LTTool.log("绑定连接Google失败");
        }
    };


    /**
     * Builds one INAPP product per id and queries all of them in one request; for example
     * "gem_a,gem_b" gives two products. productIdList must have been set by initPurchase, since
     * split is called on it.
     */
    void GetProductMsg() {
        String[] productIds = productIdList.split("[,]");
        List<QueryProductDetailsParams.Product> queryList = new ArrayList<>();
        for (int i = 0; i < productIds.length; i++) {
            queryList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productIds[i]).setProductType(BillingClient.ProductType.INAPP).build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(queryList).build();
        // Also set here, so a direct call marks a query in progress without going through the
        // setup callback.
        mProductInformationGetting = true;
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                String debugMsg = billingResult.getDebugMessage();
                productMsgList.clear();
                Log.d("ProductDetails", String.valueOf(billingResult.getResponseCode()));
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {

                    // Process the result.
                    for (ProductDetails productDetails : productDetailsList) {
                        productMsgList.add(productDetails);
                    }

                    LTTool.log("查询可以购买的商品信息成功:" + productMsgList);
                    mProductInformationGetting = false;
                    mProductInformationGet = true;
                    // Only a successful load replays a queued action. On failure the action stays
                    // queued until a later purchase or resumePurchase calls BuildGoogle, whose
                    // second condition rebuilds because details are not loaded.
                    PerformAction();
                } else {
                    LTTool.log("查询可以购买的商品信息失败" + debugMsg);
                    mProductInformationGetting = false;
                    mProductInformationGet = false;
                }
            }
        });
    }

    /**
     * Runs one action per call and does not loop, so further queued actions wait for the next call
     * from onPurchasesUpdated, a detail load or resumePurchase.
     */
    private void PerformAction() {
        if (IsReady() && pendingActionList.size() > 0) {
            PerformActionData action = pendingActionList.get(0);
            // Removed before it runs, so when resumePurchase re-enters PerformAction it takes the
            // next entry rather than this one.
            pendingActionList.remove(0);
            LTTool.log("处理用户当前的行为类型 PerformAction: " + action.actionName);

            try {
                if (PerformActionData.M_ACTION_RESTORE_PURCHASE.equals(action.actionName)) {
                    resumePurchase();
                }
            } catch (Exception e) {
                LTTool.log("回复购买调用异常" + e.getMessage());
                LTTool.hasZeroUnFinishedPurchase("");
            }

            try {
                if (PerformActionData.M_ACTION_BUY.equals(action.actionName)) {
                    // Any exception while building or launching the flow is caught below and sent
                    // to purchaseFailed with code -3 and the exception message.
                    ProductDetails productDetails = GetProduct(action.productId);
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(action.userId)//用户id
                            .setObfuscatedProfileId(action.ticketId)//订单号
                            .build();

                    billingClient.launchBillingFlow(mActivity, billingFlowParams);
                }

            } catch (Exception e) {
                LTTool.log("IAB支付失败 正常支付出现异常" + e.getMessage());
                try {
                    JSONObject msgJson = new JSONObject();
                    //errorCode错误码  msg 错误消息
                    msgJson.put("Code", -3);
                    msgJson.put("Msg", e.getMessage());
                    LTTool.log("充值失败" + msgJson.toString());
                    LTTool.purchaseFailed(msgJson.toString());
                } catch (JSONException jsonError) {
                    e.printStackTrace();
                }


            }

        }

    }

    /**
     * Example: connected with details loaded, but a new BuildGoogle has started, so
     * mIsBillingClientSetuping is true and this returns false.
     */
    public boolean IsReady() {
        return (mProductInformationGet && mIsBillingClientSetup && !mIsBillingClientSetuping && !mProductInformationGetting && billingClient != null);
    }

    /**
     * Consumes by purchase token asynchronously; the result is only logged, and the purchase is
     * not removed from purchaseMap here. Throws IllegalArgumentException when no client was built,
     * which every caller in this class catches.
     */
    public void ConsumeGoods(final Purchase purchase) {
        if (billingClient == null) {
            throw new IllegalArgumentException("consumeAsync(); error . Please call InitPay(); first!");
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LTTool.log("消耗商品成功，订单ID：" + getTicketId(purchase));
            } else {
                LTTool.log("消耗商品失败，订单ID：" + getTicketId(purchase));
            }
        });
    }

    /**
     * When ready, launches the flow at once with the stored user id as account id and ticketId as
     * profile id; getTicketId later reads that profile id back as the map key. Otherwise one buy
     * is kept queued, replacing earlier ones, and BuildGoogle starts.
     */
    public void purchase(String ticketId, String productId) {
        if (IsReady()) {

            ProductDetails productDetails = GetProduct(productId);
            if (productDetails != null) {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(String.valueOf(userid))//用户id
                        .setObfuscatedProfileId(ticketId)//订单号
                        .build();

                billingClient.launchBillingFlow(mActivity, billingFlowParams);
            } else {
                LTTool.purchaseFailed("不存在此商品" + productId);
            }
        } else {
            // Steps back one index after each removal so the element shifted into slot i is
            // checked too; buys at indexes 0 and 1 are both removed.
            for (int i = 0; i < pendingActionList.size(); i++) {
                if (PerformActionData.M_ACTION_BUY.equals(pendingActionList.get(i).actionName)) {
                    pendingActionList.remove(i);
                    i--;
                }
            }
            pendingActionList.add(new PerformActionData(PerformActionData.M_ACTION_BUY, String.valueOf(userid), productId, ticketId));
            BuildGoogle();
        }

    }

    public void resumeTicket(String ticketId) {
    }

    /**
     * Resends a stored purchase for verification; an unknown ticket id is ignored without a log
     * line.
     */
    public void continueTicket(String ticketId) {
        if (purchaseMap.containsKey(ticketId)) {
            LTTool.log("继续订单 订单ticketId:：" + ticketId);
            Purchase purchase = purchaseMap.get(ticketId);
            checkToServer(purchase);
        }
    }

    /**
     * An id that is empty or contains a comma is consumed directly; any other id is posted as a
     * JSON body with ticket_id and receipt (the purchase token).
     */
    private void checkToServer(Purchase purchase) {

        String ticketid = getTicketId(purchase);

        if (!(ticketid.contains(",")) && !ticketid.isEmpty()) { //带逗号的是旧充值流程的凭据

            AsyncHttpClient client = new AsyncHttpClient(getSchemeRegistry());
            RequestParams params = new RequestParams();
            params.setUseJsonStreamer(true);
            params.put("ticket_id", ticketid);
            params.put("receipt", purchase.getPurchaseToken());
            params.setElapsedFieldInJsonStreamer("");
            LTTool.log("向服务器发送凭据：" + params.toString());
            String url = serverHost + "/pay";
            client.post(mActivity, url, null, params, "application/json",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                            String json = new String(responseBody);
                            // Only a body of exactly "3" counts as verified; any other text, even
                            // with a 2xx status, goes to sendVerifyDataToServerFailed.
                            if (json.equals("3")) {
                                LTTool.sendVerifyDataToServerSucceed(json);
                            } else {
                                LTTool.sendVerifyDataToServerFailed(json);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

                            // Network errors and non-2xx statuses arrive here; only the error's
                            // text is forwarded.
                            LTTool.sendVerifyDataToServerFailed(error.toString());
                        }
                    }
            );

        } else {
            LTTool.log("发现旧的充值流程的凭据，因无法兼容，将直接消耗，由用户找客服处理");
            try {
                ConsumeGoods(purchase);
            } catch (Exception e) {
                //消耗商品失败，订单ID
                LTTool.log("消耗商品失败，订单ID：" + purchase.getDeveloperPayload() + e.getMessage());
            }
        }
    }

    /**
     * Registers http on port 80 with plain sockets and https on port 443 with the default SSL
     * factory; returns null if any step throws.
     */
    private static SchemeRegistry getSchemeRegistry() {
        try {

            // 使用系统默认的证书校验和主机名校验
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            return registry;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Consumes the stored purchase, then removes it from the map even when consumption throws; an
     * unknown id is only logged.
     */
    public void deleteTicket(String ticketId) {
        if (purchaseMap.containsKey(ticketId)) {
            LTTool.log("删除订单 订单ticketId:：" + ticketId);
            Purchase purchase = purchaseMap.get(ticketId);
            String curID = getTicketId(purchase);
            try {
                if (curID.equals(ticketId)) {
                    ConsumeGoods(purchase);
                }

            } catch (Exception e) {
                LTTool.log("删除订单异常  msg：" + e.getMessage());
            }
            purchaseMap.remove(ticketId);
        } else {
            LTTool.log("删除订单时没有找到订单 TicketId:" + ticketId);
        }
    }

    /**
     * Consumes every stored purchase from a copy of the map's values but leaves the map itself
     * unchanged. The first exception, such as no client built, ends the loop, so later purchases
     * are skipped.
     */
    public void clearAllTickets() {
        LTTool.log("清除所有订单");

        ArrayList<Purchase> purchaseList = new ArrayList<>(purchaseMap.values());

        try {
            for (int i = 0; i < purchaseList.size(); i++) {
                ConsumeGoods(purchaseList.get(i));
            }
        } catch (Exception e) {
            LTTool.log("清除所有订单时出现异常" + e.getMessage());
        }

    }

    /**
     * When ready, replays one queued action, then swaps in an empty purchaseMap and refills it
     * from owned INAPP purchases, joining ids with commas ("t1,t2") for checkUnFinishedTickets.
     * When not ready, keeps a single queued restore and starts BuildGoogle.
     */
    public void resumePurchase() {
        if (IsReady()) {
            PerformAction();
            purchaseMap = new HashMap<String, Purchase>();
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            billingClient.queryPurchasesAsync(
                    queryPurchasesParams,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                            int curCode = billingResult.getResponseCode();
                            if (curCode == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                                String curID = "";

                                StringBuilder curids = new StringBuilder();
                                int num = purchasesList.size();
                                for (int i = 0; i < num; i++) {
                                    Purchase purchase = purchasesList.get(i);
                                    curID = getTicketId(purchase);
                                    if (curID.isEmpty()) {
                                        LTTool.log("从交易中获取订单ID失败:" + purchase.getOrderId());
                                    } else {
                                        purchaseMap.put(curID, purchase);

                                        if (curids.length() > 0) {
                                            curids.append(",");
                                        }
                                        curids.append(curID);
                                    }
                                }
                                LTTool.log("查询未完成交易成功，数量：" + num);
                                // Purchases skipped for an empty id are not counted as unfinished.
                                if (curids.length() > 0) {
                                    LTTool.checkUnFinishedTickets(curids.toString());
                                } else {
                                    LTTool.hasZeroUnFinishedPurchase("");
                                }

                            } else {
                                // A failed query is only logged; purchaseMap stays empty and
                                // LTTool gets no result callback.
                                LTTool.log("查询未完成交易失败，code：" + curCode);
                            }
                        }
                    }
            );
        } else {
            for (int i = 0; i < pendingActionList.size(); i++) {
                if (PerformActionData.M_ACTION_RESTORE_PURCHASE.equals(pendingActionList.get(i).actionName)) {
                    pendingActionList.remove(i);
                    i--;
                }
            }
            pendingActionList.add(new PerformActionData(PerformActionData.M_ACTION_RESTORE_PURCHASE, "userId", "productId", "ticketId"));
            BuildGoogle();
        }
    }


    /**
     * Linear search for an exact id over the loaded details; returns null when absent, including
     * before any details have loaded.
     */
    public ProductDetails GetProduct(String productId) {
        for (int i = 0; i < productMsgList.size(); i++) {
            if (productMsgList.get(i).getProductId().equals(productId)) {
                LTTool.log("存在此商品" + productMsgList.get(i).getProductId());
                return productMsgList.get(i);
            }
        }
        LTTool.log("不存在此商品" + productId);
        return null;
    }

    private String getTicketId(Purchase purchase) {
        String str = "";
        if (purchase.getAccountIdentifiers() != null && purchase.getAccountIdentifiers().getObfuscatedProfileId() != null) {
            str = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        }

        if (str.isEmpty()) {
            str = purchase.getDeveloperPayload();
        }
        return str;
    }


    /**
     * Non-static inner class, so each instance holds a reference to the LTGoogleService that made
     * it, while the queue holding them is static.
     */
    public class PerformActionData {
        public static final String M_ACTION_BUY = "NormalPurchase";
        public static final String M_ACTION_RESTORE_PURCHASE = "RestorePurchase";
        public String actionName;
        public String userId;//本次充值进来的用户id
        public String ticketId;//本次充值进来的订单号
        public String productId;//本次充值的商品ID

        /**
         * Parameters run (action, userId, productId, ticketId); the last two are assigned in the
         * other order below, so callers must follow the parameter order.
         */
        public PerformActionData(String actionName, String userId, String productId, String ticketId) {
            this.actionName = actionName;
            this.userId = userId;
            this.ticketId = ticketId;
            this.productId = productId;
        }
    }
}

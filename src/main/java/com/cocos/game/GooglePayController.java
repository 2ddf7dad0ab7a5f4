/*
 * Runs one-time in-app purchases through the Play Billing client and reports the outcomes to the
 * Cocos script layer. A single lazily created instance owns the BillingClient, and createClient
 * must run before anything else. After a failed setup or a disconnect, the connection listener
 * retries up to five times. A purchase goes from queryProduct to the product-details listener and
 * then to buy, which launches the billing flow. The result arrives in purchasesUpdatedListener,
 * which consumes each completed purchase and calls buySuccess, buyCancel or buyFailed;
 * queryPurchaseTransactions does the same for purchases that are still owned.
 */
package com.cocos.game;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.ArrayList;
import java.util.List;

public class GooglePayController {

    private static final String TAG = "GooglePayController";

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String value) {
        // Null is returned as is, and String.format later prints it as the text null inside
        // quotes.
        if (value == null) {
            return null;
        }
        // The order matters: a\ followed by a real newline becomes a\\ followed by \n. If
        // backslashes were escaped last, the \n just added would be turned into \\n.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Created on first getInstance and never replaced, so every caller shares the same client and
     * buySku.
     */
    private static GooglePayController mInstance;

    private AppActivity _activity = null;

    private BillingClient billingClient = null;

    /**
     * Written by the state listener and by startClient; retryBillingServiceConnection reconnects
     * only while this is false.
     */
    boolean isConnectionEstablished = false; // 是否已与Google Play建立了连接
    /**
     * Reset to zero on a successful setup and on each startClient, so the five-retry limit counts
     * from the most recent explicit start.
     */
    public int countNumber = 0; // 记录已重试连接的次数
    /**
     * Set by buy just before the flow launches and never cleared. The purchase-result callbacks
     * and retrieableResponse report it as the item, whereas queryPurchaseTransactions reads the
     * product from each purchase instead.
     */
    public String buySku = null; // 记录当前购买的商品ID

    //1.BillingClient.StateListener检查连接状态和恢复连接
    private final BillingClientStateListener stateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            // The connected flag is cleared first because the retry check refuses to reconnect
            // while it is true.
            MyLog.d(TAG, "连接已经断开");
            isConnectionEstablished = false;
            // 设置处理连接的断开
            retryBillingServiceConnection();
        }

        // Only an OK response counts as connected; any other code goes through the same bounded
        // retry as a disconnect.
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {

            // 检查连接是否建立
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                MyLog.d(TAG, "连接成功");
                // A success restores the full retry budget for the next disconnect.
                countNumber = 0;
                isConnectionEstablished = true;
            } else {
                MyLog.d(TAG, "连接失败Message = " + billingResult.getDebugMessage());
                isConnectionEstablished = false;
                retryBillingServiceConnection();
            }
        }
    };

    private GooglePayController() {}

    public static GooglePayController getInstance() {
        // Creation is synchronized on the class so that concurrent first calls share one instance.
        synchronized (GooglePayController.class) {
            if (mInstance == null) {
                mInstance = new GooglePayController();
            }
        }
        return mInstance;
    }

    // 1. 启动连接
    private void startClient() {
        // Does nothing before createClient has built the client.
        if (billingClient != null) {
            // 初始化 Google Play Billing Library 连接
            isConnectionEstablished = false;
            // Each explicit restart gets a fresh budget of five retries.
            countNumber = 0;
            billingClient.startConnection(stateListener);
        }
    }

    // 1. 尝试重新连接
    private void retryBillingServiceConnection() {
        // Example: starting from 0, failures raise countNumber to 1 through 5. On the sixth
        // failure, 5 < 5 is false, so retrying stops and the client stays disconnected until
        // startClient runs again.
        int maxRetryCount = 5; // 设置最大重试次数
        if (countNumber < maxRetryCount && !isConnectionEstablished) {
            // 执行重新连接的逻辑
            MyLog.d(TAG, "重新连接");
            countNumber++;
            // Reuses the same listener, so the outcome returns to onBillingSetupFinished and may
            // trigger the next retry.
            billingClient.startConnection(stateListener);
        }
    }

    /**
     * Must run before queryProduct, which calls billingClient without checking it for null.
     */
    public void createClient(AppActivity activity) {
        this._activity = activity;
        MyLog.d(TAG, "初始化BillingClient");
        // The purchases listener is bound here, so every billing-flow result goes to
        // purchasesUpdatedListener. Pending purchases are allowed; they arrive in the PENDING
        // state and are only logged.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                //为可以延迟购买或可以稍后提供产品的应用解锁
                .enablePendingPurchases()
                .build();
                MyLog.d(TAG, "初始化BillingClient 2");
        // 1.启动连接
        startClient();
    }

    // 3.结束
    public void endClient() {
        // Safe to call before createClient, since a null client is skipped.
        if (billingClient != null) {
            // 结束连接
            billingClient.endConnection();
        }
    }

   //2.查询产品并获取 ProductDetails 对象
    private final ProductDetailsResponseListener productDetailsResponseListener =
    new ProductDetailsResponseListener() {
      // Runs after queryProductDetailsAsync. A null or empty list ends the purchase silently, with
      // no callback to script.
      @Override
      public void onProductDetailsResponse(BillingResult billingResult,
              List<ProductDetails> productDetailsList) {
            MyLog.d(TAG, "productDetailsList = " + productDetailsList);
            // 查询失败或商品不存在时列表为空
            if (productDetailsList == null || productDetailsList.isEmpty()) {
                // Only one product ID is queried, so the first entry in the list is that product.
                return;
            }
            // Process the result.
            ProductDetails productDetails = productDetailsList.get(0);

            // 使用 ProductDetails 实例化购买流对象
            buy(productDetails);
            

      }

    };

  // 2. 查询
    public void queryProduct(String productId) {

        // When the client is not ready, the request is not kept: a reconnect starts instead, and
        // the caller must call queryProduct again once it has finished.
        if (!billingClient.isReady()) {
            startClient();
        } else {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
 
            // Products are always queried as the one-time INAPP type.
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
        }
    }

   //2.使用 ProductDetails 对象实例化 BillingFlowParams，然后使用 BillingClient#LaunchbillingFlow() 启动购买流程。
    private void buy(ProductDetails productDetails) {
        // Readiness is checked again because the connection can drop between the query and this
        // callback.
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }

        // 记录点击购买的按钮
        buySku = productDetails.getProductId();
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        
        // The subscription branch takes the first offer token. Because queryProduct only asks for
        // INAPP, the single-product branch is the one taken from that path.
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())
                && productDetails.getSubscriptionOfferDetails() != null) {
            // 订阅
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build()
            );
        } else {
            // 单次商品
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
        }

        // The outcome is not returned here; it arrives later in purchasesUpdatedListener.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        billingClient.launchBillingFlow(_activity, billingFlowParams);
        
    }


    //4.获取购买的内购商品，已经处理
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    // The billing flow has completed successfully.
                    MyLog.d(TAG, "调用触发的操作已成功完成");
                    // Each PURCHASED item is consumed so it can be bought again. Consumption is
                    // asynchronous and its result is only logged, so buySuccess is sent whether or
                    // not the consume succeeds.
                    for (Purchase purchase : purchases) {
                        MyLog.d(TAG, "purchases = " + purchases);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            MyLog.d(TAG, "购买商品成功");

                            // Grant entitlement to the user.
                            // 一次性购买
                            consumePurchase(purchase.getPurchaseToken());
                            JSPluginUtil.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppActivity.globalInterfaceIsInit) {
                                        String orderId = purchase.getOrderId();
                                        String receipt = purchase.toString();
                                        // Arguments: buySku, the order ID, the purchase's string
                                        // form, and an always-empty fourth argument.
                                        String dict = String.format("GlobalInterface.buySuccess('%s', '%s', '%s', '%s')", escapeJs(buySku), escapeJs(orderId), escapeJs(receipt), "");
                                        CocosJavascriptJavaBridge.evalString(dict);

                                    }
                                }
                            });

                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            // 待定
                            MyLog.d(TAG, "待定");

                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                            // Reported as buyFailed with the purchase's string form as the second
                            // argument. PENDING items above get no callback until they reach
                            // PURCHASED.
                            MyLog.d(TAG, "未指定状态");
                            JSPluginUtil.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppActivity.globalInterfaceIsInit) {
                                        String receipt = purchase.toString();
                                        String dict = String.format("GlobalInterface.buyFailed('%s', '%s', '%s')", escapeJs(buySku), escapeJs(receipt), "");
                                        CocosJavascriptJavaBridge.evalString(dict);
                                    }
                                }
                            });

                        }
                    }
                    break;
                // Reports buyCancel with buySku and two empty arguments, and does not restart the
                // connection.
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    // The user canceled the billing flow.
                    // 用户取消购买 可在购买界面取消 也可购买异常取消
                    MyLog.d(TAG, "取消购买");
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppActivity.globalInterfaceIsInit) {
                                String dict = String.format("GlobalInterface.buyCancel('%s', '%s', '%s')", escapeJs(buySku), "", "");
                                CocosJavascriptJavaBridge.evalString(dict);
                            }
                        }
                    });

                    break;
                // Every code from here through ITEM_NOT_OWNED takes the same path: reconnect, then
                // report buyFailed with the numeric code as the message.
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                    retrieableResponse(responseCode);
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                    retrieableResponse(responseCode);
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    // The network connection is down. 网络问题
                    retrieableResponse(responseCode);
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    // Billing API version is not supported for the type requested.
                    retrieableResponse(responseCode);
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    // Fatal error during the API action. Google Play connection error.
                    // Google Play问题
                    retrieableResponse(responseCode);
                    break;
                // An earlier purchase that was never consumed blocks rebuying;
                // queryPurchaseTransactions consumes such leftovers.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    // Failure to purchase since item is already owned. 未处理完前不能再卖给你了
                    retrieableResponse(responseCode);
                    break;
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    // Failure to consume since item is not owned.
                    retrieableResponse(responseCode);
                    break;
                // Any other response code is reported as buyFailed without restarting the
                // connection.
                default:
                    MyLog.d(TAG, "购买失败code = " + responseCode);
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppActivity.globalInterfaceIsInit) {
                                // The code is sent as plain digits, which need no escaping.
                                String message = String.valueOf(responseCode);
                                String dict = String.format("GlobalInterface.buyFailed('%s', '%s', '%s')", escapeJs(buySku), message, "");
                                CocosJavascriptJavaBridge.evalString(dict);
                            }
                        }
                    });
                    break;
            }
        }
    };

    //4-1. 消耗
    private void consumePurchase(String purchaseToken) {
        // When the client is not ready, the purchase stays unconsumed; queryPurchaseTransactions
        // picks it up and consumes it again later.
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }
        ConsumeParams consumeParams =
            ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken) 
                    .build();

        // The outcome goes to consumeResponseListener, which only logs.
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }
    //4-1. 消耗
    private final ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            MyLog.d(TAG, "核销完成后回调");
        }
    
    };

    //4-1. 确认购买（不消耗商品）
    private void acknowledgedPurchase(String purchaseToken) {
        // Unlike consumePurchase, this leaves the product owned by the user. It has the same
        // readiness guard.
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken) 
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }
    //4-1. 确认购买完成后的回调
    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            MyLog.d(TAG, "核销完成后回调");
        }
    };

    // 查询购买记录接口 没有走观察者的都在这里
    public void queryPurchaseTransactions() {
        // Without a ready client, the method returns without querying and sends nothing to script.
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build();

        billingClient.queryPurchasesAsync(
            queryPurchasesParams,
            new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    MyLog.d(TAG, "list1 = " + list);

                    // Every owned PURCHASED item is consumed and reported. PENDING and other
                    // states are skipped, so they come back on a later query.
                    for (final Purchase purchase : list) {
                        MyLog.d(TAG, "purchases = " + list);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            MyLog.d(TAG, "购买商品成功");

                            // Grant entitlement to the user.
                            // 一次性购买
                            consumePurchase(purchase.getPurchaseToken());

                            JSPluginUtil.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppActivity.globalInterfaceIsInit) {
                                        // The product ID comes from the purchase itself rather
                                        // than from buySku; only the first product is read.
                                        String needBuySkuStr = purchase.getProducts().get(0);
                                        String orderId = purchase.getOrderId();
                                        String receipt = purchase.toString();
                                        String dict = String.format("GlobalInterface.buySuccess('%s', '%s', '%s', '%s')", escapeJs(needBuySkuStr), escapeJs(orderId), escapeJs(receipt), "");
                                        CocosJavascriptJavaBridge.evalString(dict);
                                    }
                                }
                            });
                        } 
                    }
                }
            }
        );

            // Subscriptions are queried only to log the list; nothing is consumed or reported for
            // them.
            QueryPurchasesParams queryPurchasesParams2 = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();

            billingClient.queryPurchasesAsync(
                    queryPurchasesParams2,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            MyLog.d(TAG, "list2 = " + list);
                        }
                    }
            );

    }

    // 通用处理，重新连接并通知购买失败
    private void retrieableResponse(final int responseCode) {
        // handle retrieable errors
        startClient();
        // Runs after startClient has restarted the connection with a fresh retry budget, so a
        // failed purchase also triggers a reconnect.
        JSPluginUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (AppActivity.globalInterfaceIsInit) {
                    String message = String.valueOf(responseCode);
                    // buySku is read through mInstance, the same singleton as this instance,
                    // giving the SKU of the latest buy.
                    String dict = String.format("GlobalInterface.buyFailed('%s', '%s', '%s')", escapeJs(mInstance.buySku), message, "");
                    CocosJavascriptJavaBridge.evalString(dict);

                }
            }
        });
    }

}

/*
 * Runs one Google Play in-app purchase for the React Native side through IabHelper, held in a
 * shared singleton. A call to startPurchase replaces any earlier helper. Each step then starts the
 * next from its callback: setup finishes, the inventory is queried and owned products are
 * consumed, the purchase flow is launched, and the purchase is consumed asynchronously. Every
 * outcome reaches JS through the GooglePayListener created for the latest call. Every report
 * through sendFailListener except status 0 tears the helper down.
 */
package telneBex.googlePay;

import android.util.Log;

import com.android.trivialdrivesample.util.IabHelper;
import com.android.trivialdrivesample.util.IabResult;
import com.android.trivialdrivesample.util.Inventory;
import com.android.trivialdrivesample.util.Purchase;
import com.facebook.react.bridge.ReactContext;
import com.alberix.paipanapp.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * google支付
 */
public class GooglePay {

    /**
     * Status 0 only announces that the purchase dialog is about to open, and sendFailListener
     * treats it as the one status that keeps the helper alive.
     */
    private static final int PAY_STATUS_START_SETUP = 0;
    private static final int PAY_STATUS_CANCEL = 1;
    /**
     * Public success status, sent with the purchase JSON; the same number is also passed as the
     * request code to launchPurchaseFlow.
     */
    public static final int PAY_STATUS_SUCCESS = 10001;
    private static final int PAY_STATUS_ERROR = -1;
    private static final String TAG = "GooglePay";

    /**
     * While true, logDebug writes every message to the debug log.
     */
    private static final boolean DEV = true;
    /**
     * Set by the setup callback; purchase() reruns setup when it is false.
     */
    private boolean isStartSetup;

    /**
     * Eagerly created singleton, so every field below is shared by all calls from JS; a new
     * startPurchase overwrites the listener, product, key and helper of the previous one.
     */
    private static final GooglePay instance = new GooglePay();
    private IabHelper iabHelper;
    /**
     * Every product id ever requested, without duplicates; the inventory query and the consume
     * loops use the whole list, not only the current product.
     */
    private List<String> productIdS = new ArrayList<>();
    private GooglePayListener payListener;
    private String currProductId;
    /**
     * Passed unchanged as the extra data string of launchPurchaseFlow.
     */
    private String privateKey;

    private GooglePay() {

    }

    public static GooglePay getInstance() {
        return instance;
    }

    public IabHelper getIabHelper() {
        return iabHelper;
    }

    public void onDestroy() {
        dispose();
    }


    /**
     * The order matters here. The listener and product are stored before setup starts because the
     * callbacks read them. The old helper is disposed before the new one is built, so only one
     * helper is connected at a time.
     */
    public void startPurchase(String base64EncodedPublicKey, String productId, String privateKey, ReactContext context) {

        //添加商品编号
        if (!productIdS.contains(productId)) {
            productIdS.add(productId);
        }

        this.payListener = new GooglePayListener(context);

        this.currProductId = productId;

        this.privateKey = privateKey;

        //创建google支付初始化对象
        dispose();
        this.iabHelper = new IabHelper(MainApplication.getsActivity(), base64EncodedPublicKey);

        //开始支付
        startSetupAndPurchase();
    }

    /**
     * 连接服务以及店铺
     */
    private void startSetupAndPurchase() {
        // With no helper nothing happens, and the JS side gets no event.
        if (this.iabHelper != null) {
            this.iabHelper.startSetup(new PayOnIabSetupFinishedListener());
        }

    }


    /**
     * 查询商品信息
     */
    private void queryInventory() {
        if (this.iabHelper == null) {
            sendFailListener("获取商品信息失败");
            return;
        }

        try {
            // Queries all known product ids; the result arrives in
            // PayQueryInventoryFinishedListener.
            this.iabHelper.queryInventoryAsync(true, productIdS, null, new PayQueryInventoryFinishedListener());
        } catch (IabHelper.IabAsyncInProgressException e) {
            sendFailListener(e.getMessage());
        }
    }


    /**
     * 购买商品
     */
    private void purchase() {
        if (this.iabHelper == null) {
            sendFailListener("google支付初始化失败");
            return;
        }

        logDebug("开始购买商品");

        // Guards against a purchase before setup succeeded by restarting setup, whose callback
        // leads back here through the inventory query.
        if (!this.isStartSetup) {
            startSetupAndPurchase();
            return;
        }

        // Goes through sendFailListener only to notify JS; because the status is zero, the helper
        // is not disposed and the flow continues.
        sendFailListener(PAY_STATUS_START_SETUP, "启动购买弹框");
        try {
            this.iabHelper.launchPurchaseFlow(MainApplication.getsActivity(), this.currProductId, 10001, new PayOnIabPurchaseFinishedListener(), this.privateKey);
        } catch (IabHelper.IabAsyncInProgressException e) {
            sendFailListener(e.getMessage());
        }
    }


    /**
     * 消耗过的商品
     */
    private void consume(Inventory inventory) {
        if (this.iabHelper == null) {
            return;
        }

        if (inventory == null) {
            return;
        }

        logDebug("开始消耗商品");
        // Consumes, synchronously, every owned product among all ids ever requested, so a product
        // bought earlier can be bought again.
        for (String productId : productIdS) {
            if (inventory.hasPurchase(productId)) {
                consume(inventory.getPurchase(productId));
            }
        }
    }

    private void consume(Purchase purchase) {
        if (purchase == null) {
            return;
        }

        try {
            this.iabHelper.consume(purchase);
        } catch (Exception e) {
            // Reported as a failure, which disposes the helper; the purchase() that follows then
            // fails with its null-helper message.
            sendFailListener(e.getMessage());
        }
    }



    /**
     * Asynchronous counterpart of consume(Inventory), with the same loop over all known ids.
     */
    private void consumeAsync(Inventory inventory) {
        if (this.iabHelper == null) {
            return;
        }

        if (inventory == null) {
            return;
        }

        for (String productId : productIdS) {
            if (inventory.hasPurchase(productId)) {
                consumeAsync(inventory.getPurchase(productId));
            }
        }
    }

    private void consumeAsync(Purchase purchase) {
        // The helper check matters: after a cancel or failure, sendFailListener has already
        // disposed the helper, so only a successful purchase gets consumed.
        if (purchase == null || this.iabHelper == null) {
            return;
        }

        try {
            this.iabHelper.consumeAsync(purchase, new PayOnConsumeFinishedListener());
        } catch (IabHelper.IabAsyncInProgressException e) {
            sendFailListener(e.getMessage());
        }
    }


    /**
     * 释放
     */
    private void dispose() {
        if (this.iabHelper != null) {
            try {
                this.iabHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even if dispose threw, so later calls see no helper and take their null
        // branches.
        this.iabHelper = null;
    }


    /**
     * 发送错误给前端
     *
     * @param message
     */
    private void sendFailListener(String message) {
        sendFailListener(PAY_STATUS_ERROR, message);
    }

    /**
     * 发送错误给前端
     *
     * @param status
     * @param message
     */
    private void sendFailListener(int status, String message) {
        // The listener is null only before the first startPurchase.
        if (this.payListener != null) {
            this.payListener.sendPurchaseListener(status, message);
        }

        // Every status except 0 ends the flow: a cancel (1) or an error (-1) disposes the helper
        // and logs the message.
        if (status != 0) {
            dispose();
            logDebug(message);
        }
    }

    /**
     * 打印日志
     *
     * @param message
     */
    private void logDebug(String message) {
        if (DEV) {
            Log.d(TAG, message);
        }
    }



    /**
     * 购买商品的监听
     */
    private class PayOnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {


            // Success needs a non-failed result and a purchase; the purchase JSON is sent with
            // status 10001 directly, without disposing the helper.
            if (result != null && !result.isFailure() && (info != null)) {
                //成功的
                payListener.sendPurchaseListener(PAY_STATUS_SUCCESS, info);
            } else if (result != null && result.getResponse() == -1005) {
                sendFailListener(PAY_STATUS_CANCEL, "取消支付");
            } else {
                //失败的
                sendFailListener("购买失败");
            }

            //消耗掉单次商品
            consumeAsync(info);
        }
    }



    /**
     * 查询商品信息的监听
     */

    private class PayQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // Owned products are consumed first, synchronously, before the new purchase is
            // launched.
            if (result != null && !result.isFailure() && inv != null) {
                //消耗过的商品
                consume(inv);

                //购买商品
                purchase();
            } else {
                sendFailListener("商品查询失败");
            }
        }
    }

    /**
     * 商品配置初始化之后的监听
     */
    private class PayOnIabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {

        public void onIabSetupFinished(IabResult result) {
            if (result != null && !result.isFailure()) {
                isStartSetup = true;
                logDebug("查询库存");
                queryInventory();
            } else {
                isStartSetup = false;
                sendFailListener("配置商品失败");
            }
        }
    }



    /**
     * 单次消耗之后的监听
     */
    private class PayOnConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        }
    }

}

package com.talsavia.pdk.api;

import static com.talsavia.pdk.api.StoreCheck.awaitMessage;
import static com.talsavia.pdk.api.StoreCheck.pay;
import static com.talsavia.pdk.api.StoreCheck.pressBack;
import static com.talsavia.pdk.api.StoreCheck.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.brivirio.CrazyGuess_TVP.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PtFacadeTest {
    @Test
    public void onCreateInitialisesTheSdkAndTheShippedKeysPassNoStoreCheck() throws Exception {
        UnityPlayer.messages.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, PtFacade.getInstance().context);
        assertEquals(MainActivity.verifyKey, PtFacade.verifyKey);
        assertEquals(PtFacade.defaultPayPlatform, PtFacade.getInstance().payPlatform);
        // The gamer query started from onCreate can't be signed with the shipped placeholder key.
        assertEquals("onFailure", awaitMessage("messgae", 5));
    }

    @Test
    public void requestWithNoPlatformIsRefusedWithTheStoresDescription() throws Exception {
        startGame();
        PtFacade.getInstance().payPlatform = "none";
        final BlockingQueue<String> failures = new LinkedBlockingQueue<String>();
        PtFacade.getInstance().requestPurchase(new PtProduct("gold_100", "100 Gold", "", "CNY", 600, 600, 1.0, 1), 1,
                new PtPurchaseListener<PtReceipt>() {
                    public void onSuccess(PtReceipt result) {
                    }

                    public void onCancel() {
                    }

                    public void onFailure(int errorCode, String message) {
                        failures.add(errorCode + " " + message);
                    }

                    public void onReady(int flag) {
                    }
                });
        // With neither platform the order is posted with no body.
        assertEquals("400 missing field: app", failures.poll(30, TimeUnit.SECONDS));
        awaitNoSdkWindow();
    }

    @Test
    public void paidOrderReachesUnityAndClosesBothWindows() throws Exception {
        MainActivity activity = startGame();
        activity.SDKRequest_BuyItem("gold_100", "100 Gold", 6);
        PaymentView view = awaitPaymentView();
        for (int i = 0; i < 100 && !view.isAttachedToWindow(); i++) {
            Thread.sleep(100);
        }
        assertTrue("the payment window does not show", view.isAttachedToWindow());
        String uuid = pay(null);
        assertEquals("gold_100," + uuid, awaitMessage("Request_BuyItem", 20));
        awaitNoSdkWindow();
    }

    @Test
    public void backOnThePaymentWindowCancelsAndStopsPolling() throws Exception {
        MainActivity activity = startGame();
        activity.SDKRequest_BuyItem("gold_500", "500 Gold", 24);
        PaymentView view = awaitPaymentView();
        pressBack(view);
        awaitMessage("SDKBackToBuyItem", 10);
        awaitNoSdkWindow();
        // Paid after back, the order is no longer polled, so the game gets no item.
        pay(null);
        Thread.sleep(7000);
        for (String message : UnityPlayer.messages) {
            assertFalse(message, message.contains("Request_BuyItem"));
        }
        // A new purchase polls again.
        activity.SDKRequest_BuyItem("hint_pack", "Hints", 1);
        awaitPaymentView();
        String uuid = pay(null);
        assertEquals("hint_pack," + uuid, awaitMessage("Request_BuyItem", 20));
    }

    @Test
    public void storeAnswersThatDoNotVerifyAreFailures() throws Exception {
        MainActivity activity = startGame();
        String storeKey = PtFacade.verifyKey;
        PtFacade.verifyKey = MainActivity.verifyKey;
        activity.SDKRequest_BuyItem("gold_100", "100 Gold", 6);
        awaitMessage("SDKHideLoading", 10);
        awaitNoSdkWindow();
        // The order verifies and its payment window shows; the next order check does not verify.
        PtFacade.verifyKey = storeKey;
        activity.SDKRequest_BuyItem("gold_100", "100 Gold", 6);
        awaitMessage("SDKHideLoading", 30);
        PtFacade.verifyKey = MainActivity.verifyKey;
        awaitMessage("SDKHideLoading", 10);
        pressBack(awaitPaymentView());
        awaitMessage("SDKBackToBuyItem", 10);
    }

    @Test
    public void unknownProductHidesLoading() throws Exception {
        MainActivity activity = startGame();
        activity.SDKRequest_BuyItem("no_such_item", "Nothing", 1);
        awaitMessage("SDKHideLoading", 30);
        awaitNoSdkWindow();
        assertNull(PtFacade.getInstance().paymentView);
    }

    @Test
    public void otherPlatformStartsItsPayAppAndAPaidOrderReachesUnity() throws Exception {
        ShadowBuild.setManufacturer("Talsavia");
        MainActivity activity = startGame();
        activity.SDKRequest_BuyItem("gold_500", "500 Gold", 24);
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            Thread.sleep(100);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no payment app started", intent);
        assertEquals(PtFacade.PAY_ACTION, intent.getAction());
        assertEquals("500 Gold", intent.getStringExtra("productName"));
        assertEquals("2400", intent.getStringExtra("price"));
        String uuid = pay(intent.getStringExtra("orderId"));
        assertEquals("gold_500," + uuid, awaitMessage("Request_BuyItem", 20));
    }

    static PaymentView awaitPaymentView() throws InterruptedException {
        for (int i = 0; i < 300 && PtFacade.getInstance().paymentView == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull("no payment window", PtFacade.getInstance().paymentView);
        return PtFacade.getInstance().paymentView;
    }

    static void awaitNoSdkWindow() throws InterruptedException {
        boolean open = true;
        for (int i = 0; i < 100 && open; i++) {
            Thread.sleep(100);
            open = false;
            for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
                open |= view instanceof LoadingView || view instanceof PaymentView;
            }
        }
        assertFalse("an SDK window is still open", open);
    }
}

package com.brivirio.CrazyGuess_TVP;

import static com.talsavia.pdk.api.StoreCheck.awaitMessage;
import static com.talsavia.pdk.api.StoreCheck.initSdk;
import static com.talsavia.pdk.api.StoreCheck.pay;
import static com.talsavia.pdk.api.StoreCheck.startGame;
import static org.junit.Assert.assertEquals;

import com.talsavia.pdk.api.PtFacade;
import com.talsavia.pdk.api.PtProduct;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void gamerInfoSucceedsOnlyWhenItVerifies() throws Exception {
        MainActivity activity = startGame();
        PtFacade.getInstance().requestGamerInfo(activity.new UserInfoListener());
        assertEquals("onSuccess", awaitMessage("messgae", 20));
        // Checked against the shipped key, the store's answer does not verify.
        initSdk(activity, MainActivity.verifyKey);
        PtFacade.getInstance().requestGamerInfo(activity.new UserInfoListener());
        assertEquals("onFailure", awaitMessage("messgae", 20));
    }

    @Test
    public void productListFillsPriceMap() throws Exception {
        MainActivity activity = startGame();
        PtFacade.getInstance().requestProductList(activity.new GetProductListener());
        Field field = MainActivity.class.getDeclaredField("priceMap");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, PtProduct> priceMap = (Map<String, PtProduct>) field.get(activity);
        for (int i = 0; i < 200 && priceMap.isEmpty(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        assertEquals("[gold_100, gold_500, hint_pack]", new TreeSet<String>(priceMap.keySet()).toString());
        assertEquals(2400, priceMap.get("gold_500").getPrice());
    }

    @Test
    public void billsListBothPaidOrders() throws Exception {
        MainActivity activity = startGame();
        activity.SDKRequest_GetBills("");
        assertEquals(";", awaitMessage("SDKGetBillsReturn", 20));
        String first = buyAndPay(activity, "gold_100");
        String second = buyAndPay(activity, "hint_pack");
        activity.SDKRequest_GetBills("");
        assertEquals(first + "," + second + ",;gold_100,hint_pack,", awaitMessage("SDKGetBillsReturn", 20));
    }

    /** Buys through Unity's call, pays once the payment window is ready, and waits for the item. */
    private static String buyAndPay(MainActivity activity, String productId) throws Exception {
        activity.SDKRequest_BuyItem(productId, productId, 6);
        awaitMessage("SDKHideLoading", 30);
        String uuid = pay(null);
        assertEquals(productId + "," + uuid, awaitMessage("Request_BuyItem", 20));
        return uuid;
    }
}

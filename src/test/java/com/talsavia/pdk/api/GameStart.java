package com.talsavia.pdk.api;

import static com.talsavia.pdk.api.StoreCheck.awaitMessage;
import static com.talsavia.pdk.api.StoreCheck.pressBack;
import static com.talsavia.pdk.api.StoreCheck.startGame;


import com.brivirio.CrazyGuess_TVP.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's start, not a test: the host's part under Robolectric. It starts MainActivity, begins
 * behind the store check, buys the item given by -Ditem, -Dtitle and -Dprice and asks for the bills
 * as Unity's scripts do, then presses the remote's back key on the payment window. The Unity
 * stand-in prints every message. Run: mvn -q test -Dtest=GameStart -Ditem=gold_100 -Dtitle=Gold -Dprice=6
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = startGame();
        activity.SDKRequest_BuyItem(System.getProperty("item", "gold_100"), System.getProperty("title", "100 Gold"),
                Integer.parseInt(System.getProperty("price", "6")));
        activity.SDKRequest_GetBills("");
        for (int i = 0; i < 300 && PtFacade.getInstance().paymentView == null; i++) {
            Thread.sleep(100);
        }
        PaymentView view = PtFacade.getInstance().paymentView;
        if (view == null) {
            System.out.println("No payment window: the store did not take the order.");
            return;
        }
        System.out.println("The payment window shows; pressing back.");
        pressBack(view);
        awaitMessage("SDKBackToBuyItem", 10);
    }
}

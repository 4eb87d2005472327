package com.talsavia.pdk.api;

import static org.junit.Assert.fail;

import com.brivirio.CrazyGuess_TVP.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/**
 * Starts the game as Android does and begins behind the store check: the SDK is initialised again
 * with a developer key pair made here and the store stand-in's public key.
 */
public final class StoreCheck {
    public static MainActivity startGame() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String developerKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        String storeKey = new String(Files.readAllBytes(Paths.get("target/store/public.key")));
        PtFacade.getInstance().init(activity, "crazyguess-" + UUID.randomUUID(), developerKey, storeKey);
        UnityPlayer.messages.clear();
        return activity;
    }

    /** The message of the next Unity call of this method, skipping others. */
    public static String awaitMessage(String method, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        for (String m; (m = UnityPlayer.messages.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
            if (m.startsWith("GameSounds(Clone)." + method + "(")) {
                return m.substring(m.indexOf('(', 18) + 1, m.length() - 1);
            }
        }
        fail("Unity got no " + method + " within " + seconds + " s");
        return null;
    }

    /** Pays an order through its payment link; with no order, the newest unpaid one. Returns its uuid. */
    public static String pay(String order) throws Exception {
        String query = order == null ? "" : "?order=" + order;
        return PtFacade.readStream(PtFacade.openStream("https://play.store-api.example/pay/" + query));
    }

    /** Buys through Unity's call, pays once the payment window shows, and waits for the item. */
    public static String buyAndPay(MainActivity activity, String productId) throws Exception {
        activity.SDKRequest_BuyItem(productId, productId, 6);
        awaitMessage("SDKHideLoading", 30);
        String uuid = pay(null);
        if (!(productId + "," + uuid).equals(awaitMessage("Request_BuyItem", 20))) {
            fail("Request_BuyItem does not name " + productId + " and " + uuid);
        }
        return uuid;
    }
}

package com.talsavia.pdk.api;

import static org.junit.Assert.fail;

import android.view.KeyEvent;
import android.view.View;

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
        initSdk(activity, new String(Files.readAllBytes(Paths.get("target/store/public.key"))));
        return activity;
    }

    /** Inits the SDK with a new app id, a developer key pair made here and this key for the store's answers. */
    public static void initSdk(MainActivity activity, String storeKey) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String developerKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        PtFacade.getInstance().init(activity, "crazyguess-" + UUID.randomUUID(), developerKey, storeKey);
        UnityPlayer.messages.clear();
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

    /** Presses the remote's back key on a window, on the window's own thread. */
    public static void pressBack(final View window) {
        window.post(new Runnable() {
            public void run() {
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
    }
}

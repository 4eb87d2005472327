/*
 * Stand-in for Unity's engine, not Unity itself: UnitySendMessage prints each message that the
 * Android side sends to the game's scripts and keeps it in messages for the host to read.
 */
package com.unity3d.player;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UnityPlayer {
    /** Each message as "object.method(message)", in the order sent. */
    public static final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

    /**
     * Real Unity calls that object's script method instead.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String text = gameObject + "." + method + "(" + message + ")";
        System.out.println("Unity: " + text);
        messages.add(text);
    }
}

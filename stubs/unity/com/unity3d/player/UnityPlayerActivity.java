/*
 * Stand-in for Unity's engine, not Unity itself: the Activity that hosts the game. The real one
 * runs the Unity player; this one only lets the game's Android code start.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}

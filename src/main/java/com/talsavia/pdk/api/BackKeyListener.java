/*
 * Dialog key listener that consumes nothing: onKey always returns false, so default key handling
 * runs.
 */
package com.talsavia.pdk.api;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}

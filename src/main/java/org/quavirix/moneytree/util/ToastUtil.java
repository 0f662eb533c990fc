/*
 * Shows a message at once as a long-duration toast in the given context.
 */
package org.quavirix.moneytree.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}

/*
 * Builds a dark spinner dialog with a loading message but does not show it; callers call show()
 * and later dismiss() themselves.
 */
package org.quavirix.moneytree.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadUtil {

    public static ProgressDialog create(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK); //创建一个弹窗对象
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //设置弹窗样式为圆型
        dialog.setMessage("加载中.."); //设置内容
        return dialog;
    }
}

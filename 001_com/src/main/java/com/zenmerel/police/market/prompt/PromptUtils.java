/*
 * Shows a short toast whose view comes from the current IPromptStyle and whose text goes into that
 * view's android.R.id.message TextView. Calls from other threads are re-posted to the main thread.
 * init must run before show, because show builds both the view and the Toast from the stored
 * Application.
 */
package com.zenmerel.police.market.prompt;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmerel.police.market.prompt.style.CenterPromptStyle;

/**
 * 提示工具：以当前样式显示一个短时提示，可在任意线程调用
 */
public final class PromptUtils {
    /**
     * The handler is bound to the main looper, so any Runnable posted to it runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Application application;
    /**
     * Used until setStyle replaces it; the field is static and shared by every caller.
     */
    private static IPromptStyle<? extends View> style = new CenterPromptStyle();

    public static void init(Application application) {
        PromptUtils.application = application;
    }

    public static void setStyle(IPromptStyle<? extends View> style) {
        PromptUtils.style = style;
    }

    /**
     * 显示提示，非主线程调用时转到主线程显示
     *
     * @param text 提示内容
     */
    public static void show(final CharSequence text) {
        // The re-posted call runs on the main thread, passes this check and then builds the toast.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        // The style is read when the prompt is shown, so a style set meanwhile applies to it.
        View view = style.createView(application);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        Toast toast = new Toast(application);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The toast is centred, then shifted vertically by the style's offset, which is 0 unless
        // the style overrides it.
        toast.setGravity(Gravity.CENTER, 0, style.getVerticalOffset());
        toast.show();
    }
}

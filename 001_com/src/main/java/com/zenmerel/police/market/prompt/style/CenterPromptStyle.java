/*
 * Builds the message view for a centered prompt: a TextView with near-opaque white text in a
 * rounded, translucent black box. Each size is given in dp or sp and turned into pixels with the
 * context's display metrics. The API-level checks pick the newer padding and background setters
 * where the platform has them.
 */
package com.zenmerel.police.market.prompt.style;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmerel.police.market.prompt.IPromptStyle;

public class CenterPromptStyle implements IPromptStyle<View> {
    /**
     * 创建消息视图
     *
     * @param context 上下文，用于创建视图
     * @return 所创建的视图
     */
    @Override
    public View createView(final Context context) {
        TextView messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(0xEEFFFFFF);
        // The 14sp size is converted to pixels and then set in pixel units, so the user's font
        // scale still applies; at density 2 and font scale 1 this is 28px.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14F, context.getResources().getDisplayMetrics()));
        // The cast truncates, so at density 1.33 the 24dp padding is 31.92 and becomes 31 pixels.
        int hPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.getResources().getDisplayMetrics());
        int vPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.getResources().getDisplayMetrics());
        // Relative padding exists from API 17; older versions fall back to left and right padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            messageView.setPaddingRelative(hPadding, vPadding, hPadding, vPadding);
        } else {
            messageView.setPadding(hPadding, vPadding, hPadding, vPadding);
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageView.setLayoutParams(lp);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(0x88000000);
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, context.getResources().getDisplayMetrics());
        backgroundDrawable.setCornerRadius(cornerRadius);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            messageView.setBackground(backgroundDrawable);
        } else {
            messageView.setBackgroundDrawable(backgroundDrawable);
        }
        // Elevation exists only from API 21, so older devices show the box without the 3dp raise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3F, context.getResources().getDisplayMetrics());
            messageView.setZ(elevation);
        }
        messageView.setMaxLines(5);
        return messageView;
    }
}

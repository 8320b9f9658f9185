/*
 * Builds a compact prompt view whose background and text colours come from the constructor, and
 * reports how far down the screen it should be offset. createView reads the two colour fields on
 * each call, so a subclass that changes them affects every view made afterwards. getVerticalOffset
 * reads the screen height from the application held by ApplicationHolder.
 */
package com.zenmerel.police.market.prompt.style;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmerel.police.market.prompt.IPromptStyle;
import com.zenmerel.police.market.utils.ApplicationHolder;

import java.math.BigDecimal;

public class ColoredPromptStyle implements IPromptStyle<View> {

    @ColorInt
    protected int backgroundColor, msgColor;

    public ColoredPromptStyle(@ColorInt int backgroundColor, @ColorInt int msgColor) {
        this.backgroundColor = backgroundColor;
        this.msgColor = msgColor;
    }

    /**
     * 创建消息视图
     *
     * @param context 上下文，用于创建视图
     * @return 所创建的视图
     */
    @Override
    public View createView(final Context context) {
        final TextView messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        // Dropping font padding keeps the box tight around the text, so the 6dp vertical padding
        // is the only space above and below it.
        messageView.setIncludeFontPadding(false);
        messageView.setGravity(Gravity.BOTTOM);
        messageView.setTextColor(msgColor);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
        int hPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, context.getResources().getDisplayMetrics());
        int vPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6F, context.getResources().getDisplayMetrics());
        messageView.setPaddingRelative(hPadding, vPadding, hPadding, vPadding);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageView.setLayoutParams(lp);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(backgroundColor);
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        backgroundDrawable.setCornerRadius(cornerRadius);
        messageView.setBackground(backgroundDrawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Zero dp is zero pixels at any density, so the view gets no raise above its siblings.
            float elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0F, context.getResources().getDisplayMetrics());
            messageView.setZ(elevation);
        }
        messageView.setMaxLines(5);
        return messageView;
    }

    /**
     * 获取相对于Y轴的偏移量：屏幕高度的四分之一，取不到应用时为280
     *
     * @return Y轴偏移量
     */
    @Override
    public int getVerticalOffset() {
        // 280 pixels is returned when no application is held.
        int offset = 280;
        Application application = ApplicationHolder.getApplication();
        if (application != null) {
            int screenHeight = application.getResources().getDisplayMetrics().heightPixels;
            try {
                // ROUND_UP rounds the quarter upward, so a 1921-pixel screen gives 480.25,
                // returned as 481.
                offset = new BigDecimal(screenHeight).divide(new BigDecimal(4), 0, BigDecimal.ROUND_UP).intValue();
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback uses integer division, which truncates, so 1921 gives 480 here.
                offset = screenHeight / 4;
            }
        }
        return offset;
    }
}

package com.zenmerel.police.auth.sdk.mark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.zenmerel.police.auth.sdk.AppUtils;
import com.zenmerel.police.auth.sdk.AuthUtils;

/**
 * Full-size view that draws the app's label and the time as a light, slanted watermark repeated
 * over the screen. It is not clickable, so touches pass to the views below.
 */
public class AuthMarkView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String markText;
    private final int screenWidth;
    private final int screenHeight;

    public AuthMarkView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClickable(false);
        setFocusable(false);
        // Alpha 0x26 is 38 of 255, about 15% opacity.
        paint.setColor(Color.argb(0x26, 0x80, 0x80, 0x80));
        paint.setTextSize(AppUtils.spToPx(context, 14));
        // Label and time are fixed here, so every redraw shows the time the view was built.
        markText = String.format("%s %s", AuthUtils.getAppLabel(context), AuthUtils.formatTime(System.currentTimeMillis()));
        screenWidth = AppUtils.getScreenWidth(context);
        screenHeight = AppUtils.getScreenHeight(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After release both markText and paint are null, so this check keeps a late draw from
        // touching paint.
        if (markText == null) return;
        // Example: a 200 px label at 28 px text size gives copies 284 px apart and rows 168 px
        // apart.
        float stepX = paint.measureText(markText) + paint.getTextSize() * 3;
        float stepY = paint.getTextSize() * 6;
        // The canvas is turned about the screen's centre, so the rows are laid over the whole
        // diagonal to leave no corner uncovered.
        int diagonal = (int) Math.hypot(screenWidth, screenHeight);
        canvas.save();
        canvas.rotate(-30, screenWidth / 2f, screenHeight / 2f);
        for (float y = -diagonal / 2f; y < screenHeight + diagonal / 2f; y += stepY) {
            for (float x = -diagonal / 2f; x < screenWidth + diagonal / 2f; x += stepX) {
                canvas.drawText(markText, x, y, paint);
            }
        }
        canvas.restore();
    }

    /**
     * 释放水印内容并从父布局中移除
     */
    public void release() {
        markText = null;
        paint = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}

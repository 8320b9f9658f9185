/*
 * A Dialog whose layout is built in code as a vertical column with a title, a message and a
 * horizontal row of buttons. The setters return this, so callers can chain title, message and
 * button texts before calling show. Each button gets an ItemClickListener made with this dialog
 * and its index. setOnDialogClickListener stores the listener in the package-visible
 * dialogClickListener field.
 */
package com.zenmerel.police.market.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * SDK的提示弹窗，界面在代码中创建：标题、内容及每个按钮文字对应的一个按钮。点击按钮不会自动关闭弹窗。
 */
public class UpIfaceHelper extends Dialog {
    /**
     * Package-visible, so code in this package outside the class can read it.
     */
    onDialogClickListener dialogClickListener;
    onInputCompleteListener inputCompleteListener;
    boolean inputMode = false;
    EditText inputView;

    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout buttonLayout;

    public UpIfaceHelper(Context context) {
        super(context);
        // Android requires window features to be requested before any content is set, so this call
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp is converted to pixels once and used for the outer padding and for the space above
        // and below the message.
        int padding = dpToPx(16);
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dpToPx(8));
        rootLayout.setBackground(background);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        rootLayout.addView(titleView);
        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setPadding(0, padding, 0, padding);
        rootLayout.addView(messageView);
        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(buttonLayout);
        // The content is fixed at 300dp wide and its height wraps the title, message and buttons.
        setContentView(rootLayout, new ViewGroup.LayoutParams(dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public UpIfaceHelper setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    public UpIfaceHelper setMessageText(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * 每个文字对应一个按钮，按钮序号即文字在数组中的位置
     */
    public UpIfaceHelper setButtonTexts(String[] buttonTexts) {
        // Old buttons are removed first, so a second call replaces the row instead of adding to
        // it.
        buttonLayout.removeAllViews();
        for (int i = 0; i < buttonTexts.length; i++) {
            Button button = new Button(getContext());
            button.setText(buttonTexts[i]);
            // The index is passed twice; it is also the position that MainThreadTask tests for.
            button.setOnClickListener(new ItemClickListener(this, i, i));
            // Width 0 with weight 1 makes the buttons share the row equally, for example two
            // buttons each take half.
            buttonLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return this;
    }

    public void setOnDialogClickListener(onDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    /**
     * applyDimension multiplies by the screen density and the cast drops any fraction, so 16dp at
     * density 2.625 gives 42px.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public interface onDialogClickListener {
        void click(boolean isButtonClick, int position);
    }

    public interface onInputCompleteListener {
        void onComplete(int index, String text);
    }
}

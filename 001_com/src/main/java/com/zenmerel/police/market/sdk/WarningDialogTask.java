/*
 * Shows a warning dialog with the given message on the activity held by MarketConfigure. Its
 * single button reports the confirmation to MarketConfigure and closes the dialog.
 */
package com.zenmerel.police.market.sdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zenmerel.police.market.utils.LogUtils;

final class WarningDialogTask implements Runnable {
    final String message;

    WarningDialogTask(final String msg) {
        this.message = msg;
    }

    @Override
    public void run() {
        // A dialog cannot be shown on a finishing or destroyed activity, so the task returns
        // without showing anything.
        if (MarketConfigure.activity.isFinishing() || MarketConfigure.activity.isDestroyed()) {
            return;
        }

        //库UI界面
        final UpIfaceHelper dialogRef = new UpIfaceHelper(MarketConfigure.activity);
        dialogRef.setCanceledOnTouchOutside(false);
        dialogRef.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Consuming the first back press keeps the warning on screen until its button is
                // pressed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        //提示信息
        dialogRef.setTitleText("警告").setMessageText(message).setButtonTexts(new String[]{"确定"});
        dialogRef.setOnDialogClickListener(new UpIfaceHelper.onDialogClickListener() {
            @Override
            public void click(boolean isButtonClick, int position) {
                LogUtils.logWithCallerName("MarketResponse = " + isButtonClick + position);
                // The confirmation is reported first, and then the dialog is closed by hand.
                if (position == 0) {
                    MarketConfigure.onWarningConfirmed();
                    dialogRef.dismiss();
                }
            }
        });
        dialogRef.show();
    }
}

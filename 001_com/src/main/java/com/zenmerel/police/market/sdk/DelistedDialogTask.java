/*
 * Shows a dialog on the activity held by MarketConfigure saying the application has been delisted,
 * with one button that exits the application.
 */
package com.zenmerel.police.market.sdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zenmerel.police.market.utils.LogUtils;

final class DelistedDialogTask implements Runnable {
    @Override
    public void run() {
        //库UI界面
        final UpIfaceHelper dialogRef = new UpIfaceHelper(MarketConfigure.activity);
        dialogRef.setCanceledOnTouchOutside(false);
        dialogRef.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Touches outside are ignored and the first back press is consumed, so the dialog
                // cannot be dismissed either way; repeated key events return false and go to
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        //提示信息
        dialogRef.setTitleText("提示信息").setMessageText("应用已下架.").setButtonTexts(new String[]{"确定"});
        dialogRef.setOnDialogClickListener(new UpIfaceHelper.onDialogClickListener() {
            @Override
            public void click(boolean isButtonClick, int position) {
                LogUtils.logWithCallerName("MarketResponse = " + isButtonClick + position);
                // Position 0 is the only button, so pressing it exits; any other position is only
                // logged.
                if (position == 0) {
                    MarketConfigure.exitApplication();
                }
            }
        });
        dialogRef.show();
    }
}

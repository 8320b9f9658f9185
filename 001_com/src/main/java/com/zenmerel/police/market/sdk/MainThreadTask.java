/*
 * Builds and shows the upgrade dialog on the main thread from the static update fields in
 * MarketConfigure. The dialog cannot be closed by BACK or by a touch outside it. A click either
 * opens the market UI through MarketConfigure.openMarketUi or posts a CancelTask to
 * MarketConfigure.mainHandler.
 */
package com.zenmerel.police.market.sdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zenmerel.police.market.utils.LogUtils;

/**
 * Shows the upgrade dialog from the update parameters held by MarketConfigure. A forced upgrade
 * offers only the update button; otherwise the user may also cancel.
 */
final class MainThreadTask implements Runnable {
    @Override
    public void run() {
        // Showing a dialog on a finishing or destroyed activity fails, so the task does nothing in
        // that case.
        if (MarketConfigure.activity.isFinishing() || MarketConfigure.activity.isDestroyed()) {
            return;
        }

        //库UI界面
        final UpIfaceHelper dialogRef = new UpIfaceHelper(MarketConfigure.activity);
        dialogRef.setCanceledOnTouchOutside(false);
        dialogRef.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes BACK so the dialog closes only through its buttons.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        // installMode 1 marks a forced upgrade.
        final boolean forceUpgrade = MarketConfigure.installMode == 1;
        //更新信息
        dialogRef.setTitleText("发现新版本").setMessageText(String.format("应用名称：%s\n新版本：%s\n大小：%s\n更新内容：%s",
                MarketConfigure.appNameParam, MarketConfigure.verNameParam,
                MarketConfigure.appSizeParam, MarketConfigure.verLogParam))
                .setButtonTexts(forceUpgrade ? new String[]{"立即更新"} : new String[]{"取消", "立即更新"});
        dialogRef.setOnDialogClickListener(new UpIfaceHelper.onDialogClickListener() {
            @Override
            public void click(boolean isButtonClick, int position) {
                LogUtils.logWithCallerName("MarketResponse = " + isButtonClick + position);
                // UpIfaceHelper buttons do not close the dialog by themselves, so every click
                // dismisses it here first.
                dialogRef.dismiss();
                // Non-forced layout: position 0 is 取消 and position 1 is 立即更新. Forced layout: the
                // only button is 立即更新 at position 0, so the forceUpgrade test sends every click to
                // the market.
                if (forceUpgrade || position == 1) {
                    MarketConfigure.openMarketUi();
                } else {
                    MarketConfigure.mainHandler.post(new CancelTask());
                }
            }
        });
        dialogRef.show();
    }
}

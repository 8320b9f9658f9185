/*
 * Tells the result listener about a confirmed warning through onWarning and then onConfirm with
 * WARNING, when a listener is set.
 */
package com.zenmerel.police.market.sdk;

import com.zenmerel.police.market.utils.StateType;

final class WarningConfirmTask implements Runnable {
    @Override
    public void run() {
        if (MarketConfigure.resultListener != null) {
            MarketConfigure.resultListener.onWarning();
            MarketConfigure.resultListener.onConfirm(StateType.WARNING);
        }
    }
}

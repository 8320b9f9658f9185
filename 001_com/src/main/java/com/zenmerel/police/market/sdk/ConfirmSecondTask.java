/*
 * Reports TO_INSTALL to the result listener through onConfirm, and skips the call when no listener
 * is registered.
 */
package com.zenmerel.police.market.sdk;

import com.zenmerel.police.market.utils.StateType;

final class ConfirmSecondTask implements Runnable {
    @Override
    public void run() {
        if (MarketConfigure.resultListener != null) {
            MarketConfigure.resultListener.onConfirm(StateType.TO_INSTALL);
        }
    }
}

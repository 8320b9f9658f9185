/*
 * Reports a cancel to the result listener through onCancel and then onConfirm with CANCEL, and
 * does nothing when no listener is set.
 */
package com.zenmerel.police.market.sdk;

import com.zenmerel.police.market.utils.StateType;

final class CancelTask implements Runnable {
    @Override
    public void run() {
        if (MarketConfigure.resultListener != null) {
            MarketConfigure.resultListener.onCancel();
            MarketConfigure.resultListener.onConfirm(StateType.CANCEL);
        }
    }
}

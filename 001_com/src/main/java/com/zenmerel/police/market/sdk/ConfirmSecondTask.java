package com.zenmerel.police.market.sdk;

/**
 * Notifies the result listener with result code 2.
 */
final class ConfirmSecondTask implements Runnable {
    @Override
    public void run() {
        if (MarketConfigure.resultListener != null) {
            MarketConfigure.resultListener.onConfirm(2);
        }
    }
}

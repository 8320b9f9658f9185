package com.zenmerel.police.market.sdk;

/**
 * Notifies the result listener with result code 1.
 */
final class ConfirmFirstTask implements Runnable {
    @Override
    public void run() {
        if (MarketConfigure.resultListener != null) {
            MarketConfigure.resultListener.onConfirm(1);
        }
    }
}

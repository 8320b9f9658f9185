package com.zenmerel.police.market.callback;

/**
 * 应用中心更新检测结果回调，由接入应用实现
 */
public abstract class AbstractMarketResult {
    /**
     * 更新检测或错误结果
     *
     * @param result JSON结果
     */
    public abstract void onResult(String result);

    /**
     * 更新检测结果及是否有新版本
     *
     * @param result       JSON结果
     * @param newVerExists 是否存在新版本
     */
    public abstract void onResult(String result, boolean newVerExists);

    /**
     * 用户操作结果
     *
     * @param stateType 1：前往下载，2：前往安装，3：取消操作，4：警告确认
     * @see com.zenmerel.police.market.utils.StateType
     */
    public abstract void onConfirm(int stateType);

    /**
     * 取消更新
     */
    public abstract void onCancel();

    /**
     * 警告确认
     */
    public abstract void onWarning();
}

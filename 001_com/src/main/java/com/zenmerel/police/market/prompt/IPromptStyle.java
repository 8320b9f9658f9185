package com.zenmerel.police.market.prompt;

import android.content.Context;
import android.view.View;

/**
 * 提示框样式
 *
 * @param <V> 提示视图类型，其中显示文字的视图的id为android.R.id.message
 */
public interface IPromptStyle<V extends View> {
    /**
     * 创建消息视图
     *
     * @param context 上下文，用于创建视图
     * @return 所创建的视图
     */
    V createView(Context context);

    /**
     * 获取相对于屏幕中心Y轴的偏移量，默认不偏移
     *
     * @return Y轴偏移量
     */
    default int getVerticalOffset() {
        // Zero keeps the prompt at the screen centre, because PromptUtils passes this value as the
        // Toast y offset.
        return 0;
    }
}

package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 适配项目持有器接口
 *
 * @param <T> 数据类型
 */
public interface ItemHolder<T> {
    /**
     * 创建视图
     *
     * @param parent 父组件
     * @return 创建的视图
     */
    View createView(ViewGroup parent);

    /**
     * 视图已创建
     */
    void onViewCreated();

    /**
     * 绑定数据
     *
     * @param data 数据
     * @param position 位置
     */
    void bind(T data, int position);

    /**
     * 点击事件
     */
    void onClicked();
}

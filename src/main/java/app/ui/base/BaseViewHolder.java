/*
 * Base RecyclerView holder. The constructor runs bindViews, which takes the item view's context,
 * stores itemView cast to VB and then calls the onInit hook. An adapter then injects a handler, a
 * context and a click listener. Each bind stores the data, makes the item clickable and calls
 * onBindData followed by onBound. The post helpers pass work to ThreadUtil with the injected
 * handler, and observeAttach forwards window attach and detach to the onAttached and onDetached
 * hooks.
 */
package app.ui.base;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.activity.ItemClickListener;
import app.util.NetworkUtil;
import app.util.ThreadUtil;

import java.util.List;

/**
 * 基础视图保持者抽象类，提供统一的视图创建、数据绑定、事件处理和生命周期管理；
 * 子类可继承此类简化ViewHolder开发，减少重复代码。
 *
 * @param <T> 列表项数据类型
 * @param <VB> 当前保持者持有的视图类型
 */
public abstract class BaseViewHolder<T, VB extends View> extends RecyclerView.ViewHolder
{
    /**
     * Null until setHandler runs; post and postDelayedTask pass it straight to ThreadUtil.
     */
    public Handler handler;
    /**
     * First taken from itemView in bindViews, then overwritten by whatever setContext receives;
     * getResources and the string helpers read it, so it must be non-null when they are called.
     */
    public Context context;
    public VB view; // 视图对象，即itemView
    /**
     * Set by bind; the click handler ignores taps while it is still null.
     */
    public T data; // 当前绑定的数据实体
    public RecyclerView.Adapter adapter = null;
    public ItemClickListener<T> listener; // 事件监听器
    /**
     * Written only by setPosition; bind does not update it.
     */
    public int bindPosition = 0; // 数据绑定位置记录

    /**
     * 构造方法，初始化视图保持者
     *
     * @param itemView 保持者视图
     */
    public BaseViewHolder(View itemView)
    {
        super(itemView);
        // Runs inside the superclass constructor, so an overridden onInit executes before the
        // subclass's own field initializers and constructor body.
        bindViews(); // 调用初始化方法
    }

    /**
     * 设置数据绑定位置
     */
    public BaseViewHolder<T, VB> setPosition(int position)
    {
        bindPosition = position;
        return this;
    }

    /**
     * 查找保持者内的子视图，需在保持者布局加载后调用
     */
    public final <V extends View> V findView(int id)
    {
        // The result type is inferred at the call site with no check here, so asking for the wrong
        // view type fails with a ClassCastException where the result is used.
        return itemView.findViewById(id);
    }

    /**
     * 获取上下文
     */
    public Context getContext()
    {
        return context;
    }

    /**
     * 获取资源对象
     */
    public Resources getResources()
    {
        return getContext().getResources();
    }

    /**
     * 获取字符串资源内容
     */
    public String getString(int resourceId)
    {
        return getResources().getString(resourceId);
    }

    /**
     * 获取指定格式内容的字符串资源
     */
    public String getFormattedString(int resourceId, Object... formatArgs)
    {
        return getResources().getString(resourceId, formatArgs);
    }

    /**
     * 执行绑定保持者视图的组件初始化操作
     */
    public void bindViews()
    {
        // 获取上下文
        context = itemView.getContext();
        // 子类可通过onInit()进行自定义初始化
        // 获取绑定的视图
        @SuppressWarnings("unchecked")
        VB bindingView = (VB) itemView;
        // The cast is unchecked because of erasure; a mismatch between itemView and VB only
        // surfaces when view is used as a VB.
        view = bindingView;
        // 调用初始化方法
        onInit();
    }

    /**
     * 检查当前网络是否可用
     */
    public boolean isNetworkConnected()
    {
        return NetworkUtil.getInstance().isConnected();
    }

    /**
     * 投递命令，在主线程中执行
     */
    public void post(Runnable action)
    {
        ThreadUtil.post(handler, action);
    }

    /**
     * 投递延时任务，在主线程中执行
     */
    public void postDelayedTask(Runnable action)
    {
        ThreadUtil.postDelayed(handler, action);
    }

    /**
     * 设置上下文
     *
     * @param context 上下文
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * 绑定数据实体
     *
     * @param data 数据实体
     * @param position 位置索引
     */
    public void bind(T data, int position)
    {
        // 保存数据实体
        this.data = data;
        // 启用点击事件
        itemView.setClickable(true);
        // 绑定单项数据
        onBindData(data);
        // 绑定完成回调
        onBound();
    }

    /**
     * 监听当前保持者视图附加到窗口和从窗口分离的状态
     */
    public BaseViewHolder<T, VB> observeAttach(FragmentManager fragmentManager)
    {
        // Each call registers another listener, so calling it twice delivers every attach and
        // detach twice.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
                onAttached(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                onDetached(v);
            }
        });
        return this;
    }

    /**
     * 为保持者绑定一个任务队列，一般都是从适配器绑定到保持者
     */
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * 为当前保持者绑定事件监听器
     */
    public BaseViewHolder<T, VB> setListener(ItemClickListener<T> listener)
    {
        this.listener = listener;
        // The click listener is installed only once. Because it reads the listener field at tap
        // time, a later setListener switches the target without stacking handlers.
        if (this.listener != null && !itemView.hasOnClickListeners())
        {
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (data == null)
                        return;
                    // getAdapterPosition reports the holder's current place in the adapter and can
                    // be RecyclerView.NO_POSITION while an update is pending.
                    BaseViewHolder.this.listener.onItemClick(v, getAdapterPosition(), data);
                }
            });
        }
        return this;
    }

    /**
     * 数据变化时调用
     *
     * @param item 新数据
     */
    public void onDataChanged(T item)
    {
        // 子类重写此方法处理数据变化
    }

    /**
     * 初始化视图容器内的组件，用于子类扩展
     */
    public void onInit()
    {
        // 子类如有需要则重写
    }

    /**
     * 视图附加到窗口时调用
     */
    public void onAttached(View view)
    {
    }

    /**
     * 视图从窗口分离时调用
     */
    public void onDetached(View view)
    {
    }

    /**
     * 当保持者绑定完成时调用，在onBindData之后
     */
    public void onBound()
    {
    }

    /**
     * 绑定数据到视图中，在onBound之前调用
     */
    public void onBindData(T data)
    {
    }

    /**
     * 绑定列表数据，子类可重写
     */
    public void onBindList(List<T> items, int position)
    {
    }

    /**
     * 仅处理差异数据的局部绑定逻辑；
     * 调用时机：局部刷新且刷新的负载不为空时触发
     * 子类可重写此方法，实现当前控件的差异属性更新（如仅改文本/显示状态）
     *
     * @param item 新设置的差异数据（仅包含需要更新的字段）
     */
    public void onPartialBind(T item, int position)
    {
        // 基类无默认逻辑
    }

}

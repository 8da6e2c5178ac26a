package app.ui.base;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.activity.ItemClickListener;
import app.data.DataItem;

import java.util.HashMap;
import java.util.List;

/**
 * 基础列表适配器，统一管理RecyclerView的ViewHolder创建、数据绑定、点击事件等逻辑；
 * 子类可继承此类简化列表适配器开发，减少重复代码。
 *
 * @param <T> 列表项数据类型
 */
public class ItemAdapter<T extends DataItem> extends RecyclerView.Adapter<BaseViewHolder>
{
    // 视图持有者缓存，key为标识，value为对应的BaseViewHolder实例
    public HashMap<String, BaseViewHolder> holders;
    // 列表数据源
    public List<T> items = null;
    // Handler用于异步任务或主线程切换
    public Handler handler = null;
    // 上下文，用于创建视图和资源
    public Context context = null;
    // 布局填充器，用于动态加载列表项布局
    public LayoutInflater inflater = null;
    // 列表项点击事件监听器
    public ItemClickListener<T> listener = null;
    // 标记创建itemView时是否传入parent；true时将parent传入inflater.inflate()，false则传入null
    public boolean inflateWithParent = true;

    /**
     * 获取指定位置的列表项数据；
     *
     * @param index 列表项位置
     * @return 列表项数据
     */
    public T getItem(int index)
    {
        // No bounds or null check. setItems must be called before the adapter is attached.
        return items.get(index);
    }

    /**
     * 填充列表项布局；
     *
     * @param context 上下文（可用于创建LayoutInflater）
     * @param layoutResId 布局资源ID
     * @param parent 父视图，用于确定布局参数；可为null
     * @return 填充后的视图实例
     */
    public View inflateItemView(Context context, int layoutResId, ViewGroup parent)
    {
        // 按需创建LayoutInflater（懒加载，避免每次调用重复创建）
        if (inflater == null)
        {
            // The inflater comes from the first context seen and is reused afterwards.
            inflater = LayoutInflater.from(context);
        }

        // 根据标记决定是否传入parent，这会影响inflate时的LayoutParams生成：
        // 传入parent时：LayoutParams根据parent的类型和布局参数生成
        ViewGroup actualParent = inflateWithParent ? parent : null;

        // attachToRoot is false because RecyclerView attaches item views itself. The parent only
        // supplies the LayoutParams.
        return inflater.inflate(layoutResId, actualParent, false);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position)
    {
        // A bind that throws is logged and swallowed, leaving the holder showing whatever it had
        // before.
        try
        {
            // 根据位置获取对应的数据实体并传递给holder绑定数据
            T item = getItem(position);
            // bindItem runs first, then holder.bind stores the data and calls onBindData and
            // onBound.
            bindItem(holder, item);
            holder.bind(item, position);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads)
    {
        // 防空判断：当局部刷新的负载为空时，回退到全量刷新
        if (payloads == null || payloads.isEmpty())
        {
            // With no payloads, the base class falls back to the two-argument onBindViewHolder, a
            // full bind.
            super.onBindViewHolder(holder, position, payloads);
        } else
        {
            // Only the first payload is used. The cast is unchecked, so a payload of another type
            // fails inside onPartialBind and is caught here.
            try
            {
                // 获取局部刷新的新数据
                // get(0)对应你传入到notifyItemChanged里的负载对象
                T newItem = (T) payloads.get(0);
                // 调用holder的局部刷新方法，仅更新差异部分
                holder.onPartialBind(newItem, position);
            } catch (Exception e)
            {
                // 捕获异常并打印
                e.printStackTrace();
            }
        }
    }

    /**
     * A positive id from getItemLayoutId wins, otherwise createItemView is used. With both
     * defaults, createViewHolder returns null and the setters below throw, so subclasses must
     * override them.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // 根据viewType获取对应的布局资源ID；如果布局资源ID有效，则填充该布局
        int layoutResId = getItemLayoutId(parent.getContext(), viewType);

        // 创建对应样式的视图
        View itemView = layoutResId > 0
                ? inflateItemView(parent.getContext(), layoutResId, parent) : createItemView(parent.getContext(), viewType);

        // 根据视图类型创建对应的ViewHolder，并注入上下文和事件监听
        BaseViewHolder holder = createViewHolder(itemView, viewType);
        // Handler, context and listener are copied when the holder is created. Later setter calls
        // affect only holders created afterwards.
        holder.setHandler(handler);
        holder.setContext(context);
        holder.setListener(listener);
        return holder;
    }

    /**
     * 设置列表数据源；
     *
     * @param items 数据列表
     */
    public void setItems(List<T> items)
    {
        this.items = items;
    }

    /**
     * 设置上下文；
     *
     * @param context 上下文
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * 设置Handler，用于异步任务或主线程切换；
     *
     * @param handler 用于任务队列的Handler实例
     */
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * 设置是否在创建列表项视图时传入parent；
     * 可用于控制视图布局时的父部件约束，防止布局参数异常。
     *
     * @param inflate true表示传入parent，false表示不传入
     */
    public void setInflateWithParent(boolean inflate)
    {
        // Only affects the inflation path; views from createItemView ignore it.
        inflateWithParent = inflate;
    }

    /**
     * 设置视图持有者缓存；
     *
     * @param holders 视图缓存Map
     */
    public void setHolders(HashMap<String, BaseViewHolder> holders)
    {
        this.holders = holders;
    }

    /**
     * 设置列表项点击事件监听器；
     *
     * @param listener 事件监听器
     */
    public void setListener(ItemClickListener<T> listener)
    {
        this.listener = listener;
    }

    /**
     * 绑定列表项数据到视图保持者；
     * 子类需实现此方法以更新UI，如设置文本、图片等。
     *
     * @param holder 视图保持者
     * @param item 数据对象
     */
    public void bindItem(BaseViewHolder holder, T item)
    {
    }

    /**
     * 判断当前适配器是否需要显示空列表样式；
     * 子类可重写此方法控制空列表UI的显示逻辑
     *
     * @return true表示需要显示空列表样式，false表示不显示空列表样式
     */
    public boolean shouldShowEmpty()
    {
        // By default the empty-state style is never requested.
        return false;
    }

    /**
     * 根据视图类型创建对应的ViewHolder；
     * 子类需重写此方法创建特定的ViewHolder实例。
     *
     * @param itemView 列表项视图
     * @param viewType 视图类型标识
     * @return ViewHolder实例
     */
    public BaseViewHolder createViewHolder(View itemView, int viewType)
    {
        return null;
    }

    /**
     * 获取列表项的布局资源ID；
     *
     * @param context 上下文
     * @param viewType 视图类型标识
     * @return 布局资源ID
     */
    public int getItemLayoutId(Context context, int viewType)
    {
        return 0;
    }

    /**
     * 创建列表项视图；
     *
     * @param context 上下文
     * @param viewType 视图类型标识
     * @return 视图实例
     */
    public View createItemView(Context context, int viewType)
    {
        return null;
    }
}

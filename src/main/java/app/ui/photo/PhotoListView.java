/*
 * RelativeLayout that fills itself with a vertical ListRecyclerView of photos. The adapter holds
 * the same photos list object, so setEntityData refills that list in place and then notifies the
 * adapter. Items are ImageItemView views wrapped in PhotoPagerHolder, and a tap opens the preview
 * for the whole list at the tapped position. The layout manager swallows layout exceptions and
 * caps smooth-scroll duration.
 */
package app.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.tool.bean.community.PhotoBean;

import app.activity.ItemClickListener;
import app.ui.icon.ImageItemView;
import app.ui.base.BaseViewHolder;
import app.ui.base.ItemAdapter;
import app.ui.base.ListRecyclerView;
import app.ui.page.PhotoPreviewFragment;
import app.viewer.photo.PhotoPagerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片列表视图：以RecyclerView展示图片列表
 */
public class PhotoListView extends RelativeLayout implements ItemClickListener<PhotoBean>
{
    // 图片数据列表
    private ArrayList<PhotoBean> photos = new ArrayList<>();
    /**
     * Assigned from getLayoutManager in init; the smooth scroller below reads this field for its
     * direction vector.
     */
    private LinearLayoutManager layoutManager;
    private ListRecyclerView recyclerView; // 列表组件
    private ItemAdapter adapter;
    private Context context;
    /**
     * Bound to the constructing thread's looper and handed to the adapter, which passes it on to
     * each holder.
     */
    private Handler handler = new Handler();
    // 视图缓存
    private HashMap<String, PhotoPagerHolder> viewCache = new HashMap<>();

    public PhotoListView(Context context)
    {
        super(context);
        // Descendants are blocked from taking focus, even focusable ones.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        this.context = context;
        init(context);
    }

    /**
     * 初始化列表
     */
    private void init(Context context)
    {
        recyclerView = new ListRecyclerView(context);
        // The list does not pass nested scroll events on to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // 初始化列表适配器
        adapter = new ItemAdapter<PhotoBean>()
        {
            @Override
            public BaseViewHolder createViewHolder(View itemView, int viewType)
            {
                // getItemLayoutId is not overridden and returns 0, so onCreateViewHolder builds
                // each item through createItemView instead of inflating a layout.
                return new PhotoPagerHolder(itemView);
            }

            @Override
            public int getItemViewType(int position)
            {
                // 返回UI样式
                return 0;
            }

            @Override
            public View createItemView(Context context, int viewType)
            {
                // 创建视图
                return new ImageItemView(context);
            }
        };
        // The adapter keeps this exact list, which is why setEntityData mutates it instead of
        // replacing it.
        adapter.setItems(photos);
        adapter.setHandler(handler);
        adapter.setContext(context);
        adapter.setHolders(viewCache);
        // 初始化事件监听
        adapter.setListener(this);
        // 设置布局管理器
        layoutManager = getLayoutManager();
        // getLayoutManager builds a new instance on every call; this one is kept in the field the
        // scroller relies on.
        recyclerView.setLayoutManager(layoutManager);
        // 设置列表适配器
        recyclerView.setAdapter(adapter);
        // 添加列表到根布局
        addView(recyclerView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
    }

    public static PhotoListView newInstance(Activity activity)
    {
        return new PhotoListView(activity);
    }

    /**
     * context is cast to Activity, so this view must be built with an Activity context, as
     * newInstance does.
     */
    @Override
    public void onItemClick(View itemView, int position, PhotoBean item)
    {
        // 点击打开图片预览页面
        PhotoPreviewFragment.openPreview((Activity) context, photos, position);
    }

    /**
     * 获取布局管理器
     */
    public LinearLayoutManager getLayoutManager()
    {
        return new LinearLayoutManager(
                context, // 上下文对象
                RecyclerView.VERTICAL, // 垂直方向滚动
                false) // 不反向布局
        {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
            {
                try
                {
                    // Any exception thrown while laying out children is printed, and that layout
                    // pass is dropped instead of crashing.
                    super.onLayoutChildren(recycler, state);
                } catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position)
            {
                // 设置滑动参数
                LinearSmoothScroller scroller = new LinearSmoothScroller(context)
                {
                    @Override
                    public int calculateTimeForScrolling(int dx) // 计算滚动所需时间，距离最多按3000计算
                    {
                        // Example: a distance of 9000 px is timed as 3000 px, so long jumps take
                        // the time of a 3000 px scroll.
                        return super.calculateTimeForScrolling(dx > 3000 ? 3000 : dx);
                    }

                    @Override // 返回滚动到目标位置的方向向量
                    public PointF computeScrollVectorForPosition(int targetPosition)
                    {
                        return layoutManager.computeScrollVectorForPosition(targetPosition);
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
    }

    public void setEntityData(List<PhotoBean> beans)
    {
        // Clearing and refilling keeps the list reference the adapter holds; notifyDataSetChanged
        // then rebinds every item.
        photos.clear();
        photos.addAll(beans);
        adapter.notifyDataSetChanged();
    }
}

package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;
import com.dx.show.ui.widgets.HomeFeedSkeletonView;

/**
 * 首页 Feed 列表页视图绑定。
 * <p>
 * 提供列表内容视图、骨架屏和空态视图的绑定入口。
 */
public final class FragmentHomeFeedListBinding implements ViewBinding {
    /**
     * 根布局。
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * 骨架屏视图。
     */
    @NonNull
    public final HomeFeedSkeletonView skeletonView;

    /**
     * 视频图标。
     */
    @NonNull
    public final ImageView iconVideo;

    /**
     * Feed 内容区域。
     */
    @NonNull
    public final ConstraintLayout layoutContent;

    /**
     * 空态视图。
     */
    @NonNull
    public final DefaultEmptyStateView emptyView;

    /**
     * 下拉刷新与上拉加载容器。
     */
    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLayout;

    /**
     * 列表容器。
     */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * 签到占位视图。
     */
    @NonNull
    public final View checkinPlaceholder;

    /**
     * 创建视图绑定对象。
     *
     * @param rootView 根布局
     * @param skeletonView 骨架屏视图
     * @param iconVideo 视频图标
     * @param layoutContent Feed 内容区域
     * @param emptyView 空态视图
     * @param refreshLayout 下拉刷新与上拉加载容器
     * @param recyclerView 列表容器
     * @param checkinPlaceholder 签到占位视图
     */
    public FragmentHomeFeedListBinding(@NonNull ConstraintLayout rootView, @NonNull HomeFeedSkeletonView skeletonView, @NonNull ImageView iconVideo, @NonNull ConstraintLayout layoutContent, @NonNull DefaultEmptyStateView emptyView, @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull RecyclerView recyclerView, @NonNull View checkinPlaceholder) {
        // The constructor stores each view exactly as passed and checks nothing. bind is the path
        // that guarantees every view was found in the layout.
        this.rootView = rootView;
        this.skeletonView = skeletonView;
        this.iconVideo = iconVideo;
        this.layoutContent = layoutContent;
        this.emptyView = emptyView;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.checkinPlaceholder = checkinPlaceholder;
    }

    /**
     * 返回当前绑定的根视图。
     *
     * @return 当前页面的根视图对象
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * 创建视图绑定实例。
     *
     * @param inflater 布局加载器
     * @return 视图绑定对象
     */
    @NonNull
    public static FragmentHomeFeedListBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout_* attributes from the XML are not resolved
        // against any container.
        return inflate(inflater, null, false);
    }

    /**
     * 创建视图绑定实例。
     *
     * @param inflater 布局加载器
     * @param parent 父容器
     * @param attachToParent 是否添加到父容器
     * @return 视图绑定对象
     */
    @NonNull
    public static FragmentHomeFeedListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, even when attachToParent is true. The parent only
        // supplies layout params. Attaching is done separately below, so bind always receives the
        // inflated root itself.
        View root = inflater.inflate(LayoutIds.fragment_home_feed_list, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null despite its @Nullable mark, or
            // this throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 绑定视图资源 ID 并创建视图绑定对象。
     *
     * @param rootView 根视图对象
     * @return 视图绑定对象
     */
    @NonNull
    public static FragmentHomeFeedListBinding bind(@NonNull View rootView) {
        // Each lookup assigns id before searching. When the block is left early, id still holds
        // the ID that was not found.
        int id;
        missingId: {
            // Views are looked up in field order, and the first missing one ends the search. IDs
            // after it are never checked, so one failure reports only one ID.
            id = ResourceIds.skeleton_view;
            HomeFeedSkeletonView skeletonView = ViewBindings.findChildViewById(rootView, id);
            if (skeletonView == null) {
                break missingId;
            }

            id = ResourceIds.icon_video;
            ImageView iconVideo = ViewBindings.findChildViewById(rootView, id);
            if (iconVideo == null) {
                break missingId;
            }

            // The ID is layout_feed_content while the field is layoutContent. Renaming one does
            // not rename the other.
            id = ResourceIds.layout_feed_content;
            ConstraintLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutContent == null) {
                break missingId;
            }

            id = ResourceIds.empty_view;
            DefaultEmptyStateView emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = ResourceIds.refresh_layout;
            EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = ResourceIds.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ResourceIds.checkin_placeholder;
            View checkinPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (checkinPlaceholder == null) {
                break missingId;
            }

            // The root is cast unchecked. A layout whose root is not a ConstraintLayout fails here
            // with ClassCastException, not with the missing-view message.
            return new FragmentHomeFeedListBinding((ConstraintLayout) rootView, skeletonView, iconVideo, layoutContent, emptyView, refreshLayout, recyclerView, checkinPlaceholder);
        }
        // Reached only through break missingId. getResourceName gives the full package:type/entry
        // name of the ID that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Inflates or wraps the home feed list layout and keeps typed references to its views. The two
 * inflate methods build the view tree and pass it to bind. bind looks up seven child views by
 * resource ID and only then calls the constructor. A lookup that finds nothing stops binding with
 * a NullPointerException naming that ID, so a returned binding has every field filled. getRoot
 * returns the same ConstraintLayout that bind received.
 */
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
    public final HomeFeedSkeletonView feedSkeleton;

    /**
     * 视频图标。
     */
    @NonNull
    public final ImageView imageView;

    /**
     * Feed 内容区域。
     */
    @NonNull
    public final ConstraintLayout layoutContent;

    /**
     * 空态视图。
     */
    @NonNull
    public final DefaultEmptyStateView layoutState;

    /**
     * 下拉刷新与上拉加载容器。
     */
    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLoadLayout;

    /**
     * 列表容器。
     */
    @NonNull
    public final RecyclerView rvFeed;

    /**
     * 签到占位视图。
     */
    @NonNull
    public final View checkinPlaceholder;

    /**
     * 创建视图绑定对象。
     *
     * @param rootView 根布局
     * @param feedSkeleton 骨架屏视图
     * @param imageView 视频图标
     * @param layoutContent Feed 内容区域
     * @param layoutState 空态视图
     * @param refreshLoadLayout 下拉刷新与上拉加载容器
     * @param rvFeed 列表容器
     * @param checkinPlaceholder 签到占位视图
     */
    public FragmentHomeFeedListBinding(@NonNull ConstraintLayout rootView, @NonNull HomeFeedSkeletonView feedSkeleton, @NonNull ImageView imageView, @NonNull ConstraintLayout layoutContent, @NonNull DefaultEmptyStateView layoutState, @NonNull EmbeddedRefreshLoadLayout refreshLoadLayout, @NonNull RecyclerView rvFeed, @NonNull View checkinPlaceholder) {
        // Fields are copied straight from the arguments with no checks; bind is the path that
        // makes sure each view was found before this runs.
        this.rootView = rootView;
        this.feedSkeleton = feedSkeleton;
        this.imageView = imageView;
        this.layoutContent = layoutContent;
        this.layoutState = layoutState;
        this.refreshLoadLayout = refreshLoadLayout;
        this.rvFeed = rvFeed;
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
        // Delegates with no parent and no attach, so the root gets no parent-derived layout
        // parameters and stays detached.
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
        // Passing false keeps inflate returning the layout root rather than the parent, which
        // bind's ConstraintLayout cast needs; the parent only supplies layout parameters.
        View root = inflater.inflate(LayoutIds.fragment_home_feed_list, parent, false);
        // A true flag needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so a missing view throws while the root is already inside the
        // parent.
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
        // Declared outside the labeled block so that after a break it still holds the ID of the
        // lookup that failed.
        int id;
        missingId: {
            // Each step sets id before its lookup, so the error names the first missing view.
            // Example: if skeleton_view is found but icon_video is not, id equals
            // ResourceIds.icon_video when the break fires.
            id = ResourceIds.skeleton_view;
            HomeFeedSkeletonView feedSkeleton = ViewBindings.findChildViewById(rootView, id);
            if (feedSkeleton == null) {
                break missingId;
            }

            id = ResourceIds.icon_video;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = ResourceIds.layout_feed_content;
            ConstraintLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutContent == null) {
                break missingId;
            }

            id = ResourceIds.empty_view;
            DefaultEmptyStateView layoutState = ViewBindings.findChildViewById(rootView, id);
            if (layoutState == null) {
                break missingId;
            }

            id = ResourceIds.refresh_layout;
            EmbeddedRefreshLoadLayout refreshLoadLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLoadLayout == null) {
                break missingId;
            }

            id = ResourceIds.recycler_view;
            RecyclerView rvFeed = ViewBindings.findChildViewById(rootView, id);
            if (rvFeed == null) {
                break missingId;
            }

            id = ResourceIds.checkin_placeholder;
            View checkinPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (checkinPlaceholder == null) {
                break missingId;
            }

            // Reached only when all seven lookups succeed; the root must be a ConstraintLayout for
            // this cast.
            return new FragmentHomeFeedListBinding((ConstraintLayout) rootView, feedSkeleton, imageView, layoutContent, layoutState, refreshLoadLayout, rvFeed, checkinPlaceholder);
        }
        // Reached only through a break; getResourceName turns the failing integer ID into its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

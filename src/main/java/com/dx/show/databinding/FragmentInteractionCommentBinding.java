/*
 * Binds the comment panel layout. inflate builds the tree and passes it to bind, which resolves
 * seven child views by ID and then calls the constructor with the ConstraintLayout root. The first
 * ID that is not found ends binding with a NullPointerException naming it, so a returned binding
 * never has an unset field. Several fields are read from IDs whose names differ from the field
 * names, and only bind defines that mapping.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.CommentInputBarView;
import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

/**
 * 互动评论页视图绑定。
 * <p>
 * 提供评论列表、头部区域和空态区域的绑定入口。
 */
public final class FragmentInteractionCommentBinding implements ViewBinding {
    /**
     * 根容器。
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * 评论输入栏。
     */
    @NonNull
    public final CommentInputBarView commentInputBar;

    /**
     * 评论头部容器。
     */
    @NonNull
    public final FrameLayout layoutCommentHeader;

    /**
     * 评论主体内容容器。
     */
    @NonNull
    public final FrameLayout layoutCommentBody;

    /**
     * 评论页空状态视图。
     */
    @NonNull
    public final DefaultEmptyStateView layoutCommentEmpty;

    /**
     * 评论列表的下拉刷新与上拉加载容器。
     */
    @NonNull
    public final EmbeddedRefreshLoadLayout layoutCommentRefresh;

    /**
     * 评论列表容器。
     */
    @NonNull
    public final RecyclerView rvComment;

    /**
     * 评论数量文本。
     */
    @NonNull
    public final TextView tvCommentCount;

    /**
     * 创建视图绑定对象。
     *
     * @param rootView 根容器
     * @param commentInputBar 评论输入栏
     * @param layoutCommentHeader 评论头部容器
     * @param layoutCommentBody 评论主体内容容器
     * @param layoutCommentEmpty 评论页空状态视图
     * @param layoutCommentRefresh 评论列表刷新容器
     * @param rvComment 评论列表容器
     * @param tvCommentCount 评论数量文本
     */
    public FragmentInteractionCommentBinding(@NonNull ConstraintLayout rootView, @NonNull CommentInputBarView commentInputBar, @NonNull FrameLayout layoutCommentHeader, @NonNull FrameLayout layoutCommentBody, @NonNull DefaultEmptyStateView layoutCommentEmpty, @NonNull EmbeddedRefreshLoadLayout layoutCommentRefresh, @NonNull RecyclerView rvComment, @NonNull TextView tvCommentCount) {
        // Stores the arguments as given; bind is the only code here that makes sure each view was
        // found.
        this.rootView = rootView;
        this.commentInputBar = commentInputBar;
        this.layoutCommentHeader = layoutCommentHeader;
        this.layoutCommentBody = layoutCommentBody;
        this.layoutCommentEmpty = layoutCommentEmpty;
        this.layoutCommentRefresh = layoutCommentRefresh;
        this.rvComment = rvComment;
        this.tvCommentCount = tvCommentCount;
    }

    /**
     * 返回当前绑定的根视图。
     *
     * @return 当前页面的根视图对象
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the root given to bind, typed ConstraintLayout.
        return rootView;
    }

    /**
     * 创建视图绑定实例。
     *
     * @param inflater 布局加载器
     * @return 视图绑定对象
     */
    @NonNull
    public static FragmentInteractionCommentBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent, so the root is detached and has no parent-derived layout
        // parameters.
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
    public static FragmentInteractionCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent false here means inflate returns the layout root, which bind casts to
        // ConstraintLayout; attaching is a separate step.
        View root = inflater.inflate(LayoutIds.fragment_interaction_comment, parent, false);
        // A true flag with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so a missing view throws while the root is already attached.
        return bind(root);
    }

    /**
     * 绑定视图资源 ID 并创建视图绑定对象。
     *
     * @param rootView 根视图对象
     * @return 视图绑定对象
     */
    @NonNull
    public static FragmentInteractionCommentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups search only beneath rootView, in constructor order. When an ID occurs more
            // than once, the first match found in child order is returned.
            id = ResourceIds.comment_input_bar;
            CommentInputBarView commentInputBar = ViewBindings.findChildViewById(rootView, id);
            if (commentInputBar == null) {
                break missingId;
            }

            // layoutCommentHeader is read from frame_container and layoutCommentBody from
            // layout_content; both must be FrameLayout or a subclass here.
            id = ResourceIds.frame_container;
            FrameLayout layoutCommentHeader = ViewBindings.findChildViewById(rootView, id);
            if (layoutCommentHeader == null) {
                break missingId;
            }

            id = ResourceIds.layout_content;
            FrameLayout layoutCommentBody = ViewBindings.findChildViewById(rootView, id);
            if (layoutCommentBody == null) {
                break missingId;
            }

            id = ResourceIds.empty_view;
            DefaultEmptyStateView layoutCommentEmpty = ViewBindings.findChildViewById(rootView, id);
            if (layoutCommentEmpty == null) {
                break missingId;
            }

            // layoutCommentRefresh comes from refresh_layout and must be an
            // EmbeddedRefreshLoadLayout; the feed list binding reads the same ID into a field of
            // the same type.
            id = ResourceIds.refresh_layout;
            EmbeddedRefreshLoadLayout layoutCommentRefresh = ViewBindings.findChildViewById(rootView, id);
            if (layoutCommentRefresh == null) {
                break missingId;
            }

            id = ResourceIds.rv_comment;
            RecyclerView rvComment = ViewBindings.findChildViewById(rootView, id);
            if (rvComment == null) {
                break missingId;
            }

            id = ResourceIds.tv_comment_count;
            TextView tvCommentCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCommentCount == null) {
                break missingId;
            }

            // Returns only after all seven lookups succeed; the cast needs a ConstraintLayout
            // root.
            return new FragmentInteractionCommentBinding((ConstraintLayout) rootView, commentInputBar, layoutCommentHeader, layoutCommentBody, layoutCommentEmpty, layoutCommentRefresh, rvComment, tvCommentCount);
        }
        // Reached only through a break. Example: if rv_comment is missing, id equals
        // ResourceIds.rv_comment and the exception message carries that resource's full name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

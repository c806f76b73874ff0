/*
 * Wraps the recommend container layout, whose root FrameLayout also serves as the list container.
 * bind looks up no child views and stores the same view in both fields. inflate builds the tree
 * and passes it to bind, and getRoot returns that shared view.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

/**
 * 首页推荐 Tab 容器视图绑定。
 * <p>
 * 提供推荐列表容器的绑定入口。
 */
public final class FragmentHomeRecommendContainerBinding implements ViewBinding {
    /**
     * 根容器。
     */
    @NonNull
    public final FrameLayout rootView;

    /**
     * 推荐列表容器。
     */
    @NonNull
    public final FrameLayout containerRecommendList;

    /**
     * 创建视图绑定对象。
     *
     * @param rootView 根容器
     * @param containerRecommendList 推荐列表容器
     */
    public FragmentHomeRecommendContainerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout containerRecommendList) {
        // When built by bind, both arguments are the same object, so changes through either field
        // affect one view.
        this.rootView = rootView;
        this.containerRecommendList = containerRecommendList;
    }

    /**
     * 返回当前绑定的根视图。
     *
     * @return 当前页面的根视图对象
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * 创建视图绑定实例。
     *
     * @param inflater 布局加载器
     * @return 视图绑定对象
     */
    @NonNull
    public static FragmentHomeRecommendContainerBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static FragmentHomeRecommendContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters here. Attaching happens on the next lines and
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(LayoutIds.fragment_home_recommend_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 绑定视图并创建视图绑定对象。
     *
     * @param rootView 根视图对象
     * @return 视图绑定对象
     */
    @NonNull
    public static FragmentHomeRecommendContainerBinding bind(@NonNull View rootView) {
        // Rejects a null root with a NullPointerException carrying the parameter name; no child
        // IDs are checked anywhere in this binding.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // 根视图本身即为推荐列表容器
        FrameLayout view = (FrameLayout) rootView;
        // The cast above throws ClassCastException if the layout root is not a FrameLayout;
        // otherwise the one view fills both fields.
        return new FragmentHomeRecommendContainerBinding(view, view);
    }
}

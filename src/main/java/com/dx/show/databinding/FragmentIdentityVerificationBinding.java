/*
 * Binds the identity verification layout: a LinearLayout root holding two text inputs, a scroll
 * container, header views and a confirm view. inflate builds the tree and hands it to bind, which
 * looks up nine child views by ID in constructor order. The first one missing stops binding with a
 * NullPointerException that names it. A returned binding therefore has every field set, and
 * getRoot returns the root bind received.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 身份认证页视图绑定。
 * <p>
 * 提供姓名输入框和证件号输入框的绑定入口。
 */
public final class FragmentIdentityVerificationBinding implements ViewBinding {
    /**
     * 根容器。
     */
    @NonNull
    public final LinearLayout rootView;

    /**
     * 姓名输入框。
     */
    @NonNull
    public final EditText nameInput;

    /**
     * 证件号码输入框。
     */
    @NonNull
    public final EditText idNumberInput;

    /**
     * 表单区域。
     */
    @NonNull
    public final FrameLayout formFrame;

    /**
     * 页面内容容器。
     */
    @NonNull
    public final LinearLayout layoutContent;

    /**
     * 滚动容器。
     */
    @NonNull
    public final NestedScrollView scrollView;

    /**
     * 说明文本。
     */
    @NonNull
    public final TextView tvTip;

    /**
     * 顶部标题栏。
     */
    @NonNull
    public final LinearLayout layoutHeader;

    /**
     * 返回按钮。
     */
    @NonNull
    public final FrameLayout layoutBack;

    /**
     * 确认按钮。
     */
    @NonNull
    public final TextView tvConfirm;

    /**
     * 创建视图绑定对象。
     *
     * @param rootView 根容器
     * @param nameInput 姓名输入框
     * @param idNumberInput 证件号码输入框
     * @param formFrame 表单区域
     * @param layoutContent 页面内容容器
     * @param scrollView 滚动容器
     * @param tvTip 说明文本
     * @param layoutHeader 顶部标题栏
     * @param layoutBack 返回按钮
     * @param tvConfirm 确认按钮
     */
    public FragmentIdentityVerificationBinding(@NonNull LinearLayout rootView, @NonNull EditText nameInput, @NonNull EditText idNumberInput, @NonNull FrameLayout formFrame, @NonNull LinearLayout layoutContent, @NonNull NestedScrollView scrollView, @NonNull TextView tvTip, @NonNull LinearLayout layoutHeader, @NonNull FrameLayout layoutBack, @NonNull TextView tvConfirm) {
        // Plain assignments with no checks; bind is where the presence of each view is verified.
        this.rootView = rootView;
        this.nameInput = nameInput;
        this.idNumberInput = idNumberInput;
        this.formFrame = formFrame;
        this.layoutContent = layoutContent;
        this.scrollView = scrollView;
        this.tvTip = tvTip;
        this.layoutHeader = layoutHeader;
        this.layoutBack = layoutBack;
        this.tvConfirm = tvConfirm;
    }

    /**
     * 返回当前绑定的根视图。
     *
     * @return 当前页面的根视图对象
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Same object as the root passed to bind, typed LinearLayout.
        return rootView;
    }

    /**
     * 创建视图绑定实例。
     *
     * @param inflater 布局加载器
     * @return 视图绑定对象
     */
    @NonNull
    public static FragmentIdentityVerificationBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach: the root is inflated without parent layout parameters and left
        // detached.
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
    public static FragmentIdentityVerificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps inflate returning the layout root rather than the parent, which bind's
        // LinearLayout cast needs; the parent only supplies layout parameters.
        View root = inflater.inflate(LayoutIds.fragment_identity_verification, parent, false);
        // Needs a non-null parent when true, since addView is called on it directly; binding then
        // runs with the root already attached.
        if (attachToParent) {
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
    public static FragmentIdentityVerificationBinding bind(@NonNull View rootView) {
        // Keeps the last attempted ID so the code after the labeled block can name the missing
        // view.
        int id;
        missingId: {
            // nameInput is read from et_name and idNumberInput from et_id_number; these IDs, not
            // the field names, decide what is bound. Both must be EditText or a subclass, or the
            // assignment throws ClassCastException.
            id = ResourceIds.et_name;
            EditText nameInput = ViewBindings.findChildViewById(rootView, id);
            if (nameInput == null) {
                break missingId;
            }

            id = ResourceIds.et_id_number;
            EditText idNumberInput = ViewBindings.findChildViewById(rootView, id);
            if (idNumberInput == null) {
                break missingId;
            }

            // frame_container and layout_content are also looked up by other bindings with
            // different view types. Here they must be a FrameLayout and a LinearLayout, and only
            // this layout's tree is searched.
            id = ResourceIds.frame_container;
            FrameLayout formFrame = ViewBindings.findChildViewById(rootView, id);
            if (formFrame == null) {
                break missingId;
            }

            id = ResourceIds.layout_content;
            LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutContent == null) {
                break missingId;
            }

            // The scroll container must be a NestedScrollView; a plain ScrollView under
            // scroll_view would fail the cast.
            id = ResourceIds.scroll_view;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = ResourceIds.tv_tip;
            TextView tvTip = ViewBindings.findChildViewById(rootView, id);
            if (tvTip == null) {
                break missingId;
            }

            id = ResourceIds.layout_header;
            LinearLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
            if (layoutHeader == null) {
                break missingId;
            }

            id = ResourceIds.layout_back;
            FrameLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
            if (layoutBack == null) {
                break missingId;
            }

            id = ResourceIds.tv_confirm;
            TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
            if (tvConfirm == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeed; the root must be a LinearLayout for this
            // cast.
            return new FragmentIdentityVerificationBinding((LinearLayout) rootView, nameInput, idNumberInput, formFrame, layoutContent, scrollView, tvTip, layoutHeader, layoutBack, tvConfirm);
        }
        // Reached only by a break, with id still holding the failed lookup. Example: if et_name
        // exists but et_id_number does not, the message names the et_id_number resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

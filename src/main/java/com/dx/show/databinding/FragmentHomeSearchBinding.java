/*
 * Binds the home search layout. The inflate methods build the view tree and pass it to bind, which
 * resolves forty-three child views by resource ID in a fixed order and hands them, with the root,
 * to the constructor. The first lookup that returns null ends binding with a NullPointerException
 * naming that ID, so every field of a returned binding refers to a real view. Several field names
 * differ from the IDs they are read from, so the mapping in bind, not the name, decides which view
 * a field holds.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 首页搜索页视图绑定。
 * <p>
 * 提供搜索框、历史区、热门区、结果区和状态区的绑定入口。
 */
public final class FragmentHomeSearchBinding implements ViewBinding {
    /**
     * 根布局。
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * 搜索输入框。
     */
    @NonNull
    public final AppCompatEditText etSearch;

    /**
     * 搜索图标。
     */
    @NonNull
    public final ImageView iconSearch;

    /**
     * 筛选按钮容器。
     */
    @NonNull
    public final FrameLayout btnFilter;

    /**
     * 搜索历史区域。
     */
    @NonNull
    public final LinearLayout layoutHistory;

    /**
     * 搜索热门区域。
     */
    @NonNull
    public final LinearLayout layoutHot;

    /**
     * 热搜榜区域。
     */
    @NonNull
    public final LinearLayout layoutHotList;

    /**
     * 搜索结果区域。
     */
    @NonNull
    public final ConstraintLayout layoutResult;

    /**
     * 搜索空结果区域。
     */
    @NonNull
    public final LinearLayout layoutSearchResultEmpty;

    /**
     * 搜索建议区域。
     */
    @NonNull
    public final ConstraintLayout layoutSuggestContent;

    /**
     * 搜索建议底部区域。
     */
    @NonNull
    public final LinearLayout layoutSuggestFooter;

    /**
     * 搜索结果分页内容容器。
     */
    @NonNull
    public final FrameLayout pagerSearchResult;

    /**
     * 搜索历史列表容器。
     */
    @NonNull
    public final RecyclerView rvHistory;

    /**
     * 搜索热门列表容器。
     */
    @NonNull
    public final RecyclerView rvHot;

    /**
     * 搜索建议列表容器。
     */
    @NonNull
    public final RecyclerView rvSuggest;

    /**
     * 搜索加载状态容器。
     */
    @NonNull
    public final FrameLayout stateSearchLoading;

    /**
     * 搜索错误状态容器。
     */
    @NonNull
    public final FrameLayout stateSearchResultError;

    /**
     * 取消按钮。
     */
    @NonNull
    public final TextView tvCancel;

    /**
     * 历史区域标题。
     */
    @NonNull
    public final TextView tvHistoryTitle;

    /**
     * 热门区域标题。
     */
    @NonNull
    public final TextView tvHotTitle;

    /**
     * 热搜榜区域标题。
     */
    @NonNull
    public final TextView tvHotListTitle;

    /**
     * 空态提示文本。
     */
    @NonNull
    public final TextView tvSearchEmpty;

    /**
     * 分割线。
     */
    @NonNull
    public final View viewDivider;

    /**
     * 建议区域头部分割线。
     */
    @NonNull
    public final View viewSuggestHeaderDivider;

    /**
     * 建议区域第二条头部分割线。
     */
    @NonNull
    public final View viewSuggestHeaderDivider2;

    /**
     * 顶部搜索栏。
     */
    @NonNull
    public final LinearLayout layoutHeader;

    /**
     * 返回按钮。
     */
    @NonNull
    public final FrameLayout layoutBack;

    /**
     * 搜索按钮。
     */
    @NonNull
    public final TextView tvSearch;

    /**
     * 视频结果标签。
     */
    @NonNull
    public final LinearLayout tabVideo;

    /**
     * 用户结果标签。
     */
    @NonNull
    public final LinearLayout tabUser;

    /**
     * 搜索历史流式列表。
     */
    @NonNull
    public final RecyclerView historyList;

    /**
     * 历史展开按钮。
     */
    @NonNull
    public final LinearLayout layoutExpand;

    /**
     * 清空历史按钮。
     */
    @NonNull
    public final TextView layoutClearHistory;

    /**
     * 视频结果列表。
     */
    @NonNull
    public final RecyclerView rvVideoResults;

    /**
     * 用户结果列表。
     */
    @NonNull
    public final RecyclerView rvUserResults;

    /**
     * 展开与清空之间的分割线。
     */
    @NonNull
    public final View viewActionDivider;

    /**
     * 历史展开按钮文字。
     */
    @NonNull
    public final TextView trendingTitle;

    /**
     * 历史展开箭头。
     */
    @NonNull
    public final ImageView searchIcon;

    /**
     * 搜索结果区域。
     */
    @NonNull
    public final LinearLayout layoutResults;

    /**
     * 视频标签指示条。
     */
    @NonNull
    public final View viewVideoIndicator;

    /**
     * 用户标签指示条。
     */
    @NonNull
    public final View viewUserIndicator;

    /**
     * 视频标签文字。
     */
    @NonNull
    public final TextView emptyText;

    /**
     * 用户标签文字。
     */
    @NonNull
    public final TextView tvUserTab;

    /**
     * 当前标签无结果的空态。
     */
    @NonNull
    public final LinearLayout layoutEmptyState;

    /**
     * 创建视图绑定对象。
     *
     * @param rootView 根布局
     * @param etSearch 搜索输入框
     * @param iconSearch 搜索图标
     * @param btnFilter 筛选按钮容器
     * @param layoutHistory 搜索历史区域
     * @param layoutHot 搜索热门区域
     * @param layoutHotList 热搜榜区域
     * @param layoutResult 搜索结果区域
     * @param layoutSearchResultEmpty 搜索空结果区域
     * @param layoutSuggestContent 搜索建议区域
     * @param layoutSuggestFooter 搜索建议底部区域
     * @param pagerSearchResult 搜索结果分页内容容器
     * @param rvHistory 搜索历史列表容器
     * @param rvHot 搜索热门列表容器
     * @param rvSuggest 搜索建议列表容器
     * @param stateSearchLoading 搜索加载状态容器
     * @param stateSearchResultError 搜索错误状态容器
     * @param tvCancel 取消按钮
     * @param tvHistoryTitle 历史区域标题
     * @param tvHotTitle 热门区域标题
     * @param tvHotListTitle 热搜榜区域标题
     * @param tvSearchEmpty 空态提示文本
     * @param viewDivider 分割线
     * @param viewSuggestHeaderDivider 建议区域头部分割线
     * @param viewSuggestHeaderDivider2 建议区域第二条头部分割线
     * @param layoutHeader 顶部搜索栏
     * @param layoutBack 返回按钮
     * @param tvSearch 搜索按钮
     * @param tabVideo 视频结果标签
     * @param tabUser 用户结果标签
     * @param historyList 搜索历史流式列表
     * @param layoutExpand 历史展开按钮
     * @param layoutClearHistory 清空历史按钮
     * @param rvVideoResults 视频结果列表
     * @param rvUserResults 用户结果列表
     * @param viewActionDivider 展开与清空之间的分割线
     * @param trendingTitle 历史展开按钮文字
     * @param searchIcon 历史展开箭头
     * @param layoutResults 搜索结果区域
     * @param viewVideoIndicator 视频标签指示条
     * @param viewUserIndicator 用户标签指示条
     * @param emptyText 视频标签文字
     * @param tvUserTab 用户标签文字
     * @param layoutEmptyState 当前标签无结果的空态
     */
    public FragmentHomeSearchBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatEditText etSearch, @NonNull ImageView iconSearch, @NonNull FrameLayout btnFilter, @NonNull LinearLayout layoutHistory, @NonNull LinearLayout layoutHot, @NonNull LinearLayout layoutHotList, @NonNull ConstraintLayout layoutResult, @NonNull LinearLayout layoutSearchResultEmpty, @NonNull ConstraintLayout layoutSuggestContent, @NonNull LinearLayout layoutSuggestFooter, @NonNull FrameLayout pagerSearchResult, @NonNull RecyclerView rvHistory, @NonNull RecyclerView rvHot, @NonNull RecyclerView rvSuggest, @NonNull FrameLayout stateSearchLoading, @NonNull FrameLayout stateSearchResultError, @NonNull TextView tvCancel, @NonNull TextView tvHistoryTitle, @NonNull TextView tvHotTitle, @NonNull TextView tvHotListTitle, @NonNull TextView tvSearchEmpty, @NonNull View viewDivider, @NonNull View viewSuggestHeaderDivider, @NonNull View viewSuggestHeaderDivider2, @NonNull LinearLayout layoutHeader, @NonNull FrameLayout layoutBack, @NonNull TextView tvSearch, @NonNull LinearLayout tabVideo, @NonNull LinearLayout tabUser, @NonNull RecyclerView historyList, @NonNull LinearLayout layoutExpand, @NonNull TextView layoutClearHistory, @NonNull RecyclerView rvVideoResults, @NonNull RecyclerView rvUserResults, @NonNull View viewActionDivider, @NonNull TextView trendingTitle, @NonNull ImageView searchIcon, @NonNull LinearLayout layoutResults, @NonNull View viewVideoIndicator, @NonNull View viewUserIndicator, @NonNull TextView emptyText, @NonNull TextView tvUserTab, @NonNull LinearLayout layoutEmptyState) {
        // bind passes all forty-four views by position. Adding, removing or reordering a
        // parameter means changing the call in bind to match.
        this.rootView = rootView;
        // No argument is checked here. The non-null guarantee comes from bind, so any direct
        // caller of this constructor must supply views it has already found.
        this.etSearch = etSearch;
        this.iconSearch = iconSearch;
        this.btnFilter = btnFilter;
        this.layoutHistory = layoutHistory;
        this.layoutHot = layoutHot;
        this.layoutHotList = layoutHotList;
        this.layoutResult = layoutResult;
        this.layoutSearchResultEmpty = layoutSearchResultEmpty;
        this.layoutSuggestContent = layoutSuggestContent;
        this.layoutSuggestFooter = layoutSuggestFooter;
        this.pagerSearchResult = pagerSearchResult;
        this.rvHistory = rvHistory;
        this.rvHot = rvHot;
        this.rvSuggest = rvSuggest;
        this.stateSearchLoading = stateSearchLoading;
        this.stateSearchResultError = stateSearchResultError;
        this.tvCancel = tvCancel;
        this.tvHistoryTitle = tvHistoryTitle;
        this.tvHotTitle = tvHotTitle;
        this.tvHotListTitle = tvHotListTitle;
        this.tvSearchEmpty = tvSearchEmpty;
        this.viewDivider = viewDivider;
        this.viewSuggestHeaderDivider = viewSuggestHeaderDivider;
        this.viewSuggestHeaderDivider2 = viewSuggestHeaderDivider2;
        this.layoutHeader = layoutHeader;
        this.layoutBack = layoutBack;
        this.tvSearch = tvSearch;
        this.tabVideo = tabVideo;
        this.tabUser = tabUser;
        this.historyList = historyList;
        this.layoutExpand = layoutExpand;
        this.layoutClearHistory = layoutClearHistory;
        this.rvVideoResults = rvVideoResults;
        this.rvUserResults = rvUserResults;
        this.viewActionDivider = viewActionDivider;
        this.trendingTitle = trendingTitle;
        this.searchIcon = searchIcon;
        this.layoutResults = layoutResults;
        this.viewVideoIndicator = viewVideoIndicator;
        this.viewUserIndicator = viewUserIndicator;
        this.emptyText = emptyText;
        this.tvUserTab = tvUserTab;
        this.layoutEmptyState = layoutEmptyState;
    }

    /**
     * 返回当前绑定的根视图。
     *
     * @return 当前页面的根视图对象
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the root exactly as bind received it, already typed as ConstraintLayout.
        return rootView;
    }

    /**
     * 创建视图绑定实例。
     *
     * @param inflater 布局加载器
     * @return 视图绑定对象
     */
    @NonNull
    public static FragmentHomeSearchBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attach false inflates without parent layout parameters and leaves the
        // root unattached.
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
    public static FragmentHomeSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps inflate returning the layout's own root rather than the parent, so that
        // bind's ConstraintLayout cast applies to the right view; the parent, when given, only
        // supplies layout parameters.
        View root = inflater.inflate(LayoutIds.fragment_home_search, parent, false);
        // attachToParent true with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after attaching, so a failed bind leaves the inflated root inside the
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
    public static FragmentHomeSearchBinding bind(@NonNull View rootView) {
        // Holds the ID being looked up. It is the only value that survives a break out of the
        // labeled block, which is how the error message knows which view was missing.
        int id;
        // Breaking out of this block skips the constructor call and falls through to the throw;
        // finishing every lookup returns from inside the block instead.
        missingId: {
            // Each step sets id before its lookup, so a failure reports that exact ID. Example: if
            // every view through tv_cancel exists but tv_history_title does not, id equals
            // ResourceIds.tv_history_title at the break and the message names that resource.
            id = ResourceIds.et_search;
            // findChildViewById returns its result generically. A view of another class under this
            // ID therefore fails with ClassCastException at this assignment, not with the
            // missing-view error.
            AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }

            // findChildViewById searches only beneath rootView, child by child in index order, so
            // an ID set on the root itself is not found. When an ID occurs more than once, the
            // first match found is used.
            id = ResourceIds.icon_search;
            ImageView iconSearch = ViewBindings.findChildViewById(rootView, id);
            if (iconSearch == null) {
                break missingId;
            }

            // btnFilter is read from frame_container, not from an ID matching its name; renaming
            // the field does not change which view is bound.
            id = ResourceIds.frame_container;
            FrameLayout btnFilter = ViewBindings.findChildViewById(rootView, id);
            if (btnFilter == null) {
                break missingId;
            }

            // layoutHistory, layoutHot and layoutHotList must all be LinearLayout or a subclass;
            // each is a separate required ID.
            id = ResourceIds.layout_history;
            LinearLayout layoutHistory = ViewBindings.findChildViewById(rootView, id);
            if (layoutHistory == null) {
                break missingId;
            }

            id = ResourceIds.layout_hot;
            LinearLayout layoutHot = ViewBindings.findChildViewById(rootView, id);
            if (layoutHot == null) {
                break missingId;
            }

            id = ResourceIds.layout_hot_list;
            LinearLayout layoutHotList = ViewBindings.findChildViewById(rootView, id);
            if (layoutHotList == null) {
                break missingId;
            }

            // layoutResult comes from layout_content and must be a ConstraintLayout. The separate
            // layoutResults field is read from layout_results further down and is a LinearLayout.
            id = ResourceIds.layout_content;
            ConstraintLayout layoutResult = ViewBindings.findChildViewById(rootView, id);
            if (layoutResult == null) {
                break missingId;
            }

            id = ResourceIds.layout_search_result_empty;
            LinearLayout layoutSearchResultEmpty = ViewBindings.findChildViewById(rootView, id);
            if (layoutSearchResultEmpty == null) {
                break missingId;
            }

            // layoutSuggestContent must be a ConstraintLayout, while layoutSuggestFooter, read
            // next from layout_suggest_footer, is a LinearLayout; each local's type must match the
            // class declared in the layout.
            id = ResourceIds.layout_suggest_content;
            ConstraintLayout layoutSuggestContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutSuggestContent == null) {
                break missingId;
            }

            id = ResourceIds.layout_suggest_footer;
            LinearLayout layoutSuggestFooter = ViewBindings.findChildViewById(rootView, id);
            if (layoutSuggestFooter == null) {
                break missingId;
            }

            // pagerSearchResult is typed FrameLayout, so the layout must declare a FrameLayout or
            // subclass under pager_search_result.
            id = ResourceIds.pager_search_result;
            FrameLayout pagerSearchResult = ViewBindings.findChildViewById(rootView, id);
            if (pagerSearchResult == null) {
                break missingId;
            }

            // rv_history and, later, history_list are distinct IDs, and both must be present for
            // binding to succeed.
            id = ResourceIds.rv_history;
            RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
            if (rvHistory == null) {
                break missingId;
            }

            id = ResourceIds.rv_hot;
            RecyclerView rvHot = ViewBindings.findChildViewById(rootView, id);
            if (rvHot == null) {
                break missingId;
            }

            id = ResourceIds.rv_suggest;
            RecyclerView rvSuggest = ViewBindings.findChildViewById(rootView, id);
            if (rvSuggest == null) {
                break missingId;
            }

            // stateSearchLoading and stateSearchResultError are both required FrameLayouts; a
            // layout that drops either ID fails binding at that step.
            id = ResourceIds.state_search_loading;
            FrameLayout stateSearchLoading = ViewBindings.findChildViewById(rootView, id);
            if (stateSearchLoading == null) {
                break missingId;
            }

            id = ResourceIds.state_search_result_error;
            FrameLayout stateSearchResultError = ViewBindings.findChildViewById(rootView, id);
            if (stateSearchResultError == null) {
                break missingId;
            }

            // tvCancel here and tvSearch, read later from tv_search, are both TextViews and both
            // required.
            id = ResourceIds.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            id = ResourceIds.tv_history_title;
            TextView tvHistoryTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvHistoryTitle == null) {
                break missingId;
            }

            id = ResourceIds.tv_hot_title;
            TextView tvHotTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvHotTitle == null) {
                break missingId;
            }

            id = ResourceIds.tv_hot_list_title;
            TextView tvHotListTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvHotListTitle == null) {
                break missingId;
            }

            id = ResourceIds.tv_search_empty;
            TextView tvSearchEmpty = ViewBindings.findChildViewById(rootView, id);
            if (tvSearchEmpty == null) {
                break missingId;
            }

            // Divider lookups use plain View, so any view class under these IDs is accepted; only
            // their presence is checked.
            id = ResourceIds.view_divider;
            View viewDivider = ViewBindings.findChildViewById(rootView, id);
            if (viewDivider == null) {
                break missingId;
            }

            id = ResourceIds.view_suggest_header_divider;
            View viewSuggestHeaderDivider = ViewBindings.findChildViewById(rootView, id);
            if (viewSuggestHeaderDivider == null) {
                break missingId;
            }

            // view_suggest_header_divider2 is a separate ID from view_suggest_header_divider; each
            // lookup succeeds only if its own ID exists.
            id = ResourceIds.view_suggest_header_divider2;
            View viewSuggestHeaderDivider2 = ViewBindings.findChildViewById(rootView, id);
            if (viewSuggestHeaderDivider2 == null) {
                break missingId;
            }

            // layout_header and layout_back are also looked up by
            // FragmentIdentityVerificationBinding. The IDs are shared constants, but each binding
            // searches only its own inflated tree.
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

            id = ResourceIds.tv_search;
            TextView tvSearch = ViewBindings.findChildViewById(rootView, id);
            if (tvSearch == null) {
                break missingId;
            }

            // tab_video and tab_user are checked one after the other. If tab_video is missing,
            // tab_user is never looked up, because the break leaves the block at the first
            // failure.
            id = ResourceIds.tab_video;
            LinearLayout tabVideo = ViewBindings.findChildViewById(rootView, id);
            if (tabVideo == null) {
                break missingId;
            }

            id = ResourceIds.tab_user;
            LinearLayout tabUser = ViewBindings.findChildViewById(rootView, id);
            if (tabUser == null) {
                break missingId;
            }

            id = ResourceIds.history_list;
            RecyclerView historyList = ViewBindings.findChildViewById(rootView, id);
            if (historyList == null) {
                break missingId;
            }

            id = ResourceIds.layout_expand;
            LinearLayout layoutExpand = ViewBindings.findChildViewById(rootView, id);
            if (layoutExpand == null) {
                break missingId;
            }

            // layout_clear_history must resolve to a TextView, whatever its name; a layout
            // container under this ID would fail the cast.
            id = ResourceIds.layout_clear_history;
            TextView layoutClearHistory = ViewBindings.findChildViewById(rootView, id);
            if (layoutClearHistory == null) {
                break missingId;
            }

            // rv_video_results and rv_user_results are separate RecyclerViews, and both are
            // required.
            id = ResourceIds.rv_video_results;
            RecyclerView rvVideoResults = ViewBindings.findChildViewById(rootView, id);
            if (rvVideoResults == null) {
                break missingId;
            }

            id = ResourceIds.rv_user_results;
            RecyclerView rvUserResults = ViewBindings.findChildViewById(rootView, id);
            if (rvUserResults == null) {
                break missingId;
            }

            id = ResourceIds.view_action_divider;
            View viewActionDivider = ViewBindings.findChildViewById(rootView, id);
            if (viewActionDivider == null) {
                break missingId;
            }

            // trendingTitle is read from trending_title and must be a TextView.
            id = ResourceIds.trending_title;
            TextView trendingTitle = ViewBindings.findChildViewById(rootView, id);
            if (trendingTitle == null) {
                break missingId;
            }

            // search_icon is a different ID from icon_search, which was looked up near the start,
            // so both must exist.
            id = ResourceIds.search_icon;
            ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
            if (searchIcon == null) {
                break missingId;
            }

            id = ResourceIds.layout_results;
            LinearLayout layoutResults = ViewBindings.findChildViewById(rootView, id);
            if (layoutResults == null) {
                break missingId;
            }

            // The two indicator lookups return plain View, so only presence is checked for
            // view_video_indicator and view_user_indicator.
            id = ResourceIds.view_video_indicator;
            View viewVideoIndicator = ViewBindings.findChildViewById(rootView, id);
            if (viewVideoIndicator == null) {
                break missingId;
            }

            id = ResourceIds.view_user_indicator;
            View viewUserIndicator = ViewBindings.findChildViewById(rootView, id);
            if (viewUserIndicator == null) {
                break missingId;
            }

            // emptyText is read from empty_text and typed TextView. It is separate from
            // tvSearchEmpty, which comes from tv_search_empty.
            id = ResourceIds.empty_text;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = ResourceIds.tv_user_tab;
            TextView tvUserTab = ViewBindings.findChildViewById(rootView, id);
            if (tvUserTab == null) {
                break missingId;
            }

            // Last lookup; reaching the return below means all forty-three IDs resolved.
            id = ResourceIds.layout_empty_state;
            LinearLayout layoutEmptyState = ViewBindings.findChildViewById(rootView, id);
            if (layoutEmptyState == null) {
                break missingId;
            }

            // Many neighbouring arguments share a type, so a swapped pair would still compile and
            // bind views to the wrong fields. The cast requires the layout root to be a
            // ConstraintLayout.
            return new FragmentHomeSearchBinding((ConstraintLayout) rootView, etSearch, iconSearch, btnFilter, layoutHistory, layoutHot, layoutHotList, layoutResult, layoutSearchResultEmpty, layoutSuggestContent, layoutSuggestFooter, pagerSearchResult, rvHistory, rvHot, rvSuggest, stateSearchLoading, stateSearchResultError, tvCancel, tvHistoryTitle, tvHotTitle, tvHotListTitle, tvSearchEmpty, viewDivider, viewSuggestHeaderDivider, viewSuggestHeaderDivider2, layoutHeader, layoutBack, tvSearch, tabVideo, tabUser, historyList, layoutExpand, layoutClearHistory, rvVideoResults, rvUserResults, viewActionDivider, trendingTitle, searchIcon, layoutResults, viewVideoIndicator, viewUserIndicator, emptyText, tvUserTab, layoutEmptyState);
        }
        // Reached only via a break; getResourceName turns the failing integer ID into its full
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers never get a binding with unset fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

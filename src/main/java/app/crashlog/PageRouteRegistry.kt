/*
 * Maps each screen class (activities, fragments and dialog fragments) to one group constant of the
 * type imported as CommentListResult, which is an alias of BuglyScene. The whole table is built
 * once, when the PageRouteRegistry object is first accessed, by a chain of register calls inside a
 * buildMap block. After that it is only read. Callers pass a runtime Class to findGroup and get
 * the group back, or null if the class was never registered. Matching is by exact class identity.
 * A page class must be listed here to get a group, even if it subclasses a listed page.
 */
package app.crashlog

import com.dx.show.ui.activities.ErrorActivity
import com.dx.show.ui.activities.IdentityVerificationActivity
import com.dx.show.ui.activities.LifeServiceWebViewActivity
import com.dx.show.ui.activities.LoginActivity
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.activities.OneTapLoginActivity
import com.dx.show.ui.activities.PaymentActivity
import com.dx.show.ui.activities.PaymentSuccessActivity
import com.dx.show.ui.activities.QrScanActivity
import com.dx.show.ui.activities.ShareDeepLinkActivity
import com.dx.show.ui.activities.SplashActivity
import com.dx.show.ui.activities.VerifyActivity
import com.dx.show.ui.activities.WeChatBindPhoneActivity
import com.dx.show.ui.activities.WebViewActivity
import com.dx.show.ui.activities.live.LiveCreateActivity
import com.dx.show.ui.activities.live.LiveEndActivity
import com.dx.show.ui.activities.live.LiveRoomActivity
import com.dx.show.ui.activities.live.LiveRoomListActivity
import com.dx.show.ui.fragments.AccountCancellationFragment
import com.dx.show.ui.fragments.AccountSecurityFragment
import com.dx.show.ui.fragments.AddFriendFragment
import com.dx.show.ui.fragments.AppChatSettingsFragment
import com.dx.show.ui.fragments.AppNotificationSettingsFragment
import com.dx.show.ui.fragments.AppSettingsFragment
import com.dx.show.ui.fragments.BlockedUsersFragment
import com.dx.show.ui.fragments.ChangePhoneFragment
import com.dx.show.ui.fragments.ChatContainerFragment
import com.dx.show.ui.fragments.ChooseFriendsFragment
import com.dx.show.ui.fragments.ContactDetailFragment
import com.dx.show.ui.fragments.ContactsFragment
import com.dx.show.ui.fragments.ConversationListFragment
import com.dx.show.ui.fragments.ConversationLocationPickerFragment
import com.dx.show.ui.fragments.ConversationMediaPreviewFragment
import com.dx.show.ui.fragments.ConversationMessageFragment
import com.dx.show.ui.fragments.ConversationSettingsFragment
import com.dx.show.ui.fragments.DeveloperSettingsFragment
import com.dx.show.ui.fragments.FeedCommentFragment
import com.dx.show.ui.fragments.FeedDetailFragment
import com.dx.show.ui.fragments.FeedGiftFragment
import com.dx.show.ui.fragments.FeedShareFragment
import com.dx.show.ui.fragments.ForwardTargetFragment
import com.dx.show.ui.fragments.FriendMomentsFragment
import com.dx.show.ui.fragments.FriendRequestFragment
import com.dx.show.ui.fragments.GroupManagementFragment
import com.dx.show.ui.fragments.GroupNoticeFragment
import com.dx.show.ui.fragments.HomeFragment
import com.dx.show.ui.fragments.HomeSearchFragment
import com.dx.show.ui.fragments.IdentityVerificationFragment
import com.dx.show.ui.fragments.InteractionCommentFragment
import com.dx.show.ui.fragments.InteractionFollowerFragment
import com.dx.show.ui.fragments.InteractionLikeFragment
import com.dx.show.ui.fragments.InteractionMessageFragment
import com.dx.show.ui.fragments.LiveAudienceDialogFragment
import com.dx.show.ui.fragments.LiveUserDialogFragment
import com.dx.show.ui.fragments.MainFragment
import com.dx.show.ui.fragments.MergedForwardRecordFragment
import com.dx.show.ui.fragments.MineBusinessCardFragment
import com.dx.show.ui.fragments.MineCollectionsFragment
import com.dx.show.ui.fragments.MineFragment
import com.dx.show.ui.fragments.MineFrequentViewersFragment
import com.dx.show.ui.fragments.MineHistoryFragment
import com.dx.show.ui.fragments.MineProfileFieldEditFragment
import com.dx.show.ui.fragments.MineProfileInfoFragment
import com.dx.show.ui.fragments.MineSettingsFragment
import com.dx.show.ui.fragments.MineVisitorsFragment
import com.dx.show.ui.fragments.MonthPickerFragment
import com.dx.show.ui.fragments.MyGroupsFragment
import com.dx.show.ui.fragments.NearbyPeopleFragment
import com.dx.show.ui.fragments.NewContactsFragment
import com.dx.show.ui.fragments.PasswordSettingsFragment
import com.dx.show.ui.fragments.PhoneContactsFragment
import com.dx.show.ui.fragments.PlatformMessageConversationFragment
import com.dx.show.ui.fragments.PlatformMessageListFragment
import com.dx.show.ui.fragments.PointIncomeRecordFragment
import com.dx.show.ui.fragments.ReportFeedbackFragment
import com.dx.show.ui.fragments.SearchFriendsFragment
import com.dx.show.ui.fragments.ShortVideoEditFragment
import com.dx.show.ui.fragments.ShortVideoPublishFragment
import com.dx.show.ui.fragments.ShortVideoRecordFragment
import com.dx.show.ui.fragments.ShowContactsFragment
import com.dx.show.ui.fragments.SocialDetailFragment
import com.dx.show.ui.fragments.SocialLikeUsersFragment
import com.dx.show.ui.fragments.SocialPostPublishFragment
import com.dx.show.ui.fragments.StrangerMessageFragment
import com.dx.show.ui.fragments.TaskCenterFragment
import com.dx.show.ui.fragments.UserProfileFragment
import com.dx.show.ui.fragments.UserRelationFragment
import com.dx.show.ui.fragments.WalletFragment
import com.dx.show.ui.fragments.home.FollowFragment
import com.dx.show.ui.fragments.home.HomeLiveContainerFragment
import com.dx.show.ui.fragments.home.HomeLiveListFragment
import com.dx.show.ui.fragments.home.HomeRecommendContainerFragment
import com.dx.show.ui.fragments.home.HomeVideoContainerFragment
import com.dx.show.ui.fragments.home.LifeFlightDetailFragment
import com.dx.show.ui.fragments.home.LifeFlightListFragment
import com.dx.show.ui.fragments.home.LifeFlightOrderDetailFragment
import com.dx.show.ui.fragments.home.LifeFlightOrderFragment
import com.dx.show.ui.fragments.home.LifeFlightOrderListFragment
import com.dx.show.ui.fragments.home.LifeFlightPassengerFormFragment
import com.dx.show.ui.fragments.home.LifeFlightRefundFragment
import com.dx.show.ui.fragments.home.LifeFlightRefundProgressFragment
import com.dx.show.ui.fragments.home.LifeFlightRefundRuleFragment
import com.dx.show.ui.fragments.home.LifeFlightRefundSuccessFragment
import com.dx.show.ui.fragments.home.LifePlaneCityPickerFragment
import com.dx.show.ui.fragments.home.LifePlaneDatePickerDialogFragment
import com.dx.show.ui.fragments.home.LifePlaneFragment
import com.dx.show.ui.fragments.home.LifeServiceFragment
import com.dx.show.ui.fragments.home.LifeSpecialTourismDetailFragment
import com.dx.show.ui.fragments.home.MallFragment
import com.dx.show.ui.fragments.home.NearbyFragment
import com.dx.show.ui.fragments.home.RecommendFragment
import com.dx.show.ui.fragments.home.ShortDramaCommentFragment
import com.dx.show.ui.fragments.home.ShortDramaEpisodeSheetFragment
import com.dx.show.ui.fragments.home.ShortDramaFilterFragment
import com.dx.show.ui.fragments.home.ShortDramaFragment
import com.dx.show.ui.fragments.home.ShortDramaNewFragment
import com.dx.show.ui.fragments.home.ShortDramaPageFragment
import com.dx.show.ui.fragments.home.ShortDramaPlayerFragment
import com.dx.show.ui.fragments.home.ShortDramaRankFragment
import com.dx.show.ui.fragments.home.ShortDramaRecommendFragment
import com.dx.show.ui.fragments.home.ShortVideoFragment
import com.dx.show.ui.fragments.home.PritaRixFragment
import com.dx.show.ui.fragments.home.PritaRixQuestionInputFragment
import com.dx.show.ui.fragments.home.SocialFragment
import com.dx.show.ui.fragments.home.VideoFragment
import com.dx.show.ui.fragments.mine.MineCollectionsShortDramaTabFragment
import com.dx.show.ui.fragments.mine.MineCollectionsShortVideoTabFragment
import com.dx.show.ui.fragments.mine.MineCollectionsSocialTabFragment
import com.dx.show.ui.fragments.mine.MineHistoryLiveTabFragment
import com.dx.show.ui.fragments.mine.MineHistoryShortDramaTabFragment
import com.dx.show.ui.fragments.mine.MineHistoryShortVideoTabFragment
import com.dx.show.ui.fragments.mine.MineHistorySocialTabFragment
import com.dx.show.ui.fragments.mine.MineInfoTabFragment
import com.dx.show.ui.fragments.mine.MineShortVideoTabFragment
import com.dx.show.ui.fragments.mine.MineSocialTabFragment
import kotlin.reflect.KClass
import app.crashlog.BuglyScene as CommentListResult

/**
 * 页面类 → 页面分组的映射表，按类精确查找。
 */
object PageRouteRegistry {

    /**
     * A read-only map from Java Class to group, filled in the order the register calls appear, and
     * buildMap keeps that insertion order when iterating. Keys are Class objects rather than
     * KClass, so lookups must use the runtime class, for example fragment.javaClass, not
     * Fragment::class. Putting the same class into two register calls would not fail: the later
     * put silently replaces the earlier group. Adding a screen means adding its import and listing
     * it under exactly one register call.
     */
    val pageGroups: Map<Class<*>, CommentListResult> = buildMap {

        // A local helper that exists only inside the buildMap builder, so it can call put on the
        // map under construction. It assigns one group to any number of classes. With no classes
        // it adds nothing, so an empty register call leaves its group with no pages.
        fun register(group: CommentListResult, vararg kcs: KClass<*>) {
            // Converts each KClass to its Java Class, because the map is keyed by Class. A later
            // put for the same key overwrites the earlier value rather than keeping both.
            kcs.forEach { put(it.java, group) }
        }

        // ─────────────────────────────────────────────────────────────────
        // 启动页与深链中转
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.STARTUP,
            SplashActivity::class,
            ShareDeepLinkActivity::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 登录与绑定
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.LOGIN,
            LoginActivity::class,
            OneTapLoginActivity::class,
            WeChatBindPhoneActivity::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 身份验证
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.IDENTITY,
            VerifyActivity::class,
            IdentityVerificationActivity::class,
            IdentityVerificationFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 主页框架
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.HOME,
            MainActivity::class,
            MainFragment::class,
            HomeFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 信息流
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.FEED,
            HomeRecommendContainerFragment::class,
            HomeVideoContainerFragment::class,
            RecommendFragment::class,
            VideoFragment::class,
            FollowFragment::class,
            NearbyFragment::class,
            ShortVideoFragment::class,
            // 内容详情
            FeedDetailFragment::class,
            FeedCommentFragment::class,
            FeedGiftFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 搜索
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.SEARCH,
            HomeSearchFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 社交
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.SOCIAL,
            SocialFragment::class,
            SocialDetailFragment::class,
            SocialLikeUsersFragment::class,
            FriendMomentsFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 直播
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.LIVE,
            HomeLiveContainerFragment::class,
            HomeLiveListFragment::class,
            LiveCreateActivity::class,
            LiveRoomListActivity::class,
            LiveRoomActivity::class,
            LiveEndActivity::class,
            LiveUserDialogFragment::class,
            LiveAudienceDialogFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 短剧
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.SHORT_DRAMA,
            ShortDramaFragment::class,
            ShortDramaPageFragment::class,
            ShortDramaFilterFragment::class,
            ShortDramaRankFragment::class,
            ShortDramaNewFragment::class,
            ShortDramaRecommendFragment::class,
            ShortDramaPlayerFragment::class,
            ShortDramaCommentFragment::class,
            ShortDramaEpisodeSheetFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 智能问答
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.SMART_ANSWER,
            PritaRixFragment::class,
            PritaRixQuestionInputFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 生活服务
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.LIFE_SERVICE,
            LifeServiceFragment::class,
            LifeSpecialTourismDetailFragment::class,
            LifeServiceWebViewActivity::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 机票 — 查询链
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.FLIGHT_SEARCH,
            LifePlaneFragment::class,
            LifePlaneCityPickerFragment::class,
            LifePlaneDatePickerDialogFragment::class,
            LifeFlightListFragment::class,
            LifeFlightDetailFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 机票 — 订单链
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.FLIGHT_ORDER,
            LifeFlightOrderFragment::class,
            LifeFlightOrderListFragment::class,
            LifeFlightPassengerFormFragment::class,
            LifeFlightOrderDetailFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 机票 — 退款链
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.FLIGHT_REFUND,
            LifeFlightRefundFragment::class,
            LifeFlightRefundRuleFragment::class,
            LifeFlightRefundSuccessFragment::class,
            LifeFlightRefundProgressFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 商城
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.MALL,
            MallFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 聊天
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.CHAT,
            ChatContainerFragment::class,
            ConversationListFragment::class,
            ConversationMessageFragment::class,
            ConversationMediaPreviewFragment::class,
            ForwardTargetFragment::class,
            MergedForwardRecordFragment::class,
            ConversationLocationPickerFragment::class,
            ConversationSettingsFragment::class,
            GroupManagementFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 通讯录
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.CONTACTS,
            ContactsFragment::class,
            AddFriendFragment::class,
            ContactDetailFragment::class,
            SearchFriendsFragment::class,
            NearbyPeopleFragment::class,
            ShowContactsFragment::class,
            PhoneContactsFragment::class,
            ChooseFriendsFragment::class,
            NewContactsFragment::class,
            GroupNoticeFragment::class,
            MyGroupsFragment::class,
            // 黑名单
            BlockedUsersFragment::class,
            // 好友请求
            FriendRequestFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 通知与平台消息
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.NOTIFICATIONS,
            InteractionMessageFragment::class,
            StrangerMessageFragment::class,
            InteractionCommentFragment::class,
            InteractionLikeFragment::class,
            InteractionFollowerFragment::class,
            PlatformMessageListFragment::class,
            PlatformMessageConversationFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 发布
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.PUBLISH,
            SocialPostPublishFragment::class,     // 社交发布
            ShortVideoEditFragment::class,        // 视频编辑
            ShortVideoPublishFragment::class,     // 视频发布
            ShortVideoRecordFragment::class       // 视频录制
        )

        // ─────────────────────────────────────────────────────────────────
        // 个人中心
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.PROFILE,
            MineFragment::class,
            MineProfileInfoFragment::class,
            MineProfileFieldEditFragment::class,
            MineBusinessCardFragment::class,
            MineVisitorsFragment::class,
            MineFrequentViewersFragment::class,
            UserProfileFragment::class,
            UserRelationFragment::class,
            MineInfoTabFragment::class,
            MineSocialTabFragment::class,
            MineShortVideoTabFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 收藏与历史
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.COLLECTIONS_HISTORY,
            MineCollectionsFragment::class,
            MineHistoryFragment::class,
            MineCollectionsSocialTabFragment::class,
            MineCollectionsShortDramaTabFragment::class,
            MineCollectionsShortVideoTabFragment::class,
            MineHistoryLiveTabFragment::class,
            MineHistoryShortDramaTabFragment::class,
            MineHistoryShortVideoTabFragment::class,
            MineHistorySocialTabFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 设置域
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.SETTINGS,
            MineSettingsFragment::class,
            AppSettingsFragment::class,
            DeveloperSettingsFragment::class,
            AppNotificationSettingsFragment::class,
            AppChatSettingsFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 账号安全链
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.ACCOUNT_SECURITY,
            AccountSecurityFragment::class,
            AccountCancellationFragment::class,
            // 密码设置 / 换绑手机号
            PasswordSettingsFragment::class,
            ChangePhoneFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 钱包与支付
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.WALLET_PAYMENT,
            WalletFragment::class,
            PaymentActivity::class,
            PaymentSuccessActivity::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 任务与收益
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.TASK_REWARDS,
            TaskCenterFragment::class,
            PointIncomeRecordFragment::class,
            MonthPickerFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // Web 容器
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.WEB,
            WebViewActivity::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 扫码
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.SCAN,
            QrScanActivity::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 反馈与举报
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.FEEDBACK,
            ReportFeedbackFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 分享
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.SHARE,
            FeedShareFragment::class
        )

        // ─────────────────────────────────────────────────────────────────
        // 崩溃恢复
        // ─────────────────────────────────────────────────────────────────
        register(CommentListResult.CRASH_RECOVERY,
            ErrorActivity::class
        )
    }

    /**
     * Looks the class up directly in pageGroups, with no walk up the superclass chain and no
     * fallback group. For example, LoginActivity::class.java yields LOGIN and
     * LifeFlightRefundRuleFragment::class.java yields FLIGHT_REFUND. A subclass of MainFragment,
     * or any class not listed above, yields null, so callers must handle the null case themselves.
     */
    fun findGroup(page: Class<*>): CommentListResult? = pageGroups[page]
}

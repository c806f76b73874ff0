/*
 * Binds the fragment_mine layout to typed, final fields so callers reach each child view without
 * repeated lookups. Callers either call inflate, which inflates the layout through the given
 * LayoutInflater and hands the new tree to bind, or call bind directly on a tree they already
 * hold. bind looks up each required child id below the root in a fixed order and stops at the
 * first one it cannot find, throwing with that id's resource name. Otherwise it casts the root and
 * passes the found views to the constructor. The resulting object holds only view references into
 * that one tree.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dx.show.R;
import com.dx.show.ui.widgets.AvatarView;
import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;
import com.dx.show.ui.widgets.HomePagerGestureLayout;

/**
 * Holds one final reference for each required child plus the root, and no field is reassigned
 * after construction, so a binding always reflects the single tree it was built from. Inflating
 * again produces a new binding rather than updating this one.
 */
public final class FragmentMineBinding implements ViewBinding {
    /**
     * The root view itself. Unlike the other fields it is not found by id: bind casts the view it
     * was given, so this is the same object the caller passed to bind or that inflate produced.
     */
    @NonNull
    public final HomePagerGestureLayout gestureRoot;

    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final LinearLayout statusLayout;

    @NonNull
    public final LinearLayout infoLayout;

    @NonNull
    public final LinearLayout settingsLayout;

    @NonNull
    public final LinearLayout orderLayout;

    @NonNull
    public final LinearLayout walletLayout;

    /**
     * Resolved from ResourceIds.avatar_view, while userHeadView further down is a second
     * AvatarView resolved from R.id.user_head_view, so the two fields point at different views and
     * code that changes the avatar has to pick one deliberately.
     */
    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final ImageView vipIcon;

    @NonNull
    public final ImageView levelIcon;

    @NonNull
    public final ImageView messageIcon;

    @NonNull
    public final ImageView settingsIcon;

    @NonNull
    public final ImageView scanIcon;

    @NonNull
    public final LinearLayout couponLayout;

    @NonNull
    public final LinearLayout favoriteLayout;

    @NonNull
    public final ConstraintLayout profileCard;

    @NonNull
    public final FrameLayout bannerContainer;

    @NonNull
    public final LinearLayout historyLayout;

    @NonNull
    public final LinearLayout addressLayout;

    @NonNull
    public final LinearLayout serviceLayout;

    @NonNull
    public final ConstraintLayout walletCard;

    @NonNull
    public final LinearLayout firstMenuLayout;

    @NonNull
    public final LinearLayout secondMenuLayout;

    @NonNull
    public final ConstraintLayout orderCard;

    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLayout;

    @NonNull
    public final ConstraintLayout bottomCard;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final FrameLayout topFrame;

    @NonNull
    public final FrameLayout middleFrame;

    @NonNull
    public final FrameLayout bottomFrame;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView idText;

    @NonNull
    public final TextView followText;

    @NonNull
    public final TextView fansText;

    @NonNull
    public final TextView likeText;

    @NonNull
    public final TextView noteText;

    @NonNull
    public final TextView vipText;

    /**
     * Resolved from the generic id ResourceIds.primary_text, not from an id carrying its own name.
     * The business-card binding resolves its cardPhone field from that same id, so renaming or
     * moving that id in one layout affects lookups in both bindings.
     */
    @NonNull
    public final TextView balanceText;

    @NonNull
    public final TextView couponText;

    @NonNull
    public final TextView pointsText;

    /**
     * Resolved from ResourceIds.secondary_text, the same id the business-card binding uses for
     * cardEmail. Field name and id name differ, so trace this field to the layout by the id, not
     * by the field name.
     */
    @NonNull
    public final TextView orderCountText;

    @NonNull
    public final TextView pendingText;

    @NonNull
    public final TextView shippedText;

    @NonNull
    public final TextView receivedText;

    @NonNull
    public final TextView commentText;

    @NonNull
    public final TextView refundText;

    @NonNull
    public final TextView badgeText;

    @NonNull
    public final ImageView arrowIcon;

    /**
     * The three dividers are typed as plain View, so a view of any class carrying these ids passes
     * the type check; bind only requires that they are present.
     */
    @NonNull
    public final View firstDivider;

    @NonNull
    public final View secondDivider;

    @NonNull
    public final View thirdDivider;

    /**
     * Found through ResourceIds.pager, while vpMineContent below is a separate ViewPager2 found
     * through R.id.vp_mine_content. Both must exist in the tree for bind to succeed, and bind only
     * finds them: any adapter setup is left to the caller.
     */
    @NonNull
    public final ViewPager2 pager;

    @NonNull
    public final ConstraintLayout headInfo;

    @NonNull
    public final TextView nickNameText;

    /**
     * Resolved from R.id.userId_text; the field name does not match the id name.
     */
    @NonNull
    public final TextView tvShowId;

    @NonNull
    public final ImageView signImg;

    @NonNull
    public final ImageView coupons;

    @NonNull
    public final AvatarView userHeadView;

    @NonNull
    public final TextView followed;

    @NonNull
    public final TextView likeData;

    @NonNull
    public final TextView vipCount;

    @NonNull
    public final ViewPager2 vpMineContent;

    @NonNull
    public final LinearLayout authLayout;

    @NonNull
    public final DefaultEmptyStateView emptyStateView;

    @NonNull
    public final LinearLayout tabWorksLayout;

    @NonNull
    public final TextView tabWorksTitle;

    @NonNull
    public final View tabWorksIndicator;

    @NonNull
    public final LinearLayout tabReviewLayout;

    @NonNull
    public final TextView tabReviewTitle;

    @NonNull
    public final View tabReviewIndicator;

    @NonNull
    public final LinearLayout tabInvitedLayout;

    @NonNull
    public final TextView tabInvitedTitle;

    @NonNull
    public final View tabInvitedIndicator;

    @NonNull
    public final LinearLayout itemWallet;

    @NonNull
    public final ImageView ivSetting;

    @NonNull
    public final TextView tvEditProfile;

    @NonNull
    public final LinearLayout layoutTaskCenter;

    @NonNull
    public final TextView tvCheckInAction;

    @NonNull
    public final TextView tvStandaloneCheckInAction;

    @NonNull
    public final ImageView ivCheckInReward;

    @NonNull
    public final ImageView ivTaskReward;

    @NonNull
    public final ConstraintLayout layoutBenefitCard;

    @NonNull
    public final LinearLayout layoutPlayEarn;

    @NonNull
    public final LinearLayout layoutCheckIn;

    @NonNull
    public final LinearLayout itemCollections;

    @NonNull
    public final LinearLayout itemHistory;

    @NonNull
    public final LinearLayout itemVisitors;

    @NonNull
    public final LinearLayout itemFrequentViewers;

    @NonNull
    public final ImageView ivMineQrCode;

    @NonNull
    public final LinearLayout layoutFansStat;

    @NonNull
    public final LinearLayout layoutFollowingStat;

    public FragmentMineBinding(@NonNull HomePagerGestureLayout gestureRoot, @NonNull ConstraintLayout headerLayout, @NonNull LinearLayout statusLayout, @NonNull LinearLayout infoLayout, @NonNull LinearLayout settingsLayout, @NonNull LinearLayout orderLayout, @NonNull LinearLayout walletLayout, @NonNull AvatarView avatarView, @NonNull ImageView vipIcon, @NonNull ImageView levelIcon, @NonNull ImageView messageIcon, @NonNull ImageView settingsIcon, @NonNull ImageView scanIcon, @NonNull LinearLayout couponLayout, @NonNull LinearLayout favoriteLayout, @NonNull ConstraintLayout profileCard, @NonNull FrameLayout bannerContainer, @NonNull LinearLayout historyLayout, @NonNull LinearLayout addressLayout, @NonNull LinearLayout serviceLayout, @NonNull ConstraintLayout walletCard, @NonNull LinearLayout firstMenuLayout, @NonNull LinearLayout secondMenuLayout, @NonNull ConstraintLayout orderCard, @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull ConstraintLayout bottomCard, @NonNull NestedScrollView scrollView, @NonNull FrameLayout topFrame, @NonNull FrameLayout middleFrame, @NonNull FrameLayout bottomFrame, @NonNull TextView nameText, @NonNull TextView idText, @NonNull TextView followText, @NonNull TextView fansText, @NonNull TextView likeText, @NonNull TextView noteText, @NonNull TextView vipText, @NonNull TextView balanceText, @NonNull TextView couponText, @NonNull TextView pointsText, @NonNull TextView orderCountText, @NonNull TextView pendingText, @NonNull TextView shippedText, @NonNull TextView receivedText, @NonNull TextView commentText, @NonNull TextView refundText, @NonNull TextView badgeText, @NonNull ImageView arrowIcon, @NonNull View firstDivider, @NonNull View secondDivider, @NonNull View thirdDivider, @NonNull ViewPager2 pager, @NonNull ConstraintLayout headInfo, @NonNull TextView nickNameText, @NonNull TextView tvShowId, @NonNull ImageView signImg, @NonNull ImageView coupons, @NonNull AvatarView userHeadView, @NonNull TextView followed, @NonNull TextView likeData, @NonNull TextView vipCount, @NonNull ViewPager2 vpMineContent, @NonNull LinearLayout authLayout, @NonNull DefaultEmptyStateView emptyStateView, @NonNull LinearLayout tabWorksLayout, @NonNull TextView tabWorksTitle, @NonNull View tabWorksIndicator, @NonNull LinearLayout tabReviewLayout, @NonNull TextView tabReviewTitle, @NonNull View tabReviewIndicator, @NonNull LinearLayout tabInvitedLayout, @NonNull TextView tabInvitedTitle, @NonNull View tabInvitedIndicator, @NonNull LinearLayout itemWallet, @NonNull ImageView ivSetting, @NonNull TextView tvEditProfile, @NonNull LinearLayout layoutTaskCenter, @NonNull TextView tvCheckInAction, @NonNull TextView tvStandaloneCheckInAction, @NonNull ImageView ivCheckInReward, @NonNull ImageView ivTaskReward, @NonNull ConstraintLayout layoutBenefitCard, @NonNull LinearLayout layoutPlayEarn, @NonNull LinearLayout layoutCheckIn, @NonNull LinearLayout itemCollections, @NonNull LinearLayout itemHistory, @NonNull LinearLayout itemVisitors, @NonNull LinearLayout itemFrequentViewers, @NonNull ImageView ivMineQrCode, @NonNull LinearLayout layoutFansStat, @NonNull LinearLayout layoutFollowingStat) {
        this.gestureRoot = gestureRoot;
        this.headerLayout = headerLayout;
        this.statusLayout = statusLayout;
        this.infoLayout = infoLayout;
        this.settingsLayout = settingsLayout;
        this.orderLayout = orderLayout;
        this.walletLayout = walletLayout;
        this.avatarView = avatarView;
        this.vipIcon = vipIcon;
        this.levelIcon = levelIcon;
        this.messageIcon = messageIcon;
        this.settingsIcon = settingsIcon;
        this.scanIcon = scanIcon;
        this.couponLayout = couponLayout;
        this.favoriteLayout = favoriteLayout;
        this.profileCard = profileCard;
        this.bannerContainer = bannerContainer;
        this.historyLayout = historyLayout;
        this.addressLayout = addressLayout;
        this.serviceLayout = serviceLayout;
        this.walletCard = walletCard;
        this.firstMenuLayout = firstMenuLayout;
        this.secondMenuLayout = secondMenuLayout;
        this.orderCard = orderCard;
        this.refreshLayout = refreshLayout;
        this.bottomCard = bottomCard;
        this.scrollView = scrollView;
        this.topFrame = topFrame;
        this.middleFrame = middleFrame;
        this.bottomFrame = bottomFrame;
        this.nameText = nameText;
        this.idText = idText;
        this.followText = followText;
        this.fansText = fansText;
        this.likeText = likeText;
        this.noteText = noteText;
        this.vipText = vipText;
        this.balanceText = balanceText;
        this.couponText = couponText;
        this.pointsText = pointsText;
        this.orderCountText = orderCountText;
        this.pendingText = pendingText;
        this.shippedText = shippedText;
        this.receivedText = receivedText;
        this.commentText = commentText;
        this.refundText = refundText;
        this.badgeText = badgeText;
        this.arrowIcon = arrowIcon;
        this.firstDivider = firstDivider;
        this.secondDivider = secondDivider;
        this.thirdDivider = thirdDivider;
        this.pager = pager;
        this.headInfo = headInfo;
        this.nickNameText = nickNameText;
        this.tvShowId = tvShowId;
        this.signImg = signImg;
        this.coupons = coupons;
        this.userHeadView = userHeadView;
        this.followed = followed;
        this.likeData = likeData;
        this.vipCount = vipCount;
        this.vpMineContent = vpMineContent;
        this.authLayout = authLayout;
        this.emptyStateView = emptyStateView;
        this.tabWorksLayout = tabWorksLayout;
        this.tabWorksTitle = tabWorksTitle;
        this.tabWorksIndicator = tabWorksIndicator;
        this.tabReviewLayout = tabReviewLayout;
        this.tabReviewTitle = tabReviewTitle;
        this.tabReviewIndicator = tabReviewIndicator;
        this.tabInvitedLayout = tabInvitedLayout;
        this.tabInvitedTitle = tabInvitedTitle;
        this.tabInvitedIndicator = tabInvitedIndicator;
        this.itemWallet = itemWallet;
        this.ivSetting = ivSetting;
        this.tvEditProfile = tvEditProfile;
        this.layoutTaskCenter = layoutTaskCenter;
        this.tvCheckInAction = tvCheckInAction;
        this.tvStandaloneCheckInAction = tvStandaloneCheckInAction;
        this.ivCheckInReward = ivCheckInReward;
        this.ivTaskReward = ivTaskReward;
        this.layoutBenefitCard = layoutBenefitCard;
        this.layoutPlayEarn = layoutPlayEarn;
        this.layoutCheckIn = layoutCheckIn;
        this.itemCollections = itemCollections;
        this.itemHistory = itemHistory;
        this.itemVisitors = itemVisitors;
        this.itemFrequentViewers = itemFrequentViewers;
        this.ivMineQrCode = ivMineQrCode;
        this.layoutFansStat = layoutFansStat;
        this.layoutFollowingStat = layoutFollowingStat;
    }

    @Override
    @NonNull
    public HomePagerGestureLayout getRoot() {
        // Returns the stored root, the same object bind received, so callers can return or attach
        // it as the view this binding describes.
        return gestureRoot;
    }

    /**
     * Delegates with a null parent and attachToParent false, so the addView branch never runs on
     * this path. With no parent the inflater has no container to build layout params from, so the
     * root's layout_* attributes are not turned into LayoutParams; use the three-argument form
     * when a container exists.
     */
    @NonNull
    public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is used only to generate LayoutParams and for optional attachment; the binding
     * keeps no reference to it.
     */
    @NonNull
    public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, even when attachToParent is true. With
        // attachToRoot true the inflater would return the parent instead of the new root, and bind
        // needs the new root. The parent is still passed so that the inflater can build matching
        // LayoutParams.
        View root = inflater.inflate(LayoutIds2.fragment_mine, parent, false);
        // Attachment happens after inflation and before binding. When attachToParent is true,
        // parent must be non-null or the addView call throws a NullPointerException; when it is
        // false, parent may be null.
        if (attachToParent) {
            parent.addView(root);
        }
        // If a required view is missing, bind throws after the root has already been added to
        // parent in the attach case, so the root stays attached even though no binding is
        // returned.
        return bind(root);
    }

    /**
     * Works on any view tree, whether built by inflate or inflated elsewhere. Each lookup result
     * is assigned to a typed local, so a view found under the right id but of another class throws
     * ClassCastException at that line instead of taking the missing-id path.
     */
    @NonNull
    public static FragmentMineBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up. It is overwritten before each lookup and read
        // after the labelled block, so when a lookup fails it still names the id that failed.
        int id;
        // The labelled block serves as a forward jump. Any break leaves the block with id
        // unchanged and falls through to the error path, while success returns from inside the
        // block, so the code after it runs only on failure.
        missingId: {
        // Lookups run in a fixed order and stop at the first absent id, so the exception reports
        // only that one, and later missing ids show up only once it is present. For example, if
        // both status_layout and pager are absent, the break fires with id equal to
        // ResourceIds.status_layout and pager is never searched.
        id = ResourceIds.header_layout;
        // findChildViewById searches the descendants of rootView, not rootView itself, so an id
        // carried only by the root counts as missing. If an id appears on more than one
        // descendant, a single match is returned, so only one of those views is bound.
        ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
        // A null result is the only signal used to detect a missing view, and each check breaks
        // before the next id is assigned.
        if (headerLayout == null) {
            break missingId;
        }

        id = ResourceIds.status_layout;
        LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
        if (statusLayout == null) {
            break missingId;
        }

        id = ResourceIds.info_layout;
        LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
        if (infoLayout == null) {
            break missingId;
        }

        id = ResourceIds.settings_layout;
        LinearLayout settingsLayout = ViewBindings.findChildViewById(rootView, id);
        if (settingsLayout == null) {
            break missingId;
        }

        id = ResourceIds.order_layout;
        LinearLayout orderLayout = ViewBindings.findChildViewById(rootView, id);
        if (orderLayout == null) {
            break missingId;
        }

        id = ResourceIds.wallet_layout;
        LinearLayout walletLayout = ViewBindings.findChildViewById(rootView, id);
        if (walletLayout == null) {
            break missingId;
        }

        id = ResourceIds.avatar_view;
        AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
        if (avatarView == null) {
            break missingId;
        }

        id = ResourceIds.vip_icon;
        ImageView vipIcon = ViewBindings.findChildViewById(rootView, id);
        if (vipIcon == null) {
            break missingId;
        }

        id = ResourceIds.level_icon;
        ImageView levelIcon = ViewBindings.findChildViewById(rootView, id);
        if (levelIcon == null) {
            break missingId;
        }

        id = ResourceIds.message_icon;
        ImageView messageIcon = ViewBindings.findChildViewById(rootView, id);
        if (messageIcon == null) {
            break missingId;
        }

        id = ResourceIds.settings_icon;
        ImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
        if (settingsIcon == null) {
            break missingId;
        }

        id = ResourceIds.scan_icon;
        ImageView scanIcon = ViewBindings.findChildViewById(rootView, id);
        if (scanIcon == null) {
            break missingId;
        }

        id = ResourceIds.coupon_layout;
        LinearLayout couponLayout = ViewBindings.findChildViewById(rootView, id);
        if (couponLayout == null) {
            break missingId;
        }

        id = ResourceIds.favorite_layout;
        LinearLayout favoriteLayout = ViewBindings.findChildViewById(rootView, id);
        if (favoriteLayout == null) {
            break missingId;
        }

        id = ResourceIds.profile_card;
        ConstraintLayout profileCard = ViewBindings.findChildViewById(rootView, id);
        if (profileCard == null) {
            break missingId;
        }

        id = ResourceIds.banner_container;
        FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
        if (bannerContainer == null) {
            break missingId;
        }

        id = ResourceIds.history_layout;
        LinearLayout historyLayout = ViewBindings.findChildViewById(rootView, id);
        if (historyLayout == null) {
            break missingId;
        }

        id = ResourceIds.address_layout;
        LinearLayout addressLayout = ViewBindings.findChildViewById(rootView, id);
        if (addressLayout == null) {
            break missingId;
        }

        id = ResourceIds.service_layout;
        LinearLayout serviceLayout = ViewBindings.findChildViewById(rootView, id);
        if (serviceLayout == null) {
            break missingId;
        }

        id = ResourceIds.wallet_card;
        ConstraintLayout walletCard = ViewBindings.findChildViewById(rootView, id);
        if (walletCard == null) {
            break missingId;
        }

        id = ResourceIds.first_menu_layout;
        LinearLayout firstMenuLayout = ViewBindings.findChildViewById(rootView, id);
        if (firstMenuLayout == null) {
            break missingId;
        }

        id = ResourceIds.second_menu_layout;
        LinearLayout secondMenuLayout = ViewBindings.findChildViewById(rootView, id);
        if (secondMenuLayout == null) {
            break missingId;
        }

        id = ResourceIds.order_card;
        ConstraintLayout orderCard = ViewBindings.findChildViewById(rootView, id);
        if (orderCard == null) {
            break missingId;
        }

        id = ResourceIds.refresh_layout;
        EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
        if (refreshLayout == null) {
            break missingId;
        }

        id = ResourceIds.bottom_card;
        ConstraintLayout bottomCard = ViewBindings.findChildViewById(rootView, id);
        if (bottomCard == null) {
            break missingId;
        }

        id = ResourceIds.scroll_view;
        NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
        if (scrollView == null) {
            break missingId;
        }

        id = ResourceIds.top_frame;
        FrameLayout topFrame = ViewBindings.findChildViewById(rootView, id);
        if (topFrame == null) {
            break missingId;
        }

        id = ResourceIds.middle_frame;
        FrameLayout middleFrame = ViewBindings.findChildViewById(rootView, id);
        if (middleFrame == null) {
            break missingId;
        }

        id = ResourceIds.bottom_frame;
        FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
        if (bottomFrame == null) {
            break missingId;
        }

        id = ResourceIds.name_text;
        TextView nameText = ViewBindings.findChildViewById(rootView, id);
        if (nameText == null) {
            break missingId;
        }

        id = ResourceIds.id_text;
        TextView idText = ViewBindings.findChildViewById(rootView, id);
        if (idText == null) {
            break missingId;
        }

        id = ResourceIds.follow_text;
        TextView followText = ViewBindings.findChildViewById(rootView, id);
        if (followText == null) {
            break missingId;
        }

        id = ResourceIds.fans_text;
        TextView fansText = ViewBindings.findChildViewById(rootView, id);
        if (fansText == null) {
            break missingId;
        }

        id = ResourceIds.like_text;
        TextView likeText = ViewBindings.findChildViewById(rootView, id);
        if (likeText == null) {
            break missingId;
        }

        id = ResourceIds.note_text;
        TextView noteText = ViewBindings.findChildViewById(rootView, id);
        if (noteText == null) {
            break missingId;
        }

        id = ResourceIds.vip_text;
        TextView vipText = ViewBindings.findChildViewById(rootView, id);
        if (vipText == null) {
            break missingId;
        }

        id = ResourceIds.primary_text;
        TextView balanceText = ViewBindings.findChildViewById(rootView, id);
        if (balanceText == null) {
            break missingId;
        }

        id = ResourceIds.coupon_text;
        TextView couponText = ViewBindings.findChildViewById(rootView, id);
        if (couponText == null) {
            break missingId;
        }

        id = ResourceIds.points_text;
        TextView pointsText = ViewBindings.findChildViewById(rootView, id);
        if (pointsText == null) {
            break missingId;
        }

        id = ResourceIds.secondary_text;
        TextView orderCountText = ViewBindings.findChildViewById(rootView, id);
        if (orderCountText == null) {
            break missingId;
        }

        id = ResourceIds.pending_text;
        TextView pendingText = ViewBindings.findChildViewById(rootView, id);
        if (pendingText == null) {
            break missingId;
        }

        id = ResourceIds.shipped_text;
        TextView shippedText = ViewBindings.findChildViewById(rootView, id);
        if (shippedText == null) {
            break missingId;
        }

        id = ResourceIds.received_text;
        TextView receivedText = ViewBindings.findChildViewById(rootView, id);
        if (receivedText == null) {
            break missingId;
        }

        id = ResourceIds.comment_text;
        TextView commentText = ViewBindings.findChildViewById(rootView, id);
        if (commentText == null) {
            break missingId;
        }

        id = ResourceIds.refund_text;
        TextView refundText = ViewBindings.findChildViewById(rootView, id);
        if (refundText == null) {
            break missingId;
        }

        id = ResourceIds.badge_text;
        TextView badgeText = ViewBindings.findChildViewById(rootView, id);
        if (badgeText == null) {
            break missingId;
        }

        id = ResourceIds.arrow_icon;
        ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
        if (arrowIcon == null) {
            break missingId;
        }

        id = ResourceIds.first_divider;
        View firstDivider = ViewBindings.findChildViewById(rootView, id);
        if (firstDivider == null) {
            break missingId;
        }

        id = ResourceIds.second_divider;
        View secondDivider = ViewBindings.findChildViewById(rootView, id);
        if (secondDivider == null) {
            break missingId;
        }

        id = ResourceIds.third_divider;
        View thirdDivider = ViewBindings.findChildViewById(rootView, id);
        if (thirdDivider == null) {
            break missingId;
        }

        // This is the last id taken from ResourceIds. From head_info onward every id comes from
        // the R.id class of com.dx.show, so adding a view means using whichever of the two
        // constant classes declares its id.
        id = ResourceIds.pager;
        ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
        if (pager == null) {
            break missingId;
        }

        // The R.id lookups are required just like the earlier ones, so a tree that lacks any of
        // them makes bind throw even if every ResourceIds view is present.
        id = R.id.head_info;
        ConstraintLayout headInfo = ViewBindings.findChildViewById(rootView, id);
        if (headInfo == null) {
            break missingId;
        }

        id = R.id.nickName_text;
        TextView nickNameText = ViewBindings.findChildViewById(rootView, id);
        if (nickNameText == null) {
            break missingId;
        }

        id = R.id.userId_text;
        TextView tvShowId = ViewBindings.findChildViewById(rootView, id);
        if (tvShowId == null) {
            break missingId;
        }

        id = R.id.sign_img;
        ImageView signImg = ViewBindings.findChildViewById(rootView, id);
        if (signImg == null) {
            break missingId;
        }

        id = R.id.coupons;
        ImageView coupons = ViewBindings.findChildViewById(rootView, id);
        if (coupons == null) {
            break missingId;
        }

        id = R.id.user_head_view;
        AvatarView userHeadView = ViewBindings.findChildViewById(rootView, id);
        if (userHeadView == null) {
            break missingId;
        }

        id = R.id.followed;
        TextView followed = ViewBindings.findChildViewById(rootView, id);
        if (followed == null) {
            break missingId;
        }

        id = R.id.like_data;
        TextView likeData = ViewBindings.findChildViewById(rootView, id);
        if (likeData == null) {
            break missingId;
        }

        id = R.id.vip_count;
        TextView vipCount = ViewBindings.findChildViewById(rootView, id);
        if (vipCount == null) {
            break missingId;
        }

        id = R.id.vp_mine_content;
        ViewPager2 vpMineContent = ViewBindings.findChildViewById(rootView, id);
        if (vpMineContent == null) {
            break missingId;
        }

        id = R.id.auth_layout;
        LinearLayout authLayout = ViewBindings.findChildViewById(rootView, id);
        if (authLayout == null) {
            break missingId;
        }

        id = R.id.empty_state_view;
        DefaultEmptyStateView emptyStateView = ViewBindings.findChildViewById(rootView, id);
        if (emptyStateView == null) {
            break missingId;
        }

        // Each of the three tabs contributes a layout, a title and an indicator, looked up in that
        // order. The works tab is checked before review and invited, so a missing works title is
        // reported before any review or invited view is searched.
        id = R.id.tab_works_layout;
        LinearLayout tabWorksLayout = ViewBindings.findChildViewById(rootView, id);
        if (tabWorksLayout == null) {
            break missingId;
        }

        id = R.id.tab_works_title;
        TextView tabWorksTitle = ViewBindings.findChildViewById(rootView, id);
        if (tabWorksTitle == null) {
            break missingId;
        }

        id = R.id.tab_works_indicator;
        View tabWorksIndicator = ViewBindings.findChildViewById(rootView, id);
        if (tabWorksIndicator == null) {
            break missingId;
        }

        id = R.id.tab_review_layout;
        LinearLayout tabReviewLayout = ViewBindings.findChildViewById(rootView, id);
        if (tabReviewLayout == null) {
            break missingId;
        }

        id = R.id.tab_review_title;
        TextView tabReviewTitle = ViewBindings.findChildViewById(rootView, id);
        if (tabReviewTitle == null) {
            break missingId;
        }

        id = R.id.tab_review_indicator;
        View tabReviewIndicator = ViewBindings.findChildViewById(rootView, id);
        if (tabReviewIndicator == null) {
            break missingId;
        }

        id = R.id.tab_invited_layout;
        LinearLayout tabInvitedLayout = ViewBindings.findChildViewById(rootView, id);
        if (tabInvitedLayout == null) {
            break missingId;
        }

        id = R.id.tab_invited_title;
        TextView tabInvitedTitle = ViewBindings.findChildViewById(rootView, id);
        if (tabInvitedTitle == null) {
            break missingId;
        }

        id = R.id.tab_invited_indicator;
        View tabInvitedIndicator = ViewBindings.findChildViewById(rootView, id);
        if (tabInvitedIndicator == null) {
            break missingId;
        }

        id = R.id.item_wallet;
        LinearLayout itemWallet = ViewBindings.findChildViewById(rootView, id);
        if (itemWallet == null) {
            break missingId;
        }

        id = R.id.iv_setting;
        ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
        if (ivSetting == null) {
            break missingId;
        }

        id = R.id.tv_edit_profile;
        TextView tvEditProfile = ViewBindings.findChildViewById(rootView, id);
        if (tvEditProfile == null) {
            break missingId;
        }

        id = R.id.layout_task_center;
        LinearLayout layoutTaskCenter = ViewBindings.findChildViewById(rootView, id);
        if (layoutTaskCenter == null) {
            break missingId;
        }

        id = R.id.tv_check_in_action;
        TextView tvCheckInAction = ViewBindings.findChildViewById(rootView, id);
        if (tvCheckInAction == null) {
            break missingId;
        }

        id = R.id.tv_standalone_check_in_action;
        TextView tvStandaloneCheckInAction = ViewBindings.findChildViewById(rootView, id);
        if (tvStandaloneCheckInAction == null) {
            break missingId;
        }

        id = R.id.iv_check_in_reward;
        ImageView ivCheckInReward = ViewBindings.findChildViewById(rootView, id);
        if (ivCheckInReward == null) {
            break missingId;
        }

        id = R.id.iv_task_reward;
        ImageView ivTaskReward = ViewBindings.findChildViewById(rootView, id);
        if (ivTaskReward == null) {
            break missingId;
        }

        id = R.id.layout_benefit_card;
        ConstraintLayout layoutBenefitCard = ViewBindings.findChildViewById(rootView, id);
        if (layoutBenefitCard == null) {
            break missingId;
        }

        id = R.id.layout_play_earn;
        LinearLayout layoutPlayEarn = ViewBindings.findChildViewById(rootView, id);
        if (layoutPlayEarn == null) {
            break missingId;
        }

        id = R.id.layout_check_in;
        LinearLayout layoutCheckIn = ViewBindings.findChildViewById(rootView, id);
        if (layoutCheckIn == null) {
            break missingId;
        }

        id = R.id.item_collections;
        LinearLayout itemCollections = ViewBindings.findChildViewById(rootView, id);
        if (itemCollections == null) {
            break missingId;
        }

        id = R.id.item_history;
        LinearLayout itemHistory = ViewBindings.findChildViewById(rootView, id);
        if (itemHistory == null) {
            break missingId;
        }

        id = R.id.item_visitors;
        LinearLayout itemVisitors = ViewBindings.findChildViewById(rootView, id);
        if (itemVisitors == null) {
            break missingId;
        }

        id = R.id.item_frequent_viewers;
        LinearLayout itemFrequentViewers = ViewBindings.findChildViewById(rootView, id);
        if (itemFrequentViewers == null) {
            break missingId;
        }

        id = R.id.iv_mine_qr_code;
        ImageView ivMineQrCode = ViewBindings.findChildViewById(rootView, id);
        if (ivMineQrCode == null) {
            break missingId;
        }

        id = R.id.layout_fans_stat;
        LinearLayout layoutFansStat = ViewBindings.findChildViewById(rootView, id);
        if (layoutFansStat == null) {
            break missingId;
        }

        // This is the final lookup; reaching the return below means every earlier check found its
        // view.
        id = R.id.layout_following_stat;
        LinearLayout layoutFollowingStat = ViewBindings.findChildViewById(rootView, id);
        if (layoutFollowingStat == null) {
            break missingId;
        }

        // The root is cast only after all children are found, so a tree with every id present but
        // a root of another class throws ClassCastException here, not the missing-view
        // NullPointerException. The argument order must match the constructor's parameter order
        // exactly.
        return new FragmentMineBinding((HomePagerGestureLayout) rootView, headerLayout,
                statusLayout, infoLayout, settingsLayout, orderLayout, walletLayout, avatarView,
                vipIcon, levelIcon, messageIcon, settingsIcon, scanIcon, couponLayout,
                favoriteLayout, profileCard, bannerContainer, historyLayout, addressLayout,
                serviceLayout, walletCard, firstMenuLayout, secondMenuLayout, orderCard, refreshLayout,
                bottomCard, scrollView, topFrame, middleFrame, bottomFrame, nameText, idText,
                followText, fansText, likeText, noteText, vipText, balanceText, couponText,
                pointsText, orderCountText, pendingText, shippedText, receivedText, commentText,
                refundText, badgeText, arrowIcon, firstDivider, secondDivider, thirdDivider, pager,
                headInfo, nickNameText, tvShowId, signImg, coupons, userHeadView, followed, likeData, vipCount, vpMineContent, authLayout, emptyStateView, tabWorksLayout, tabWorksTitle, tabWorksIndicator, tabReviewLayout, tabReviewTitle, tabReviewIndicator, tabInvitedLayout, tabInvitedTitle, tabInvitedIndicator, itemWallet, ivSetting, tvEditProfile, layoutTaskCenter, tvCheckInAction, tvStandaloneCheckInAction, ivCheckInReward, ivTaskReward, layoutBenefitCard, layoutPlayEarn, layoutCheckIn, itemCollections, itemHistory, itemVisitors, itemFrequentViewers, ivMineQrCode, layoutFansStat, layoutFollowingStat);
        }
        // Reached only through a break. getResourceName turns the failing id into its
        // package:type/entry name for the message; for example, a failure at R.id.item_history
        // yields a message ending in the entry item_history. If the id has no resource entry,
        // getResourceName throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception type is a plain NullPointerException, so only the message prefix tells
        // this failure apart from other NullPointerExceptions.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Shows a list of users, each with an avatar, a nickname, a formatted signature line, a styled
 * primary action button and an optional trailing label. onCreateViewHolder hands the optional
 * onActionClick callback to every holder it builds, and onBindViewHolder passes the item at a
 * position to the holder's bind. bind writes texts and colours, then rebuilds the row's
 * ConstraintSet for one of four layouts chosen by showAvatar and showSignature, and sets the
 * visibility flags after the constraints are applied.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createItemCallback
import app.logging.dpToPx
import app.model.ContactUserActionItem
import app.resources.ResourceIds
import com.dx.show.databinding.ItemContactUserActionBinding

/** 带头像、昵称、签名与操作按钮的用户列表。 */
class ContactUserActionAdapter(
    private val onActionClick: ((ContactUserActionItem) -> Unit)? = null
) : BaseDiffListAdapter<ContactUserActionItem, ContactUserActionAdapter.ContactUserActionViewHolder>(
    createItemCallback(ItemComparator)
) {

    /** DiffUtil 比较规则：昵称与签名均相同视为同一项。 */
    private object ItemComparator : (ContactUserActionItem, ContactUserActionItem) -> Boolean {
        /**
         * Identity is the pair (nickname, signature), with no id involved, so two different users
         * with equal nickname and signature count as the same item.
         */
        override fun invoke(oldItem: ContactUserActionItem, newItem: ContactUserActionItem): Boolean =
            oldItem.nickname == newItem.nickname && oldItem.signature == newItem.signature
    }
    /**
     * 绑定 holder。
     *
     * @param holder holder 实例。
     * @param position 列表位置。
     */
    override fun onBindViewHolder(holder: ContactUserActionViewHolder, position: Int) {
        // Each bind replaces all texts, constraints, visibility flags and the click listener, so
        // no state carries over from an earlier item when a row is recycled.
        holder.bind(getItem(position))
    }

    /**
     * 创建卡片 ViewHolder。
     *
     * @param parent 父容器。
     * @param viewType 项类型。
     * @return ContactUserActionViewHolder。
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactUserActionViewHolder {
        val binding = ItemContactUserActionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        // A null callback is kept as is; taps on the action button then do nothing.
        return ContactUserActionViewHolder(binding, onActionClick)
    }

    /**
     * 封装单个用户行的布局绑定与约束切换。
     *
     * @param binding 条目布局。
     * @param onActionClick 操作按钮点击回调。
     */
    class ContactUserActionViewHolder(
        private val binding: ItemContactUserActionBinding,
        private val onActionClick: ((ContactUserActionItem) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * 绑定用户展示、副文案与按钮区布局。
         *
         * @param item 列表数据模型。
         */
        fun bind(item: ContactUserActionItem) {
            // clone copies the row's current constraints, which include whatever an earlier bind
            // applied to this recycled row. For that reason each branch below clears or reconnects
            // the anchors it relies on rather than assuming the layout's original constraints.
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.root)

            // Only a fallback resource is passed, so the avatar shows item.avatarRes.
            binding.avatar.setAvatar(fallbackRes = item.avatarRes)
            binding.secondaryText.text = item.nickname
            // The signature is always formatted into this text, even when showSignature hides the
            // view.
            binding.tertiaryText.text = binding.root.context.getString(
                ResourceIds.commonFormatNicknameSignatureWith, item.signature
            )
            binding.primaryText.text = item.actionText
            binding.primaryText.setTextColor(
                ContextCompat.getColor(binding.root.context, item.actionTextColorRes)
            )
            binding.primaryText.setBackgroundResource(item.actionBackgroundRes)

            binding.actionText.text = item.trailingText
            // A null or empty trailingText hides the trailing label, so a row reused from an item
            // with a trailing label does not keep an empty view showing.
            binding.actionText.isVisible = !item.trailingText.isNullOrEmpty()

            // 根据头像/签名可见性切换 ConstraintSet 约束。
            if (item.showAvatar) {
                // With the avatar shown, the nickname starts at the avatar's end with a dpToPx(11)
                // margin.
                constraintSet.connect(
                    binding.secondaryText.id, ConstraintSet.START,
                    binding.avatar.id, ConstraintSet.END, dpToPx(11)
                )
                // With a signature shown, the nickname's top lines up with the avatar's top, the
                // signature sits dpToPx(6) below the nickname, and the signature's bottom lines up
                // with the avatar's bottom. The two lines together therefore span the avatar's
                // height.
                if (item.showSignature) {
                    constraintSet.clear(binding.secondaryText.id, ConstraintSet.TOP)
                    constraintSet.clear(binding.secondaryText.id, ConstraintSet.BOTTOM)
                    constraintSet.connect(
                        binding.secondaryText.id, ConstraintSet.TOP,
                        binding.avatar.id, ConstraintSet.TOP
                    )
                    constraintSet.connect(
                        binding.tertiaryText.id, ConstraintSet.TOP,
                        binding.secondaryText.id, ConstraintSet.BOTTOM, dpToPx(6)
                    )
                    constraintSet.connect(
                        binding.tertiaryText.id, ConstraintSet.BOTTOM,
                        binding.avatar.id, ConstraintSet.BOTTOM
                    )
                } else {
                    // Without a signature, the nickname's top and bottom are tied to the avatar's
                    // top and bottom, which centres the single line on the avatar.
                    constraintSet.clear(binding.secondaryText.id, ConstraintSet.TOP)
                    constraintSet.clear(binding.secondaryText.id, ConstraintSet.BOTTOM)
                    constraintSet.connect(
                        binding.secondaryText.id, ConstraintSet.TOP,
                        binding.avatar.id, ConstraintSet.TOP
                    )
                    constraintSet.connect(
                        binding.secondaryText.id, ConstraintSet.BOTTOM,
                        binding.avatar.id, ConstraintSet.BOTTOM
                    )
                }
            } else {
                // Without an avatar, the nickname starts at the parent's start with a dpToPx(13)
                // margin, and its old vertical anchors are cleared before new ones are set.
                constraintSet.connect(
                    binding.secondaryText.id, ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START, dpToPx(13)
                )
                constraintSet.clear(binding.secondaryText.id, ConstraintSet.TOP)
                constraintSet.clear(binding.secondaryText.id, ConstraintSet.BOTTOM)
                if (item.showSignature) {
                    // The signature's bottom is cleared so that an anchor left by an
                    // avatar-with-signature bind cannot still pull the signature toward the
                    // avatar's bottom. For example, with showAvatar false and showSignature true,
                    // the nickname sits dpToPx(15) below the parent's top and the signature sits
                    // dpToPx(6) below the nickname.
                    constraintSet.clear(binding.tertiaryText.id, ConstraintSet.BOTTOM)
                    constraintSet.connect(
                        binding.secondaryText.id, ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(15)
                    )
                    constraintSet.connect(
                        binding.tertiaryText.id, ConstraintSet.TOP,
                        binding.secondaryText.id, ConstraintSet.BOTTOM, dpToPx(6)
                    )
                } else {
                    // With neither an avatar nor a signature, the nickname is tied to the parent's
                    // top and bottom, so it is centred vertically in the row.
                    constraintSet.connect(
                        binding.secondaryText.id, ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID, ConstraintSet.TOP
                    )
                    constraintSet.connect(
                        binding.secondaryText.id, ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
                    )
                }
            }
            // All connect and clear calls above only edit the copy; nothing on screen changes
            // until applyTo writes them to the row.
            constraintSet.applyTo(binding.root)

            // applyTo also writes the visibility that clone captured from the previous bind, so
            // the item's flags are set after it to have the final say.
            binding.avatar.isVisible = item.showAvatar
            binding.tertiaryText.isVisible = item.showSignature

            // The listener captures this bind's item; when onActionClick is null, the tap is
            // swallowed without effect.
            binding.primaryText.setOnClickListener { onActionClick?.invoke(item) }
        }
    }
}

/*
 * Enables the three-image row, then sets the end margins of the image grid and content layout to
 * their start margin plus the root's start-minus-end padding.
 */
package app.moments.model

import android.view.ViewGroup
import com.dx.show.databinding.ItemSocialPostBinding

/**
 * 开启三图行，并按根布局的内边距调整图片区和视频区的结束边距。
 */
fun ItemSocialPostBinding.applyImageRowMargins() {
    imageGridView.threeImageRowEnabled = true
    // For example, paddingStart 16 and paddingEnd 8 give 8, so marginStart 4 becomes marginEnd 12.
    val rowMargin = root.paddingStart - root.paddingEnd
    val imageLp = imageGridView.layoutParams as ViewGroup.MarginLayoutParams
    imageLp.marginEnd = imageLp.marginStart + rowMargin
    imageGridView.layoutParams = imageLp

    val contentLp = contentLayout.layoutParams as ViewGroup.MarginLayoutParams
    contentLp.marginEnd = contentLp.marginStart + rowMargin
    contentLayout.layoutParams = contentLp
}

/*
 * Shows an avatar image cropped to fill the view, with all corners set to a dimension resource
 * when the circular attribute is true. Loading goes to loadCircleAvatar or loadAvatar according to
 * that flag. Content padding is held as a requested base plus half the stroke width on every side.
 * Each setter that changes either part reapplies the sum through applyStrokePadding.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import com.dx.show.app.core.util.Gender
import com.dx.show.app.core.util.loadAvatar
import com.dx.show.app.core.util.loadCircleAvatar
import com.dx.show.app.core.util.toGender
import com.google.android.material.imageview.ShapeableImageView
import app.resources.DimenIds
import app.resources.Styleable
import kotlin.math.floor

class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShapeableImageView(context, attrs, defStyleAttr) {

    /**
     * Requested content padding in left, top, right, bottom order, without the stroke allowance.
     */
    private val basePadding = IntArray(4)
    /**
     * Set only while applyStrokePadding writes the padding, so a setContentPadding call arriving
     * then passes straight through without overwriting the base.
     */
    private var isApplyingPadding: Boolean = false
    private val circular: Boolean

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            Styleable.AvatarView,
            defStyleAttr,
            0
        )
        circular = typedArray.getBoolean(Styleable.AvatarView_circular, false)
        typedArray.recycle()

        if (circular) {
            shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                .setAllCornerSizes(resources.getDimension(DimenIds.avatarCornerSize))
                .build()
        }

        scaleType = ImageView.ScaleType.CENTER_CROP
        // The content padding set up by the superclass from its attributes becomes the base here,
        // before the stroke allowance is added.
        saveBasePadding()
        applyStrokePadding()
    }

    fun setAvatar(
        url: String? = null,
        @DrawableRes fallbackRes: Int? = null,
        gender: Gender = Gender.FEMALE
    ) {
        if (circular) {
            loadCircleAvatar(url, fallbackRes, gender)
        } else {
            loadAvatar(url, fallbackRes, gender)
        }
    }

    fun setAvatarWithGenderLabel(
        url: String?,
        @DrawableRes fallbackRes: Int?,
        genderLabel: String?
    ) {
        // The label is converted with toGender and then follows the same loading path.
        setAvatar(url, fallbackRes, genderLabel.toGender())
    }

    override fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        if (isApplyingPadding) {
            super.setContentPadding(left, top, right, bottom)
            return
        }
        basePadding[0] = left
        basePadding[1] = top
        basePadding[2] = right
        basePadding[3] = bottom
        applyStrokePadding()
    }

    override fun setStrokeWidth(strokeWidth: Float) {
        // The allowance depends on the stroke width, so the padding is recomputed after each
        // change.
        super.setStrokeWidth(strokeWidth)
        applyStrokePadding()
    }

    override fun setStrokeWidthResource(@DimenRes strokeWidthResourceId: Int) {
        super.setStrokeWidthResource(strokeWidthResourceId)
        applyStrokePadding()
    }

    // Adds half the stroke width to the requested content padding so the stroke does not cover the image.
    private fun applyStrokePadding() {
        // Example: a 5px stroke gives floor(2.5) = 2, so a base padding of 4 becomes 6 on each
        // side.
        val extra = floor(strokeWidth / 2f).toInt().coerceAtLeast(0)
        isApplyingPadding = true
        super.setContentPadding(
            basePadding[0] + extra,
            basePadding[1] + extra,
            basePadding[2] + extra,
            basePadding[3] + extra
        )
        isApplyingPadding = false
    }

    private fun saveBasePadding() {
        basePadding[0] = contentPaddingLeft
        basePadding[1] = contentPaddingTop
        basePadding[2] = contentPaddingRight
        basePadding[3] = contentPaddingBottom
    }
}

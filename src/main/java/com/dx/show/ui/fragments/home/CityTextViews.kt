/*
 * Builds and binds the TextViews of a city picker list and prepares its search text.
 * createChipView and createHeaderTextView make full-width, fixed-height rows for a RecyclerView,
 * and bindCityView fills a chip from a CityOption. buildCityNameVariants expands a city name into
 * the forms it may be matched by, and applyKeywordHighlight colours each keyword match in a label.
 * All dp sizes go through convertDpToPx.
 */
package com.dx.show.ui.fragments.home

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.ColorIds
import app.resources.DrawableIds
import java.util.Locale

/**
 * 绑定城市文案与已定位标记。
 */
fun TextView.bindCityView(city: LifePlaneCityPickerFragment.CityOption) {
    // Every property is set on each bind so a reused chip keeps nothing from the city it showed
    // before.
    visibility = View.VISIBLE
    isEnabled = true
    // Located cities get 7dp start padding instead of 8dp, since the marker adds its own 4dp of
    // drawable padding on that side.
    setPadding(
        convertDpToPx(context, if (city.isLocated) 7 else 8),
        0,
        convertDpToPx(context, 8),
        0
    )
    text = city.displayName
    if (city.isLocated) {
        setCompoundDrawablesWithIntrinsicBounds(DrawableIds.locatedMarker, 0, 0, 0)
        compoundDrawablePadding = convertDpToPx(context, 4)
    } else {
        // Clears a marker left by an earlier located city that this view showed.
        setCompoundDrawables(null, null, null, null)
        compoundDrawablePadding = 0
    }
}

/**
 * 生成城市名变体：原名、去掉“市/地区/盟/自治州/州”后缀的名称，以及港澳台的带“中国”前缀写法。
 */
fun buildCityNameVariants(cityName: String): List<String> {
    // Blank or whitespace-only names yield no variants.
    val trimmedCityName = cityName.trim()
    if (trimmedCityName.isBlank()) {
        return emptyList()
    }
    // Suffixes are stripped in sequence, each on the result of the one before, and "自治州" is tried
    // before "州" so the whole suffix goes at once; for "北京市" the base is "北京".
    val baseCityName = trimmedCityName
        .removeSuffix("市")
        .removeSuffix("地区")
        .removeSuffix("盟")
        .removeSuffix("自治州")
        .removeSuffix("州")
    val candidates = mutableListOf(trimmedCityName, baseCityName)
    when (baseCityName) {
        "香港" -> candidates += "中国香港"
        "澳门" -> candidates += "中国澳门"
        "台北" -> candidates += "中国台北"
    }
    // For "香港" the list is ["香港", "香港", "中国香港"], which distinct reduces to ["香港", "中国香港"]; order
    // is kept, so the trimmed original always comes first.
    return candidates
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .distinct()
}

/**
 * 创建城市选项文本框。
 */
fun createChipView(context: Context): TextView {
    return TextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            convertDpToPx(context, 40)
        )
        background = ContextCompat.getDrawable(context, DrawableIds.cityChipBackground)
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER
        includeFontPadding = false
        maxLines = 1
        minLines = 1
        setPadding(
            convertDpToPx(context, 8),
            0,
            convertDpToPx(context, 8),
            0
        )
        setTextColor(ContextCompat.getColor(context, ColorIds.textPrimary))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        // Text starts at 13sp and may shrink in 1sp steps down to 8sp so long names fit the single
        // line.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            this,
            8,
            13,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
    }
}

/**
 * 创建分组标题文本框。
 */
fun createHeaderTextView(parent: ViewGroup): TextView {
    val context = parent.context
    return TextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            convertDpToPx(context, 44)
        )
        gravity = Gravity.CENTER_VERTICAL
        includeFontPadding = false
        setTextColor(ContextCompat.getColor(context, ColorIds.textPrimary))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        typeface = Typeface.DEFAULT_BOLD
    }
}

/**
 * Scales dp by the screen density and truncates the fraction: 7dp at density 2.75 gives 19.25,
 * returned as 19.
 */
fun convertDpToPx(context: Context, value: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        value.toFloat(),
        context.resources.displayMetrics
    ).toInt()
}

/**
 * 将文本中与关键字匹配（忽略大小写）的部分标为指定颜色。
 */
fun applyKeywordHighlight(
    text: String,
    keyword: String,
    color: Int
): CharSequence {
    val target = keyword.trim()
    if (text.isBlank() || target.isBlank()) {
        return text
    }
    // Both strings are lowercased with the root locale so the search ignores case; positions found
    // in the lowercased copy are applied to the original text.
    val source = text.lowercase(Locale.ROOT)
    val highlight = target.lowercase(Locale.ROOT)
    val spannable = SpannableString(text)
    var start = source.indexOf(highlight)
    while (start >= 0) {
        val end = start + highlight.length
        spannable.setSpan(
            ForegroundColorSpan(color),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Searching resumes at the end of the last match, so matches never overlap: in "aaa" with
        // keyword "aa" only the first two characters are coloured.
        start = source.indexOf(highlight, end)
    }
    return spannable
}

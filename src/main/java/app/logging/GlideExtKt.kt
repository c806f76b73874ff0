package app.logging

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

/**
 * Forwards only model, placeholder and error, so options, cross-fade and callbacks keep the
 * loadInto defaults.
 */
fun ImageView.load(
    model: Any?,
    @DrawableRes placeholder: Int? = null,
    @DrawableRes error: Int? = null,
) = loadInto(model, placeholder, error)

/**
 * When error is null, UiConfig.placeholderRes is used instead, so an error drawable is always set.
 * The placeholder is set only when one is given. DiskCacheStrategy.ALL is applied after options,
 * so it overrides any cache strategy set in options.
 */
fun ImageView.loadInto(
    model: Any?,
    /** 自定义占位图 */
    @DrawableRes placeholder: Int? = null,
    /** 自定义的加载错误显示图 */
    @DrawableRes error: Int? = null,
    /** 自定义额外 RequestOptions 配置 */
    options: RequestOptions = RequestOptions(),
    /** 是否开启加载过渡动画（默认读取全局配置） */
    enableCrossFade: Boolean = UiConfig.enabled,
    // ⬇️ 提供加载状态回调（开发者可选实现）
    onSuccess: (() -> Unit)? = null,
    onFail: ((msg: String?) -> Unit)? = null,
) {
    // 从全局配置中取默认错误图
    val errorRes = error ?: UiConfig.placeholderRes
    // 使用 Glide 加载链式构建
    var request = Glide.with(context)
        .load(model)                         // 传入 URI 或 URL
        .apply(options)                      // 设置额外属性（圆角、滤镜等）
        .diskCacheStrategy(DiskCacheStrategy.ALL) // 启用磁盘缓存

    // ⬇️ 只有传入回调时才添加监听器
    if (onSuccess != null || onFail != null) {
        // Without callbacks no listener is attached.
        request = request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>,
                isFirstResource: Boolean
            ): Boolean {
                // ⬇️ 错误提取：根因类名，空则退回 GlideException 类名
                val raw = e?.rootCauses
                    ?.joinToString(",") { it::class.java.simpleName }
                    ?.ifBlank { null }                        // 空则 null
                    ?: e?.let { GlideException::class.java.simpleName }
                // onFail gets null when e is null. Root causes of types FileNotFoundException and
                // IOException give "FileNotFoundException,IOException". An empty root-cause list
                // gives "GlideException".
                onFail?.invoke(raw)
                return false // false 允许后续 error() placeholder 正常生效
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                onSuccess?.invoke()
                return false // false 表示继续正常流程（设置 ImageView）
            }
        })
    }

    // 如果用户传入了自定义占位图，则使用
    placeholder?.let { request = request.placeholder(it) }

    // 设置加载错误显示图
    request = request.error(errorRes)

    // 如果开启了交叉渐变动画
    if (enableCrossFade) {
        // With cross-fade enabled, the placeholder fades out while the image fades in, rather than
        // the image being drawn over it.
        val factory = DrawableCrossFadeFactory.Builder(UiConfig.durationMillis)
            .setCrossFadeEnabled(true)
            .build()
        request = request.transition(
            DrawableTransitionOptions.withCrossFade(factory)
        )
    }

    // 最终应用到当前 ImageView
    request.into(this)
}

/**
 * 以中心裁剪（CenterCrop）模式加载图片并显示到当前 ImageView。
 *
 * @param model        图片数据（可以是 URL、URI、文件等，交由 Glide 解析）。
 * @param placeholder  占位图资源 ID，加载中时显示。
 * @param error        错误图资源 ID，加载失败时显示。
 *
 * 内部复用 [loadInto] 并显式关闭 crossfade 动画。
 */
fun ImageView.loadCenterCrop(
    model: Any?,
    @DrawableRes placeholder: Int?,
    @DrawableRes error: Int?
) {
    // 设置缩放模式为 CENTER_CROP
    scaleType = ImageView.ScaleType.CENTER_CROP

    // 配置 Glide 图片变换策略为 CenterCrop
    val options = RequestOptions.bitmapTransform(CenterCrop())

    // 调用统一的封装方法执行加载
    loadInto(
        model = model,                  // 图片源：URL / URI / 资源等
        placeholder = placeholder,      // 占位图
        error = error,                  // 错误图
        options = options,              // 自定义 Glide 选项
        enableCrossFade = false         // 关闭动画
    )
}

/**
 * CenterCrop 加载并带回调的扩展函数（复用 loadInto 的 onSuccess / onFail 参数）
 */
fun ImageView.loadCenterCropWithCallbacks(
    model: Any?,
    @DrawableRes placeholder: Int?,
    @DrawableRes error: Int?,
    onSuccess: (() -> Unit)?,
    onFail: ((msg: String?) -> Unit)?,
) {
    // scaleType is set here as well as the CenterCrop bitmap transform.
    scaleType = ImageView.ScaleType.CENTER_CROP
    val options = RequestOptions.bitmapTransform(CenterCrop())
    loadInto(
        model = model,
        placeholder = placeholder,
        error = error,
        options = options,
        enableCrossFade = false,
        onSuccess = onSuccess,
        onFail = onFail        // ⬅️ 错误信息来自 Glide 实际异常
    )
}

/**
 * 加载圆形头像图片，并显示到当前 ImageView。
 *
 * 内部使用 Glide 的 CircleCrop 变换，将图片裁剪为圆形。
 *
 * @param model        图片数据来源（可为 URL、URI、文件、资源 ID 等）。
 * @param placeholder  占位图资源 ID，加载过程中显示的图片。
 * @param error        错误图资源 ID，加载失败时显示的图片。
 */
fun ImageView.loadCircleCrop(
    model: Any?,
    @DrawableRes placeholder: Int? = null,
    @DrawableRes error: Int? = null
) {
    // 使用 Glide 圆形裁剪变换
    val options = RequestOptions.bitmapTransform(CircleCrop())

    // 调用统一加载函数，传入圆形裁剪配置即可
    loadInto(
        model = model,
        placeholder = placeholder,
        error = error,
        options = options
    )
}

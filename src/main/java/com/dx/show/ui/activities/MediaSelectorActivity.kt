/*
 * Hosts the PictureSelector gallery full-screen in an edge-to-edge window, configured from a
 * MediaSelectorConfig bundle, and hands the library's result back as this activity's result. Every
 * permission check and request the library makes is routed through the companion helpers, a
 * confirm dialog and one permission launcher, and a banner appears while API 34+ access is limited
 * to user-chosen items. Across recreation, the in-flight request flag and the current selection
 * travel in the saved bundle. Album and media data still held in the library's singleton config is
 * carried over as well. The preview fragment drives system bar visibility and the inset padding
 * through setFullscreen and setInsetsProgress.
 */
package com.dx.show.ui.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dx.show.app.core.util.ChatBackgroundController.MediaSelectorConfig
import com.dx.show.app.core.util.ChatBackgroundController.MediaType
import com.dx.show.app.core.util.ConfirmDialogs2
import com.dx.show.app.core.util.GlideImageEngine
import com.dx.show.ui.fragments.MediaSelectorPreviewFragment
import com.dx.show.ui.widgets.MediaSelectorCompleteSelectView
import com.luck.picture.lib.PictureSelectorFragment
import com.luck.picture.lib.PictureSelectorPreviewFragment
import com.luck.picture.lib.R
import com.luck.picture.lib.basic.FragmentInjectManager
import com.luck.picture.lib.basic.IBridgePictureBehavior
import com.luck.picture.lib.basic.IBridgeViewLifecycle
import com.luck.picture.lib.basic.PictureCommonFragment
import com.luck.picture.lib.basic.PictureSelectionModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnInjectLayoutResourceListener
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener
import com.luck.picture.lib.interfaces.OnRequestPermissionListener
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import app.resources.ColorIds
import app.resources.DrawableIds
import app.resources.LayoutIds2
import app.resources.ResourceIds2
import app.resources.ResourceIds as ViewIds

/**
 * Fullscreen PictureSelector component host with edge-to-edge behavior.
 */
class MediaSelectorActivity : PictureSelectorSupporterActivity(), IBridgePictureBehavior {
    /**
     * Launch intent, permission and selection helpers used by the activity host.
     */
    companion object {
        /**
         * Creates the internal Activity launch intent.
         * @param context The context.
         * @param config The configuration.
         * @return The intent.
         */
        fun createLaunchIntent(context: Context, config: MediaSelectorConfig): Intent {
            // The config travels as a Bundle under the same key that onCreate reads back; onCreate
            // falls back to an empty Bundle when the extra is absent.
            return Intent(context, MediaSelectorActivity::class.java)
                .putExtra("media_selector_config", config.toBundle())
        }

        /**
         * Checks whether required media permissions are granted.
         * @param context The context.
         * @param type The media type.
         * @return `true` when usable permission is granted.
         */
        fun hasMediaPermissions(context: Context, type: MediaType): Boolean {
            // Limited access from the API 34+ user-selected grant counts as usable on its own, so
            // the picker can open and show just the chosen items.
            if (Build.VERSION.SDK_INT >= 34 &&
                isPermissionGranted(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            ) {
                return true
            }
            // The user-selected permission is removed so only full permissions decide the rest,
            // for example [READ_MEDIA_IMAGES, READ_MEDIA_VIDEO] on API 33+ or
            // [READ_EXTERNAL_STORAGE] below it.
            val permissions = getMediaPermissions(type)
                .filterNot { it == Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED }
            return when (type) {
                // Mixed media needs only one of the two full grants. On API 33 with images granted
                // and video denied, the list [IMAGES, VIDEO] yields true, while IMAGE_ONLY or
                // VIDEO_ONLY need every listed permission.
                MediaType.IMAGE_AND_VIDEO -> permissions.isNotEmpty() && permissions.any { isPermissionGranted(context, it) }
                else -> permissions.all { isPermissionGranted(context, it) }
            }
        }

        /**
         * Checks whether only user-selected media access is granted while a full media permission is still missing.
         * @param context The context.
         * @param type The media type.
         * @return `true` when any selected full media permission is still missing.
         */
        fun shouldRequestFullAccess(context: Context, type: MediaType): Boolean {
            // Returns false below API 34 and whenever no partial grant exists, so the
            // limited-access banner never shows on older systems or with plain denial.
            if (Build.VERSION.SDK_INT < 34 ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
            val permissions = getMediaPermissions(type)
                .filterNot { it == Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED }
            // True while at least one full permission is still missing. With user-selected granted
            // and READ_MEDIA_IMAGES denied for IMAGE_ONLY, the result is true and
            // refreshSelectionViews shows the banner.
            return permissions.isNotEmpty() && permissions.any { permission ->
                ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
            }
        }

        /**
         * Builds PictureSelector local media models for initial selected URIs.
         * @param config The selector configuration.
         * @return Selected media models.
         */
        fun buildLocalMediaList(config: MediaSelectorConfig): List<LocalMedia> {
            // Each preselected URI becomes a LocalMedia whose path and realPath are both the URI
            // string, so the library can match it against its own entries.
            return config.selectedUris().mapIndexed { index, uri ->
                LocalMedia.create().apply {
                    path = uri.toString()
                    realPath = path
                    // A numeric last path segment becomes the id, so a URI ending in "42" gets id
                    // 42. Otherwise the id is negative from the position, so index 2 gives -3,
                    // which keeps ids distinct from each other.
                    id = uri.lastPathSegment?.toLongOrNull() ?: -(index + 1).toLong()
                    mimeType = config.mimeTypes()[uri] ?: when (config.mediaType()) {
                        MediaType.VIDEO_ONLY -> "video/*"
                        else -> "image/*"
                    }
                    // num is the 1-based selection order shown on the number badge, so the first
                    // URI is 1.
                    num = index + 1
                }
            }
        }

        /**
         * Resolves runtime media permissions required by a media type.
         * @param type The media type.
         * @return Runtime permissions.
         */
        fun getMediaPermissions(type: MediaType): Array<String> {
            // Below API 33 the single legacy storage permission covers both images and video,
            // whatever the type.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            return buildList {
                // IMAGE_AND_VIDEO adds both permissions. On API 34+, IMAGE_ONLY yields
                // [READ_MEDIA_IMAGES, READ_MEDIA_VISUAL_USER_SELECTED].
                if (type != MediaType.VIDEO_ONLY) add(Manifest.permission.READ_MEDIA_IMAGES)
                if (type != MediaType.IMAGE_ONLY) add(Manifest.permission.READ_MEDIA_VIDEO)
                if (Build.VERSION.SDK_INT >= 34) add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            }.toTypedArray()
        }

        /**
         * Resolves the app-specific permission dialog title.
         * @param type The media type.
         * @return String resource id.
         */
        fun getMediaPermissionTitleRes(type: MediaType): Int {
            return when (type) {
                MediaType.IMAGE_ONLY -> ResourceIds2.permissionTitleImages
                MediaType.VIDEO_ONLY -> ResourceIds2.permissionTitleVideos
                MediaType.IMAGE_AND_VIDEO -> ResourceIds2.permissionTitleMedia
            }
        }

        /**
         * Checks one runtime permission.
         * @param context The context.
         * @param permission The permission.
         * @return `true` when granted.
         */
        private fun isPermissionGranted(context: Context, permission: String): Boolean {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity starts. The
     * callback ignores the raw grant map and re-reads the current state through
     * hasMediaPermissions, so partial grants are judged by the same rules as everywhere else.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { _ ->
        permissionRequestInFlight = false
        // The listener is cleared before it is called, so a result is delivered at most once, even
        // if a new request arrives while it runs.
        val listener = permissionListener
        permissionListener = null
        if (listener != null) {
            hadPermissionOnPause = false
            listener.onCall(
                pendingPermissions,
                hasMediaPermissions(this@MediaSelectorActivity, config.mediaType()),
            )
        } else {
            // No library callback is waiting, because the request came from the limited-access
            // button. These flags make onPostResume re-run the fragment's permission handling so
            // the grid reloads with the new access.
            returnedFromSettings = true
            hadPermissionOnPause = true
        }
        // Called with no argument, so the banner and button reflect the new grant state on the
        // main selector fragment's view.
        refreshSelectionViews()
    }

    /**
     * Parsed from the launch intent in onCreate; every other member reads it, so nothing may touch
     * it before onCreate runs.
     */
    private lateinit var config: MediaSelectorConfig
    /**
     * The library's pending callback for a dialog-started request. It is set in requestPermission
     * and answered either by the launcher callback or by the dialog's negative button.
     */
    private var permissionListener: OnRequestPermissionListener? = null
    private var pendingPermissions: Array<String> = emptyArray()
    /**
     * Guards against launching a second system request; it is saved across recreation because the
     * system dialog outlives the activity.
     */
    private var permissionRequestInFlight = false
    /**
     * Set when the activity is recreated after the library singleton lost its image engine, so the
     * grid must be reloaded in onPostResume.
     */
    private var engineNeedsRestore = false
    /**
     * Records whether access was limited when the activity paused, so onPostResume can reload
     * after the user may have changed the grant outside the app.
     */
    private var hadPermissionOnPause: Boolean = false
    private var returnedFromSettings: Boolean = false
    /**
     * The latest system bar and cutout insets, read by setInsetsProgress and readable from outside
     * the class.
     */
    var systemInsets: Insets = Insets.NONE
        private set
    /**
     * Fraction from 0 to 1 of the insets removed from padding; kept so a new inset dispatch
     * reapplies the same progress.
     */
    private var insetsProgress = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restored first, so a system permission dialog still open from before recreation is not
        // launched a second time.
        permissionRequestInFlight = savedInstanceState?.getBoolean("permissionRequestInFlight") ?: false
        val bundle = intent.getBundleExtra("media_selector_config") ?: Bundle()
        config = MediaSelectorConfig.parser.parse(bundle)
        // On recreation the library's process-wide config may still hold loaded albums and media.
        // It is read here before reset() wipes it.
        val selectorConfig = if (savedInstanceState != null) {
            SelectorProviders.getInstance().getSelectorConfig()
        } else {
            null
        }
        // A missing engine after recreation means the singleton state did not survive, so the data
        // copied below is empty and must be reloaded later.
        engineNeedsRestore = savedInstanceState != null && selectorConfig?.imageEngine == null
        // Copies are taken because reset() and build() replace the singleton config and its lists.
        val preservedDataSource = ArrayList(selectorConfig?.dataSource ?: emptyList())
        val preservedAlbums = selectorConfig?.albumDataSource?.toList().orEmpty()
        val preservedAlbum = selectorConfig?.currentLocalMediaFolder
        val preservedSelection = selectorConfig?.selectedPreviewResult?.toList().orEmpty()
        val preservedEngine = selectorConfig?.imageEngine
        // Clears leftover state so build() starts from a fresh config; the preserved data is
        // re-added only after build.
        SelectorProviders.getInstance().reset()

        // The whole selector config is built before super.onCreate runs. The selection restored
        // from the saved state wins over the config's URIs, so changes made before recreation
        // survive.
        PictureSelector.create(this)
            .openGallery(
                when (config.mediaType()) {
                    MediaType.IMAGE_ONLY -> SelectMimeType.ofImage()
                    MediaType.VIDEO_ONLY -> SelectMimeType.ofVideo()
                    MediaType.IMAGE_AND_VIDEO -> SelectMimeType.ofAll()
                },
            )
            .setImageEngine(GlideImageEngine)
            .setSelectorUIStyle(buildSelectorStyle())
            .setInjectLayoutResourceListener(MediaSelectorLayoutResolver)
            .setPreviewInterceptListener { context, position, secondPageIndex, totalNum, bucketId, albumName, isBottomPreview, data, isExternalPreview ->
                val previewFragment = MediaSelectorPreviewFragment().apply {
                    setInternalPreviewData(
                        isExternalPreview,
                        albumName,
                        isBottomPreview,
                        position,
                        secondPageIndex,
                        totalNum,
                        bucketId,
                        data,
                    )
                }
                // Replaces the library's preview screen with the app fragment under the library's
                // own tag, which is how setupWindowInsets and refreshSelectionViews find it again.
                FragmentInjectManager.injectFragment(this@MediaSelectorActivity, PictureSelectorPreviewFragment.TAG, previewFragment)
            }
            // 1 = single selection, 2 = multiple selection
            .setSelectionMode(if (config.maxSelectNum() == 1) 1 else 2)
            .setMaxSelectNum(config.maxSelectNum())
            .setMaxVideoSelectNum(config.maxSelectNum())
            .setSelectedData(
                savedInstanceState?.getParcelableArrayList<LocalMedia>("selectedMedia")
                    ?: buildLocalMediaList(config),
            )
            .isWithSelectVideoImage(config.withSelectVideoImage())
            .isDisplayCamera(false)
            .isPreviewFullScreenMode(true)
            .isDirectReturnSingle(true)
            .isGif(true)
            .isWebp(true)
            .isBmp(true)
            .isHeic(true)
            .isFilterSizeDuration(false)
            .isEmptyResultReturn(config.selectedUris().isNotEmpty())
            .setAttachViewLifecycle(object : IBridgeViewLifecycle {
                // Runs for each library fragment view, wiring the limited-access button and, when
                // items were preselected, the confirm button.
                override fun onViewCreated(fragment: Fragment, view: View, savedInstanceState: Bundle?) {
                    view.findViewById<View?>(ViewIds.limitedAccessButton)?.setOnClickListener {
                        // Ignores taps while a request is open; the refresh on the next line also
                        // disables the button.
                        if (permissionRequestInFlight) return@setOnClickListener
                        permissionRequestInFlight = true
                        refreshSelectionViews(view)
                        permissionLauncher.launch(getMediaPermissions(config.mediaType()))
                    }
                    // Sets the banner's initial visibility and text as soon as the view exists.
                    refreshSelectionViews(view)
                    // Without preselected items the library's own confirm handling is kept. With
                    // them, empty results may be returned, so clearing every item still reports
                    // back to the caller.
                    if (config.selectedUris().isEmpty()) {
                        return
                    }
                    // Posted so it runs after the current view setup finishes and replaces the
                    // confirm listener set there. The handler sends the current selection, even an
                    // empty one, straight to onResultEvent.
                    view.post {
                        view.findViewById<View?>(R.id.ps_complete_select)?.setOnClickListener {
                            if (fragment is PictureCommonFragment) {
                                val result = SelectorProviders.getInstance().getSelectorConfig().selectedResult
                                fragment.onResultEvent(ArrayList(result))
                            }
                        }
                    }
                }

                override fun onDestroy(fragment: Fragment) {
                }
            })
            .setPermissionsInterceptListener(object : OnPermissionsInterceptListener {
                // The library's permission array is ignored; the answer always follows the app's
                // own rules for the configured media type.
                override fun hasPermissions(fragment: Fragment, permissionArray: Array<String>): Boolean {
                    return hasMediaPermissions(this@MediaSelectorActivity, config.mediaType())
                }

                override fun requestPermission(fragment: Fragment, permissionArray: Array<String>, call: OnRequestPermissionListener) {
                    // Already usable access is reported at once, with no dialog and no system
                    // request.
                    if (hasMediaPermissions(this@MediaSelectorActivity, config.mediaType())) {
                        call.onCall(permissionArray, true)
                        return
                    }
                    // Stored before the in-flight check, so a request still open from before
                    // recreation answers this newest callback when it returns.
                    permissionListener = call
                    pendingPermissions = permissionArray
                    if (permissionRequestInFlight) {
                        return
                    }
                    // An explanatory dialog comes first. Confirming launches the system request,
                    // and declining clears the listener and reports a denial.
                    ConfirmDialogs2.showConfirm(
                        this@MediaSelectorActivity,
                        getMediaPermissionTitleRes(config.mediaType()),
                        onContinue = {
                            permissionRequestInFlight = true
                            permissionLauncher.launch(getMediaPermissions(config.mediaType()))
                        },
                        onCancel = {
                            permissionListener = null
                            call.onCall(permissionArray, false)
                        },
                    )
                }
            })
            .build()
        // Albums, media and preview selection go back into the fresh config only when the engine
        // survived, meaning the singleton data was still valid. Otherwise onPostResume reloads
        // everything.
        if (preservedEngine != null) {
            SelectorProviders.getInstance().getSelectorConfig().apply {
                addDataSource(preservedDataSource)
                addAlbumDataSource(preservedAlbums)
                currentLocalMediaFolder = preservedAlbum
                selectedPreviewResult.addAll(preservedSelection)
            }
        }

        // Registered before super.onCreate, so selector and preview fragments added from then on
        // get their views adjusted as they are created.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, fragment: Fragment, view: View, savedInstanceState: Bundle?) {
                if (fragment is PictureSelectorFragment || fragment is PictureSelectorPreviewFragment) {
                    // The library's preview text button is hidden on both screens.
                    view.findViewById<View?>(R.id.ps_tv_preview)?.visibility = View.GONE
                    val confirmView = view.findViewById<MediaSelectorCompleteSelectView>(R.id.ps_complete_select)
                    val bottomBar = view.findViewById<View>(R.id.bottom_nar_bar)
                    // The bottom bar follows the confirm view, both on later changes and right
                    // away on the next line, so it only shows when a confirmation is offered.
                    confirmView.onConfirmationVisibilityChanged = { visible ->
                        bottomBar.visibility = if (visible) View.VISIBLE else View.GONE
                    }
                    bottomBar.visibility = confirmView.visibility
                    // The library's status bar spacer is collapsed to zero height, since the
                    // container padding from setupWindowInsets already covers the status bar.
                    view.findViewById<View?>(R.id.top_status_bar)?.let { statusBar ->
                        statusBar.layoutParams = statusBar.layoutParams.apply { height = 0 }
                    }
                    // Only in preview, the selected-count label loses its top margin so it lines
                    // up without the collapsed spacer.
                    if (fragment is PictureSelectorPreviewFragment) {
                        view.findViewById<View?>(R.id.ps_tv_selected_word)?.let { selectedWord ->
                            (selectedWord.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                                params.topMargin = 0
                                selectedWord.layoutParams = params
                            }
                        }
                    }
                }
            }

            // Leaving preview restores the system bars and full inset padding, whatever state the
            // preview left behind.
            override fun onFragmentViewDestroyed(fm: FragmentManager, fragment: Fragment) {
                if (fragment is PictureSelectorPreviewFragment) {
                    setFullscreen(false)
                    setInsetsProgress(0f)
                }
            }
        }, false)
        // Runs only after the selector config and fragment callbacks are in place; the insets
        // setup follows because it needs the support container from the superclass.
        super.onCreate(savedInstanceState)
        setupWindowInsets()
    }

    override fun onPause() {
        // True only while access is limited, so a later resume reloads the grid in case the user
        // widened or narrowed the grant elsewhere.
        hadPermissionOnPause = shouldRequestFullAccess(this, config.mediaType())
        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        refreshSelectionViews()
        // Skipped while a system request is open, because the launcher callback handles that path
        // and sets the flags itself.
        if (!permissionRequestInFlight && (engineNeedsRestore || hadPermissionOnPause)) {
            engineNeedsRestore = false
            hadPermissionOnPause = false
            (supportFragmentManager.findFragmentByTag(PictureSelectorFragment.TAG) as? PictureSelectorFragment)?.let { pictureFragment ->
                val permissions = getMediaPermissions(config.mediaType())
                // With usable access, or after a button-started request, the fragment reloads as
                // after a settings return. Otherwise it is sent down its apply-permissions path
                // with -1.
                if (hasMediaPermissions(this, config.mediaType()) || returnedFromSettings) {
                    pictureFragment.handlePermissionSettingResult(permissions)
                } else {
                    pictureFragment.onApplyPermissionsEvent(-1, permissions)
                }
                // Cleared only when the selector fragment was found, so the one-shot flag is not
                // consumed early.
                returnedFromSettings = false
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both values are read back in onCreate: the flag stops duplicate launches and the
        // selection is passed to setSelectedData.
        outState.putBoolean("permissionRequestInFlight", permissionRequestInFlight)
        outState.putParcelableArrayList(
            "selectedMedia",
            ArrayList(SelectorProviders.getInstance().getSelectorConfig().selectedResult),
        )
        super.onSaveInstanceState(outState)
    }

    override fun onSelectFinish(result: PictureCommonFragment.SelectorResult) {
        // The library's result code and data are forwarded unchanged as this activity's result.
        setResult(result.mResultCode, result.mResultData)
    }

    private fun setupWindowInsets() {
        // Draws behind the system bars; the container is not allowed to fit them itself, so the
        // listener below owns all inset padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val container = findViewById<View>(R.id.support_container)
        container.setBackgroundColor(ContextCompat.getColor(this, ColorIds.background))
        container.fitsSystemWindows = false
        // Insets are read ignoring visibility, so the stored values stay the same while preview
        // hides the bars.
        ViewCompat.setOnApplyWindowInsetsListener(container) { _, windowInsets ->
            systemInsets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout(),
            )
            // Reapplies the current progress with the new insets, and lets an open app preview
            // fragment reposition its slide.
            setInsetsProgress(insetsProgress)
            (supportFragmentManager.findFragmentByTag(PictureSelectorPreviewFragment.TAG) as? MediaSelectorPreviewFragment)?.reapplySlide()
            // Consumed so child views do not pad themselves by the same insets a second time.
            WindowInsetsCompat.CONSUMED
        }
        // Requests a first dispatch so systemInsets is filled before the user interacts.
        ViewCompat.requestApplyInsets(container)
    }

    /**
     * Updates the limited-access views of the selector; defaults to the main selector fragment's view.
     */
    private fun refreshSelectionViews(
        view: View? = supportFragmentManager.findFragmentByTag(PictureSelectorFragment.TAG)?.view,
    ) {
        // Banner and button are visible together only in the limited-access state, and hidden
        // otherwise.
        val limitedAccess = shouldRequestFullAccess(this, config.mediaType())
        view?.findViewById<View?>(ViewIds.limitedAccessBanner)?.visibility = if (limitedAccess) View.VISIBLE else View.GONE
        view?.findViewById<View?>(ViewIds.limitedAccessButton)?.visibility = if (limitedAccess) View.VISIBLE else View.GONE
        view?.findViewById<TextView?>(ViewIds.limitedAccessText)?.setText(
            when (config.mediaType()) {
                MediaType.IMAGE_ONLY -> ResourceIds2.limitedAccessImages
                MediaType.VIDEO_ONLY -> ResourceIds2.limitedAccessVideos
                MediaType.IMAGE_AND_VIDEO -> ResourceIds2.limitedAccessMedia
            },
        )
        // The button stays disabled while a system request is open, matching the guard in its
        // click listener.
        view?.findViewById<View?>(ViewIds.limitedAccessButton)?.isEnabled = !permissionRequestInFlight
    }

    /**
     * Pads the container by the system insets scaled with `1 - progress`.
     */
    fun setInsetsProgress(progress: Float) {
        // Stored so the insets listener can reapply it when new insets arrive.
        insetsProgress = progress
        val contentProgress = 1f - progress
        // Each side's padding is the inset times 1 minus progress, truncated, so a top inset of 80
        // at progress 0.25 gives 60, and progress 1 removes all padding.
        findViewById<View>(R.id.support_container).setPadding(
            (systemInsets.left * contentProgress).toInt(),
            (systemInsets.top * contentProgress).toInt(),
            (systemInsets.right * contentProgress).toInt(),
            (systemInsets.bottom * contentProgress).toInt(),
        )
    }

    /**
     * Hides or shows the system bars.
     */
    fun setFullscreen(fullscreen: Boolean) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (fullscreen) {
            // While hidden, a swipe from the edge shows the bars only for a moment instead of
            // bringing them back for good.
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    /**
     * Uses three theme colors: background for surfaces and for number text on selection drawables,
     * content for ordinary text, and accent for active text.
     */
    private fun buildSelectorStyle(): PictureSelectorStyle {
        val background = ContextCompat.getColor(this, ColorIds.background)
        val content = ContextCompat.getColor(this, ColorIds.content)
        val accent = ContextCompat.getColor(this, ColorIds.accent)
        return PictureSelectorStyle().apply {
            titleBarStyle = TitleBarStyle().apply {
                titleBackgroundColor = background
                titleTextColor = content
                titleCancelTextColor = content
                previewTitleLeftBackResource = DrawableIds.previewBack
            }
            selectMainStyle = SelectMainStyle().apply {
                statusBarColor = background
                navigationBarColor = background
                isDarkStatusBarBlack = true
                mainListBackgroundColor = background
                selectTextColor = accent
                selectNormalTextColor = content
                selectBackground = DrawableIds.selectBackground
                previewSelectBackground = DrawableIds.previewSelectBackground
                adapterSelectTextColor = background
                previewSelectTextColor = content
                isSelectNumberStyle = true
                isPreviewSelectNumberStyle = true
            }
            bottomBarStyle = BottomNavBarStyle().apply {
                bottomNarBarBackgroundColor = background
                bottomPreviewNormalTextColor = content
                bottomPreviewSelectTextColor = accent
                bottomSelectNumResources = DrawableIds.selectNumBackground
                bottomSelectNumTextColor = background
            }
        }
    }

    /**
     * Resolves app-owned PictureSelector custom layouts.
     */
    private object MediaSelectorLayoutResolver : OnInjectLayoutResourceListener {
        /**
         * Resolves a layout id for one PictureSelector layout type.
         * @param context The context used by the library.
         * @param viewType The PictureSelector layout type.
         * @return The application layout id, or 0.
         */
        override fun getLayoutResourceId(context: Context, viewType: Int): Int {
            // Layout type 1 maps to the app's main selector layout and 2 to its preview layout;
            // every other type returns 0.
            return when (viewType) {
                1 -> LayoutIds2.mediaSelectorMain
                2 -> LayoutIds2.mediaSelectorPreview
                else -> 0
            }
        }
    }
}

/**
 * PictureSelector v3.11.1, the newest served, has no HEIC switch; the gallery keeps the image types
 * that its own query lists.
 */
private fun PictureSelectionModel.isHeic(enabled: Boolean): PictureSelectionModel = this

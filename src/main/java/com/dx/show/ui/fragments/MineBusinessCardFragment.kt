/*
 * Shows the signed-in user's business card with a QR code for the show ID, lets the user scan
 * another QR code to open that user's contact detail, and saves the card as a PNG. initViews
 * records the base paddings, wires the buttons and binds the user info, which starts QR rendering
 * on a background dispatcher. The save button is enabled only after the QR bitmap is set. Export
 * draws the card into a bitmap, writes it to a temporary cache file on IO and passes the path to
 * CardExporter, whose callback reports the result as a toast. Both jobs run in the view lifecycle
 * scope and are cancelled in onDestroyView.
 */
package com.dx.show.ui.fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.CardExporter
import com.dx.show.app.core.util.QrCodeUtils
import com.dx.show.app.core.util.QrScanHelper
import com.dx.show.app.core.util.loadAvatar
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.displayAvatar
import com.dx.show.app.data.model.entities.displayNickname
import com.dx.show.app.data.model.entities.displayShowId
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentMineBusinessCardBinding
import app.logging.CrashLogger
import app.logging.setDebouncedClickListener as setOnClick1Listener
import insets.WindowInsets as SystemBarInsets
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.toast.ToastHelper
import com.dx.show.R

class MineBusinessCardFragment : BaseFragment<BaseViewModel, FragmentMineBusinessCardBinding>() {

    /**
     * The layout's own paddings, read once in initViews before any inset is applied, so the inset
     * handlers always receive the same base values.
     */
    private var headerTopPadding = 0
    private var footerBottomPadding = 0
    /**
     * Set only after renderQrCode succeeds; exportCardImage returns early while this is null.
     */
    private var qrBitmap: Bitmap? = null
    private var renderJob: Job? = null
    private var exportJob: Job? = null
    /**
     * Comes from the arguments, or from the login result when the argument is blank; while it is
     * empty no QR code is drawn and saving stays disabled.
     */
    private var showId: String = ""

    /**
     * Created as a property initializer because activity-result launchers have to be registered
     * before the fragment reaches STARTED.
     */
    private val scanLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        QrScanHelper.handleScanResult(result, ::lookupUserByScan)
    }

    /**
     * Paddings are read before setupInsets runs. setupButtons disables saving before bindUserInfo
     * starts the render that enables it again.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        headerTopPadding = binding.layoutHeader.paddingTop
        footerBottomPadding = binding.cardScrollView.paddingBottom
        binding.layoutBack.setOnClick1Listener { navigateUp() }
        setupButtons()
        bindUserInfo()
        setupInsets()
    }

    /**
     * The jobs are cancelled, and their references dropped, before the view is torn down.
     */
    override fun onDestroyView() {
        renderJob?.cancel()
        exportJob?.cancel()
        renderJob = null
        exportJob = null
        super.onDestroyView()
    }

    private fun setupInsets() {
        collectEventFlow { insets: SystemBarInsets ->
            applyHeaderPadding(binding.layoutHeader, headerTopPadding, insets.top)
            applyNavigationBarPadding(insets.bottom, binding.cardScrollView, footerBottomPadding)
        }
    }

    private fun setupButtons() {
        binding.layoutScan.setOnClick1Listener {
            QrScanHelper.scanWithPermission(this, scanLauncher)
        }

        binding.layoutSaveImage.setOnClick1Listener { exportCardImage() }
        // Stays disabled until renderQrCode shows a bitmap.
        binding.layoutSaveImage.isEnabled = false
    }

    /**
     * Resolves the scanned value to a user and opens that user's contact detail. An error, or a
     * blank user id, shows a toast instead.
     */
    private fun lookupUserByScan(rawValue: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val user = QrScanHelper.findUserByQrCode(rawValue)
                val userId = user.id?.toString().orEmpty()
                if (userId.isBlank()) {
                    throw IllegalStateException("用户信息异常")
                }
                navigateMainWithDefaultAnim(
                    R.id.navContactDetail,
                    ContactDetailFragment.createArguments(
                        userId = userId,
                        showId = user.showId?.toString().orEmpty(),
                        nickname = user.nickname.orEmpty(),
                        avatarUrl = user.avatar.orEmpty(),
                        isFriend = user.friend
                    )
                )
            } catch (exception: CancellationException) {
                // Rethrown so that cancelling the coroutine is not caught by the Throwable handler
                // below and shown as a failure.
                throw exception
            } catch (throwable: Throwable) {
                // Uses a generic text when the exception has no message.
                ToastHelper.showToast(
                    message = throwable.message ?: "识别用户失败",
                    type = ToastType.Confirmation
                )
            }
        }
    }

    private fun bindUserInfo() {
        val loginResult = AuthSessionManager.getLoginResult()
        // A non-blank argument wins, so newArguments("123") shows 123 whoever is logged in. A
        // missing or blank argument falls back to the login result.
        showId = arguments?.getString(ARG_SHOW_ID).orEmpty().ifBlank {
            loginResult?.displayShowId().orEmpty()
        }
        binding.cardAvatar.loadAvatar(
            avatarUrl = loginResult?.displayAvatar().orEmpty(),
            avatarRes = R.drawable.defaultAvatar
        )
        val nickname = loginResult?.displayNickname().orEmpty().ifBlank {
            getString(R.string.defaultNickname)
        }
        binding.cardName.text = nickname
        // A blank ID shows the placeholder string inside the format.
        binding.cardTitle.text = getString(R.string.showIdFormat, showId.ifBlank { getString(R.string.showIdEmpty) })
        renderQrCode()
    }

    private fun captureCardBitmap(): Bitmap? {
        val targetView = binding.cardFrame
        val width = targetView.width
        val height = targetView.height
        // Returns null when the view has not been laid out yet, so exportCardImage then does
        // nothing.
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val previousInfoVisibility = binding.cardInfoLayout.visibility
        // Hide this view while drawing the card, then restore it
        try {
            binding.cardInfoLayout.visibility = View.INVISIBLE
            targetView.draw(canvas)
        } finally {
            // Restored in finally so that an exception while drawing cannot leave the info layout
            // hidden.
            binding.cardInfoLayout.visibility = previousInfoVisibility
        }
        return bitmap
    }

    private fun renderQrCode() {
        // With no ID nothing is rendered and the save button stays disabled.
        if (showId.isBlank()) return
        val qrSize = resources.getDimensionPixelSize(R.dimen.qrCodeSize)
        val spacing = resources.getDimension(R.dimen.qrCodeSpacing)
        // If the logo drawable is missing, rendering is skipped as well.
        val logo = AppCompatResources.getDrawable(requireContext(), R.drawable.qrLogo)
            ?.toBitmap(LOGO_BITMAP_SIZE, LOGO_BITMAP_SIZE)
            ?: return
        // The QR is built on Default. The bitmap is then applied on the scope's main dispatcher. A
        // null result leaves the save button disabled.
        renderJob = viewLifecycleOwner.lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.Default) {
                QrCodeUtils.createQrWithLogo(
                    content = showId,
                    size = qrSize,
                    logo = logo,
                    logoPadding = spacing,
                    startColor = GRADIENT_START,
                    endColor = GRADIENT_END
                )
            } ?: return@launch
            qrBitmap = bitmap
            binding.cardQrCode.setImageBitmap(bitmap)
            binding.layoutSaveImage.isEnabled = true
        }
    }

    private fun exportCardImage() {
        if (qrBitmap == null) return
        // Guards against repeated taps: returns if this fragment's export job is still active or
        // the exporter reports it is busy.
        if (exportJob?.isActive == true || exporter.isBusy()) return
        val capturedBitmap = captureCardBitmap() ?: return
        val context = requireContext().applicationContext
        exportJob = viewLifecycleOwner.lifecycleScope.launch {
            var temporaryFile: File? = null
            // Once the file is handed to the exporter it must not be deleted here
            var handedOff = false
            try {
                val prepared = withContext(Dispatchers.IO) {
                    val exportDir = File(context.cacheDir, EXPORT_CACHE_DIR)
                    // Returns false when the directory cannot be created. Otherwise the block
                    // yields the result of compress, so a failed PNG encode also counts as not
                    // prepared.
                    if (!exportDir.isDirectory && !exportDir.mkdirs()) return@withContext false
                    val file = File.createTempFile("show_qr_", ".png", exportDir)
                    temporaryFile = file
                    file.outputStream().use { output ->
                        capturedBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                    }
                }
                if (!prepared) {
                    ToastHelper.showToast(getString(R.string.saveImageFailed), ToastType.Confirmation)
                    return@launch
                }
                // The !! holds because prepared is true only after temporaryFile has been
                // assigned.
                exporter.export(
                    CardExporter.ExportRequest(
                        filePath = temporaryFile!!.absolutePath,
                        mimeType = "image/png",
                        allowsAlbum = true
                    )
                )
                // Set only after export returns without throwing; from then on the finally block
                // keeps the file.
                handedOff = true
            } catch (exception: CancellationException) {
                throw exception
            } catch (error: Exception) {
                CrashLogger.error("BusinessCard", "Prepare card image export failed", error)
                ToastHelper.showToast(getString(R.string.saveImageFailed), ToastType.Confirmation)
            } finally {
                // Recycled on every path, since the bitmap is either already written to the file
                // or no longer needed.
                capturedBitmap.recycle()
                if (!handedOff) {
                    // NonCancellable lets the cleanup run even when the job was cancelled, for
                    // example when the view is destroyed during export.
                    withContext(NonCancellable + Dispatchers.IO) {
                        temporaryFile?.delete()
                    }
                }
            }
        }
    }

    /**
     * Initialized when the fragment is constructed. It maps each export result to a message, and
     * CANCELLED shows nothing.
     */
    private val exporter = CardExporter(this) { _, result ->
        when (result) {
            CardExporter.ExportResult.SAVED_TO_ALBUM ->
                ToastHelper.showMessage(getString(R.string.savedToAlbum))
            CardExporter.ExportResult.SAVED_TO_DOCUMENT ->
                ToastHelper.showMessage(getString(R.string.savedToDocument))
            CardExporter.ExportResult.FAILED ->
                ToastHelper.showToast(getString(R.string.saveImageFailed), ToastType.Confirmation)
            CardExporter.ExportResult.CANCELLED -> Unit
        }
    }

    companion object {
        private const val ARG_SHOW_ID = "show_id"
        /**
         * The logo drawable is rasterized to a 256×256 bitmap before it is passed to the QR
         * builder.
         */
        private const val LOGO_BITMAP_SIZE = 256
        private const val EXPORT_CACHE_DIR = "media_export"
        private val GRADIENT_START = Color.rgb(74, 229, 254)
        private val GRADIENT_END = Color.rgb(121, 135, 251)

        /**
         * Builds the bundle whose show_id bindUserInfo prefers over the logged-in user's ID.
         */
        fun newArguments(showId: String): Bundle = bundleOf(
            ARG_SHOW_ID to showId
        )
    }
}

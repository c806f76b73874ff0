package com.dx.show.ui.fragments.home

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.LifeSpecialTourismDetailImageAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.entities.SpecialTourismDetailImageVO
import com.dx.show.app.viewmodel.LifeSpecialTourismDetailUiState
import com.dx.show.app.viewmodel.LifeSpecialTourismDetailViewModel
import com.dx.show.databinding.FragmentLifeSpecialTourismDetailBinding
import insets.SystemBarInsets
import kotlinx.coroutines.launch
import com.dx.show.R
import app.logging.CrashLogger as AppLogger
import app.logging.setDebouncedClickListener

/**
 * 特色旅游出行详情。
 *
 * 图片按返回顺序逐张渲染：当前图片回调后，再追加下一张。
 */
class LifeSpecialTourismDetailFragment : BaseFragment<LifeSpecialTourismDetailViewModel, FragmentLifeSpecialTourismDetailBinding>() {

    private var headerPaddingTop = 0

    /** 逐张图片适配器：图片回调后顺序追加下一张。 */
    private val imageAdapter = LifeSpecialTourismDetailImageAdapter(
        onImageResolved = ::resolveImage
    )

    private var images: List<SpecialTourismDetailImageVO> = emptyList()
    private var shownCount = 0
    private var pendingKey: String? = null

    override fun initViews(savedInstanceState: Bundle?) {
        // Keep the header's own top padding so each insets update starts from it.
        headerPaddingTop = binding.layoutHeader.paddingTop
        setupRecyclerView()
        setupClicks()
        observeState()
        setupInsets()
        showTitle(getTitleArg())

        // -1 marks a missing id. Nothing is loaded then.
        val id = arguments?.getLong(ARG_SPECIAL_TOURISM_ID, -1L) ?: -1L
        if (id == -1L) {
            showMessage(getString(R.string.life_special_tourism_missing_id))
            return
        }
        viewModel.loadDetail(id)
    }

    /** 只给顶部标题留出 insets 顶部空间。 */
    private fun setupInsets() {
        collectEventFlow { insets: SystemBarInsets ->
            applyHeaderPadding(binding.layoutHeader, headerPaddingTop, insets.top)
        }
    }

    private fun setupClicks() {
        binding.layoutBack.setDebouncedClickListener { navigateUp() }
        binding.tvState.setDebouncedClickListener {
            // A tap retries only in the error state. The empty message does nothing.
            if (viewModel.uiState.value.errorMessage != null) {
                viewModel.reload()
            }
        }
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { renderState(it) }
            }
        }
    }

    private fun setupRecyclerView() = with(binding.rvDetailImages) {
        layoutManager = LinearLayoutManager(requireContext())
        adapter = imageAdapter
        // 关闭默认条目动画。
        itemAnimator = null
    }

    private fun showMessage(text: String) {
        binding.progressLoading.isVisible = false
        binding.rvDetailImages.isVisible = false
        binding.tvState.isVisible = true
        binding.tvState.text = text
    }

    override fun onDestroyView() {
        // The adapter lives as long as the fragment, so it is detached from the view being
        // destroyed.
        binding.rvDetailImages.adapter = null
        super.onDestroyView()
    }

    private fun renderState(state: LifeSpecialTourismDetailUiState) {
        val hasImages = state.detailImages.isNotEmpty()
        binding.rvDetailImages.visibility = if (hasImages) View.VISIBLE else View.GONE
        // The spinner shows only while loading with no images, so a reload keeps the current
        // images visible.
        binding.progressLoading.visibility = if (state.isLoading && !hasImages) View.VISIBLE else View.GONE
        when {
            // An error or empty result replaces the content only when no images exist yet.
            state.errorMessage != null && !hasImages -> showMessage(getString(R.string.life_special_tourism_load_error))
            state.hasLoaded && !hasImages -> showMessage(getString(R.string.life_special_tourism_empty))
            hasImages -> {
                binding.tvState.isVisible = false
                startImageQueue(state.detailImages)
            }
            else -> binding.tvState.isVisible = false
        }
    }

    private fun showTitle(title: String) {
        binding.tvTitle.text =
            title.ifBlank { getString(R.string.life_special_tourism_fallback_title) }
    }

    /**
     * 启动新的图片队列；列表内容未变化时保留已渲染图片。
     */
    private fun startImageQueue(newImages: List<SpecialTourismDetailImageVO>) {
        // Equal lists keep the rendered images and the queue position, so a repeated state, such
        // as when collection restarts at STARTED, does not restart loading.
        if (newImages == images) return
        AppLogger.debug("startSpecialTourismDetailImageQueue: count=${newImages.size}")
        images = newImages
        shownCount = 0
        pendingKey = null
        // Clear the old list first so its images are not shown while the new queue starts.
        imageAdapter.submitItems(emptyList())
        appendNextImage()
    }

    /**
     * 追加下一张图片，并记录等待回调的图片。
     */
    private fun appendNextImage() {
        // Past the last image this returns, which ends the queue.
        val item = images.getOrNull(shownCount) ?: return
        shownCount += 1
        pendingKey = imageKey(item)
        AppLogger.debug("appendSpecialTourismDetailImage: index=${shownCount - 1}")
        imageAdapter.submitItems(images.take(shownCount))
    }

    /**
     * 等待中的图片回调后，继续追加下一张。
     */
    private fun resolveImage(item: SpecialTourismDetailImageVO) {
        val key = imageKey(item)
        // Only the image currently awaited may advance the queue. Callbacks for earlier images,
        // for a replaced list, or a repeat of one already resolved are ignored, so each image is
        // appended once.
        if (key != pendingKey) return
        AppLogger.debug("resolveSpecialTourismDetailImage")
        pendingKey = null
        appendNextImage()
    }

    private fun getTitleArg(): String {
        return arguments?.getString(ARG_SPECIAL_TOURISM_TITLE).orEmpty()
    }

    private fun imageKey(item: SpecialTourismDetailImageVO): String {
        val id = item.id ?: 0L
        // A positive id is the key, for example "id:5". Otherwise index and url are used, for
        // example "index:2|url:a.jpg".
        return if (id > 0L) {
            "id:$id"
        } else {
            "index:${item.index ?: -1}|url:${item.url.orEmpty()}"
        }
    }

    companion object {
        const val ARG_SPECIAL_TOURISM_ID = "special_tourism_id"
        private const val ARG_SPECIAL_TOURISM_TITLE = "special_tourism_title"

        fun newArguments(id: Long, title: String): Bundle = Bundle().apply {
            putLong(ARG_SPECIAL_TOURISM_ID, id)
            putString(ARG_SPECIAL_TOURISM_TITLE, title)
        }
    }
}

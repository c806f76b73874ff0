/*
 * Shows live-shopping products in a transparent, edge-to-edge bottom sheet: a list while nothing
 * is selected, and a product detail once one is picked, which can be dragged from a peeking
 * collapsed state to fullscreen. Products and an optional initial selection arrive through the
 * arguments that Launcher.show writes. The selection and the fullscreen flag are kept in saved
 * state. The sheet's BottomSheetBehavior drives the view: settled states call setExpanded to swap
 * the detail's header layouts, and every slide or layout change resizes contentFrame to the
 * visible part of the sheet. Back steps out of fullscreen, then out of the detail when the sheet
 * opened without one, then dismisses.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.dx.show.R
import com.dx.show.app.adapter.LiveShoppingProductAdapter
import com.dx.show.app.model.LiveShoppingProduct
import com.dx.show.databinding.DialogLiveShoppingBinding
import com.dx.show.ui.activities.live.LiveOrderDetailActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.roundToInt
import app.logging.setDebouncedClickListener

class LiveShoppingDialogFragment : BottomSheetDialogFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; every method that reads it outside
     * onViewCreated null-checks it and does nothing without it.
     */
    private var binding: DialogLiveShoppingBinding? = null
    private var productAdapter: LiveShoppingProductAdapter? = null
    /**
     * Always reloaded from ARG_PRODUCTS in onCreate, never from saved state, which is why
     * setProducts writes new lists back into the arguments.
     */
    private var products: List<LiveShoppingProduct> = emptyList()
    /**
     * Null means list mode; any value means the detail of that product is shown.
     */
    private var selectedProduct: LiveShoppingProduct? = null
    /**
     * True only while the detail fills the screen; setExpanded forces it back to false whenever
     * selectedProduct is null.
     */
    private var expanded = false
    /**
     * The Material design_bottom_sheet view captured in onStart; layoutChangeListener compares
     * against it so that stale posted work is ignored.
     */
    private var bottomSheetView: View? = null

    override fun getTheme(): Int = R.style.Theme_Dxshow_BottomSheet_Transparent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        products =
            arguments?.let {
                BundleCompat.getParcelableArrayList(
                    it,
                    ARG_PRODUCTS,
                    LiveShoppingProduct::class.java,
                )
            }.orEmpty()
        // When savedInstanceState exists it wins entirely, so a selection cleared before
        // recreation stays cleared even if the arguments still hold an initial product.
        selectedProduct =
            (savedInstanceState ?: arguments)?.let {
                BundleCompat.getParcelable(
                    it,
                    ARG_SELECTED_PRODUCT,
                    LiveShoppingProduct::class.java,
                )
            }
        // On first creation there is no saved state, so the sheet always starts collapsed.
        expanded = savedInstanceState?.getBoolean(ARG_FULLSCREEN) == true
    }

    /**
     * The callback is bound to the fragment's lifecycle and created enabled, so back presses go to
     * dismissOrCollapse instead of closing the dialog directly.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).also { dialog ->
            dialog.onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        dismissOrCollapse()
                    }
                },
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DialogLiveShoppingBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return

        // The adapter receives openProduct as its item callback.
        productAdapter = LiveShoppingProductAdapter(::openProduct)
        b.productList.layoutManager = LinearLayoutManager(context)
        b.productList.itemAnimator = null
        b.productList.adapter = productAdapter
        // Taps on the collapsed header expand the sheet; expandSheet ignores them in list mode.
        b.productDetail.firstLinearLayout.setDebouncedClickListener { expandSheet() }
        b.productDetail.frameContainer.setDebouncedClickListener { expandSheet() }
        // Shares the back-press path, so this view steps back exactly like the system back button.
        b.productDetail.firstImageView.setDebouncedClickListener { dismissOrCollapse() }
        // Does nothing until a product is selected.
        b.productDetail.fifthLinearLayout.setDebouncedClickListener {
            val product = selectedProduct ?: return@setDebouncedClickListener
            startActivity(LiveOrderDetailActivity.createIntentForProduct(requireContext(), product))
        }

        // Runs before onStart has set up the sheet, so here only views are shown or hidden; peek
        // height and behavior state are applied later in onStart.
        updateProductList()
        bindProductDetail()

        // The window no longer fits system windows (see onStart), so the bars' insets are turned
        // into padding by hand. Example: nav bar 48px at density 2.75 gives the action bar 143 +
        // 48 = 191px of height, with 48px bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            b.contentFrame.updatePadding(left = systemBars.left, right = systemBars.right)
            b.bottomBar.updatePadding(bottom = systemBars.bottom)
            b.productDetail.fourthLinearLayout.updatePadding(bottom = systemBars.bottom)
            val actionBarParams = b.productDetail.fourthLinearLayout.layoutParams
            actionBarParams.height = dpToPx(52) + systemBars.bottom
            b.productDetail.fourthLinearLayout.layoutParams = actionBarParams
            // Keeps the fullscreen header below the status bar.
            b.productDetail.secondLinearLayout.updatePadding(top = systemBars.top)
            // Insets are returned unconsumed so child views still receive them.
            insets
        }
        // requestApplyInsets only dispatches to an attached view, so otherwise it waits for the
        // first attach and unregisters itself right away.
        if (view.isAttachedToWindow) {
            ViewCompat.requestApplyInsets(view)
        } else {
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(attachedView: View) {
                    view.removeOnAttachStateChangeListener(this)
                    ViewCompat.requestApplyInsets(attachedView)
                }

                override fun onViewDetachedFromWindow(detachedView: View) {
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after the dialog has built its Material sheet views, which the lookups below need.
        val bottomSheetDialog = dialog as? BottomSheetDialog ?: return
        bottomSheetDialog.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.setDimAmount(0f)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isNavigationBarContrastEnforced = false
            }
            WindowCompat.getInsetsController(window, window.decorView).apply {
                // Light icons on the status bar, dark icons on the navigation bar.
                isAppearanceLightStatusBars = false
                isAppearanceLightNavigationBars = true
            }
        }
        // Both parent views stop fitting system windows so the sheet can extend under the bars,
        // with padding supplied by the insets listener.
        bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.container)?.fitsSystemWindows =
            false
        bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.coordinator)?.fitsSystemWindows =
            false
        val sheet =
            bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                ?: return
        bottomSheetView = sheet
        // The sheet is as tall as its parent; the collapsed state shows only peekHeight of it, and
        // contentFrame is sized to the visible part.
        sheet.layoutParams = sheet.layoutParams.apply { height = ViewGroup.LayoutParams.MATCH_PARENT }
        bottomSheetDialog.behavior.apply {
            isFitToContents = true
            isHideable = true
            skipCollapsed = false
            addBottomSheetCallback(bottomSheetCallback)
        }
        // Keeps peek height and content height in step with later layout changes, for example a
        // new parent size.
        sheet.addOnLayoutChangeListener(layoutChangeListener)
        // Apply the initial peek height and state once the sheet has a valid layout.
        if (sheet.isLaidOut && !sheet.isLayoutRequested) {
            // Peek height is set before the state so the collapsed position uses the value for the
            // current mode, and content height is measured last.
            updatePeekHeight(sheet)
            bottomSheetDialog.behavior.state =
                if (expanded) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
            updateContentHeight(sheet)
        } else {
            // One-shot: removes itself on the first layout pass and then performs the same three
            // steps.
            sheet.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    view.removeOnLayoutChangeListener(this)
                    updatePeekHeight(view)
                    bottomSheetDialog.behavior.state =
                        if (expanded) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
                    updateContentHeight(view)
                }
            })
        }
    }

    /**
     * Products are not saved here; onCreate reloads them from the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(ARG_SELECTED_PRODUCT, selectedProduct)
        outState.putBoolean(ARG_FULLSCREEN, expanded)
        super.onSaveInstanceState(outState)
    }

    /**
     * Callback and listener are detached before the binding is dropped so sheet events stop
     * reaching this fragment once its view is gone.
     */
    override fun onDestroyView() {
        (dialog as? BottomSheetDialog)?.behavior?.removeBottomSheetCallback(bottomSheetCallback)
        bottomSheetView?.removeOnLayoutChangeListener(layoutChangeListener)
        bottomSheetView = null
        // The RecyclerView lets go of the adapter before both references are released.
        binding?.productList?.adapter = null
        productAdapter = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Copies the list so later changes by the caller don't show up here, and stores it in the
     * arguments so onCreate restores it after recreation. Does not change the current selection.
     * Before the view exists only the field is updated; onViewCreated submits it later.
     */
    fun setProducts(products: List<LiveShoppingProduct>) {
        this.products = products.toList()
        arguments?.putParcelableArrayList(ARG_PRODUCTS, ArrayList(this.products))
        updateProductList()
    }

    /**
     * An empty list shows emptyState in place of productList.
     */
    private fun updateProductList() {
        productAdapter?.submitItems(products)
        binding?.emptyState?.visibility = if (products.isEmpty()) View.VISIBLE else View.GONE
        binding?.productList?.visibility = if (products.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Shows the product list when nothing is selected, otherwise fills in the product detail.
     */
    private fun bindProductDetail() {
        val b = binding ?: return
        val product = selectedProduct
        // bottomBar shows only in list mode, the detail root only when a product is selected.
        b.bottomBar.visibility = if (product == null) View.VISIBLE else View.GONE
        b.productDetail.root.visibility = if (product == null) View.GONE else View.VISIBLE

        if (product != null) {
            // A blank coverUrl loads null, so Glide shows the placeholder instead of trying an
            // empty URL.
            Glide.with(b.productDetail.appCompatImage)
                .load(if (product.coverUrl.isBlank()) null else product.coverUrl)
                .placeholder(R.drawable.live_shopping_placeholder)
                .centerCrop()
                .into(b.productDetail.appCompatImage)
            b.productDetail.firstTextView.text = product.title
            b.productDetail.secondTextView.text = product.price
            // The same price text goes into both secondTextView and seventhTextView.
            b.productDetail.seventhTextView.text = product.price
            b.productDetail.thirdTextView.text = product.originalPrice
            // thirdTextView and fourthTextView are shown or hidden together, both keyed on a blank
            // originalPrice.
            b.productDetail.thirdTextView.visibility =
                if (product.originalPrice.isBlank()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            b.productDetail.fourthTextView.visibility =
                if (product.originalPrice.isBlank()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            // A null soldCount or hotCount hides its label; otherwise the count is formatted into
            // its string resource.
            b.productDetail.fifthTextView.visibility =
                if (product.soldCount == null) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            b.productDetail.fifthTextView.text =
                product.soldCount?.let { getString(R.string.live_shopping_sold_count, it) }
            b.productDetail.sixthTextView.visibility =
                if (product.hotCount == null) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            b.productDetail.sixthTextView.text =
                product.hotCount?.let { getString(R.string.live_shopping_hot_count, it) }
            // The detail images are rebuilt on every bind, so switching products leaves no images
            // from the previous one; each URL gets a full-width ImageView whose height follows the
            // image via adjustViewBounds.
            b.productDetail.thirdLinearLayout.removeAllViews()
            product.detailImageUrls.forEach { detailImageUrl ->
                val imageView =
                    ImageView(b.productDetail.thirdLinearLayout.context).apply {
                        adjustViewBounds = true
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                        )
                    }
                b.productDetail.thirdLinearLayout.addView(imageView)
                Glide.with(imageView).load(detailImageUrl).into(imageView)
            }
        }
        // Re-applies the current flag so the header layouts match the mode; in list mode this also
        // clears expanded.
        setExpanded(expanded)
    }

    /**
     * Every opened product starts collapsed and scrolled to the top, and the peek height is
     * recomputed because detail mode uses a larger share.
     */
    private fun openProduct(product: LiveShoppingProduct) {
        selectedProduct = product
        expanded = false
        binding?.productDetail?.scrollView?.scrollTo(0, 0)
        bindProductDetail()
        bottomSheetView?.let { updatePeekHeight(it) }
        bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    private fun expandSheet() {
        if (selectedProduct == null) return
        bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun setExpanded(expanded: Boolean) {
        // Collapsed shows firstLinearLayout over a rounded, clipped background; expanded shows
        // secondLinearLayout over a flat colour with clipping off.
        this.expanded = expanded && selectedProduct != null
        binding?.productDetail?.apply {
            firstLinearLayout.visibility = if (this@LiveShoppingDialogFragment.expanded) View.GONE else View.VISIBLE
            secondLinearLayout.visibility = if (this@LiveShoppingDialogFragment.expanded) View.VISIBLE else View.GONE
            constraintContainer.clipToOutline = !this@LiveShoppingDialogFragment.expanded
            constraintContainer.setBackgroundResource(
                if (this@LiveShoppingDialogFragment.expanded) {
                    R.color.live_shopping_detail_background
                } else {
                    R.drawable.bg_live_shopping_detail_rounded
                },
            )
        }
    }

    /**
     * Sizes the content frame to the part of the sheet that is on screen.
     */
    private fun updateContentHeight(sheet: View) {
        val b = binding ?: return
        val parent = sheet.parent as? View ?: return
        val parentHeight = parent.height
        // A zero height means the parent has not been measured yet, so the value would be
        // meaningless.
        if (parentHeight == 0) return
        val targetHeight = (parentHeight - sheet.top).coerceIn(0, parentHeight)
        if (b.contentFrame.layoutParams.height == targetHeight) return
        b.contentFrame.layoutParams = b.contentFrame.layoutParams.apply { height = targetHeight }
    }

    /**
     * Sets the peek height to a share of the parent height, taller while a product is shown.
     */
    private fun updatePeekHeight(sheet: View) {
        val parent = sheet.parent as? View ?: return
        val parentHeight = parent.height
        if (parentHeight == 0) return
        // Example: a 2000px parent gives a peek of 1240px in list mode and 1720px with a product
        // selected.
        val targetPeek =
            if (selectedProduct == null) {
                parentHeight * 0.62f
            } else {
                parentHeight * 0.86f
            }.roundToInt()
        // Unchanged values are skipped so repeated layout passes don't reassign the behavior's
        // peek height.
        if (
            (bottomSheetDialog?.behavior?.peekHeight == targetPeek)
        ) {
            return
        }
        bottomSheetDialog?.behavior?.peekHeight = targetPeek
    }

    /**
     * Read fresh on each access; null before the dialog exists or when it is not a
     * BottomSheetDialog.
     */
    private val bottomSheetDialog: BottomSheetDialog?
        get() = dialog as? BottomSheetDialog

    /**
     * Only the settled expanded and collapsed states change the mode; dragging, settling and
     * hidden states leave it as is. Content height follows every state change and slide.
     */
    private val bottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) setExpanded(true)
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) setExpanded(false)
                updateContentHeight(bottomSheet)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                updateContentHeight(bottomSheet)
            }
        }

    /**
     * The work is posted so it runs after the current layout pass; the identity check drops posts
     * that arrive after onDestroyView cleared bottomSheetView.
     */
    private val layoutChangeListener =
        View.OnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            view.post {
                if (bottomSheetView !== view) return@post
                updatePeekHeight(view)
                updateContentHeight(view)
            }
        }

    /**
     * Example: 52dp at density 3.0 gives 156px.
     */
    private fun dpToPx(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()

    /**
     * Collapses the fullscreen detail, returns from a product to the list, or dismisses the sheet.
     */
    private fun dismissOrCollapse() {
        if (expanded) {
            bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else if (selectedProduct != null && hasNoInitialSelection()) {
            selectedProduct = null
            bindProductDetail()
            bottomSheetView?.let { updatePeekHeight(it) }
            bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            dismiss()
        }
    }

    /**
     * True only when the launch arguments held no selection, since show writes the key only for a
     * non-null product.
     */
    private fun hasNoInitialSelection(): Boolean =
        arguments?.containsKey(ARG_SELECTED_PRODUCT) != true

    /**
     * Single entry point that builds the arguments read in onCreate.
     */
    companion object Launcher {
        private const val ARG_PRODUCTS = "products"
        private const val ARG_SELECTED_PRODUCT = "selected_product"
        private const val ARG_FULLSCREEN = "fullscreen"
        private const val TAG = "LiveShoppingDialog"

        /**
         * Show as BottomSheetDialogFragment
         * @param fragmentManager FragmentManager from Activity/Fragment
         * @param products list of shopping products
         * @param selectedProduct initial selected product
         */
        fun show(
            fragmentManager: FragmentManager,
            products: List<LiveShoppingProduct>,
            selectedProduct: LiveShoppingProduct? = null,
        ) {
            // Showing after state is saved would make the commit throw, and an existing fragment
            // under TAG means a sheet is already showing, so both cases return without adding
            // another.
            if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(TAG) != null) return
            LiveShoppingDialogFragment().apply {
                arguments = Bundle().apply {
                    // Copied into an ArrayList because the bundle stores only ArrayList.
                    putParcelableArrayList(ARG_PRODUCTS, ArrayList(products))
                    selectedProduct?.let { putParcelable(ARG_SELECTED_PRODUCT, it) }
                }
            }.show(fragmentManager, TAG)
        }
    }
}

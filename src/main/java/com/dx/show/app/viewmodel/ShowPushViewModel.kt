/*
 * Keeps a recharge screen's product list, selected product and one payment attempt per product id.
 * The private state flow is exposed read-only as uiState and is rewritten only through update.
 * Attempts sit in a plain map outside the flow, so the UI doesn't observe them.
 * getAttemptsSnapshot copies that map for saving, and restoreState merges it back.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.RechargeProductVO
import com.dx.show.app.data.repository.RechargeRepository
import app.result.RequestResult
import app.result.request
import com.dx.show.core.base.vm.BaseViewModel
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Show Push 充值页面 ViewModel。
 *
 * 页面维护商品列表、当前选中的 `productId` 和支付尝试，不在这里拼装 SDK 支付请求。
 */
class ShowPushViewModel : BaseViewModel() {

    /**
     * update retries its lambda against the latest value, so concurrent writers don't drop each
     * other's changes.
     */
    private val state = MutableStateFlow(ShowPushUiState())

    val uiState: StateFlow<ShowPushUiState> = state.asStateFlow()

    // 按商品 ID 缓存支付尝试，保证同一购买流程复用相同 requestNo
    private val attempts = mutableMapOf<Long, ShowPushPaymentAttempt>()

    // 请求商品列表
    fun requestProducts(): SharedFlow<RequestResult<List<RechargeProductVO>>> = request {
        type = 1
        block = { RechargeRepository.fetchProducts() }
    }

    // 更新商品列表，如果当前选中的商品不在列表中则默认选中第一个
    fun updateProducts(products: List<RechargeProductVO>) {
        state.update {
            val currentSelection = it.selectedProductId
            val nextSelection = when {
                // For example, selection 7 with products [3, 7] keeps 7, [3, 5] falls back to 3,
                // and an empty list gives null.
                currentSelection != null && products.any { product -> product.id == currentSelection } -> currentSelection
                else -> products.firstOrNull()?.id
            }
            it.copy(products = products, selectedProductId = nextSelection)
        }
    }

    // 选择商品
    fun selectProduct(id: Long) {
        // The id isn't checked against products, so it stays until updateProducts drops it.
        state.update { it.copy(selectedProductId = id) }
    }

    // 获取或创建支付尝试，如果已经存在则复用，保证同一购买流程复用相同 requestNo
    fun getOrCreateAttempt(productId: Long): ShowPushPaymentAttempt {
        val attempt = attempts[productId]
        if (attempt != null) return attempt
        // The UUID is made only on the first call for this id and lasts until finishAttempt or
        // reset removes it.
        val requestNo = UUID.randomUUID().toString()
        return ShowPushPaymentAttempt(requestNo = requestNo).also { attempts[productId] = it }
    }

    // 完成支付尝试，移除缓存，并根据支付结果决定是否需要提醒放弃
    fun finishAttempt(productId: Long, sdkPaymentAttempted: Boolean, sdkPaymentSucceeded: Boolean) {
        attempts.remove(productId)
        state.update {
            // The prompt is raised only when the SDK was tried and failed; otherwise it is
            // cleared.
            val shouldConfirm = sdkPaymentAttempted && !sdkPaymentSucceeded
            it.copy(shouldConfirmRechargeAbandonment = shouldConfirm)
        }
    }

    // 清空所有支付尝试，并取消放弃提醒
    fun reset() {
        attempts.clear()
        state.update { it.copy(shouldConfirmRechargeAbandonment = false) }
    }

    // 从保存的状态中恢复 ViewModel 的状态
    fun restoreState(
        selectedId: Long?,
        savedAttempts: Map<Long, ShowPushPaymentAttempt>,
        shouldConfirmRechargeAbandonment: Boolean,
    ) {
        state.update {
            it.copy(
                selectedProductId = selectedId,
                shouldConfirmRechargeAbandonment = shouldConfirmRechargeAbandonment,
            )
        }
        // Existing attempts are kept, and saved ones replace any with the same product id.
        attempts.putAll(savedAttempts)
    }

    // 获取当前的支付尝试快照
    fun getAttemptsSnapshot(): Map<Long, ShowPushPaymentAttempt> = attempts.toMap()
}

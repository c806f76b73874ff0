/*
 * Holds the state of a flight order form and turns user actions into repository calls. updateQuery
 * resets the state when the query changes, then loads saved passengers and insurance products.
 * Each load is guarded by its loading and loaded flags, so it runs at most once per state. Every
 * change replaces the whole FlightOrderUiState through copy on one StateFlow, and one-shot
 * messages go out on a SharedFlow. submitOrder checks the current snapshot, builds a
 * FlightOrderCreateRequest from the selected passengers and chosen insurance, and sends
 * OrderCreated or a Toast when the call ends.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.model.entities.FlightInsuranceProductVO
import com.dx.show.app.data.model.entities.FlightOrderCreateRequest
import com.dx.show.app.data.model.entities.FlightPassengerRequest
import com.dx.show.app.data.model.entities.FlightUserPassengerQueryRequest
import com.dx.show.app.data.model.entities.FlightUserPassengerVO
import com.dx.show.app.data.repository.FlightRepository
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.logging.CrashLogger

class LifeFlightOrderViewModel : BaseViewModel() {

    companion object {
        /**
         * Accepts 15 digits, or 17 digits followed by a digit or X/x. Used only to validate
         * passengers whose idType is ID_CARD.
         */
        private val idCardRegex = Regex("^(\\d{15}|\\d{17}[0-9Xx])$")
        /**
         * Matches only the 18-character form, which is the one resolveBirthday reads a date from.
         */
        private val idCardDateRegex = Regex("^\\d{17}[0-9Xx]$")
    }

    /**
     * Single source of truth for the screen; every method writes a new copy here rather than
     * changing it in place.
     */
    private val mutableState = MutableStateFlow(FlightOrderUiState())
    val state: StateFlow<FlightOrderUiState> = mutableState.asStateFlow()

    /**
     * With no replay, events sent while nobody collects are lost. The buffer of 4 lets tryEmit
     * from non-suspending callers succeed while a slow collector catches up; once it is full,
     * tryEmit drops the event.
     */
    private val mutableEvents = MutableSharedFlow<UiEvent2>(
        extraBufferCapacity = 4
    )
    val events: SharedFlow<UiEvent2> = mutableEvents.asSharedFlow()

    fun updateQuery(query: FlightOrderQuery) {
        val current = mutableState.value
        val isNewQuery = current.query != query
        // A new query starts from a fresh state, which clears the loaded flags so the two loads
        // below fetch again. The same query keeps the state, and the loads return early.
        if (isNewQuery) mutableState.value = FlightOrderUiState(query = query)
        loadPassengers()
        loadInsurance()
    }

    fun loadPassengers() {
        val current = mutableState.value
        // Also returns after a failed load, because the catch block sets hasLoadedPassengers too,
        // so a failure is not retried on its own.
        if (current.isLoadingPassengers || current.hasLoadedPassengers) return
        mutableState.value = current.copy(isLoadingPassengers = true)
        viewModelScope.launch {
            try {
                val response = FlightRepository.getPassengerPage(
                    FlightUserPassengerQueryRequest(
                        current = 1,
                        size = 50
                    )
                )
                val fetchedPassengers = response.records.orEmpty()
                    .map { vo -> vo.toPassengerItem(selected = false) }
                    .filter { item ->
                        item.name.isNotBlank() || item.ename.isNotBlank() || item.idCard.isNotBlank()
                    }
                // Merges into the state as it is when the response arrives, not into the earlier
                // snapshot, so passengers added by hand during the load are kept.
                val state = mergeCommonPassengers(mutableState.value, fetchedPassengers)
                mutableState.value = state.copy(
                    isLoadingPassengers = false,
                    hasLoadedPassengers = true
                )
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                CrashLogger.error(error)
                mutableState.value = mutableState.value.copy(
                    isLoadingPassengers = false,
                    hasLoadedPassengers = true
                )
                // emit is used here because this runs inside a coroutine; it suspends rather than
                // drops if the buffer is full.
                mutableEvents.emit(UiEvent2.Toast(error.message ?: "获取乘机人列表失败"))
            }
        }
    }

    private fun mergeCommonPassengers(
        current: FlightOrderUiState,
        fetchedPassengers: List<FlightOrderPassengerDraft>
    ): FlightOrderUiState {
        // Skips the copy when nothing was fetched, so collectors see no new state object.
        if (fetchedPassengers.isEmpty()) return current
        val merged = current.passengers.toMutableList()
        fetchedPassengers.forEach { fetched ->
            if (merged.none { current -> current.isSamePassenger(fetched) }) {
                merged += fetched
            }
        }
        return current.copy(passengers = merged)
    }

    private fun FlightOrderPassengerDraft.isSamePassenger(other: FlightOrderPassengerDraft): Boolean {
        val leftId = passengerId
        val rightId = other.passengerId
        // Ids decide only when both sides have one. Otherwise both id numbers must be non-blank,
        // with equal idType and equal numbers, so two drafts with blank numbers never count as the
        // same.
        return if (leftId != null && rightId != null) {
            leftId == rightId
        } else {
            idCard.isNotBlank() &&
                other.idCard.isNotBlank() &&
                idType == other.idType &&
                idCard == other.idCard
        }
    }

    fun loadInsurance() {
        val current = mutableState.value
        if (current.isLoadingInsuranceProducts || current.hasLoadedInsuranceProducts) return
        mutableState.value = current.copy(isLoadingInsuranceProducts = true)
        viewModelScope.launch {
            try {
                val options = FlightRepository.getInsuranceProducts()
                // A null enabled flag counts as disabled, and the list then stays empty.
                val products = if (options.enabled == true) {
                    options.products.orEmpty().mapNotNull { product -> product.toInsuranceItem() }
                } else {
                    emptyList()
                }
                mutableState.value = mutableState.value.copy(
                    insuranceProducts = products,
                    isLoadingInsuranceProducts = false,
                    hasLoadedInsuranceProducts = true
                )
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                CrashLogger.error(error)
                // On failure the list is cleared and marked loaded, so the order can still go
                // ahead without insurance.
                mutableState.value = mutableState.value.copy(
                    insuranceProducts = emptyList(),
                    isLoadingInsuranceProducts = false,
                    hasLoadedInsuranceProducts = true
                )
            }
        }
    }

    fun setPassengerSelected(index: Int, selected: Boolean) {
        val passengers = mutableState.value.passengers.toMutableList()
        // Out-of-range indexes are ignored without an event; the same holds in
        // setInsuranceSelected.
        if (index in passengers.indices) {
            passengers[index] = passengers[index].copy(selected = selected)
            mutableState.value = mutableState.value.copy(passengers = passengers)
        }
    }

    fun setInsuranceSelected(index: Int, selected: Boolean) {
        val products = mutableState.value.insuranceProducts.toMutableList()
        if (index in products.indices) {
            products[index] = products[index].copy(selected = selected)
            mutableState.value = mutableState.value.copy(insuranceProducts = products)
        }
    }

    fun submitOrder(
        contactPhone: String,
        contactEmail: String = ""
    ) {
        val current = mutableState.value
        val query = current.query
        val selectedPassengers = current.activePassengers
        val phone = contactPhone.digitsOnly()
        // The checks run in this order and the first failure wins. isSubmitting comes last, so a
        // repeated tap with bad input still shows a toast, while a repeated valid tap is silently
        // ignored.
        when {
            query == null -> {
                mutableEvents.tryEmit(UiEvent2.Toast("缺少航班信息"))
                return
            }
            query.confirmId.isBlank() -> {
                mutableEvents.tryEmit(UiEvent2.Toast("航班价格信息已失效，请重新选择航班"))
                return
            }
            current.passengers.isEmpty() -> {
                mutableEvents.tryEmit(UiEvent2.Toast("请添加乘机人"))
                return
            }
            selectedPassengers.isEmpty() -> {
                mutableEvents.tryEmit(UiEvent2.Toast("请选择乘机人"))
                return
            }
            phone.isBlank() -> {
                mutableEvents.tryEmit(UiEvent2.Toast("请输入联系手机"))
                return
            }
            current.isSubmitting -> return
        }
        // Set before launch so a second call sees isSubmitting and returns.
        mutableState.value = current.copy(isSubmitting = true)
        viewModelScope.launch {
            try {
                // Safe because selectedPassengers was checked for emptiness above. The request
                // uses the snapshot taken at the start of the call, not later edits.
                val mainPassenger = selectedPassengers.first()
                // Blank and repeated product numbers are removed, and buyInsurance is true only
                // when at least one number is left.
                val insuranceProductNos = current.enabledInsuranceProducts
                    .map { product -> product.productNo }
                    .filter { productNo -> productNo.isNotBlank() }
                    .distinct()
                val response = FlightRepository.createOrder(
                    FlightOrderCreateRequest(
                        confirmId = query.confirmId,
                        contactName = mainPassenger.name.ifBlank { mainPassenger.ename },
                        contactPhone = phone,
                        phoneCode = "86",
                        contactEmail = contactEmail.trim(),
                        passengers = selectedPassengers.map { it.toPassengerRequest() },
                        buyInsurance = insuranceProductNos.isNotEmpty(),
                        insuranceProductNos = insuranceProductNos
                    )
                )
                mutableState.value = mutableState.value.copy(
                    isSubmitting = false,
                    lastOrder = response
                )
                // The result is both stored as lastOrder and sent as an event, so the screen can
                // read it from state or react once.
                mutableEvents.emit(UiEvent2.OrderCreated(response))
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                CrashLogger.error(error)
                mutableState.value = mutableState.value.copy(isSubmitting = false)
                mutableEvents.emit(UiEvent2.Toast(error.message ?: "提交机票订单失败"))
            }
        }
    }

    fun addPassenger(index: Int?, passenger: FlightOrderPassengerDraft) {
        val validationError = validatePassenger(passenger)
        if (validationError != null) {
            mutableEvents.tryEmit(UiEvent2.Toast(validationError))
            return
        }
        val current = mutableState.value
        val passengers = current.passengers.toMutableList()
        // A valid index replaces that entry but keeps its selected flag, so editing does not
        // change the selection. A null or out-of-range index appends instead.
        if (index != null && index in passengers.indices) {
            passengers[index] = passenger.copy(selected = passengers[index].selected)
        } else {
            passengers.add(passenger)
        }
        // A valid save also clears the editing fields and hides the form. A failed validation
        // leaves them as they are.
        mutableState.value = current.copy(
            passengers = passengers,
            editingPassenger = null,
            editingIndex = null,
            isPassengerFormVisible = false
        )
    }

    fun removePassenger(index: Int) {
        val passengers = mutableState.value.passengers.toMutableList()
        if (index !in passengers.indices) return
        passengers.removeAt(index)
        mutableState.value = mutableState.value.copy(passengers = passengers)
    }

    private fun FlightUserPassengerVO.toPassengerItem(
        selected: Boolean
    ): FlightOrderPassengerDraft {
        // Text fields become trimmed non-null strings. A gender that Gender.fromValue cannot map
        // becomes MALE. Every fetched passenger starts with the selected value passed in.
        return FlightOrderPassengerDraft(
            passengerId = id,
            selected = selected,
            idType = IdType.fromValue(idType),
            name = name.orEmpty().trim(),
            idCard = idCard.orEmpty().trim(),
            gender = Gender.fromValue(gender) ?: Gender.MALE,
            passengerType = PassengerType.fromValue(passengerType),
            phone = phone.orEmpty().trim(),
            birthday = birthday.orEmpty().trim(),
            nationality = nationality.orEmpty().trim(),
            issueNa = issueNa.orEmpty().trim(),
            idValidDate = idValidDate.orEmpty().trim(),
            ename = ename.orEmpty().trim()
        )
    }

    private fun FlightInsuranceProductVO.toInsuranceItem(): FlightInsuranceProductDraft? {
        val no = productNo.orEmpty().trim()
        // Products without a usable number are dropped through the mapNotNull in loadInsurance.
        if (no.isBlank()) return null
        return FlightInsuranceProductDraft(
            productNo = no,
            productName = productName.orEmpty().trim().ifBlank { no },
            unitPrice = unitPrice.safePrice(),
            insureDay = (insureDay ?: 0).coerceIn(0, 365),
            selected = true
        )
    }

    /**
     * Example: null, NaN or infinity gives 0.0, -5.0 gives 0.0, and 250000.0 gives 100000.0.
     */
    private fun Double?.safePrice(): Double {
        return when {
            this == null -> 0.0
            !isFinite() -> 0.0
            else -> coerceIn(0.0, 100000.0)
        }
    }

    private fun FlightOrderPassengerDraft.toPassengerRequest(): FlightPassengerRequest {
        return FlightPassengerRequest(
            type = passengerType.code,
            name = name.trim(),
            idType = idType.code,
            idCard = idCard.trim(),
            birthday = resolveBirthday(),
            gender = gender.code,
            nationality = nationality.trim(),
            countryType = nationality.trim().takeIf { it.isNotBlank() }?.let { value ->
                if (value.equals("中国", ignoreCase = true) || value.equals("CN", ignoreCase = true)) 0 else 1
            } ?: 0,
            issueNa = issueNa.trim(),
            idValidDate = idValidDate.trim(),
            phoneCode = "86",
            phone = phone.digitsOnly(),
            ename = ename.trim()
        )
    }

    private fun FlightOrderPassengerDraft.resolveBirthday(): String {
        // Only 18-character ID_CARD numbers give a birthday. Other id types and 15-digit cards
        // fall back to the entered birthday.
        if (idType != IdType.ID_CARD) return birthday.trim()
        val card = idCard.trim()
        if (!idCardDateRegex.matches(card)) return birthday.trim()
        // Characters 6 to 13 are read as yyyyMMdd. Example: a card whose digits there are 19900307
        // gives "1990-03-07".
        val date = card.substring(6, 14)
        return "${date.substring(0, 4)}-${date.substring(4, 6)}-${date.substring(6, 8)}"
    }

    private fun validatePassenger(passenger: FlightOrderPassengerDraft): String? {
        // The first failing rule decides the message, so the user sees one problem at a time.
        // Passports need at least 5 characters and a birthday, nationality, issuing country and
        // expiry date.
        return when {
            passenger.name.trim().isBlank() -> "请输入姓名"
            passenger.idCard.trim().isBlank() -> "请输入证件号码"
            passenger.idType == IdType.ID_CARD && !idCardRegex.matches(passenger.idCard.trim()) -> "请输入正确的身份证号码"
            passenger.idType == IdType.PASSPORT && passenger.idCard.trim().length < 5 -> "请输入正确的护照号码"
            passenger.idType == IdType.PASSPORT && passenger.birthday.trim().isBlank() -> "请输入出生日期"
            passenger.idType == IdType.PASSPORT && passenger.nationality.trim().isBlank() -> "请输入国籍"
            passenger.idType == IdType.PASSPORT && passenger.issueNa.trim().isBlank() -> "请输入签发国"
            passenger.idType == IdType.PASSPORT && passenger.idValidDate.trim().isBlank() -> "请输入证件有效期"
            // Phone is optional, but a non-blank one must hold at least 7 digits after digitsOnly.
            // Example: "123-45" leaves 5 digits and fails.
            passenger.phone.trim().isNotBlank() && passenger.phone.digitsOnly().length < 7 -> "请输入正确的手机号码"
            else -> null
        }
    }

    /**
     * Keeps every character Char.isDigit accepts and drops spaces, dashes and signs. Example:
     * "(138) 555" becomes "138555".
     */
    private fun String.digitsOnly(): String = filter { char -> char.isDigit() }

}

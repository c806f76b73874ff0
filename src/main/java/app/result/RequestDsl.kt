package app.result

import androidx.lifecycle.LifecycleOwner
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

/** The result a request flow carries: success data or the error's LoadStatusEntity. */
typealias RequestResult<T> = LoadResult<T>

/** The same request as [requestAsFlow]. */
fun <T> BaseViewModel.request(block: RequestParams<T>.() -> Unit): SharedFlow<LoadResult<T>> =
    this.requestAsFlow(block)

/** [requestAsFlow] on [viewModel]'s scope. */
fun <T> requestAsFlow(
    viewModel: BaseViewModel,
    block: RequestParams<T>.() -> Unit,
): SharedFlow<LoadResult<T>> = viewModel.requestAsFlow(block)

/** [observeOnce] under its short names. */
fun <T> Flow<LoadResult<T>>.obsOnce(owner: LifecycleOwner, observerBuilder: Callbacks<T>.() -> Unit): Job =
    observeOnce(owner, observerBuilder)

fun <T> Flow<LoadResult<T>>.obs(owner: LifecycleOwner, observerBuilder: Callbacks<T>.() -> Unit): Job =
    observeOnce(owner, observerBuilder)

@JvmName("obsOnceOf")
fun <T> obsOnce(
    flow: Flow<LoadResult<T>>,
    owner: LifecycleOwner,
    observerBuilder: Callbacks<T>.() -> Unit,
): Job = flow.observeOnce(owner, observerBuilder)

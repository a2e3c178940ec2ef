package io.renbeza.client.meta.base

import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.callback.ProcessedRequest

typealias Capabilities = io.renbeza.client.meta.callback.Capabilities
typealias Failures = io.renbeza.client.meta.callback.Failures

/** Decides which transactions may still be cancelled. */
interface TransactionPolicy {
    /** The transaction's request id when it is cancellable at [time], else null. */
    fun cancellable(transaction: Transaction, latest: Boolean, time: Long, provisional: Boolean): String?
    fun isProcessedCancellable(processed: ProcessedRequest, time: Long): Boolean
}

/*
 * Groups internal constants with helpers that connect transaction actions to a TransactionManager
 * and rebuild transaction data for a new state. createTransactionManager registers
 * TransactionAction under the key "txn" and wraps the registration in a TransactionRequestManager.
 * The registered callback later resolves that manager from the client context to answer
 * cancellability. dispatchAction and submitRequest reach the manager's operation object through
 * OperationKind.of, and the withState helpers copy a record or summary only when its state
 * actually changes.
 */
package io.renbeza.client.meta.transaction

import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.meta.callback.ActionRegistry
import io.renbeza.client.meta.callback.ClientContext
import io.renbeza.client.meta.callback.OperationKind
import io.renbeza.client.meta.callback.ProcessRequest
import io.renbeza.client.meta.callback.ProcessedRequest
import io.renbeza.client.meta.merge.TransactionRecord
import io.renbeza.client.meta.merge.TransactionSummary
import io.renbeza.client.meta.status.TransactionOutcome
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager

internal const val LEVEL_INFO = 4

internal const val LEVEL_WARN = 5

internal const val LEVEL_ERROR = 6

internal const val CODE_GENERAL = 12000

internal const val CODE_BUSY = 12010

internal const val CODE_CANCELLED = 12020

internal const val CODE_DECLINED = 12030

internal const val CODE_NOT_FOUND = 12200

internal const val CODE_PENDING = 12400

internal const val CODE_RETRY = 12410

internal const val CODE_ABORTED = 12420

internal const val CODE_EXPIRED = 12430

internal const val CODE_DENIED = 12440

internal const val CODE_INVALID = 12450

internal const val CODE_LIMIT = 12498

internal const val CODE_LOCKED = 12499

internal const val CODE_FAILED = 12500

internal const val CODE_UNSUPPORTED = 13000

internal val SEED_A: Int = -646680151

internal val SEED_B: Int = -1802880511

internal val SEED_C: Int = -1151858325

@Suppress("NOTHING_TO_INLINE")
internal inline fun ActionRegistry<Action<*>>.createTransactionManager(): TransactionManager = with(clientContext) {
    TransactionRequestManager(register(TransactionAction::class.java, "txn") { processed, timeout ->
        isTransactionProcessedCancellable(processed, timeout)
    })
}

/**
 * The cast requires the context's transactionManager to resolve to a TransactionRequestManager;
 * any other kind throws ClassCastException.
 */
internal fun ClientContext.isTransactionProcessedCancellable(processed: ProcessedRequest, timeout: Long): Boolean =
    (OperationKind.of(transactionManager) as TransactionRequestManager).isProcessedCancellable(processed, timeout)

internal inline fun <A : TransactionAction<*>> TransactionManager.dispatchAction(
    requestCode: Long?,
    action: A,
    options: RequestHandlerOnTransactionRequestOptions? = null
): Boolean = OperationKind.of(this).dispatch(action, requestCode, options)

/**
 * Unlike dispatchAction, which returns a Boolean, this returns a Request. The timeout defaults to
 * 30_000 when the caller gives none.
 */
internal inline fun <A, R> TransactionManager.submitRequest(
    requestCode: Long?,
    process: Action.Caller.Process,
    action: A,
    timeout: Long = 30_000L,
    options: RequestHandlerOnTransactionRequestOptions? = null
): Request where A : ProcessRequest<R>, A : TransactionAction<R> =
    OperationKind.of(this).submit(action, requestCode, process, timeout, options)

/**
 * This returns the receiver itself when it is null or already in the given state. Otherwise every
 * field is kept except status, whose outcome becomes state.toOutcome().
 */
internal fun TransactionSummary?.withState(state: TransactionState): TransactionSummary? =
    if (this != null && this.state != state) TransactionSummary(
        requestId,
        entity,
        source,
        result,
        scheme,
        receiptToken,
        status.copy(state.toOutcome()),
        startedAt,
        updatedAt,
        posData
    ) else this

/**
 * This is an alias of copyWithState for records.
 */
internal fun TransactionRecord?.withState(state: TransactionState): TransactionRecord? =
    copyWithState(state)

/**
 * This uses the same null and unchanged-state shortcut as the summary version. The copy keeps
 * every field, sets the new state and passes the nested summary through withState so both agree.
 * Example: moving a COMPLETED record to DECLINED gives a summary status with outcome DECLINED.
 */
internal fun TransactionRecord?.copyWithState(state: TransactionState): TransactionRecord? =
    if (this != null && state != this.state) TransactionRecord(
        id,
        entity,
        origin,
        requestId,
        posReferenceNumber,
        terminalId,
        batchNumber,
        batchType,
        auditNumber,
        storeId,
        acquirerId,
        acquirerName,
        partialPan,
        par,
        date,
        time,
        cardStored,
        cardToken,
        cardKind,
        scheme,
        type,
        state,
        amount,
        surcharge,
        tip,
        currencyCode,
        cvm,
        summary.withState(state),
        posData,
        extras
    ) else this

/**
 * Only these four states map to matching outcomes; every other state maps to PROCESSING.
 */
internal fun TransactionState.toOutcome(): TransactionOutcome = when(this) {
    TransactionStates.COMPLETED -> TransactionOutcome.COMPLETED
    TransactionStates.DECLINED -> TransactionOutcome.DECLINED
    TransactionStates.CANCELLED -> TransactionOutcome.CANCELLED
    TransactionStates.FAILED -> TransactionOutcome.FAILED
    else -> TransactionOutcome.PROCESSING
}

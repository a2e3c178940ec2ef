/*
 * Lists the five outcomes a transaction can be reported with.
 */
package io.renbeza.client.meta.status

enum class TransactionOutcome { PROCESSING, COMPLETED, DECLINED, CANCELLED, FAILED }

/*
 * Makes the merge package's transaction record reachable under the config package.
 */
package io.renbeza.client.meta.config

typealias TransactionRecord = io.renbeza.client.meta.merge.TransactionRecord

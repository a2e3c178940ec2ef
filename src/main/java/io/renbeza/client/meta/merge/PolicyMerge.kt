package io.renbeza.client.meta.merge

import io.renbeza.client.ClientCompatibility

/**
 * Folds the cancellation policies of several terminals into one. Null or empty input gives a
 * configurable default, and a single terminal's policy is returned unchanged, keeping its own
 * configurability.
 */
fun Collection<AcquirerTerminal>?.mergeCancellationPolicies(): CancellationPolicy2 {
    return when {

        // nothing to merge, use the defaults
        this == null || isEmpty() -> CancellationPolicy2(
            configurability = true,
        )

        // single terminal, so just return its policy
        size == 1 -> first().cancellationPolicy

        // multiple terminals, find the common denominator
        else -> {
            // Terminals rated below PARTIAL configurability take no part in either the equality
            // check or the merge.
            val configurables = filter { it.configurability >= ClientCompatibility.PARTIAL }

            // The three fields are compared as one triple, so terminals count as equal only when
            // latest, interval and threshold all match.
            val first = configurables.map { it.cancellationPolicy }
                .map { Triple(it.latest, it.interval, it.threshold) }
                .distinct()

            // When no terminal passes the filter, first is empty and control reaches the merge
            // branch, not the shared-values branch.
            when {

                // all equal policies, use the shared values
                first.size == 1 -> {
                    val (latest, interval, threshold) = first.first()
                    // A policy shared by every terminal is fixed, so configurability is false.
                    CancellationPolicy2(
                        latest = latest,
                        interval = interval,
                        threshold = threshold,
                        configurability = false,
                    )
                }

                // merge restrictive policies
                else -> {
                    // These stay null until some terminal supplies a value, so terminals without
                    // an interval or threshold never narrow the merge.
                    var mergedInterval: Long? = null
                    var mergedThreshold: CancellationPolicy2.Threshold? = null
                    for (e in configurables) {
                        val policy = e.cancellationPolicy
                        // The smallest interval wins. For example, 30 and 10 merge to 10.
                        policy.interval?.let { mergedInterval = mergedInterval?.coerceAtMost(it) ?: it }
                        // The lowest threshold wins, by the ordering of Threshold.
                        policy.threshold?.let { mergedThreshold = mergedThreshold?.coerceAtMost(it) ?: it }
                    }

                    val merged = configurables.map { it.cancellationPolicy.latest }
                    val full = merged.count { it == ClientCompatibility.FULL }
                    // A merged policy differs from at least one terminal, so it stays
                    // configurable.
                    CancellationPolicy2(
                        latest = when {
                            // FULL only when every terminal is FULL. One or more FULL gives
                            // PARTIAL. Otherwise any non-null value gives NONE, and all null, or
                            // no configurable terminal, gives null. For example, FULL, NONE and
                            // null merge to PARTIAL.
                            merged.isNotEmpty() && full == merged.size -> ClientCompatibility.FULL
                            full > 0 -> ClientCompatibility.PARTIAL
                            merged.any { it != null } -> ClientCompatibility.NONE
                            else -> null
                        },
                        interval = mergedInterval,
                        threshold = mergedThreshold,
                        configurability = true,
                    )
                }

            }
        }

    }
}

/**
 * Same pattern as the cancellation merge, applied only to supported. Null or empty input gives a
 * configurable default.
 */
fun Collection<AcquirerTerminal>?.mergeProcessingPolicies(): ProcessingPolicy {
    return when {

        // nothing to merge, use the defaults
        this == null || isEmpty() -> ProcessingPolicy(
            configurability = true,
        )

        // single terminal, so just return its policy
        size == 1 -> first().processingPolicy

        // multiple terminals, find the common denominator
        else -> {
            val configurables = filter { it.configurability >= ClientCompatibility.PARTIAL }

            // Equality rests on supported alone, so terminals that differ in other fields still
            // count as one policy.
            val first = configurables.map { it.processingPolicy.supported }
                .distinct()

            when {

                // all equal policies, use the shared value
                first.size == 1 -> {
                    // The shared value is fixed, so configurability is false.
                    ProcessingPolicy(
                        supported = first.first(),
                        configurability = false,
                    )
                }

                // merge restrictive policies
                else -> {
                    val merged = configurables.map { it.processingPolicy.supported }
                    val full = merged.count { it == ClientCompatibility.FULL }
                    ProcessingPolicy(
                        supported = when {
                            // Same rating as the cancellation merge: all FULL gives FULL, some
                            // FULL gives PARTIAL, otherwise NONE, or null when every value is
                            // null or no terminal is configurable.
                            merged.isNotEmpty() && full == merged.size -> ClientCompatibility.FULL
                            full > 0 -> ClientCompatibility.PARTIAL
                            merged.any { it != null } -> ClientCompatibility.NONE
                            else -> null
                        },
                        configurability = true,
                    )
                }

            }
        }

    }
}

/**
 * The empty default has loyalty disabled but still configurable.
 */
fun Collection<AcquirerTerminal>?.mergeLoyaltyPolicies(): LoyaltyPolicy2 {
    return when {

        // nothing to merge, use the defaults
        this == null || isEmpty() -> LoyaltyPolicy2(
            enabled = false,
            configurability = true,
        )

        // single terminal, so just return its policy
        size == 1 -> first().loyaltyPolicy

        // multiple terminals, find the common denominator
        else -> {
            val configurables = filter { it.configurability >= ClientCompatibility.PARTIAL }

            val first = configurables.map { it.loyaltyPolicy.supported }
                .distinct()

            when {

                // all equal policies, use the shared value
                first.size == 1 -> {
                    // A shared supported value gives a fixed policy, so configurability is false.
                    LoyaltyPolicy2(
                        supported = first.first(),
                        configurability = false,
                    )
                }

                // merge restrictive policies
                else -> {
                    val merged = configurables.map { it.loyaltyPolicy.supported }
                    val full = merged.count { it == ClientCompatibility.FULL }
                    LoyaltyPolicy2(
                        supported = when {
                            merged.isNotEmpty() && full == merged.size -> ClientCompatibility.FULL
                            full > 0 -> ClientCompatibility.PARTIAL
                            merged.any { it != null } -> ClientCompatibility.NONE
                            else -> null
                        },
                        configurability = true,
                    )
                }

            }
        }

    }
}

fun Collection<AcquirerTerminal>?.mergeRefundPolicies(): RefundPolicy2 {
    return when {

        // nothing to merge, use the defaults
        this == null || isEmpty() -> RefundPolicy2(
            configurability = true,
        )

        // single terminal, so just return its policy
        size == 1 -> first().refundPolicy

        // multiple terminals, find the common denominator
        else -> {
            val configurables = filter { it.configurability >= ClientCompatibility.PARTIAL }

            val first = configurables.map { it.refundPolicy.linked }
                .distinct()

            when {

                // all equal policies, use the shared value
                first.size == 1 -> {
                    // A shared linked value gives a fixed policy, so configurability is false.
                    RefundPolicy2(
                        linked = first.first(),
                        configurability = false,
                    )
                }

                // merge restrictive policies
                else -> {
                    val merged = configurables.map { it.refundPolicy.linked }
                    val full = merged.count { it == ClientCompatibility.FULL }
                    RefundPolicy2(
                        linked = when {
                            merged.isNotEmpty() && full == merged.size -> ClientCompatibility.FULL
                            full > 0 -> ClientCompatibility.PARTIAL
                            merged.any { it != null } -> ClientCompatibility.NONE
                            else -> null
                        },
                        configurability = true,
                    )
                }

            }
        }

    }
}

fun Collection<AcquirerTerminal>?.mergeSurchargePolicies(): SurchargePolicy2 {
    return when {

        // nothing to merge, use the defaults
        this == null || isEmpty() -> SurchargePolicy2(
            configurability = true,
        )

        // single terminal, so just return its policy
        size == 1 -> first().surchargePolicy

        // multiple terminals, find the common denominator
        else -> {
            val configurables = filter { it.configurability >= ClientCompatibility.PARTIAL }

            // Terminals count as equal only when supported and cardHolderConfirmation both match.
            val first = configurables.map { it.surchargePolicy }
                .map { it.supported to it.cardHolderConfirmation }
                .distinct()

            when {

                // all equal policies, use the shared values
                first.size == 1 -> {
                    val (supported, cardHolderConfirmation) = first.first()
                    // A policy shared by every terminal is fixed, so configurability is false.
                    SurchargePolicy2(
                        supported = supported,
                        cardHolderConfirmation = cardHolderConfirmation,
                        configurability = false,
                    )
                }

                // merge restrictive policies
                else -> {
                    val mergedSupported = configurables.map { it.surchargePolicy.supported }
                    val fullSupported = mergedSupported.count { it == ClientCompatibility.FULL }
                    // Each field is rated on its own, so the merged supported and
                    // cardHolderConfirmation can differ. For example, all FULL for one and mixed
                    // for the other gives FULL and PARTIAL.
                    val supported = when {
                        fullSupported == mergedSupported.size -> ClientCompatibility.FULL
                        fullSupported > 0 -> ClientCompatibility.PARTIAL
                        mergedSupported.any { it != null } -> ClientCompatibility.NONE
                        else -> null
                    }
                    val mergedCardHolderConfirmation = configurables.map { it.surchargePolicy.cardHolderConfirmation }
                    val fullCardHolderConfirmation = mergedCardHolderConfirmation.count { it == ClientCompatibility.FULL }
                    SurchargePolicy2(
                        supported = supported,
                        cardHolderConfirmation = when {
                            fullCardHolderConfirmation == mergedCardHolderConfirmation.size -> ClientCompatibility.FULL
                            fullCardHolderConfirmation > 0 -> ClientCompatibility.PARTIAL
                            mergedCardHolderConfirmation.any { it != null } -> ClientCompatibility.NONE
                            else -> null
                        },
                        configurability = true,
                    )
                }

            }
        }

    }
}

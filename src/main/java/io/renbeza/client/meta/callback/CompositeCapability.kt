/*
 * Combines two capability expressions with OR, AND or XOR, so expressions form a binary tree that
 * is tested against a Capabilities value. matches hands both children to the operator, which
 * evaluates each side and combines the two booleans. size and operand walk the same tree. Equality
 * and hashing are structural, so two separately built trees with the same operator and equal
 * children compare equal.
 */
package io.renbeza.client.meta.callback

import java.util.Locale
import java.util.Objects

internal class CompositeCapability(val operator: Operator, val left: CapabilityExpression, val right: CapabilityExpression) : CapabilityExpression {

    /**
     * Adds the sizes of both subtrees, so a composite's size is the sum of its children's sizes
     * and not a count of its own node.
     */
    override val size: Int get() = left.size + right.size

    override fun matches(capabilities: Capabilities): Boolean {
        return operator.apply(capabilities, left, right)
    }

    /**
     * Picks the child on the requested side; with recursive set it asks that child for its own
     * operand on the same side, so a nested tree such as ((a and b) or c) follows the left side
     * down to the deepest left child.
     */
    override fun operand(leftSide: Boolean, recursive: Boolean): CapabilityExpression {
        return when (leftSide) {
            true -> left.let {
                when (recursive) {
                    true -> it.operand(true, true)
                    else -> it
                }
            }
            else -> right.let {
                when (recursive) {
                    true -> it.operand(false, true)
                    else -> it
                }
            }
        }
    }

    /**
     * Compares by operator and both children; the identity check only short-circuits the common
     * self-comparison, and hashCode hashes the same three values so equal trees hash alike.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is CompositeCapability -> other === this || operator == other.operator && left == other.left && right == other.right
            else -> false
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(operator, left, right)
    }

    override fun toString(): String {
        return "($left $operator $right)"
    }

    /**
     * Each constant supplies its own apply; the infix or, and and xor on Boolean do not
     * short-circuit, so both children's matches always run.
     */
    enum class Operator {
        OR {
            override fun apply(capabilities: Capabilities, left: CapabilityExpression, right: CapabilityExpression): Boolean {
                return left.matches(capabilities) or right.matches(capabilities)
            }
        },
        AND {
            override fun apply(capabilities: Capabilities, left: CapabilityExpression, right: CapabilityExpression): Boolean {
                return left.matches(capabilities) and right.matches(capabilities)
            }
        },
        XOR {
            override fun apply(capabilities: Capabilities, left: CapabilityExpression, right: CapabilityExpression): Boolean {
                return left.matches(capabilities) xor right.matches(capabilities)
            }
        };

        abstract fun apply(capabilities: Capabilities, left: CapabilityExpression, right: CapabilityExpression): Boolean

        /**
         * Lower-cases with Locale.ROOT so output such as "(a and b)" does not depend on the device
         * locale.
         */
        override fun toString(): String {
            return name.toLowerCase(Locale.ROOT)
        }
    }
}

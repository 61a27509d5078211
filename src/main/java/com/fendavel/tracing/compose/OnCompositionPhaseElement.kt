/*
 * Connects a modifier to an OnCompositionPhaseNode holding two callbacks and a flag. Compose calls
 * create once when the modifier is first attached. On later recompositions it compares the new
 * element with the old one through equals and calls update on the existing node only when they
 * differ. Because the callbacks are compared by reference, a newly allocated lambda counts as a
 * change.
 */
package com.fendavel.tracing.compose

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import com.fendavel.OnCompositionPhaseNode

private class OnCompositionPhaseElement(
    val onStart: () -> Unit,
    val onLayoutFinished: () -> Unit,
    val allowMultipleCalls: Boolean,
) : ModifierNodeElement<OnCompositionPhaseNode>() {
    override fun create(): OnCompositionPhaseNode {
        return OnCompositionPhaseNode().also { node ->
            node.allowMultipleCalls = allowMultipleCalls
            node.onStart = onStart
            node.onLayoutFinished = onLayoutFinished
        }
    }

    /**
     * Reuses the existing node and copies the same three values that create sets, so the node's
     * own state survives a change of callbacks.
     */
    override fun update(node: OnCompositionPhaseNode) {
        node.allowMultipleCalls = allowMultipleCalls
        node.onStart = onStart
        node.onLayoutFinished = onLayoutFinished
    }

    /**
     * Exposes the flag and both callbacks to tooling under the name onCompositionPhase.
     */
    override fun InspectorInfo.inspectableProperties() {
        name = "onCompositionPhase"
        properties["allowMultipleCalls"] = allowMultipleCalls
        properties["onStart"] = onStart
        properties["onLayoutFinished"] = onLayoutFinished
    }

    /**
     * Mixes the three fields with the 31 multiplier, matching the fields equals compares, so
     * elements that are equal give equal hashes.
     */
    override fun hashCode(): Int {
        var result = allowMultipleCalls.hashCode()
        result = 31 * result + onStart.hashCode()
        result = 31 * result + onLayoutFinished.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnCompositionPhaseElement) return false

        if (allowMultipleCalls != other.allowMultipleCalls) return false
        // Reference comparison: an unremembered lambda recreated on recomposition makes the
        // elements unequal, and Compose then calls update.
        if (onStart !== other.onStart) return false
        if (onLayoutFinished !== other.onLayoutFinished) return false

        return true
    }
}

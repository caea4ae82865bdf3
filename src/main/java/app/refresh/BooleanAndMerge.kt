package app.refresh

/**
 * Takes plain values, so the caller computes both operands before the call.
 */
object BooleanAndMerge {
    /**
     * Returns true if this pair of Boolean values are both true
     */
    operator fun invoke(
        first: Boolean,
        second: Boolean
    ) = first && second
}

/*
 * Merges two flags, yielding true only when both are true.
 */
package app.refresh

class BooleanAndMerge2 {

    operator fun invoke(a: Boolean, b: Boolean) = a && b
}

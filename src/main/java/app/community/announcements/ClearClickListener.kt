/*
 * Removes the click listener from the button it was built with.
 */
package app.community.announcements

import com.google.android.material.button.MaterialButton

class ClearClickListener (
    private val button: MaterialButton
): () -> Unit {
    override fun invoke() {
        button.setOnClickListener(null)
    }
}

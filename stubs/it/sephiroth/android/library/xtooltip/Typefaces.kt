// Stand-in for xtooltip's Typefaces (it.sephiroth.android.library.xtooltip), a library no registry
// serves here: loads a font from the app's assets once and keeps it; null when it can't be read.
package it.sephiroth.android.library.xtooltip

import android.content.Context
import android.graphics.Typeface
import java.util.Hashtable

object Typefaces {
    private val FONT_CACHE = Hashtable<String, Typeface>()

    operator fun get(c: Context, assetPath: String): Typeface? {
        synchronized(FONT_CACHE) {
            if (!FONT_CACHE.containsKey(assetPath)) {
                try {
                    FONT_CACHE[assetPath] = Typeface.createFromAsset(c.assets, assetPath)
                } catch (e: Exception) {
                    return null
                }
            }
            return FONT_CACHE[assetPath]
        }
    }
}

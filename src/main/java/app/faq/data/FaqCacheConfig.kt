package app.faq.data

class FaqCacheConfig {
    companion object {
        /**
         * Evaluated once, when the companion is first used.
         */
        val cacheKey = getCacheKey()

        // Falls back to zeros when no id was configured at build time
        @JvmName("computeCacheKey")
        private fun getCacheKey(): String {
            if ("YOUR_APP_ID" != "null") {
                return "YOUR_APP_ID";
            }

            return "00000000000000000";
        }
    }
}

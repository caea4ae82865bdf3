/*
 * Requests a token with the stored credentials and returns its data, or null when the call fails.
 */
package app.communities

class FetchSelectedCommunityIdAction (private val repository: CommunitiesRepository) {
    suspend operator fun invoke(): String? {
        val response = repository.api
            .getToken(repository.preferences.userId, repository.preferences.password)
        return if (response.isSuccess) {
            response.data
        } else {
            null
        }
    }
}

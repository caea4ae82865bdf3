/*
 * Adds a community by name through the view model's repository when invoked.
 */
package app.audio

class AddCommunityCoroutine(
    private val viewModel: MainActivityViewModel,
    private val communityName: String,
) {
    suspend operator fun invoke() {
        viewModel.repository.addCommunity(communityName)
    }
}

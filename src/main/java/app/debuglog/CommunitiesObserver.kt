/*
 * Turns community responses from the view model into settings-screen updates: joining a community,
 * redrawing the community list, and showing error snackbars. A data response that is an ADD and
 * not yet handled hides the keyboard and starts CommunityJoinFlow in the view model's scope. Every
 * data response then clears the input and rebuilds communitiesList with one inflated row per
 * community. An error response shows one snackbar, chosen by its HTTP code. The isResponseHandled
 * flag on the view model decides whether the ADD or error handling runs.
 */
package app.debuglog

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.analytics.NovidResponse
import app.communities.model.CommunityEventType
import app.communities.model.CommunityInfo
import com.daldedex.novid.R
import com.daldedex.novid.settings.SettingsFragment
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch

/**
 * Observes NovidResponse values; the data branch is checked before the error branch, so a response
 * carrying both is treated as data.
 */
class CommunitiesObserver(
    private val settingsFragment: SettingsFragment,
    private val view: View,
    private val inputField: AppCompatEditText,
    private val communitiesList: LinearLayoutCompat
) : Observer<NovidResponse<*>> {

    override fun onChanged(value: NovidResponse<*>) {
        when {
            value.data != null -> {
                // The payload is cast to CommunityInfo, so this observer expects only that data
                // type.
                if ((value.data as CommunityInfo).communityEventType == CommunityEventType.ADD) {
                    // isResponseHandled is set here and cleared by addCommunity. After the first
                    // ADD or error, later ones skip this block until the next addCommunity.
                    if (!settingsFragment.viewModel.isResponseHandled) {
                        settingsFragment.viewModel.isResponseHandled = true
                        // The name is read here, before communityName is reset further down.
                        val code = settingsFragment.viewModel.getCommunityName()
                        // Hides the soft keyboard for the root view's window before the join flow
                        // starts.
                        val imm =
                            settingsFragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                        // Launched in viewModelScope, so the work is tied to the ViewModel's
                        // lifetime rather than to this callback.
                        settingsFragment.viewModel.viewModelScope.launch {
                            app.debuglog.CommunityJoinFlow(
                                view,
                                settingsFragment,
                                code
                            ).join()
                        }
                    }
                }
                // Runs for every data response, whether or not the ADD block above ran.
                inputField.text?.clear()
                settingsFragment.viewModel.communityName.value = ""
                val communityJsonList = (value.data as CommunityInfo).communityJsonList
                // The list is rebuilt from scratch on each response; weightSum equals the row
                // count, so three communities give 3f, and an empty list gives 0f.
                communitiesList.removeAllViews()
                communitiesList.weightSum = communityJsonList.size.toFloat()
                // Converting 0 dp gives 0 px at any density, so the start and end margins are
                // zero.
                val communityMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    0f,
                    settingsFragment.resources.displayMetrics
                ).toInt()

                communityJsonList.forEach { item ->
                    val communityItem = settingsFragment.layoutInflater.inflate(R.layout.comunity_item_view, null)
                    val communityNameTv = communityItem?.findViewById<AppCompatTextView>(R.id.community_name)
                    val communityStatsTv =
                        communityItem?.findViewById<AppCompatTextView>(R.id.community_members_count)
                    communityNameTv?.text = item.communityName
                    // The count is passed both as the plural selector and as the format argument,
                    // so a count of 1 picks the singular form and prints 1.
                    communityStatsTv?.text =
                        settingsFragment.resources.getQuantityString(
                            R.plurals.communities_total_members_label,
                            item.count,
                            item.count
                        )

                    communitiesList.addView(communityItem)

                    val queueItemParams =
                        LinearLayoutCompat.LayoutParams(
                            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                            LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                        )
                    queueItemParams.marginStart = communityMargin
                    queueItemParams.marginEnd = communityMargin
                    // The 12 dp top gap is converted to pixels and truncated, so 12 dp at density
                    // 2.0 gives 24 px.
                    queueItemParams.topMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        12f,
                        settingsFragment.resources.displayMetrics
                    ).toInt()
                    // Replaces the default params that addView generated for the row.
                    communityItem.layoutParams = queueItemParams
                }
            }
            // Reached only when data is null.
            value.error != null -> {
                if (!settingsFragment.viewModel.isResponseHandled) {
                    settingsFragment.viewModel.isResponseHandled = true
                    var message: String
                    when {
                        // A 404 reports that the entered name does not exist. A 403 shows the
                        // duplicate-join message, which does not include the name. A null code or
                        // any other code shows the generic failure message with the name.
                        value.error!!.code != null && value.error!!.code == 404 ->
                            message = settingsFragment.getString(
                                R.string.communities_code_does_not_exist_toast_description,
                                settingsFragment.viewModel.getCommunityName()
                            )
                        value.error!!.code != null && value.error!!.code == 403 ->
                            message = settingsFragment.getString(
                                R.string.communities_unsuccessful_duplicate_join_toast_description,
                            )
                        else ->
                            message = settingsFragment.getString(
                                R.string.communities_code_unable_to_add_toast_description,
                                settingsFragment.viewModel.getCommunityName()
                            )
                    }
                    Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }
}

/*
 * Observer that fills the community page from a community record and wires up leaving the
 * community. It sets the name, description, logo, join date and member count. It shows the surveys
 * and links sections, each with a new adapter, only when their lists are non-empty. It then
 * rebuilds the view model's pageState: leave-button events become a callback flow, run through
 * transformLatest with LeaveCommunityFlatMap, and are turned into LiveData in the view model
 * scope. That LiveData is observed by a handler that shows progress and result snackbars.
 */
package app.community.announcements;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.os.LocaleListCompat;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelKt;
import androidx.recyclerview.widget.RecyclerView;

import com.daldedex.novid.R;
import com.daldedex.novid.communities.data.CommunityJson;
import com.daldedex.novid.communities.views.CommunityFragment;
import com.google.android.material.button.MaterialButton;

import java.util.Collection;
import java.util.List;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.transform.CircleCropTransformation;
import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public final class CommunityObserver implements Observer {
    public final AppCompatTextView nameText;
    public final AppCompatTextView descriptionText;
    public final AppCompatImageView logoView;
    public final TextView dateJoinedText;
    public final CommunityFragment fragment;
    public final TextView memberCountText;
    public final ConstraintLayout surveysLayout;
    public final ConstraintLayout linksLayout;
    public final RecyclerView surveysRecyclerView;
    public final RecyclerView linksRecyclerView;
    public final MaterialButton leaveButton;
    public final View view;

    public CommunityObserver(AppCompatTextView appCompatTextView, AppCompatTextView appCompatTextView2, AppCompatImageView appCompatImageView, TextView textView, CommunityFragment communityFragment, TextView textView2, ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, RecyclerView recyclerView, RecyclerView recyclerView2, MaterialButton materialButton, View view) {
        this.nameText = appCompatTextView;
        this.descriptionText = appCompatTextView2;
        this.logoView = appCompatImageView;
        this.dateJoinedText = textView;
        this.fragment = communityFragment;
        this.memberCountText = textView2;
        this.surveysLayout = constraintLayout;
        this.linksLayout = constraintLayout2;
        this.surveysRecyclerView = recyclerView;
        this.linksRecyclerView = recyclerView2;
        this.leaveButton = materialButton;
        this.view = view;
    }

    @Override
    public final void onChanged(Object obj) {
        AppCompatTextView appCompatTextView = this.nameText;
        AppCompatTextView appCompatTextView2 = this.descriptionText;
        AppCompatImageView appCompatImageView = this.logoView;
        TextView textView = this.dateJoinedText;
        CommunityFragment communityFragment = this.fragment;
        TextView textView2 = this.memberCountText;
        ConstraintLayout constraintLayout = this.surveysLayout;
        ConstraintLayout constraintLayout2 = this.linksLayout;
        RecyclerView recyclerView = this.surveysRecyclerView;
        RecyclerView recyclerView2 = this.linksRecyclerView;
        MaterialButton materialButton = this.leaveButton;
        View view = this.view;
        CommunityJson communityJson = (CommunityJson) obj;
        appCompatTextView.setText(communityJson.getCommunityName());
        appCompatTextView2.setText(communityJson.getDescription());
        String logo = communityJson.getLogo();
        // The logo is requested only when the field is non-null and non-empty; otherwise the image
        // view keeps whatever it showed before.
        if (logo != null && logo.length() > 0) {
            String logo2 = communityJson.getLogo();
            Context context = appCompatImageView.getContext();
            ImageLoader imageLoader = Coil.imageLoader(context);
            Context context2 = appCompatImageView.getContext();
            // Coil loads the image asynchronously into the view, shows the community drawable
            // until the image arrives and crops the result to a circle.
            ImageRequest.Builder requestBuilder = new ImageRequest.Builder(context2);
            requestBuilder.data(logo2);
            requestBuilder.target(appCompatImageView);
            requestBuilder.placeholder(AppCompatResources.getDrawable(communityFragment.requireContext(), R.drawable.ic_community));
            requestBuilder.transformations(new CircleCropTransformation());
            imageLoader.enqueue(requestBuilder.build());
        }
        // The join date is formatted in the short localized style of the first default locale, so
        // it is a compact numeric date; getDateJoined() is dereferenced without a check, so a
        // missing date throws here.
        textView.setText(communityFragment.getString(R.string.community_page_date_joined_label_android, DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(LocaleListCompat.getDefault().get(0)).format(communityJson.getDateJoined().toLocalDate())));
        textView2.setText(communityFragment.getString(R.string.community_page_total_members_label, Integer.valueOf(communityJson.getCount())));
        Collection surveys = communityJson.getSurveys();
        // A null or empty survey list hides the section. A non-empty one shows it and gets a fresh
        // adapter.
        if (surveys == null || surveys.isEmpty()) {
            constraintLayout.setVisibility(View.GONE);
        } else {
            List surveys2 = communityJson.getSurveys();
            if (surveys2 != null) {
                constraintLayout.setVisibility(View.VISIBLE);
                // Survey clicks are routed through SurveyClickListener with the fragment; the new
                // adapter replaces any earlier one, so every update rebinds the whole list.
                recyclerView.setAdapter(new LinkAdapter<>(surveys2, new SurveyClickListener(communityFragment)));
            }
        }
        Collection links = communityJson.getLinks();
        // Links follow the same rule as surveys: hidden when null or empty, otherwise shown with a
        // new adapter whose clicks go to LinkClickListener2.
        if (links == null || links.isEmpty()) {
            constraintLayout2.setVisibility(View.GONE);
        } else {
            List links2 = communityJson.getLinks();
            constraintLayout2.setVisibility(View.VISIBLE);
            recyclerView2.setAdapter(new LinkAdapter<>(links2, new LinkClickListener2(communityFragment)));
        }
        // callbackFlow builds a cold flow tied to the leave button; nothing runs until the
        // LiveData below starts collecting it.
        Flow<Unit> leaveCommunityFlow = FlowKt.callbackFlow(new LeaveButtonFlowCoroutine(materialButton, communityFragment));
        CommunityViewModel communityViewModel = communityFragment.getCommunityViewModel();
        LiveData previousState = communityViewModel.pageState;
        // Observers of the previous pageState are detached before it is replaced; otherwise the
        // old LiveData would stay observed and react alongside the new one on every later update.
        if (previousState != null) {
            previousState.removeObservers(communityFragment.getViewLifecycleOwner());
        }
        // transformLatest cancels the work begun for an earlier emission when a newer one arrives,
        // so a second confirmation restarts the operation rather than running two at once.
        communityViewModel.pageState = FlowLiveDataConversions.asLiveData(FlowKt.transformLatest(leaveCommunityFlow, new LeaveCommunityFlatMap(communityViewModel)), ViewModelKt.getViewModelScope(communityViewModel).getCoroutineContext());
        LiveData liveData = communityFragment.getCommunityViewModel().pageState;
        if (liveData != null) {
            // Observing with the view lifecycle owner ties the snackbar handler to the fragment's
            // view, so it stops when that view is destroyed.
            liveData.observe(communityFragment.getViewLifecycleOwner(), new RemoveStateObserver(view, communityFragment));
        }
    }
}

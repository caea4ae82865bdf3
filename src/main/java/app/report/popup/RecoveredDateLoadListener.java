/*
 * On click, asks the recovered view model for a submission flow stamped with the current moment
 * and sends each value it emits to a new RecoveredSubmitStateObserver. Every click builds another
 * flow and another observer, so repeated clicks each start their own submission stream.
 */
package app.report.popup;

import android.view.View;

import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.ViewModelKt;

import com.daldedex.novid.report.PopupRecoveredActivity;

import java.util.Objects;

import org.threeten.bp.OffsetDateTime;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.Flow;

public final class RecoveredDateLoadListener implements View.OnClickListener {
    public final PopupRecoveredActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        Intrinsics.checkNotNullParameter(popupRecoveredActivity, "this$0");
        RecoveredViewModel viewModel = popupRecoveredActivity.getViewModel();
        Objects.requireNonNull(viewModel);
        // The timestamp is taken at click time with the device's current offset, not from any date
        // picked earlier.
        Flow<SelfReportResponse> flow = viewModel.submitRecoveredCoronaToServer(OffsetDateTime.now());
        Dispatchers dispatchers = Dispatchers.INSTANCE;
        // run the submission flow on the view model's scope and observe its result as live data
        FlowLiveDataConversions.asLiveData(flow, ViewModelKt.getViewModelScope(viewModel).getCoroutineContext().plus(Dispatchers.getIO())).observe(popupRecoveredActivity, new RecoveredSubmitStateObserver(popupRecoveredActivity));
    }

    public RecoveredDateLoadListener(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }
}

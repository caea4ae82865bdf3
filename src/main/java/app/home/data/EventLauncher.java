/*
 * Receives the string delivered by a successful Task, named token here, and starts a coroutine on
 * the IO dispatcher in GlobalScope that passes the repository and that string to
 * updateUserContinuation. onSuccess returns at once, and the launched Job is neither kept nor tied
 * to any lifecycle.
 */
package app.home.data;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class EventLauncher implements OnSuccessListener<String> {
    public final HomeDatabaseRepository viewModel;

    public EventLauncher(HomeDatabaseRepository homeRepositoryImpl) {
        this.viewModel = homeRepositoryImpl;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(String result) {
        HomeDatabaseRepository homeRepositoryImpl = this.viewModel;
        String token = result;
        Intrinsics.checkNotNullParameter(homeRepositoryImpl, "this$0");
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> UpdateUserContinuationKt.updateUserContinuation(homeRepositoryImpl, token, continuation));
    }
}

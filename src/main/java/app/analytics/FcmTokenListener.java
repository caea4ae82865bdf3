/*
 * Completion callback for a token request. When the task succeeded and produced a non-null token,
 * it starts PostFcmTokenCoroutine on the IO dispatcher with the stored user id, password, token
 * and owning InteractionSync. A failed task or a null token ends the callback, and no retry starts
 * from here.
 */
package app.analytics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class FcmTokenListener implements OnCompleteListener<String> {
    public final String userId;
    public final String password;
    public final InteractionSync owner;

    @Override
    public final void onComplete(Task<String> task) {
        final String $userId = userId;
        final String $password = password;
        final InteractionSync owner = this.owner;
        Intrinsics.checkNotNullParameter($userId, "$userId");
        Intrinsics.checkNotNullParameter($password, "$password");
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(task, "task");
        // getResult throws on a failed task, so success is checked first.
        if (task.isSuccessful()) {
            String token = (String) task.getResult();
            if (token != null) {
                Intrinsics.stringPlus("Got FCM token: ", token);
                // Each call builds a fresh scope that nothing keeps, so the launched job cannot be
                // cancelled from this listener.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PostFcmTokenCoroutine($userId, $password, token, owner));
            }
        }
    }

    public FcmTokenListener(String $userId, String $password, InteractionSync owner) {
        userId = $userId;
        password = $password;
        this.owner = owner;
    }
}

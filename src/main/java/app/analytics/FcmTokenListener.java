package app.analytics;

import o.a.o0;

import n.t.c.Intrinsics;

/**
 * Completion callback for the FCM token request; it hands a usable token to PostFcmTokenCoroutine
 * along with the user's credentials.
 */
public final class FcmTokenListener implements j.e.a.c.n.c {
    public final String userId;
    public final String password;
    public final InteractionSync owner;

    @Override
    public final void a(j.e.a.c.n.g_2 task) {
        final String $userId = userId;
        final String $password = password;
        final InteractionSync owner = this.owner;
        Intrinsics.e($userId, "$userId");
        Intrinsics.e($password, "$password");
        Intrinsics.e(owner, "this$0");
        Intrinsics.e(task, "task");
        // A failed task or a null token is ignored, and nothing is retried here.
        if (task.r()) {
            String token = (String) task.n();
            if (token != null) {
                n.t.c.Intrinsics.j("Got FCM token: ", token);
                n.x.n.b.a1.m.k1.c.o0(n.x.n.b.a1.m.k1.c.d(o0.c), null, null, new PostFcmTokenCoroutine($userId, $password, token, owner, null), 3, null);
            }
        }
    }

    public FcmTokenListener(String $userId, String $password, InteractionSync owner) {
        userId = $userId;
        password = $password;
        this.owner = owner;
    }
}

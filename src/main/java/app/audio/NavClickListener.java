package app.audio;

import android.view.View;

import com.daldedex.novid.MainActivity;

public final class NavClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(final View view) {
        final MainActivity activity = this.activity;
        // Every click starts a new LoadWebViewCoroutine for the activity; repeated clicks are not
        // merged.
        n.x.n.b.a1.m.k1.c.o0(g.p.k_2.b(activity), null, null, new LoadWebViewCoroutine(activity, null), 3, null);
    }

    public NavClickListener(final MainActivity activity) {
        this.activity = activity;
    }
}

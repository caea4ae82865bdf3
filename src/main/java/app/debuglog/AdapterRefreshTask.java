/*
 * Shared stateless Runnable that calls notifyDataSetChanged on the DebugLog adapter, so every item
 * is redrawn.
 */
package app.debuglog;

public final class AdapterRefreshTask implements Runnable {
    public static final AdapterRefreshTask instance = new AdapterRefreshTask();

    @Override
    public final void run() {
        DebugLog.adapter.notifyDataSetChanged();
    }
}

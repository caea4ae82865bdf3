/*
 * Runnable holding one text string, set at construction and kept in a public final field.
 */
package app.debuglog;

public final class TextCarryingRunnable implements Runnable {
    public final String text;

    public TextCarryingRunnable(String text) {
        this.text = text;
    }

    @Override
    public final void run() {
    }
}

package app.onboarding;

public final class DefaultSingleton implements j.e.a.d.b0.e.b {
    /**
     * The class holds no state, so this one shared instance serves every caller.
     */
    public static final DefaultSingleton INSTANCE = new DefaultSingleton();
}

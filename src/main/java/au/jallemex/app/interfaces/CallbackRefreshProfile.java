package au.jallemex.app.interfaces;

/**
 * A host of the profile fragment that shows the avatar and the profile completeness.
 */
public interface CallbackRefreshProfile {
    void RefreshProfile(String avatar);

    void RefreshCompleteness(int profileCompleteness);
}

package au.jallemex.app.singleton;

import au.jallemex.app.api.respone.profile.ProfileResponse;

/**
 * The contractor's profile as last loaded, shared by the profile screen and the edit screens it
 * opens.
 */
public enum ProfileSignelton {
    INSTANCE;

    private ProfileResponse profileResponse;

    public ProfileResponse getProfileResponse() {
        return profileResponse;
    }

    public void setProfileResponse(ProfileResponse profileResponse) {
        this.profileResponse = profileResponse;
    }
}

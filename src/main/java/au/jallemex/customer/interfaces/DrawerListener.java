package au.jallemex.customer.interfaces;

/**
 * A host of BookingDetailsDrawerFragment: told which drawer row was tapped.
 */
public interface DrawerListener {
    void onLogOutClick();

    void onLogOutClickWithoutRestart();

    void onInviteFriendsClick();

    void onFaqClick();

    void onHelpClick();

    void onUpdateAvatar();

    void onCreateAccountClick();

    void onMakeBookingClick();
}

package au.jallemex.customer.interfaces;

/**
 * A host of MyBookingDrawerFragment: told which drawer row was tapped.
 */
public interface MenuDrawerListener {
    void onMyBookingClick();

    void onPaymentClick();

    void onNotificationClick();

    void onPromotionClick();

    void onSupportAndFeedbackClick();

    void onChatClick();

    void onProfileClick();

    void onMakeBookingClick();

    void onInviteFriendsClick();

    void onLogOutClick();

    void onLogOutClickWithoutRestart();
}

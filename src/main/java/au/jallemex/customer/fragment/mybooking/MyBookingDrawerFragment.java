/*
 * Builds the customer side's navigation drawer: it inflates the drawer layout, binds its rows and
 * passes each row tap to the hosting activity through MenuDrawerListener. The host is captured in
 * onAttach, views are looked up in onViewCreated, and the avatar is reloaded from the
 * CUSTOMER_SETTING preferences in onResume or on demand through setUserImage. A stored
 * IS_CUSTOMER_FIELDWORKER flag decides whether the switch-account row relaunches login for the
 * contractor side or opens a sign-up page. The host can push the display name through setUserName
 * once the view exists.
 */
package au.jallemex.customer.fragment.mybooking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jallemex.app.activity.SignUpActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.view.CircleTransform;
import au.jallemex.customer.activity.LoginActivity;
import au.jallemex.customer.interfaces.MenuDrawerListener;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class MyBookingDrawerFragment extends Fragment {

    /**
     * Set in onAttach only when the host context implements MenuDrawerListener, otherwise it stays
     * null, which is why the row handlers test it before calling.
     */
    MenuDrawerListener drawerListener;
    /**
     * Public so code outside the fragment can reach the avatar view; it stays null until
     * onViewCreated runs, so setUserImage checks it first.
     */
    public ImageView imgAvatar;
    RelativeLayout rlMyBooking;
    RelativeLayout rlPayment;
    RelativeLayout rlNotification;
    RelativeLayout rlPromotions;
    RelativeLayout rlSupportAndFeedback;
    RelativeLayout rlInviteFriends;
    RelativeLayout rlLogout;
    RelativeLayout rlChat;
    LinearLayout ll_profile;
    RelativeLayout rl_profile;
    RelativeLayout rl_switch_account;
    RelativeLayout rl_change_language;
    /**
     * Null until onViewCreated runs; setUserName relies on that null to skip updates that arrive
     * before the view exists.
     */
    TextView tvUserName;
    TextView work_with;
    TextView tvMakeBooking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and attaching here would add it twice.
        return inflater.inflate(R.layout.customer_my_booking_drawer, container, false);
    }

    /**
     * Binds the drawer rows and installs their click handlers; it runs after onCreateView, so the
     * findViewById calls search the inflated drawer layout.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvUserName = (TextView) view.findViewById(R.id.tv_username);
        imgAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tvMakeBooking = (TextView) view.findViewById(R.id.tv_make_booking);
        rlLogout = (RelativeLayout) view.findViewById(R.id.rl_logout);
        rlPayment = (RelativeLayout) view.findViewById(R.id.rl_payment);
        rlMyBooking = (RelativeLayout) view.findViewById(R.id.rl_my_booking);
        rlNotification = (RelativeLayout) view.findViewById(R.id.rl_notification);
        rlPromotions = (RelativeLayout) view.findViewById(R.id.rl_promotions);
        rlSupportAndFeedback = (RelativeLayout) view.findViewById(R.id.rl_support_feedback);
        rlInviteFriends = (RelativeLayout) view.findViewById(R.id.rl_invite_friends);
        rlChat = (RelativeLayout) view.findViewById(R.id.rl_chat);
        ll_profile = (LinearLayout) view.findViewById(R.id.ll_profile);
        rl_profile = (RelativeLayout) view.findViewById(R.id.rl_profile);
        rl_switch_account = (RelativeLayout) view.findViewById(R.id.rl_switch_account);
        work_with = (TextView) view.findViewById(R.id.work_with);
        ImageView imgSwitchAccount = (ImageView) view.findViewById(R.id.iv_switch_account);
        rl_change_language = (RelativeLayout) view.findViewById(R.id.rl_change_language);
        String working_text = "";
        // The fieldworker flag is read from the last activity's CUSTOMER_SETTING preferences and
        // defaults to false, so a missing key takes the sign-up branch with the work icon and
        // label.
        if (MainApplication.sLastActivity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getBoolean("IS_CUSTOMER_FIELDWORKER", false)) {
            working_text = getString(R.string.switch_to_working_mode);
            imgSwitchAccount.setImageResource(R.drawable.ic_swap_horiz_black_24dp);
            rl_switch_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the saved username and password from universal_login_data, each
                    // defaulting to an empty string, and passes them to LoginActivity together
                    // with the switch flag.
                    SharedPreferences sp = MainApplication.sLastActivity.getSharedPreferences("universal_login_data", Context.MODE_PRIVATE);
                    String email = sp.getString("username", "");
                    String password = sp.getString("password", "");
                    Intent i = new Intent(MainApplication.sLastActivity, LoginActivity.class);
                    i.putExtra("switchFromCustomerToContractor", true);
                    i.putExtra("email", email);
                    i.putExtra("password", password);
                    startActivity(i);
                    // Runs after startActivity, so LoginActivity is already launched before the
                    // host handles the logout without restart.
                    drawerListener.onLogOutClickWithoutRestart();
                }
            });
        } else {
            // The label joins the work_with string and the app name with a single space.
            working_text = getString(R.string.work_with) + " " + getString(R.string.app_name);
            imgSwitchAccount.setImageResource(R.drawable.ic_work);
            rl_switch_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds whose package is au.jallemex.app open the fixed sign-up path;
                    // every other package gets a link formatted with its own COMPANY_ID.
                    if (MainApplication.getContext().getPackageName().equalsIgnoreCase("au.jallemex.app")) {
                        Intent intent = new Intent(MainApplication.sLastActivity, SignUpActivity.class);
                        String url = RequestWrapper.FULL_PATH_SIGNUP;
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else {
                        // Locale.US fixes the formatting of COMPANY_ID in the URL so it does not
                        // vary with the device locale.
                        String url = String.format(Locale.US, RequestWrapper.SIGNUP_LINK_UNFORMATTED, Constants.COMPANY_ID);
                        Intent intent = new Intent(MainApplication.sLastActivity, SignUpActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }
            });
        }
        // Set after both branches so the label matches whichever click handler was installed.
        work_with.setText(working_text);
        rlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the row before notifying the host so further taps are not delivered
                // during the callback; the same view is then handed to CustomerUtils.enableClick.
                // The rows below follow this disable, notify, enableClick pattern, each calling
                // its own listener method.
                rlLogout.setEnabled(false);
                if (drawerListener != null) {
                    drawerListener.onLogOutClick();
                }
                CustomerUtils.enableClick(rlLogout);
            }
        });

        // Hides the promotions row; its click handler is still installed further down, but a row
        // that is gone cannot be tapped.
        rlPromotions.setVisibility(View.GONE);
        tvMakeBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMakeBooking.setEnabled(false);
                if (drawerListener != null) {
                    drawerListener.onMakeBookingClick();
                }
                CustomerUtils.enableClick(tvMakeBooking);
            }
        });

        rlSupportAndFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSupportAndFeedback.setEnabled(false);
                if (drawerListener != null) {
                    drawerListener.onSupportAndFeedbackClick();
                }
                CustomerUtils.enableClick(rlSupportAndFeedback);
            }
        });

        rlMyBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlMyBooking.setEnabled(false);
                if (drawerListener != null) {
                    drawerListener.onMyBookingClick();
                }
                CustomerUtils.enableClick(rlMyBooking);
            }
        });

        rlNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlNotification.setEnabled(false);
                if (drawerListener != null) {
                    drawerListener.onNotificationClick();
                }
                CustomerUtils.enableClick(rlNotification);
            }
        });

        rlPromotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlPromotions.setEnabled(false);
                if (drawerListener != null) {
                    drawerListener.onPromotionClick();
                }
                CustomerUtils.enableClick(rlPromotions);
            }
        });

        rlInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlInviteFriends.setEnabled(false);
                if (drawerListener != null) {
                    drawerListener.onInviteFriendsClick();
                }
                CustomerUtils.enableClick(rlInviteFriends);
            }
        });

        rlPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlPayment.setEnabled(false);
                if (drawerListener != null) {
                    drawerListener.onPaymentClick();
                }
                CustomerUtils.enableClick(rlPayment);
            }
        });

        // ll_profile and rl_profile both call onProfileClick, so a tap on either area reaches the
        // host the same way.
        ll_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_profile.setEnabled(false);
                if (drawerListener != null) {
                    drawerListener.onProfileClick();
                }
                CustomerUtils.enableClick(ll_profile);
            }
        });

        rl_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_profile.setEnabled(false);
                if (drawerListener != null) {
                    drawerListener.onProfileClick();
                }
                CustomerUtils.enableClick(rl_profile);
            }
        });

        // Same disable, notify, enableClick pattern as the other rows, written as a lambda.
        rlChat.setOnClickListener(v -> {
            rlChat.setEnabled(false);
            if (drawerListener != null) {
                drawerListener.onChatClick();
            }
            CustomerUtils.enableClick(rlChat);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads the avatar each time the fragment resumes so the current stored value is
            // shown. The stored avatar value is appended to PROTOCOL_PATH; for example, a stored
            // value of "u/1.png" is requested as PROTOCOL_PATH + "u/1.png".
            String avatarUrl = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("avatar", "");
            if (!avatarUrl.equalsIgnoreCase("")) {
                // CircleTransform is applied only to the remote image; the default avatar drawable
                // serves both as the placeholder while loading and as the image on failure.
                Picasso.get().load(RequestWrapper.PROTOCOL_PATH + avatarUrl)
                        .placeholder(R.drawable.ic_user_avatar)
                        .error(R.drawable.ic_user_avatar)
                        .transform(new CircleTransform())
                        .into(imgAvatar);
            } else {
                Picasso.get().load("file://")
                        .error(R.drawable.ic_user_avatar)
                        .into(imgAvatar);
            }
        } catch (Exception ex) {
            // Any exception while loading is recorded to Crashlytics and printed instead of
            // propagating out of onResume.
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast happens only when the host implements MenuDrawerListener, so attaching to
            // any other context leaves drawerListener null instead of throwing.
            if (context instanceof MenuDrawerListener) {
                drawerListener = (MenuDrawerListener) context;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

    }

    /**
     * Updates the username label; does nothing when called before onViewCreated has bound
     * tvUserName.
     */
    public void setUserName(String name) {
        try {
            if (tvUserName != null) {
                tvUserName.setText(name);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Repeats the onResume avatar logic so a caller can refresh the picture at any time; it is
     * skipped while imgAvatar is still null.
     */
    public void setUserImage() {
        try {
            if (imgAvatar != null) {
                // Reads the preferences through the application context rather than sLastActivity,
                // so this lookup does not depend on which activity was last recorded.
                String avatarUrl = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("avatar", "");
                if (!avatarUrl.equalsIgnoreCase("")) {
                    Picasso.get().load(RequestWrapper.PROTOCOL_PATH + avatarUrl)
                            .placeholder(R.drawable.ic_user_avatar)
                            .error(R.drawable.ic_user_avatar)
                            .transform(new CircleTransform())
                            .into(imgAvatar);
                } else {
                    Picasso.get().load("file://")
                            .error(R.drawable.ic_user_avatar)
                            .into(imgAvatar);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }
}

/*
 * Drawer panel that shows a booking number and the customer avatar, and passes menu taps to the
 * host activity through DrawerListener. The host is kept in drawerListener by either onAttach
 * overload, and only when it implements that interface; most tap handlers check it for null before
 * calling it. onResume reads the stored avatar path into image_url and loads it as a circle into
 * iv_avatar. A long press then uses that same path to open a full-screen popup of the image.
 * setBookingNum can be called by the host at any time and only writes once the view has been
 * bound.
 */
package au.jallemex.customer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jallemex.app.activity.SignUpActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.view.CircleTransform;
import au.jallemex.customer.interfaces.DrawerListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class BookingDetailsDrawerFragment extends Fragment {
    /**
     * Null when the host does not implement DrawerListener, in which case the null-checked
     * handlers below do nothing on tap.
     */
    DrawerListener drawerListener;
    /**
     * Bound in onViewCreated and null before it, which is why setBookingNum tests it before
     * writing.
     */
    TextView tv_BokNum;
    public ImageView iv_avatar;
    /**
     * Relative avatar path from preferences, refreshed on every onResume; it is the empty string
     * when none is stored.
     */
    String image_url;
    public BookingDetailsDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_not_today_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The booking number is shown in the view with id tv_username.
        tv_BokNum = view.findViewById(R.id.tv_username);

        RelativeLayout logoutLayout = view.findViewById(R.id.rl_logout);
        RelativeLayout inviteFriendsLayout = view.findViewById(R.id.rl_invite_friends);
        RelativeLayout faqLayout = view.findViewById(R.id.rl_faq);
        RelativeLayout helpLayout = view.findViewById(R.id.rl_help);
        iv_avatar = view.findViewById(R.id.iv_avatar);
        RelativeLayout switchAccountLayout = view.findViewById(R.id.rl_switch_account);
        TextView tvAppAccount = view.findViewById(R.id.work_with);
        // The label is the work_with string, one space, then the app name.
        String workWith = getString(R.string.work_with) +" "+getString(R.string.app_name);

        tvAppAccount.setText(workWith);
        switchAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String packageName=  MainApplication.getContext().getPackageName();
                // Under the package "au.jallemex.app" sign-up opens the fixed FULL_PATH_SIGNUP
                // address. Any other package formats SIGNUP_LINK_UNFORMATTED with
                // Constants.COMPANY_ID under Locale.US, so the number is written with the same
                // digits whatever the device locale.
                if(packageName.equalsIgnoreCase("au.jallemex.app")){
                    Intent intent = new Intent(MainApplication.sLastActivity, SignUpActivity.class);
                    intent.putExtra("url", RequestWrapper.FULL_PATH_SIGNUP);
                    startActivity(intent);
                }else{
                String url = String.format(Locale.US, RequestWrapper.SIGNUP_LINK_UNFORMATTED, Constants.COMPANY_ID);
                Intent intent = new Intent(MainApplication.sLastActivity, SignUpActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                }

                // Runs after the sign-up screen has been started, telling the host to log out
                // without restarting.
                drawerListener.onLogOutClickWithoutRestart();

            }
        });
        inviteFriendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(drawerListener!=null)
                    drawerListener.onInviteFriendsClick();
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(drawerListener!=null)
                    drawerListener.onLogOutClick();
            }
        });
        faqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(drawerListener!=null)
                    drawerListener.onFaqClick();
            }
        });
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(drawerListener!=null)
                    drawerListener.onHelpClick();
            }
        });
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(drawerListener!=null)
                    drawerListener.onUpdateAvatar();
            }
        });

        TextView tv_create_account = view.findViewById(R.id.btn_create_account);
        tv_create_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(drawerListener!=null)
                    drawerListener.onCreateAccountClick();
            }
        });

        TextView tv_make_a_booking = view.findViewById(R.id.btn_make_booking);
        tv_make_a_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(drawerListener!=null)
                    drawerListener.onMakeBookingClick();
            }
        });

        // Returning true consumes the long press, so the click listener that starts the avatar
        // update does not also fire. The popup opens only when onResume has found a non-empty
        // path.
        iv_avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (image_url != null && !image_url.equalsIgnoreCase("")) {
                    showFullAvatar();
                }
                return true;
            }
        });
    }
    /**
     * Inflates the popup into the last activity, shows it full screen and centred, and plays
     * dialog_in on the image. It then loads the full image without CircleTransform, falling back
     * to the add-avatar drawable while loading and on error.
     */
    private void showFullAvatar() {
        LayoutInflater layoutInflater = MainApplication.sLastActivity.getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.popup_window_avatar, (ViewGroup) MainApplication.sLastActivity.findViewById(R.id.ll_popup_window));

        final ImageView avatar;
        avatar = popupView.findViewById(R.id.img_pop_avatar);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_in);
        avatar.setAnimation(animation);

        // Both sizes are MATCH_PARENT so the popup covers the screen and any touch on it reaches
        // the interceptor.
        final PopupWindow pop_avatar = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop_avatar.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        pop_avatar.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only a touch-down is consumed. It starts dialog_out, and dismissal waits for
                // that animation's end so the exit is visible; every other action returns false.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_out);
                    avatar.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            pop_avatar.dismiss();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    return  true;
                }

                return false;
            }
        });

        // Same URL form as in onResume: PROTOCOL_PATH followed by the stored relative path.
        String urlResource = RequestWrapper.PROTOCOL_PATH + image_url;
        Picasso.get()
                .load(urlResource)
                .placeholder(R.drawable.ic_add_profile_avatar)
                .error(R.drawable.ic_add_profile_avatar)
                .into(avatar);
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = MainApplication.getContext();
        SharedPreferences sp = context.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        // The "" default keeps image_url non-null, so the check below and the long-press test
        // cannot throw. When it is empty, iv_avatar keeps whatever image it already has.
        image_url = sp.getString("avatar", "");
        if (!image_url.equalsIgnoreCase("")) {
            String urlResource = RequestWrapper.PROTOCOL_PATH + image_url;
            Picasso.get()
                    .load(urlResource)
                    .placeholder(R.drawable.ic_add_profile_avatar)
                    .error(R.drawable.ic_add_profile_avatar)
                    .transform(new CircleTransform())
                    .into(iv_avatar);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets the same field as the Activity overload, so the listener is set whichever callback
        // the framework delivers.
        if (context instanceof DrawerListener) drawerListener = (DrawerListener) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DrawerListener) drawerListener = (DrawerListener) activity;
    }

    /**
     * Safe to call before the view exists: the text is dropped while tv_BokNum is null. Any
     * exception is printed and reported to Crashlytics instead of being thrown.
     */
    public void setBookingNum(String bookingNum) {
        try {
            if(tv_BokNum!=null){
                tv_BokNum.setText(bookingNum);
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

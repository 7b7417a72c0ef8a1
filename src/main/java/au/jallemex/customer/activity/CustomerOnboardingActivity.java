/*
 * Runs the customer onboarding pager. It picks one of two slide sets by package name, passes
 * images, card colors, icons and text to CustomerOnboardingAdapter, and binds a dot indicator to
 * the ViewPager. Next moves through the pages, while Skip, Finish and Back all lead to
 * doActionAfterOnBoardingFinish. That method either asks for GPS to be turned on or opens the
 * customer login screen. Leaving the first page, by button or by swiping, asks for location
 * permission when it is missing on API 23 and later. The fields isScrollFromNext and position link
 * onClick, onPageSelected, onPageScrollStateChanged and onRequestPermissionsResult, so a Next
 * press that triggers the permission dialog advances the pager once the result arrives.
 */
package au.jallemex.customer.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.adapter.ExtensiblePageIndicator;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.service.GPSTracker;
import au.jallemex.customer.adapter.CustomerOnboardingAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rsvp.app.R;

import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomerOnboardingActivity extends CustomerBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager_images;
    /**
     * Page count, read from the adapter at the end of setReference. It stays 0 if setReference
     * throws before that point, and then the single-page layout in onCreate does not apply.
     */
    private int dotsCount;
    private ExtensiblePageIndicator pager_indicator;
    private TextView tv_Next, tv_Skip, tv_Finish;
    /**
     * True once Next is pressed on the first page and until page 1 is selected. While set,
     * onPageScrollStateChanged does not ask for permission again and onRequestPermissionsResult
     * advances the pager.
     */
    private boolean isScrollFromNext = false;
    /**
     * Last selected page index, written by onPageSelected and read by onPageScrollStateChanged to
     * detect drags that start on the first page.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and fullscreen flags are applied before super.onCreate and
        // setContentView, because window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_onboarding);

        pager_images = findViewById(R.id.pager_introduction);
        tv_Next = findViewById(R.id.tv_Next);
        tv_Finish = findViewById(R.id.tv_FINISH);
        tv_Skip = findViewById(R.id.tv_Skip);
        pager_indicator = findViewById(R.id.viewPagerCountDots);

        tv_Next.setOnClickListener(this);
        tv_Finish.setOnClickListener(this);
        tv_Skip.setOnClickListener(this);

        // Must run after the views are looked up, because it styles the buttons and binds the
        // indicator to the pager.
        setReference();

        // A one-page adapter leaves nothing to advance to, so only Finish is shown and the dots
        // are hidden.
        if (dotsCount == 1) {
            tv_Next.setVisibility(View.GONE);
            tv_Finish.setVisibility(View.VISIBLE);
            tv_Skip.setVisibility(View.GONE);
            pager_indicator.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Builds parallel per-slide arrays (image, card color, icon) plus description and title lists,
     * then hands them to the adapter. Index k of each array describes slide k, so arrays within a
     * branch must keep the same length and order. Any exception is logged to Crashlytics and
     * swallowed, which can leave the pager without an adapter.
     */
    public void setReference() {


        try {
            Integer[] mImageIds;
            Integer[] mCards;
            Integer[] mImageIcons;
            List<String> mTitles;
            List<String> mDescription;

            // One specific package name gets three slides with titles and bold Roboto buttons.
            // Every other package gets four slides and no titles.
            if (getPackageName().trim().equals("au.zenin.app")) {
                mImageIds = new Integer[]{
                        R.drawable.zenin1,
                        R.drawable.zenin2,
                        R.drawable.zenin3
                };
                mCards = new Integer[]{
                        R.color.customer_onBoarding_blue_color,
                        R.color.customer_onBoarding_Yellow_color,
                        R.color.customer_onBoarding_Red_color
                };
                mImageIcons = new Integer[]{
                        R.drawable.ic_my_location_black_24px,
                        R.drawable.ic_today_black_24px,
                        R.drawable.ic_notifications_black_24px
                };
                mDescription = Arrays.asList(getResources().getStringArray(R.array.customer_on_boarding_text_zenin));
                mTitles = Arrays.asList(getResources().getStringArray(R.array.customer_on_boarding_text_title_zenin));
                //set text sizes
                Typeface fnt = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
                tv_Next.setTextSize(18);
                tv_Next.setTypeface(fnt);
                tv_Next.setTextColor(ContextCompat.getColor(this, R.color.color_2d758b));

                tv_Finish.setTextSize(18);
                tv_Finish.setTypeface(fnt);
                tv_Finish.setTextColor(ContextCompat.getColor(this, R.color.color_2d758b));

                tv_Skip.setTextSize(18);
                tv_Skip.setTypeface(fnt);
                tv_Skip.setTextColor(ContextCompat.getColor(this, R.color.color_gray_333));
            } else {

                mImageIds = new Integer[]{
                        R.drawable.phone_location,
                        R.drawable.phone_booking,
                        R.drawable.phone_notification,
                        R.drawable.phone_payment
                };
                mCards = new Integer[]{
                        R.color.customer_onBoarding_blue_color,
                        R.color.customer_onBoarding_Yellow_color,
                        R.color.customer_onBoarding_Red_color,
                        R.color.customer_onBoarding_Green_color
                };
                mImageIcons = new Integer[]{
                        R.drawable.ic_my_location_black_24px,
                        R.drawable.ic_today_black_24px,
                        R.drawable.ic_notifications_black_24px,
                        R.drawable.ic_lock_black_24px
                };
                mDescription = Arrays.asList(getResources().getStringArray(R.array.customer_on_boarding_text_images));
                // The four-slide set carries no titles, so an empty list is passed.
                mTitles = new ArrayList<>();
            }


            CustomerOnboardingAdapter adapter = new CustomerOnboardingAdapter(this, mImageIds, mCards, mImageIcons, mDescription, mTitles);
            pager_images.setAdapter(adapter);

            pager_images.setCurrentItem(0);
            // The indicator gets the same active and inactive colors through both its color
            // setters and its paint objects.
            pager_indicator.setActiveColor(ContextCompat.getColor(this, R.color.color_gray_333));
            pager_indicator.setInactiveColor(ContextCompat.getColor(this, R.color.color_gray_333_transparent_30));
            pager_indicator.getActivePaint().setColor(ContextCompat.getColor(this, R.color.color_gray_333));
            pager_indicator.getInactivePaint().setColor(ContextCompat.getColor(this, R.color.color_gray_333_transparent_30));

            pager_indicator.initViewPager(pager_images);

            pager_images.addOnPageChangeListener(this);

            pager_indicator.setCircleRadius(10);
            pager_indicator.setCirclePadding(20);

            // Read after setup is complete; onClick and onPageSelected compare page indexes
            // against it.
            dotsCount = adapter.getCount();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException( e);
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // On page 0 with API 23+ and no location permission, Next only requests permission,
            // and the page change waits for onRequestPermissionsResult. In every other case it
            // moves one page on. Example with dotsCount 4: current index 2 is below 4, so the
            // pager goes to 3.
            case R.id.tv_Next:
                if (pager_images.getCurrentItem() == 0) {
                    // Set before the request so that the swipe check and the permission callback
                    // both know the move came from Next.
                    isScrollFromNext = true;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!CheckAndRequestPermission.hasLocationPermission()) {
                                CheckAndRequestPermission.requestLocationPermission(CustomerOnboardingActivity.this);
                            } else {
                                pager_images.setCurrentItem(pager_images.getCurrentItem() < dotsCount ? pager_images.getCurrentItem() + 1 : 0);
                            }
                        } else {
                            pager_images.setCurrentItem(pager_images.getCurrentItem() < dotsCount ? pager_images.getCurrentItem() + 1 : 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException( e);
                    }
                } else {
                    pager_images.setCurrentItem(pager_images.getCurrentItem() < dotsCount ? pager_images.getCurrentItem() + 1 : 0);
                }
                break;
            // Skip and Finish both end onboarding through the same path.
            case R.id.tv_Skip:
                doActionAfterOnBoardingFinish();
                break;
            case R.id.tv_FINISH:
                doActionAfterOnBoardingFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        try {
            position = i;
            // Reaching page 1 means the move away from page 0 has happened, so the Next flag is
            // cleared.
            if (i == 1) {
                isScrollFromNext = false;
            }
            // On the last page Next is swapped for Finish. With dotsCount 3, selecting index 2
            // gives 2 + 1 == 3, so Finish shows.
            if (i + 1 == dotsCount) {
                tv_Next.setVisibility(View.GONE);
                tv_Finish.setVisibility(View.VISIBLE);
            } else {
                tv_Next.setVisibility(View.VISIBLE);
                tv_Finish.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException( e);
            e.printStackTrace();
        }
    }


    @Override
    public void onPageScrollStateChanged(int i) {
        // A drag that starts on page 0, meaning any scroll state other than idle (0), and that
        // Next did not start, asks for location permission on API 23 and later. The swipe itself
        // still goes ahead.
        if (position == 0) {
            if (i != 0) {
                if (!isScrollFromNext) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!CheckAndRequestPermission.hasLocationPermission()) {
                                CheckAndRequestPermission.requestLocationPermission(CustomerOnboardingActivity.this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException( e);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the same exit path as Skip and Finish.
        super.onBackPressed();
        doActionAfterOnBoardingFinish();
    }

    /**
     * If location services are off, it calls enablingGPS and stays on this screen. Only with
     * services on does it start CustomerLoginNewActivity and finish, so the user must press Skip
     * or Finish again after enabling GPS.
     */
    public void doActionAfterOnBoardingFinish() {
        GPSTracker gpsTracker = new GPSTracker(CustomerOnboardingActivity.this);
        if (SmartLocation.with(CustomerOnboardingActivity.this).location()
                .state().locationServicesEnabled() == false) {
            gpsTracker.enablingGPS();
        } else {
            Intent intent = new Intent(CustomerOnboardingActivity.this, CustomerLoginNewActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.handleTheNotch(this);
        MainApplication.sLastActivity = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // location permission request
            case 3: {
                // If Next started the request, the pager advances whether the permission was
                // granted or denied.
                if (isScrollFromNext) {
                    pager_images.setCurrentItem(pager_images.getCurrentItem() < dotsCount ? pager_images.getCurrentItem() + 1 : 0);
                }
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant, location services that are still off go through enablingGPS,
                    // as in doActionAfterOnBoardingFinish.
                    GPSTracker gpsTracker = new GPSTracker(CustomerOnboardingActivity.this);
                    if (SmartLocation.with(CustomerOnboardingActivity.this).location()
                            .state().locationServicesEnabled() == false) {
                        gpsTracker.enablingGPS();
                    }
                }
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}

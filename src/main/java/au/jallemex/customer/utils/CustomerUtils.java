package au.jallemex.customer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import au.jallemex.app.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import androidx.core.text.HtmlCompat;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.response.CustomerSelectProfileResponse;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import android.content.res.Resources;
import java.math.BigDecimal;
import java.math.RoundingMode;
import android.content.Intent;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.CustomerLoginNewActivity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;

/**
 * State and helpers of the customer side.
 */
public class CustomerUtils {
    // The signed-in customer's token, sent with every customer call.
    public static String accessToken = "";

    public static SimpleDateFormat sdfDateToSend = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    // Formats in the time zone in force when a time is sent (the company's, once it is set).
    public static SimpleDateFormat sdfDateTimeToSend = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH) {
        @Override
        public StringBuffer format(java.util.Date date, StringBuffer toAppendTo, java.text.FieldPosition pos) {
            setTimeZone(java.util.TimeZone.getDefault());
            return super.format(date, toAppendTo, pos);
        }
    };

    public static String fixRequestObjects(String text) {
        return Utils.fixRequestObjects(text);
    }

    /**
     * A smaller JPEG copy of the photo (at most 1280 pixels on its longer side) in the app's
     * photos folder, to upload instead of the original. From Android 10 the copy is given as a
     * file Uri, which the upload reads through the ContentResolver; before it as a path. The
     * original is given back when it can't be read.
     */
    public static String compressImage(String imagePath, Context context) {
        try {
            Uri uri = Uri.parse(imagePath);
            Bitmap bitmap;
            if (uri.getScheme() == null) {
                bitmap = BitmapFactory.decodeFile(imagePath);
            } else {
                InputStream in = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            if (bitmap == null)
                return imagePath;
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer > 1280)
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 1280 / longer, bitmap.getHeight() * 1280 / longer, true);
            File file = new File(Utils.getImagesFolder(), "IMG_" + System.currentTimeMillis() + "_" + Math.abs(imagePath.hashCode()) + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Uri.fromFile(file).toString() : file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return imagePath;
        }
    }

    // The booking being made, its chosen services, and the services whose quote is unfinished
    // (service id to its index in newBookingServicesList).
    public static NewBooking newBooking = new NewBooking();
    public static ArrayList<NewBookingServices> newBookingServicesList = new ArrayList<>();
    public static HashMap<Integer, Integer> UnfinishedQuote = new HashMap<>();
    // The profile the booking is made under.
    public static CustomerSelectProfileResponse.SelectProfileObject selectedProfile = new CustomerSelectProfileResponse.SelectProfileObject();
    // Prices are shown with two decimals.
    public static DecimalFormat precision = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    /**
     * Drops the services chosen for the booking (and their unfinished quotes); the booking's
     * address and its mobile or fixed choice stay.
     */
    public static void resetBooking() {
        newBookingServicesList.clear();
        UnfinishedQuote.clear();
    }

    public static String decodeRequestObjects(String text) {
        return Utils.decodeRequestObjects(text);
    }

    public static double ParseDouble(String text) {
        return Utils.ParseDouble(text);
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static void hideMyKeyboard(View view) {
        Utils.hideMyKeyboard(view);
    }

    public static void setHardwareAcceleratedON(Window window) {
        Utils.setHardwareAcceleratedON(window);
    }

    /**
     * Turns a view back on after a tap disabled it, once the tap has been handled, so a quick
     * second tap is ignored.
     */
    public static void enableClick(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        });
    }

    /**
     * The pending booking's address, all parts at once.
     */
    public static void setNewBookingAddress(String street, String state, String postCode, String streetName, String streetNumber, String subUrb,
                                            String countryName, String countryCode, int cityId, String cityName, double lat, double lon) {
        newBooking.setBookingStreet(street);
        newBooking.setBookingState(state);
        newBooking.setBookingPostCode(postCode);
        newBooking.setBookingStreetName(streetName);
        newBooking.setBookingStreetNumber(streetNumber);
        newBooking.setBookingSubUrb(subUrb);
        newBooking.setCountryName(countryName);
        newBooking.setCountryCode(countryCode);
        newBooking.setBookingCityId(cityId);
        newBooking.setBookingCity(cityName);
        newBooking.setBookingLatitude(lat);
        newBooking.setBookingLongitude(lon);
    }

    /**
     * A booking being edited becomes the pending booking: its customer and its address.
     */
    public static void setBookingWithCustomerData(Booking booking) {
        newBooking.setCustomer_id(booking.getCustomer_id());
        newBooking.setBookingState(booking.getState());
        newBooking.setBookingPostCode(booking.getPostcode());
        newBooking.setBookingStreetName(booking.getStreet_address());
        newBooking.setBookingStreetNumber(booking.getStreet_number());
        newBooking.setBookingSubUrb(booking.getSuburb());
        newBooking.setBookingCityId(booking.getCityID());
    }
    // Hours with two decimals, whose decimal part the duration labels read as hundredths of an hour.
    public static DecimalFormat precision5 = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    public static SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat sdfTime24Hours = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static SimpleDateFormat sdfTime12Hr = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

    public static Double round2(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 5 gives "05"; two digits and more stay as they are.
     */
    public static String twoDigitString(int number) {
        return String.format(Locale.ENGLISH, "%02d", number);
    }

    public static int dp2pxInt(float dp) {
        return Utils.dp2pxInt(dp);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Ends the customer's session: the stored customer settings go, and with restart the app
     * starts again at the customer sign-in.
     */
    public static void checkLogout(boolean restart) {
        Context context = MainApplication.getContext();
        context.getSharedPreferences(CustomerSharedPreferenceConstant.SHARED_PREFERENCE_CUSTOMER_SETTING, Context.MODE_PRIVATE).edit().clear().apply();
        accessToken = "";
        if (restart) {
            Intent intent = new Intent(context, CustomerLoginNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    // The booking the customer is looking at; a payment screen puts the server's fresh copy here.
    public static Booking booking;
    public static SimpleDateFormat sdfDateView = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

    /**
     * A rounded button background of the given colour.
     */
    public static Drawable setBackgroundColor(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(Utils.dpToPx(4));
        return drawable;
    }

    public static String cardNumberValidation(String cardNumber) {
        return Utils.cardNumberValidation(cardNumber);
    }

    public static void cardNumberValidation(String cardNumber, EditText field) {
        Utils.cardNumberValidation(cardNumber, field);
    }

    /**
     * A card's two-digit expiry year as a full year: "27" gives "2027".
     */
    public static String getFullYear(String year) {
        return year.length() == 2 ? "20" + year : year;
    }
    public static au.jallemex.app.api.respone.customer.AddEditNewCustomerResponse response = new au.jallemex.app.api.respone.customer.AddEditNewCustomerResponse();
    public static au.jallemex.app.api.respone.newbooking.GetUnavailablesForDate unavailablesForDate = new au.jallemex.app.api.respone.newbooking.GetUnavailablesForDate();
    public static SimpleDateFormat sdfDateFullMonthYear = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
    public static SimpleDateFormat sdfTimeSecToSend = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    public static boolean isValidEmail(String email) {
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void setMarginTop(android.view.ViewGroup.MarginLayoutParams params, int top) {
        params.topMargin = top;
    }

    /**
     * The photos picked for the booking are dropped from the local store.
     */
    public static void deleteImages() {
        au.jallemex.customer.db.ImagesNewBooking.deleteAllImages();
    }

    /**
     * A booking is complete: the wizard starts again with no services, times or address. The
     * customer's details (name, mobile, email, id and access token) stay on the new booking, for
     * the complete page and its way to the customer's bookings.
     */
    public static void resetCompleteBooking() {
        NewBooking customer = newBooking;
        newBooking = new NewBooking();
        newBooking.setFirstName(customer.getFirstName());
        newBooking.setLastName(customer.getLastName());
        newBooking.setMobile1(customer.getMobile1());
        newBooking.setEmail1(customer.getEmail1());
        newBooking.setCustomer_id(customer.getCustomer_id());
        newBooking.setAccessToken(customer.getAccessToken());
        Utils.newBooking = newBooking;
        newBookingServicesList = new ArrayList<>();
        UnfinishedQuote.clear();
        booking = new Booking();
        unavailablesForDate = new au.jallemex.app.api.respone.newbooking.GetUnavailablesForDate();
    }

    /**
     * As resetCompleteBooking, and the customer's details go too.
     */
    public static void resetCompleteBookingWithCustomer() {
        resetCompleteBooking();
        newBooking = new NewBooking();
        Utils.newBooking = newBooking;
    }

    /**
     * Monday to Sunday, ids 1 to 7, with the names the server reads.
     */
    public static ArrayList<au.jallemex.customer.entities.WeekDays> prepareDayOfWeekList(androidx.appcompat.app.AppCompatActivity activity) {
        String[] names = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        ArrayList<au.jallemex.customer.entities.WeekDays> weekDays = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            weekDays.add(new au.jallemex.customer.entities.WeekDays(i + 1, names[i], names[i].toLowerCase(Locale.ENGLISH)));
        }
        return weekDays;
    }

    /**
     * The names of the days whose ids are given, joined by commas.
     */
    public static String getDaysById(java.util.List<?> ids, ArrayList<au.jallemex.customer.entities.WeekDays> weekDays) {
        StringBuilder days = new StringBuilder();
        for (Object id : ids) {
            for (au.jallemex.customer.entities.WeekDays weekDay : weekDays) {
                if (((Number) id).intValue() == weekDay.getId()) {
                    days.append(days.length() > 0 ? ", " : "").append(weekDay.getName());
                }
            }
        }
        return days.toString();
    }

    /**
     * The unit of a repeat: 1 day, 2 week, 3 month, 4 years, 5 bi-weekly.
     */
    public static String getFrequencyDurationName(int frequencyDuration, int frequency, Context context) {
        switch (frequencyDuration) {
            case 1:
                return context.getString(com.rsvp.app.R.string.repeat_day);
            case 2:
                return context.getString(com.rsvp.app.R.string.repeat_week);
            case 3:
                return context.getString(com.rsvp.app.R.string.repeat_month);
            case 4:
                return context.getString(com.rsvp.app.R.string.years);
            case 5:
                return context.getString(com.rsvp.app.R.string.bi_weekly);
            default:
                return "";
        }
    }

    /**
     * Rounds to two decimal places, half up, so amounts compare as shown (250.004 and 250 match).
     */
    public static double roundTwoDecimals(double value) {
        return Math.round(value * 100) / 100.0;
    }
}

/*
 * Holds one chosen service's id, image, subtotal, estimated hours, recurrence flag and category,
 * and writes and reads them through a Parcel. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them. Adding a field means adding it at the same place in
 * both methods.
 */
package au.jallemex.app.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One service chosen for a new booking. Parcelable, so the chosen list can be kept across screens
 * and stored (CustomerSharedPreferenceConstant.saveTempService).
 */
public class NewBookingServices implements Parcelable {
    private int serviceID;
    private String serviceImage;
    private double subTotal;
    private double estimate_hours;
    private boolean allow_recurring;

    public NewBookingServices() {
    }

    protected NewBookingServices(Parcel in) {
        serviceID = in.readInt();
        // writeString accepts null and readString returns it, so a missing image stays null across
        // the Parcel.
        serviceImage = in.readString();
        subTotal = in.readDouble();
        estimate_hours = in.readDouble();
        // The boolean travels as a byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        allow_recurring = in.readByte() != 0;
        // categoryID is declared near the end of the class, but it is the last value both read and
        // written.
        categoryID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(serviceID);
        dest.writeString(serviceImage);
        dest.writeDouble(subTotal);
        dest.writeDouble(estimate_hours);
        dest.writeByte((byte) (allow_recurring ? 1 : 0));
        dest.writeInt(categoryID);
    }

    @Override
    public int describeContents() {
        // 0 means none of the written values is a file descriptor.
        return 0;
    }

    public static final Creator<NewBookingServices> CREATOR = new Creator<NewBookingServices>() {
        @Override
        public NewBookingServices createFromParcel(Parcel in) {
            return new NewBookingServices(in);
        }

        @Override
        public NewBookingServices[] newArray(int size) {
            return new NewBookingServices[size];
        }
    };

    public int getServiceID() {
        return serviceID;
    }

    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
    }

    public String getServiceImage() {
        return serviceImage;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public void setEstimate_hours(double estimate_hours) {
        this.estimate_hours = estimate_hours;
    }

    public double getEstimate_hours() {
        return estimate_hours;
    }

    public boolean isAllow_recurring() {
        return allow_recurring;
    }

    private int categoryID;

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    // The photos picked for this service on the photos page, and the server's names for the
    // ones uploaded.
    private java.util.ArrayList<String> tempImagesPath = new java.util.ArrayList<>();
    /**
     * Neither list is written to the Parcel, so a copy made through CREATOR starts with both lists
     * empty.
     */
    private java.util.ArrayList<String> serverImagesPath = new java.util.ArrayList<>();

    /**
     * Returns the live list, so photos are added to it in place; this list has no setter here.
     */
    public java.util.ArrayList<String> getTempImagesPath() {
        return tempImagesPath;
    }

    public void setServerImagesPath(java.util.ArrayList<String> serverImagesPath) {
        this.serverImagesPath = serverImagesPath;
    }
}

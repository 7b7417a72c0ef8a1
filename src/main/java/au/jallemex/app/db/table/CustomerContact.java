/*
 * Holds a contact person of a customer: title, role, name, and up to three phones, mobiles and
 * emails, each with a getter and a setter. It is not a Table row; it arrives inside Customer's
 * customerContacts list. The customer back-reference is transient, so Gson skips it in both
 * directions and Java serialization leaves it null.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A contact person of a customer; it comes with the customer from the server.
 */
public class CustomerContact implements Serializable {
    /**
     * Has a setter, unlike the ids of the stored classes.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("user_role")
    private String user_role;
    /**
     * Contacts keep first_name and last_name without the suffix 1 that Customer uses.
     */
    @SerializedName("first_name")
    private String first_name;
    @SerializedName("last_name")
    private String last_name;
    /**
     * The numbered fields, from phone1 to email3, stay null when the JSON leaves them out.
     */
    @SerializedName("phone1")
    private String phone1;
    @SerializedName("phone2")
    private String phone2;
    @SerializedName("phone3")
    private String phone3;
    @SerializedName("mobile1")
    private String mobile1;
    @SerializedName("mobile2")
    private String mobile2;
    @SerializedName("mobile3")
    private String mobile3;
    @SerializedName("email1")
    private String email1;
    @SerializedName("email2")
    private String email2;
    @SerializedName("email3")
    private String email3;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUser_role() {
        return user_role;
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getMobile3() {
        return mobile3;
    }

    public void setMobile3(String mobile3) {
        this.mobile3 = mobile3;
    }

    public String getEmail1() {
        return email1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public String getEmail2() {
        return email2;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }

    public String getEmail3() {
        return email3;
    }

    public void setEmail3(String email3) {
        this.email3 = email3;
    }

    // The customer the contact belongs to (not sent with the contact).
    private transient Customer customer;

    /**
     * Null unless setCustomer was called on this object since it was created or read.
     */
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}

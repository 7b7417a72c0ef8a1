package cards.pay.paycardsrecognizer.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the PayCards recognizer's scanned card: number and holder name.
 */
public class Card implements Parcelable {
    private final String cardNumber;
    private final String cardHolderName;

    public Card(String cardNumber, String cardHolderName) {
        this.cardNumber = cardNumber;
        this.cardHolderName = cardHolderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeString(cardHolderName);
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in.readString(), in.readString());
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}

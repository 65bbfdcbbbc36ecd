/*
 * Holds one language string and lets it pass between Android components as a Parcelable:
 * writeToParcel writes the string, and the Parcel constructor, which CREATOR calls when
 * unparcelling, reads it back.
 */
package org.elnenor.token.onboarding.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Languages implements Parcelable {
    public static final Creator<Languages> CREATOR = new Creator<Languages>() {
        @Override
        public Languages createFromParcel(Parcel in) {
            return new Languages(in);
        }

        @Override
        public Languages[] newArray(int size) {
            return new Languages[size];
        }
    };

    public String language;

    /**
     * Reads must mirror writeToParcel, so any added field has to be written and read in the same
     * order in both places.
     */
    public Languages(Parcel in) {
        language = in.readString();
    }

    public Languages() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(language);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}

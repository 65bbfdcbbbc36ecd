/*
 * Holds how many tokens of one denomination there are, plus their serial numbers, and can be sent
 * through a Parcel; CREATOR rebuilds a Token from what writeToParcel wrote.
 */
package org.elnenor.token.utils.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A denomination with how many tokens of it there are, and their serial numbers when known.
 */
public class Token implements Parcelable {

    private final double denomination;
    /**
     * Set apart from serialNumbers: the two-argument constructor gives a count with an empty list,
     * so the list's size need not match the count.
     */
    private final int count;
    private final List<String> serialNumbers;

    public Token(double denomination, int count) {
        this(denomination, count, new ArrayList<>());
    }

    public Token(double denomination, int count, List<String> serialNumbers) {
        this.denomination = denomination;
        this.count = count;
        this.serialNumbers = serialNumbers;
    }

    /**
     * Reads a double, then an int, then a string list, which is the order writeToParcel writes
     * them; changing the order on one side only misreads every field.
     */
    protected Token(Parcel in) {
        denomination = in.readDouble();
        count = in.readInt();
        serialNumbers = in.createStringArrayList();
    }

    public double getDenomination() {
        return denomination;
    }

    public int getCount() {
        return count;
    }

    public List<String> getSerialNumbers() {
        // Returns the held list itself, so a caller's edits show in this Token and in what it
        // later writes.
        return serialNumbers;
    }

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(denomination);
        dest.writeInt(count);
        dest.writeStringList(serialNumbers);
    }
}

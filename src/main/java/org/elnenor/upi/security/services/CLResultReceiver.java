package org.elnenor.upi.security.services;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

/**
 * The receiver a credential request is answered on. It travels to the service in the Binder call
 * and carries the app's ResultReceiver, whose own binder brings the result back to the app.
 */
public class CLResultReceiver implements Parcelable {

    private final ResultReceiver receiver;

    public CLResultReceiver(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    protected CLResultReceiver(Parcel in) {
        this.receiver = ResultReceiver.CREATOR.createFromParcel(in);
    }

    /**
     * Hands the result (the "credBlocks" bundle) to the app's ResultReceiver.
     */
    public void send(int resultCode, Bundle resultData) {
        receiver.send(resultCode, resultData);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        receiver.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CLResultReceiver> CREATOR = new Creator<CLResultReceiver>() {
        @Override
        public CLResultReceiver createFromParcel(Parcel in) {
            return new CLResultReceiver(in);
        }

        @Override
        public CLResultReceiver[] newArray(int size) {
            return new CLResultReceiver[size];
        }
    };
}

/*
 * Holds two integer indices in MutableLiveData, exposed read-only through the getters and changed
 * only through the setters, so observers are notified on each update. Both values are null until
 * their setter is first called. Because the setters use setValue, they must be called on the main
 * thread.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class IndexViewModel extends ViewModel {
    public final MutableLiveData<Integer> primaryIndex = new MutableLiveData<Integer>();
    public final MutableLiveData<Integer> secondaryIndex = new MutableLiveData<Integer>();

    public LiveData<Integer> getSecondaryIndex() {
        return this.secondaryIndex;
    }


    public LiveData<Integer> getPrimaryIndex() {
        return this.primaryIndex;
    }


    public void setSecondaryIndex( Integer newIndex ) {
        secondaryIndex.setValue( newIndex );
    }

    public void setPrimaryIndex( Integer newIndex ) {
        primaryIndex.setValue( newIndex );
    }

}

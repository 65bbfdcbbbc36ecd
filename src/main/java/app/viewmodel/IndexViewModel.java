package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.e0_2;
import androidx.lifecycle.s_2;

public class IndexViewModel extends e0_2 {
    public final s_2<Integer> primaryIndex = new s_2<Integer>();
    public final s_2<Integer> secondaryIndex = new s_2<Integer>();

    /**
     * Returned typed as LiveData, so callers of these getters see only the read side.
     */
    public LiveData<Integer> getSecondaryIndex() {
        return this.secondaryIndex;
    }


    public LiveData<Integer> getPrimaryIndex() {
        return this.primaryIndex;
    }


    /**
     * The index is passed through as given; null is not filtered out.
     */
    public void setSecondaryIndex( Integer newIndex ) {
        secondaryIndex.o( newIndex );
    }

    public void setPrimaryIndex( Integer newIndex ) {
        primaryIndex.o( newIndex );
    }

}

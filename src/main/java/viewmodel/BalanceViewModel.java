package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Amount of the tokens chosen on the note and coin pages. It is scoped to the activity, so the
 * pages write it and the load, send and unload screens that host them show it in their amount
 * field.
 */
public class BalanceViewModel extends ViewModel {

    private final MutableLiveData<Double> eventBus = new MutableLiveData<>();

    /**
     * Observers get every amount written by setBalance, and the last one when they start
     * observing.
     */
    public LiveData<Double> getEventBus() {
        return eventBus;
    }

    // Must be called on the main thread, as the swipe handlers and screens do.
    public void setBalance(double balance) {
        eventBus.setValue(balance);
    }
}

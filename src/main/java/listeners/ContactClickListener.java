package listeners;

/**
 * Called with the phone number of the contact row that was tapped.
 */
public interface ContactClickListener {
    void onContactClick(String number);
}

package app.model.transfer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The credentials of a redeem or de-registration request, in order: PIN, token and signature.
 */
public class SerializableMarker implements Serializable {

    public List<CharSequence> values = new ArrayList<>();

    public List<CharSequence> getValues() { return values; }
}

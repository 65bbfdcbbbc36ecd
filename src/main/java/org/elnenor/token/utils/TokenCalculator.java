package org.elnenor.token.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Picks, from the tokens the wallet holds, the ones that pay an amount.
 */
public class TokenCalculator {

    private TokenCalculator() {
    }

    /**
     * Takes held tokens from the largest denomination down without passing the amount. What is
     * still short is paid with one more held token (the smallest that covers it, else the
     * smallest left, repeated), so the total may exceed the amount and the payer gets change.
     * For example holding {500=1, 100=2, 20=3} and paying 230 takes {100=2, 20=2} (10 change);
     * paying 600 takes {500=1, 100=1}. Denominations left out have no entry; holding less than
     * the amount takes everything.
     */
    public static HashMap<Double, Integer> computeTokenMap(HashMap<Double, Integer> heldTokens, double amount) {
        HashMap<Double, Integer> chosen = new HashMap<>();
        if (heldTokens == null) {
            return chosen;
        }
        List<Double> denominations = new ArrayList<>(heldTokens.keySet());
        Collections.sort(denominations, Collections.reverseOrder());
        double remaining = amount;
        for (double denomination : denominations) {
            int count = Math.min(heldTokens.get(denomination), (int) Math.floor(remaining / denomination + 1e-9));
            if (count > 0) {
                chosen.put(denomination, count);
                remaining -= count * denomination;
            }
        }
        Collections.reverse(denominations);
        while (remaining > 1e-9) {
            Double pick = null;
            for (double denomination : denominations) {
                int left = heldTokens.get(denomination) - (chosen.containsKey(denomination) ? chosen.get(denomination) : 0);
                if (left > 0 && (pick == null || denomination >= remaining)) {
                    pick = denomination;
                    if (denomination >= remaining) {
                        break;
                    }
                }
            }
            if (pick == null) {
                break;
            }
            chosen.put(pick, (chosen.containsKey(pick) ? chosen.get(pick) : 0) + 1);
            remaining -= pick;
        }
        return chosen;
    }
}

/*
 * Checks, under Robolectric, how tokens are split, summed and picked for payment, going through
 * shared singletons. AppUtils splits an amount into counts per denomination. computeTokenBalance
 * sums the held tokens into a formatted balance and stores that balance and the note and coin
 * groups in AmountStore and SessionManager. TokenCalculator.computeTokenMap picks the held
 * denominations that pay an amount. The balance tests read the singletons right after their own
 * computeTokenBalance call, so they rely on that call writing them.
 */
package org.elnenor.token.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.elnenor.token.utils.model.Token;
import org.elnenor.token.utils.model.TokenSort;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import session.SessionManager;

/**
 * The token rules the send, unload and balance jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRulesTest {

    @Test
    public void amountSplitsGreedilyIntoAllTenDenominations() {
        // The amount is taken greedily from the largest denomination: one 2000 leaves 1787.5,
        // three 500s leave 287.5, two 100s leave 87.5, and one each of 50, 20, 10, 5 and 2 leaves
        // 0.5. That gives no 1 and one 0.5.
        List<Token> tokens = AppUtils.getInstance().splitIntoTokens(3787.5);
        double[] denominations = {2000, 500, 100, 50, 20, 10, 5, 2, 1, 0.5};
        int[] counts = {1, 3, 2, 1, 1, 1, 1, 1, 0, 1};
        // All ten denominations are returned in descending order, including the 1 with a zero
        // count.
        assertEquals(10, tokens.size());
        for (int i = 0; i < 10; i++) {
            // A delta of 0 demands exact equality; every denomination here, 0.5 included, is exact
            // in binary floating point.
            assertEquals(denominations[i], tokens.get(i).getDenomination(), 0);
            assertEquals(counts[i], tokens.get(i).getCount());
        }
    }

    @Test
    public void balanceGroupsSortedTokensIntoNotesAndCoins() {
        // Coins sum to 0.5 + 0.5 + 1 = 2 and notes to 3 × 10 + 500 = 530, so the total is 532.
        String balance = AppUtils.getInstance().computeTokenBalance(Arrays.asList(new TokenSort(0.5, "s1"), new TokenSort(0.5, "s2"),
                new TokenSort(1.0, "s3"), new TokenSort(10, "s4"), new TokenSort(10, "s5"), new TokenSort(10, "s6"), new TokenSort(500, "s7")));

        assertEquals("532.00", balance);
        // The returned string has two decimals, while the stored balance keeps the double's
        // default text form.
        assertEquals("532.0", AmountStore.getInstance().getBalance());
        List<Token> notes = SessionManager.getInstance().getTokens();
        List<Token> coins = SessionManager.getInstance().getCoins();
        // Notes are grouped by denomination in ascending order, each group keeping its serials in
        // input order; the 1 and the two 0.5s fall into coins.
        assertEquals(2, notes.size());
        assertEquals(10.0, notes.get(0).getDenomination(), 0);
        assertEquals(Arrays.asList("s4", "s5", "s6"), notes.get(0).getSerialNumbers());
        assertEquals(500.0, notes.get(1).getDenomination(), 0);
        assertEquals(2, coins.size());
        assertEquals(2, coins.get(0).getCount());
        assertEquals(1.0, coins.get(1).getDenomination(), 0);
    }

    @Test
    public void emptyWalletHasZeroBalanceAndNoTokens() {
        // A null list gives 0.00 both returned and stored, and leaves the note and coin lists null
        // rather than empty.
        assertEquals("0.00", AppUtils.getInstance().computeTokenBalance(null));
        assertEquals("0.00", AmountStore.getInstance().getBalance());
        assertNull(SessionManager.getInstance().getTokens());
        assertNull(SessionManager.getInstance().getCoins());
    }

    @Test
    public void paymentTakesHeldTokensAndCoversTheRestWithChange() {
        // The wallet maps denomination to count: 500 + 200 + 60 = 760 in all.
        HashMap<Double, Integer> held = new HashMap<>();
        held.put(500.0, 1);
        held.put(100.0, 2);
        held.put(20.0, 3);

        // Denominations not used are absent from the map rather than mapped to zero.
        HashMap<Double, Integer> exact = TokenCalculator.computeTokenMap(held, 600);
        assertEquals(2, exact.size());
        assertEquals(1, (int) exact.get(500.0));
        assertEquals(1, (int) exact.get(100.0));

        // 200 from the hundreds and 20, then one more 20 for the 10 still due: 10 comes back as change.
        HashMap<Double, Integer> withChange = TokenCalculator.computeTokenMap(held, 230);
        assertEquals(2, (int) withChange.get(100.0));
        assertEquals(2, (int) withChange.get(20.0));

        // Holding less than the amount takes everything held.
        assertEquals(held, TokenCalculator.computeTokenMap(held, 1000));
    }
}

/*
 * Keeps the app's session state in one lazily created object that every caller reaches through
 * getInstance, so a value one screen sets is what the next screen reads. Each accessor reads or
 * writes its field directly, with no checks and no copying: a list, map or bitmap passed in is
 * kept as that same reference, and changes made through a returned collection are seen by every
 * other reader. Most fields start as null, false or zero.
 */
package session;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.network.model.BankDetails;
import org.elnenor.token.network.model.WalletAccount;
import org.elnenor.token.utils.model.Token;
import org.elnenor.upi.security.services.CLServices;

import app.model.transfer.CustomerInfo;
import app.model.transfer.TxnDetails;
import contacts.ContactItem;

/**
 * In-memory state of one run of the app: the credential service, the wallet's tokens and
 * accounts, the screens' selections and flags. Nothing here is persisted.
 */
public class SessionManager {

    /**
     * Made on the first getInstance call and never cleared here, so the shared state lasts as long
     * as the process does.
     */
    private static SessionManager mInstance;

    /* the bound credential service, set once the splash screen has connected to it */
    private CLServices clServices;

    /* where the current screen was opened from, e.g. FROM_DASHBOARD; read by the back handling */
    private String navigationSource;
    /**
     * Screen flags that the screens set; this class only stores them and puts no order or meaning
     * on them.
     */
    private boolean dashboardFlag;
    private boolean fromProfile;
    private boolean profileVisited;
    private boolean refreshRequired;
    private String pendingAction;

    /* the payee of the send flow, to rebuild the send screen on back */
    private TxnDetails payeeDetails;
    /**
     * The wallet account the user picked; null until a screen sets it.
     */
    private WalletAccount selectedAccount;
    private CustomerInfo userDetails;
    /**
     * Bank and account lists as the caller supplied them; null, not empty, until set, so readers
     * have to check for null.
     */
    private List<BankDetails> banks;
    private List<AccountDetails> accounts;
    private ArrayList<ContactItem> contacts;
    private Bitmap qrBitmap;

    /* the wallet's active tokens: count per denomination, and grouped into notes and coins */
    private HashMap<Double, Integer> walletTokens;
    private List<Token> tokens;
    private List<Token> coins;
    private boolean tokensAvailable;

    /* the tokens picked on the carousels, keyed "token_<denomination>", and their total */
    private HashMap<String, TokenEntry> tokenMap = new HashMap<>();
    /**
     * The total of the picked tokens. Nothing here recomputes it when tokenMap changes or is
     * replaced, so whoever edits the map also has to call setBalance, e.g. after picking a 0.50
     * and a 1.00 token, set 1.5.
     */
    private double balance;

    /**
     * Progress flags for loading and syncing; each starts false.
     */
    private boolean metaDataLoaded;
    private boolean accountDetailsLoaded;
    private boolean accountSynced;
    private boolean accountsChanged;
    private boolean skipLinking;
    private boolean walletRecovery;
    private boolean sessionActive;
    private boolean registered;
    /**
     * The only flag that starts true; with no setter here, isDeregistrationAllowed returns true
     * for the whole session.
     */
    private boolean deregistrationAllowed = true;

    /**
     * Private so that getInstance is the only way to reach the state.
     */
    private SessionManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call,
     * e.g. after one screen calls setFromProfile(true), isFromProfile() from another screen
     * returns true.
     */
    public static SessionManager getInstance() {
        if (mInstance == null) {
            mInstance = new SessionManager();
        }
        return mInstance;
    }

    /**
     * Null until setClServices has run, so a caller that reaches it before the service is
     * connected gets null.
     */
    public CLServices getClServices() {
        return clServices;
    }

    public void setClServices(CLServices clServices) {
        this.clServices = clServices;
    }

    public String getNavigationSource() {
        return navigationSource;
    }

    public void setNavigationSource(String navigationSource) {
        this.navigationSource = navigationSource;
    }

    public void setDashboardFlag(boolean dashboardFlag) {
        this.dashboardFlag = dashboardFlag;
    }

    public boolean isFromProfile() {
        return fromProfile;
    }

    public void setFromProfile(boolean fromProfile) {
        this.fromProfile = fromProfile;
    }

    public void setProfileVisited(boolean profileVisited) {
        this.profileVisited = profileVisited;
    }

    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }

    public void setPendingAction(String pendingAction) {
        this.pendingAction = pendingAction;
    }

    public TxnDetails getPayeeDetails() {
        return payeeDetails;
    }

    public void setPayeeDetails(TxnDetails payeeDetails) {
        this.payeeDetails = payeeDetails;
    }

    public WalletAccount getSelectedAccount() {
        return selectedAccount;
    }

    public void setSelectedAccount(WalletAccount selectedAccount) {
        this.selectedAccount = selectedAccount;
    }

    public CustomerInfo getUserDetails() {
        return userDetails;
    }

    public List<BankDetails> getBanks() {
        return banks;
    }

    public void setBanks(List<BankDetails> banks) {
        this.banks = banks;
    }

    public List<AccountDetails> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<AccountDetails> accounts) {
        this.accounts = accounts;
    }

    public ArrayList<ContactItem> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<ContactItem> contacts) {
        this.contacts = contacts;
    }

    public Bitmap getQrBitmap() {
        return qrBitmap;
    }

    public void setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
    }

    /**
     * Counts keyed by denomination as a boxed Double; null until set.
     */
    public HashMap<Double, Integer> getWalletTokens() {
        return walletTokens;
    }

    public void setWalletTokens(HashMap<Double, Integer> walletTokens) {
        this.walletTokens = walletTokens;
    }

    public List<Token> getTokens() {
        return tokens;
    }

    public void setTokens(List<Token> tokens) {
        this.tokens = tokens;
    }

    public List<Token> getCoins() {
        return coins;
    }

    public void setCoins(List<Token> coins) {
        this.coins = coins;
    }

    public void setTokensAvailable(boolean tokensAvailable) {
        this.tokensAvailable = tokensAvailable;
    }

    /**
     * Returns the live map, not a copy, so entries put through it change the session's picks;
     * unlike the other collections it starts as an empty map and stays non-null unless setTokenMap
     * is given null.
     */
    public HashMap<String, TokenEntry> getTokenMap() {
        return tokenMap;
    }

    public void setTokenMap(HashMap<String, TokenEntry> tokenMap) {
        this.tokenMap = tokenMap;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public boolean isMetaDataLoaded() {
        return metaDataLoaded;
    }

    public void setMetaDataLoaded(boolean metaDataLoaded) {
        this.metaDataLoaded = metaDataLoaded;
    }

    public boolean isAccountDetailsLoaded() {
        return accountDetailsLoaded;
    }

    public void setAccountDetailsLoaded(boolean accountDetailsLoaded) {
        this.accountDetailsLoaded = accountDetailsLoaded;
    }

    public boolean isAccountSynced() {
        return accountSynced;
    }

    public void setAccountsChanged(boolean accountsChanged) {
        this.accountsChanged = accountsChanged;
    }

    public void setSkipLinking(boolean skipLinking) {
        this.skipLinking = skipLinking;
    }

    public boolean isWalletRecovery() {
        return walletRecovery;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isDeregistrationAllowed() {
        return deregistrationAllowed;
    }
}

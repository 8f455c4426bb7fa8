/*
 * Answers AccountManager's calls for this app's account type without opening any screen. Adding
 * returns an empty bundle, and getAuthToken reads back only the token AccountManager already
 * caches, so a token must be set on the account before anyone asks for it; nothing here fetches
 * one. Confirming or updating credentials returns null, editing properties throws, and feature
 * queries report false.
 */
package com.velritro.android;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Authenticator of the app's accounts (type = package name, token type "Read only"). Accounts and
 * their tokens are stored by HostConnect, so no screen is shown here.
 */
public class AppAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Kept so getAuthToken can reach AccountManager.
     */
    private final Context context;

    public AppAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Answers with an empty result: HostConnect adds the account with addAccountExplicitly.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return new Bundle();
    }

    /**
     * Returns the token stored for the account.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        // peekAuthToken only reads the cache, so the bundle carries a null token when none of this
        // type is stored for the account.
        result.putString(AccountManager.KEY_AUTHTOKEN, AccountManager.get(context).peekAuthToken(account, authTokenType));
        return result;
    }

    /**
     * The label is the type string itself, so "Read only" is shown as "Read only".
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Answers false whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}

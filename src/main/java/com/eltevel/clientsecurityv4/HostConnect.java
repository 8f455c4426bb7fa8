/*
 * Stores this app's account in Android's AccountManager, using the package name as the account
 * type, and returns an auth token for it. createAccount saves the username, the password and an
 * initial token. updateAuthentication checks that the account exists, then does one of two things.
 * If the expiry time kept in SharedPreferences has passed, it logs in again through
 * requestNewToken, which runs a Retrofit call on the CallUserLogin background task. Otherwise it
 * reads the cached token from AccountManager. Each background task is waited on with get(), so
 * callers receive either a token or a status string such as "emptyaccount" or
 * "clientaccounterror".
 */
package com.eltevel.clientsecurityv4;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velritro.android.Client.APIClient;
import com.velritro.android.Client.APIInterface;
import com.velritro.android.Structure.UserLogin;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Response;

public class HostConnect {
    /**
     * Every setAuthToken and getAuthToken call uses this token type, so a stored token is only
     * found when it is read back under the same string.
     */
    public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
    /**
     * Each public method reassigns this field before using it, and the anonymous tasks read it
     * from the field rather than from a local variable.
     */
    private AccountManager mAccountManager;
    private APIInterface apiInterface;

    /**
     * Removes every account whose type equals this app's package name. The callback and handler
     * are null, so the method returns without waiting for the removals to finish.
     */
    public void deleteAccount(Context context) {
        mAccountManager = AccountManager.get(context);
        Account accounts[] = mAccountManager.getAccountsByType(context.getPackageName());
        for (final Account account : accounts) {
            mAccountManager.removeAccount(account, null, null);
        }
    }


    /**
     * The context is cast to Activity for addAccount, so passing any other Context throws
     * ClassCastException. The addAccount callback only fetches the result bundle and then discards
     * it.
     */
    public void createAccount(Context context,String username,String password,String authToken){
        Account account;
        mAccountManager =AccountManager.get(context);
        account = new Account(username,context.getPackageName());
        mAccountManager.addAccount(context.getPackageName(),AUTHTOKEN_TYPE_READ_ONLY,null,null,(Activity)context, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                Bundle bnd = null;
                try {
                    bnd = future.getResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        // The password stored here is what updateAuthentication later reads back and sends as the
        // login credential.
        mAccountManager.addAccountExplicitly(account, password, null);
        mAccountManager.setAuthToken(account, AUTHTOKEN_TYPE_READ_ONLY, authToken);
    }

    /**
     * Returns a token, or "emptyaccount" when no account name matches ignoring case, or
     * "clientaccounterror" when waiting for the cached-token read is interrupted or fails.
     */
    public String updateAuthentication(final Context context,final String username){
        boolean userfound;
        String authToken ="";
        String serialcode;
        final Account account;
        AsyncTask<String, Void, String> result;

        // "lastupdate" holds an expiry time in milliseconds. Its default of 0 is the epoch, so the
        // first call after install always takes the refresh branch.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName()+".authtoken", 0);
        long lastupdate_long = sp.getLong("lastupdate",0);
        Date lastupdate = new Date(lastupdate_long);
        Date now = new Date();

        mAccountManager =AccountManager.get(context);
        account = new Account(username,context.getPackageName());
        Account accounts[] = mAccountManager.getAccountsByType(context.getPackageName());
        userfound =false;
        for (final Account theaccount : accounts) {
            if(theaccount.name.equalsIgnoreCase(username)==true){
                userfound = true;
                break;
            }
        }

        if(userfound==false){
            return "emptyaccount";
        }

        //refresh authtoken
        if(now.after(lastupdate)){
            // The account password saved by createAccount is sent as the login credential.
            serialcode = mAccountManager.getPassword(account);
            authToken = requestNewToken(context,username,serialcode);
            // Whatever requestNewToken returns is stored as the token, including status strings
            // such as "badtoken" or "emptyaccount".
            mAccountManager.setAuthToken(account,AUTHTOKEN_TYPE_READ_ONLY,authToken);
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            //keep authtoken for 1 min
            cal.add(Calendar.MINUTE,1);
            SharedPreferences.Editor editor = sp.edit();
            // For example, a refresh at 10:00:00 stores 10:01:00. Calls before that time read the
            // cached token, and later calls log in again.
            editor.putLong("lastupdate",cal.getTime().getTime());
            editor.commit();
        }

        else{
            try {
                // getResult blocks, so it runs in doInBackground, while result.get() makes the
                // calling thread wait. Any exception inside the task, including a missing
                // "authtoken" key, yields an empty string.
                result =  new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        String temp_str = "";
                        try
                        {
                            Bundle bnd = mAccountManager.getAuthToken(account, AUTHTOKEN_TYPE_READ_ONLY, null, null, null, null).getResult();
                            temp_str = bnd.get("authtoken").toString();
                        }
                        catch (Exception e)
                        {

                        }
                        return temp_str;
                    }
                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                    }
                }.execute();
                authToken = result.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return "clientaccounterror";
            } catch (ExecutionException e) {
                e.printStackTrace();
                return "clientaccounterror";
            }
        }
        return authToken;
    }

    /**
     * Posts userId and pw to the path stored under "signinPath" in the ".keyfile" preferences,
     * with an empty string as the default path. If the request gives no usable result, it falls
     * back to the token cached in AccountManager.
     */
    private String requestNewToken(final Context context,String userId,String pw){
        String newtoken = "";
        try {
            // Certificate and I/O failures while building the client are only printed, and
            // execution continues to the call below.
            apiInterface = APIClient.getClient(context.getResources(),context).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean successful = true;
        final Account account;
        AsyncTask<String, Void, String> result;

        UserLogin userLogin;
        SharedPreferences sp;
        String private_path;
        Call<UserLogin> call;

        UserLogin userAccount = new UserLogin(userId,pw);

        sp = context.getSharedPreferences(context.getPackageName() + ".keyfile", 0);
        private_path = sp.getString("signinPath","");
        call = apiInterface.getUserLogin(private_path,context.getPackageName(),userAccount);

        try {
            // CallUserLogin executes the call on a background thread, and get() blocks until it
            // returns the parsed body or null.
            userLogin = new CallUserLogin().execute(call).get();
            if(userLogin!=null){
                // A non-empty token is used as is, and an empty one becomes "badtoken". A null
                // body leaves successful false and triggers the fallback.
                if(userLogin.result.token.isEmpty() == false){
                    newtoken = userLogin.result.token;
                }else{
                    newtoken = "badtoken";
                }
            }else{
                successful = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            successful =false;
        } catch (ExecutionException e) {
            e.printStackTrace();
            successful = false;
        }

        // fall back to the stored auth token when the login request failed
        if(!successful){
            // Repeats the account lookup from updateAuthentication. Unlike that method, an
            // exception inside the background task here returns "clientaccounterror" instead of an
            // empty string.
            try {
                boolean userfound;
                mAccountManager =AccountManager.get(context);
                account = new Account(userId,context.getPackageName());
                Account accounts[] = mAccountManager.getAccountsByType(context.getPackageName());
                userfound =false;
                for (final Account theaccount : accounts) {
                    if(theaccount.name.equalsIgnoreCase(userId)==true){
                        userfound = true;
                        break;
                    }
                }
                if(userfound==false){
                    return "emptyaccount";
                }
                result = new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        String temp_str = "";
                        try
                        {
                            Bundle bnd = mAccountManager.getAuthToken(account, AUTHTOKEN_TYPE_READ_ONLY, null, null, null, null).getResult();
                            temp_str = bnd.get("authtoken").toString();
                        }
                        catch (Exception e)
                        {
                            return "clientaccounterror";
                        }
                        return temp_str;
                    }
                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                    }
                }.execute();
                newtoken =  result.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return "clientaccounterror";
            } catch (ExecutionException e) {
                e.printStackTrace();
                return "clientaccounterror";
            }
        }

        return newtoken;
    }

    /**
     * Runs the first Call synchronously off the main thread. An IOException, or a Retrofit
     * response with a non-2xx status whose body is null, produces null, which requestNewToken
     * treats as a failed login.
     */
    private class CallUserLogin extends AsyncTask<Call, Void, UserLogin >{
        @Override
        protected UserLogin doInBackground(Call... calls) {
            UserLogin callresult = null;
            Response response = null;
            try {
                response = calls[0].execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(response!=null){
                callresult = (UserLogin) response.body();
            }
            return callresult;
        }

        /**
         * Both hooks are empty because the result is read through get() instead.
         */
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(UserLogin userLogin) {

        }
    }
}

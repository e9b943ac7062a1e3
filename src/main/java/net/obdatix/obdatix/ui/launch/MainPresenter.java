/*
 * Saves login details for an account keyed by email, and clears the login state on logout, all
 * through the DBManager passed into each call. saveAccount updates the first stored account whose
 * email matches, or inserts a new account if none matches. It then reads the list again only to
 * log it. logout clears the first account found with its login flag set.
 */
package net.obdatix.obdatix.ui.launch;

import java.util.List;

import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.mvp.MvpBasePresenter;
import net.obdatix.obdatix.util.LogUtil;

/**
 * presenter
 */

public class MainPresenter extends MvpBasePresenter<MainView> {
    /**
     * The view is attached in the constructor, so the presenter is bound to its view as soon as it
     * exists.
     */
    public MainPresenter(MainView mainView) {
        attachView(mainView);
    }

    /**
     * On update, a null openId or token keeps the stored value, while the password and login flag
     * are always overwritten. For example, with a stored token "t" and token null, the account
     * keeps "t" and gets the new password.
     */
    public void saveAccount(DBManager dbmanager, String email, String psw, String openId, String token, boolean isLogin) {
        boolean hasUser = false;
        List<Account> accountList = dbmanager.queryUserList();
        for (Account account : accountList) {
            LogUtil.i("TAG", "queryUserList--before-->" + account.getId() + "--" + account.getEmail());
            // Matching uses case-sensitive String.equals, and the break stops at the first match,
            // so any later account with the same email is left unchanged.
            if (account.getEmail().equals(email)) {
                account.setPassword(psw);
                if (openId != null) {
                    account.setOpen_id(openId);
                }
                if (token != null) {
                    account.setToken(token);
                }
                account.setIsLogin(isLogin);
                dbmanager.updateUser(account);
                hasUser = true;
                break;
            }
        }
        // An insert happens whenever nothing matched, including when the stored list is empty.
        if (!hasUser) {
            Account newaccount = new Account();
            newaccount.setEmail(email);
            newaccount.setPassword(psw);
            if (openId != null) {
                newaccount.setOpen_id(openId);
            }
            if (token != null) {
                newaccount.setToken(token);
            }
            newaccount.setIsLogin(isLogin);
            dbmanager.insertUser(newaccount);
        }
        // Reads the accounts again after the write; this loop only logs them and changes no data.
        List<Account> accountList1 = dbmanager.queryUserList();
        for (Account account : accountList1) {
            LogUtil.i("TAG", "queryUserList--after--->" + account.getId() + "---" + account.getEmail()
                    + "--" + account.getLogintime() + "--" + account.getLogintime());
        }
    }

    /**
     * Only the first account with its login flag set is cleared, so any other logged-in accounts
     * stay logged in. The open id and token are also set to null.
     */
    public void logout(DBManager dbManager) {
        for (Account account : dbManager.queryUserList()) {
            LogUtil.i("TAG", "queryUserList--after--->" + account.getId() + "---" + account.getEmail()
                    + "--" + account.getLogintime() + "--" + account.getLogintime());
            if (account.getIsLogin()) {
                account.setIsLogin(false);
                account.setOpen_id(null);
                account.setToken(null);
                dbManager.updateUser(account);
                break;
            }
        }
    }
}

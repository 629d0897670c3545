/*
 * Wraps unenrollment and the Knox account policies. unenroll picks the removal path by how the app
 * administers the device. The account methods create or delete EAS and e-mail accounts through the
 * EnterpriseDeviceManager of the first Context. Knox errors are logged rather than thrown.
 */
package com.belledor.amdm.samsungnew.receivers;

import android.content.Context;

import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.common.android.receivers.MiscellaneousReceiver;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Util;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.accounts.Account;
import com.samsung.android.knox.accounts.EmailAccount;
import com.samsung.android.knox.accounts.EmailAccountPolicy;
import com.samsung.android.knox.accounts.ExchangeAccount;
import com.samsung.android.knox.accounts.ExchangeAccountPolicy;

/**
 * Samsung miscellaneous receiver: unenrollment and the EAS and e-mail accounts set by policies
 * through Knox.
 * Implements Singleton Pattern
 */
public class SMiscellaneousReceiver extends MiscellaneousReceiver {

	private static SMiscellaneousReceiver mInstance = null;
	private Context context;
	private EnterpriseDeviceManager mEDM = null;

	public static SMiscellaneousReceiver getInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new SMiscellaneousReceiver(ctx);
		return mInstance;
	}

	private SMiscellaneousReceiver(Context ctx) {
		super(ctx);
		context = ctx;
		mEDM = EnterpriseDeviceManager.getInstance(ctx);
	}

	/**
	 * Gives up the administration of the device; SafeDeviceAdminReceiver.onDisabled then clears
	 * the policies and the data.
	 */
	public void unenroll() {
		// Profile owner is tested before device owner. Plain admin removal through
		// SafeDeviceAdminReceiver is the fallback when the app is neither.
		if (Util.isProfileOwner(context)) {
			removeAdminPermissionsWorkProfile(true);
		} else if (Util.isDeviceOwner(context)) {
			removeAdminPermissionsDeviceOwner();
		} else {
			removeAdminPermissions(SafeDeviceAdminReceiver.class);
		}
	}

	public boolean addEasAccount(String emailAddress, String easUser, String password, String domain, String serverAddress) {
		try {
			ExchangeAccountPolicy exchangeAccountPolicy = mEDM.getExchangeAccountPolicy();
			long accountId = exchangeAccountPolicy.addNewAccount(
					new ExchangeAccount(emailAddress, easUser, domain, serverAddress, password));
			ArandaLog.d("EAS account id: " + accountId);
			// Success is a non-negative account id; for example 5 returns true and -1 returns
			// false.
			return accountId >= 0;
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException addEasAccount: ", e);
			return false;
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
		return true;
	}

	public void removeEasAccount(String emailAddress, String easUser, String serverAddress) {
		try {
			ExchangeAccountPolicy exchangeAccountPolicy = mEDM.getExchangeAccountPolicy();
			Account[] accounts = exchangeAccountPolicy.getAllEASAccounts();
			// A null array ends the method with nothing deleted.
			if (accounts == null)
				return;
			for (Account account : accounts) {
				// An account is deleted only when its email, EAS user and server all match, and
				// every matching account is deleted. The three arguments must be non-null, because
				// equals is called on them.
				if (emailAddress.equals(account.mEmailAddress) && easUser.equals(account.mEasUser)
						&& serverAddress.equals(account.mServerAddress))
					exchangeAccountPolicy.deleteAccount(account.mId);
			}
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException removeEasAccount: ", e);
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
	}

	public boolean configureEmailAccount(String emailAddress, String incomingProtocol, String incomingServerAddress,
			int incomingServerPort, String incomingServerLogin, String incomingServerPassword,
			String outgoingProtocol, String outgoingServerAddress, int outgoingServerPort,
			String outgoingServerLogin, String outgoingServerPassword) {
		try {
			EmailAccountPolicy emailAccountPolicy = mEDM.getEmailAccountPolicy();
			// Each side passes protocol, address, port, login and password in that order, incoming
			// first. Swapping two of the strings would still compile but would set the wrong
			// field.
			long accountId = emailAccountPolicy.addNewAccount(new EmailAccount(emailAddress, incomingProtocol,
					incomingServerAddress, incomingServerPort, incomingServerLogin, incomingServerPassword,
					outgoingProtocol, outgoingServerAddress, outgoingServerPort, outgoingServerLogin,
					outgoingServerPassword));
			ArandaLog.d("Email account id: " + accountId);
			return accountId >= 0;
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException configureEmailAccount: ", e);
			return false;
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
		return true;
	}

	public void removeEmailAccount(String emailAddress, String incomingServerAddress, String incomingProtocol) {
		try {
			EmailAccountPolicy emailAccountPolicy = mEDM.getEmailAccountPolicy();
			long accountId = emailAccountPolicy.getAccountId(emailAddress, incomingServerAddress, incomingProtocol);
			// Only a non-negative id is deleted; otherwise the call does nothing.
			if (accountId >= 0)
				emailAccountPolicy.deleteAccount(accountId);
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException removeEmailAccount: ", e);
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
	}
}

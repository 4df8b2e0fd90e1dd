/*
 * Exposes ProvisionData through a content provider with a single "prov_result" path. query returns
 * all fields as one row, insert overwrites the two IMAP fields, and delete clears everything. The
 * authority is looked up from the package manager in onCreate, so callers must use the registered
 * authority. The static fields are shared with AuManagementSystemImpl in the same process, so
 * changes made here show up in later amsy results.
 */
package com.talbeza.aums;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class AumsProvider extends ContentProvider {
	
	private static final int CODE_PROV_RESULT = 1;
	
	/**
	 * Empty until onCreate registers the path; before that, every URI gives NO_MATCH.
	 */
	private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * These names serve as both cursor column names and ContentValues keys, but insert reads only
	 * two of them.
	 */
	static class ProviderColumns {
		static String subscriberIdKey = "SubscriberId";
		static String imap4RadiusPwdKey = "Imap4RadiusPwd";
		static String imap4UserIdKey = "Imap4UserId";
		static String emailAddressKey = "EmailAddress";
		
		static String fqdnAKey = "FqdnA";
		static String fqdnBKey = "FqdnB";
		static String provStateKey = "ProvState";
	}
	
	private String getAuthority() {
		return queryAuthority(getContext(), AumsProvider.class);
	}
	
	/*
	 * コンテント プロバイダ(例:CustomContentProvider)のauthorityを問い合わせます.
	 */
	private static String queryAuthority(final Context context, final Class<? extends ContentProvider> cls) {
        try {
            Context application = context.getApplicationContext();
            ComponentName provider = new ComponentName(context, cls);
            return application.getPackageManager().getProviderInfo(provider, PackageManager.GET_META_DATA).authority;
        } catch (final PackageManager.NameNotFoundException e) {
            return "com.talbeza.mailprov.aums";
        }
    }
	
	@Override
	public boolean onCreate() {
		// Any other URI gets null from query and insert, and 0 from delete.
		uriMatcher.addURI(getAuthority(), "prov_result", CODE_PROV_RESULT);
		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		
		switch (uriMatcher.match(uri)) {
		case CODE_PROV_RESULT: // フィールドの値をカーソルとして返す
			// keys and values must keep the same order, because MatrixCursor pairs them by
			// position.
			String[] keys = new String[] {
					ProviderColumns.subscriberIdKey,
					ProviderColumns.imap4RadiusPwdKey,
					ProviderColumns.imap4UserIdKey,
					ProviderColumns.emailAddressKey,
					ProviderColumns.fqdnAKey,
					ProviderColumns.fqdnBKey,
					ProviderColumns.provStateKey
					};
			
			Object[] values = new Object[] {
					bytesToString(ProvisionData.subscriberId),
					bytesToString(ProvisionData.imap4RadiusPwd),
					bytesToString(ProvisionData.imap4UserId),
					bytesToString(ProvisionData.emailAddress),
					bytesToString(ProvisionData.fqdnA),
					bytesToString(ProvisionData.fqdnB),
					ProvisionData.provState
					};
			
			MatrixCursor matrixCursor = new MatrixCursor(keys);
			
			// Adds exactly one row, even when every field is null.
			matrixCursor.addRow(values);
			
			cursor = matrixCursor;
			break;
		}
		
		return cursor;
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		
		switch (uriMatcher.match(uri)) {
		// Other keys in values are ignored, and a missing or null key leaves its field unchanged.
		// The same uri is returned, not a new row URI.
		case CODE_PROV_RESULT: // 受け取ったフィールドを保持する
			result = uri;
			
			String fieldValue = null;
			
			// ---------- imap4RadiusPwd ----------
			fieldValue = values.getAsString(ProviderColumns.imap4RadiusPwdKey);
			if (fieldValue != null) {
				ProvisionData.imap4RadiusPwd = fieldValue.getBytes();
			}
			
			// ---------- imap4UserId ----------
			fieldValue = values.getAsString(ProviderColumns.imap4UserIdKey);
			if (fieldValue != null) {
				ProvisionData.imap4UserId = fieldValue.getBytes();
			}
			
			break;
		}
		
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		
		switch (uriMatcher.match(uri)) {
		// Returns 1 as the count of cleared rows. provState is reset to -1, because an int field
		// cannot hold null.
		case CODE_PROV_RESULT: // 全てのフィールドを無効化する
			result = 1;
			
			ProvisionData.subscriberId = null;
			ProvisionData.imap4RadiusPwd = null;
			ProvisionData.imap4UserId = null;
			ProvisionData.emailAddress = null;
			
			ProvisionData.fqdnA = null;
			ProvisionData.fqdnB = null;
			ProvisionData.provState = -1;
			break;
		}
		
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// not used
		return 0;
	}
	
	/**
	 * Decodes with the default charset, mirroring the getBytes() used when the fields were stored.
	 */
	private String bytesToString(byte[] bytes) {
		return (bytes != null) ? new String(bytes) : null;
	}
}

/*
 * Stands in for the au management system interface. It keeps provisioning values in the static
 * fields of ProvisionData and answers reads from those fields, from telephony data, from app
 * resources and from the selected ServerEnvironment. amsk stores a value chosen by a fixed key
 * string, and amsy reads a value back by key and passes it to the callback. The other operations
 * report success at once or refuse. Reads and writes share only ProvisionData, so a value stored
 * by amsk or by AumsProvider.insert is what a later amsy returns. Every request calls its callback
 * before it returns.
 */
package com.talbeza.aums;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lanretix.android.aumanagementsystem.AuManagementSystemConstants;
import com.lanretix.android.aumanagementsystem.Data;
import com.lanretix.android.aumanagementsystem.IAmsConvertDataCallback;
import com.lanretix.android.aumanagementsystem.IAmsDataCallback;
import com.lanretix.android.aumanagementsystem.IAmsResultCallback;
import com.lanretix.android.aumanagementsystem.IAuManagementSystem;
import com.lanretix.android.emailprov.R;
import com.lanretix.android.emailprov.common.CustomLog;
import com.lanretix.android.emailprov.dmc.Mp;

import java.nio.ByteBuffer;

/**
 * Amsk, Amssa　, Amsyの処理が来た時のクラス
 */
public class AuManagementSystemImpl implements IAuManagementSystem {

    /**
     * Used to reach the telephony service and string resources for as long as this object lives.
     */
    private Context context;

    public AuManagementSystemImpl(Context context) {
        this.context = context;
    }

    /**
     * Parses with the upper-cased SIM country as the default region. It then formats NATIONAL when
     * the number's own region matches that country, ignoring case, and INTERNATIONAL otherwise.
     * For example, a +81 number with country "jp" comes back in national form.
     */
    private String normalizeNumber(String phoneNumber, String countryIso) {
        //E.164で渡ってくるので正規化
        final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber p = null;
        try {
            p = util.parse(phoneNumber, countryIso.toUpperCase());
        } catch (final NumberParseException e) {
        }
        // p is still null only when parse threw, so the caller gets back the input unchanged.
        if (p == null) {
            return phoneNumber;
        }
        String country = util.getRegionCodeForCountryCode(p.getCountryCode());
        PhoneNumberUtil.PhoneNumberFormat format;
        // A calling code that maps to another region, or to no region, fails this test and takes
        // the international form.
        if (country.equalsIgnoreCase(countryIso)) {
            format = PhoneNumberUtil.PhoneNumberFormat.NATIONAL;
        } else {
            format = PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;
        }
        return util.format(p, format);
    }

    /**
     * Only numbers that start with "+" go through libphonenumber; all others keep their original
     * form.
     */
    private String formatNumber(String phoneNumber, String countryIso) {
        if (phoneNumber.startsWith("+")) {
            //E.164正規化ができるものは使う
            phoneNumber = normalizeNumber(phoneNumber, countryIso);
        }
        // Only hyphens are removed, so any spaces or brackets that the formatter inserts stay in
        // the result.
        phoneNumber = phoneNumber.replace("-", "");
        return phoneNumber;
    }

    /**
     * Gets the line number from TelephonyManager and formats it for the SIM country only when it
     * is non-empty. A null or empty number is returned as it is, so formatNumber never sees null.
     * Without phone permission getLine1Number can throw SecurityException, which amsy catches.
     */
    protected String getMdn() {

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = manager.getLine1Number();
        CustomLog.VerLog("aums", "InternalAuManagementSystem:getMdn number = %s", number);
        if (!TextUtils.isEmpty(number)) {
            String countryIso = manager.getSimCountryIso();
            CustomLog.VerLog("aums", "InternalAuManagementSystem:getMdn country = %s", countryIso);
            if (TextUtils.isEmpty(countryIso)) {
                //デフォルトは日本にする
                countryIso = "JP";
            }
            number = formatNumber(number, countryIso);
        }
        CustomLog.VerLog("aums", "InternalAuManagementSystem:getMdn result = %s", number);
        return number;
    }

    /**
     * Stores info's bytes in the ProvisionData field that matches key, and ignores unknown keys.
     * The callback always gets RESULT_SUCCEED and the return value is always REQUEST_SUCCEED,
     * whatever the key.
     */
    @Override
    public int amsk(String key, Data info, IAmsResultCallback callback) {
        int status = AuManagementSystemConstants.REQUEST_SUCCEED;
        switch (key) {
            case "3883EBBB72E76286":
                ProvisionData.subscriberId = info.getData();
                break;
            case "46967B665E056A69":
                ProvisionData.imap4RadiusPwd = info.getData();
                break;
            case "7C79668000B592CF":
                ProvisionData.imap4UserId = info.getData();
                break;
            case "4F21D5E516EC70CF":
                ProvisionData.emailAddress = info.getData();
                break;
            case "788320D371C7A61A":
                ProvisionData.fqdnA = info.getData();
                break;
            case "46AF93B6BA0E6A69":
                ProvisionData.fqdnB = info.getData();
                break;
            case "3C411DDEB9C756D5":
                // ByteBuffer reads big-endian by default, so the bytes 00 00 00 01 give 1. Fewer
                // than four bytes makes getInt throw BufferUnderflowException before the callback
                // runs.
                ByteBuffer bb = ByteBuffer.wrap(info.getData());
                ProvisionData.provState = bb.getInt();
                break;
            default:
                break;
        }
        callback.resultCallback(AuManagementSystemConstants.RESULT_SUCCEED);
        return status;
    }

    /**
     * Looks up the value for key and passes the status and a Data to the callback. The method
     * itself always returns REQUEST_SUCCEED, so callers must check the status given to the
     * callback.
     */
    @Override
    public int amsy(String key, IAmsDataCallback callback) {
        // Every case below sets status, so this starting value is only a placeholder.
        int status = AuManagementSystemConstants.RESULT_FAILED_NOT_DEVICE_INFO;
        Data info = new Data();
        byte[] data = null;
        switch (key) {
            case "46967B665E056A69":
                // The field is null until amsk or AumsProvider.insert sets it, and again after
                // AumsProvider.delete clears it. That case reports RESULT_FAILED_OTHER, not
                // missing device info.
                if (ProvisionData.imap4RadiusPwd != null) {
                    data = ProvisionData.imap4RadiusPwd;
                    status = AuManagementSystemConstants.RESULT_SUCCEED;
                } else {
                    status = AuManagementSystemConstants.RESULT_FAILED_OTHER;
                }
                break;
            case "7C79668000B592CF":
                if (ProvisionData.imap4UserId != null) {
                    data = ProvisionData.imap4UserId;
                    status = AuManagementSystemConstants.RESULT_SUCCEED;
                } else {
                    status = AuManagementSystemConstants.RESULT_FAILED_OTHER;
                }
                break;
            case "3C411DDEB9C756D5":
                //固定のダミー値を返す
                data = zeroBytes;
                status = AuManagementSystemConstants.RESULT_SUCCEED;
                break;
            case "7AEDE8E5F1C9C5AB":
                // String values are turned into bytes with getBytes(), which uses the platform
                // default charset.
                data = context.getString(R.string.user_agent).getBytes();
                status = AuManagementSystemConstants.RESULT_SUCCEED;
                break;
            case "4263AD3B64BBD649":
                data = "1006".getBytes();
                status = AuManagementSystemConstants.RESULT_SUCCEED;
                break;
            case "7AEC3EB680BBF83A":
                // URLs come from the environment selected at call time, so
                // ServerEnvironment.setCurrent changes what later calls return.
                data = ServerEnvironment.getCurrent().menuUrl.getBytes();
                status = AuManagementSystemConstants.RESULT_SUCCEED;
                break;
            case "788FD6B5152578AF":
                data = ServerEnvironment.getCurrent().indexUrl.getBytes();
                status = AuManagementSystemConstants.RESULT_SUCCEED;
                break;
            case "7C4C3D3664BE92CF":
                data = ServerEnvironment.getCurrent().onetouchUrl.getBytes();
                status = AuManagementSystemConstants.RESULT_SUCCEED;
                break;
            case "35CDAE68DDC77904":
                data = ServerEnvironment.getCurrent().hostUrl.getBytes();
                status = AuManagementSystemConstants.RESULT_SUCCEED;
                break;
            case "026FD6BB720EB5F1":
                try {
                    // An empty result from getMdn and a missing phone permission both map to
                    // RESULT_FAILED_NOT_DEVICE_INFO.
                    String mdn = getMdn();
                    if (!TextUtils.isEmpty(mdn)) {
                        data = mdn.getBytes();
                        status = AuManagementSystemConstants.RESULT_SUCCEED;
                    } else {
                        status = AuManagementSystemConstants.RESULT_FAILED_NOT_DEVICE_INFO;
                    }
                } catch (SecurityException e) {
                    status = AuManagementSystemConstants.RESULT_FAILED_NOT_DEVICE_INFO;
                }
                break;
            case "000F583B960E9B82":
                try {
                    // Reads the static Mp.mIMSI at call time; an empty or null value counts as
                    // missing device info.
                    String imsi = Mp.mIMSI;
                    if (!TextUtils.isEmpty(imsi)) {
                        data = imsi.getBytes();
                        status = AuManagementSystemConstants.RESULT_SUCCEED;
                    } else {
                        status = AuManagementSystemConstants.RESULT_FAILED_NOT_DEVICE_INFO;
                    }
                } catch (SecurityException e) {
                    status = AuManagementSystemConstants.RESULT_FAILED_NOT_DEVICE_INFO;
                }
                break;
            default:
                // Unknown keys report RESULT_FAILED_OTHER, unlike amsk, where they report success.
                status = AuManagementSystemConstants.RESULT_FAILED_OTHER;
                break;
        }
        //取得できた場合のみデータを設定する
        if (status == AuManagementSystemConstants.RESULT_SUCCEED) {
            info.setData(data);
        }
        callback.resultCallback(status, info);
        return AuManagementSystemConstants.REQUEST_SUCCEED;
    }

    /**
     * Ignores plcversion and reports success at once.
     */
    @Override
    public int amssa(String plcversion, IAmsResultCallback callback) {
        callback.resultCallback(AuManagementSystemConstants.RESULT_SUCCEED);
        return AuManagementSystemConstants.REQUEST_SUCCEED;
    }


    @Override
    public int type01(Data in, IAmsConvertDataCallback callback) {
        // Throws rather than calling the callback, so callers get no result through it.
        throw new UnsupportedOperationException();
    }

    @Override
    public int type02(Data in, IAmsConvertDataCallback callback) {
        throw new UnsupportedOperationException();
    }

    /**
     * Every request here completes before it returns, so nothing is pending and cancelling only
     * reports success.
     */
    @Override
    public int cancel() {
        return AuManagementSystemConstants.REQUEST_SUCCEED;
    }

    //ダミーデータの入ったバイナリを示す.
    static final byte[] zeroBytes = new byte[]{0x00, 0x00, 0x00, 0x00};

}

/*
 * Turns a charge or package request into a USSD string and hands it to CallHelper to dial. The
 * dialed code depends on the SIM prefix returned by GC, which is read fresh on every call. Both
 * methods log the code they build under the tag ussdCode. No state is kept between calls; the
 * singleton only gives callers one shared object.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import ir.fenvimex.app555.utility.GC;

/**
 * Offline sender beside UssdDialer: PrepaidChargeFragment.processCharge calls it when there is no
 * network or the user is not registered, after it has checked CALL_PHONE/READ_PHONE_STATE and the
 * SIM prefix (43211, 43235, 43220). Each request is built as a USSD string from the arguments and
 * dialled through CallHelper (ACTION_CALL, "#" sent as %23), like UssdDialer. The SIM's prefix picks
 * the code as in the neighbouring branches: 43211 dials *555..., any other prefix *500....
 */
public class PredictionService {

    private static PredictionService instance;

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized PredictionService getInstance() {
        if (instance == null) {
            instance = new PredictionService();
        }
        return instance;
    }

    /**
     * Registered user, offline, plain charge or bill: the merchant form of the offline package
     * branch, with chargeType where that branch puts packageId. 43211:
     * *555*2467669*1*receiver*amount*chargeType#; other prefixes:
     * *500*5467669*receiver*chargeType*operatorType*amount# (the amount fills the slot the package
     * form leaves empty). The context may be the application context (CallHelper adds NEW_TASK).
     */
    public void sendCharge(Context context, String chargeType, int operatorType, String receiver, String amount) {
        String ussdCode;
        // Example on a prefix other than 43211: receiver R, chargeType 2, operatorType 1, amount
        // 10000 give *500*5467669*R*2*1*10000, then # is appended.
        if (GC.getInstance().getSubscriberId().startsWith("43211"))
            ussdCode = "*555*2467669*1*" + receiver + "*" + amount + "*" + chargeType;
        else
            ussdCode = "*500*5467669*" + receiver + "*" + chargeType + "*" + operatorType + "*" + amount;
        Log.d("ussdCode", ussdCode);
        // Only the final # is encoded; the * separators and the arguments pass as written.
        CallHelper.getInstance().callPhone(context, ussdCode + Uri.encode("#"));
    }

    /**
     * Unregistered user, package for the SIM itself: the own-SIM menu form of UssdDialer
     * (*555*1*1*n# buys charge item n), with menu item 2 for a package chosen by its period and its
     * row in that period. 43211: *555*1*2*period*rowInPeriod#; other prefixes:
     * *500*1*2*period*rowInPeriod#. operatorType (1–3) is the package's operator, which the SIM
     * prefix already fixes, so it does not change the string.
     */
    public void sendPrediction(Context context, int period, int rowInPeriod, int operatorType) {
        String prefix = GC.getInstance().getSubscriberId().startsWith("43211") ? "*555*1*2*" : "*500*1*2*";
        // For example, period 3 and row 2 on a 43211 SIM give *555*1*2*3*2 before # is appended.
        String ussdCode = prefix + period + "*" + rowInPeriod;
        Log.d("ussdCode", ussdCode);
        CallHelper.getInstance().callPhone(context, ussdCode + Uri.encode("#"));
    }
}

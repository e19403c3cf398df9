package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

/**
 * Builds a USSD string from an amount code and hands it to CallHelper for dialing.
 */
public class UssdDialer {

    private static UssdDialer instance;
    private String carrier;

    /**
     * Singleton Instance Creator
     */
    public static UssdDialer getInstance()
    {
        // Created on the first call and reused afterwards.
        if (instance == null)
            instance = new UssdDialer();
        return instance;
    }

    /**
     *
     * @param activity activity that dials
     * @param receiverNumber the charge's receiver; the USSD string does not carry it
     * @param code code
     */
    public void dialUssd(Activity activity, String receiverNumber, String code) {
        // Dials only when GC.isSimReady reports a ready SIM; otherwise a long toast is shown
        // and nothing is dialed.
        if (GC.isSimReady(activity)) {
            String ussdCode = buildUssdCode(code);
            CallHelper.getInstance().callPhone(activity, ussdCode);
        }
        else
            Toast.makeText(activity, R.string.connectionProblem, Toast.LENGTH_LONG).show();
    }


    /**
     * builds ussd code
     *
     * @param code code to charge
     * @return ussdcode
     */
    private String buildUssdCode(String code) {
        String ussdCode = "";
        String subscriberId = GC.getInstance().getSubscriberId();
        // The carrier is chosen from the first five characters, so a subscriber ID shorter than
        // five characters throws here.
        String operatorPrefix = subscriberId.substring(0, 5);

        // longer amounts are replaced first so that they are not split by the shorter ones
        switch (operatorPrefix) {
            case "43211"://mci
                carrier = "mci";
                //replacing value's in ussd code
                code = code.replaceAll("100000", "4").replaceAll("200000", "5").replaceAll("109000", "4")
                        .replaceAll("218000", "5").replaceAll("10000", "1").replaceAll("20000", "2")
                        .replaceAll("50000", "3").replaceAll("10900", "1").replaceAll("21800", "2")
                        .replaceAll("54500", "3");
                // Example: code "200000" becomes "5", giving "*555*1*1*5%23", since Uri.encode
                // turns "#" into "%23". If "10000" were replaced first, "100000" would become "10"
                // instead of "4".
                ussdCode = "*555*1*1*" + code + Uri.encode("#");
                break;
            case "43235"://mtn
                carrier = "mtn";
                //replacing value's in ussd code
                code = code.replaceAll("100000", "4").replaceAll("200000", "5").replaceAll("109000", "4")
                        .replaceAll("218000", "5").replaceAll("10000", "1").replaceAll("20000", "2")
                        .replaceAll("50000", "3").replaceAll("10900", "1").replaceAll("21800", "2")
                        .replaceAll("54500", "3");
                ussdCode = "*500*1*1*" + code + Uri.encode("#");
                break;
            default:
                carrier = "other";
                //replacing value's in ussd code
                code = code.replaceAll("100000", "4").replaceAll("200000", "5").replaceAll("109000", "4")
                        .replaceAll("218000", "5").replaceAll("10000", "1").replaceAll("20000", "2")
                        .replaceAll("50000", "3").replaceAll("10900", "1").replaceAll("21800", "2")
                        .replaceAll("54500", "3");
                // Any prefix other than the two cases gets the same string as the second case.
                ussdCode = "*500*1*1*" + code + Uri.encode("#");
                break;
        }
        Log.d("ussdCode",ussdCode);
        return ussdCode;
    }

}

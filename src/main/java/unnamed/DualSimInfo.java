/*
 * Reads, once per process, a device identifier and a SIM-ready flag for each of two slots and
 * caches them in one lazily created instance. getInstance first calls slot-indexed
 * TelephonyManager methods with the Gemini suffix by reflection; if either slot fails with a
 * ReflectionException it re-reads both slots with the plain method names. Identifiers are read
 * first, then SIM state, through two private helpers that find a public int-taking method on the
 * manager's runtime class and invoke it with the slot index. After the first call, the context
 * passed in is ignored and the cached values are returned.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class DualSimInfo {

    /**
     * Set by the first getInstance call and never replaced, so later calls do not re-read
     * telephony state.
     */
    private static DualSimInfo instance;
    /**
     * Slot 0 identifier as the reflected result's toString; stays null when the call returned null
     * or every lookup failed.
     */
    private String deviceIdSlot1;
    private String deviceIdSlot2;
    /**
     * True only when a reflected state for slot 0 equals SIM_STATE_READY, or when the public
     * getSimState default below was ready and both reflective reads failed.
     */
    private boolean simReadySlot1;
    private boolean simReadySlot2;


    public boolean isSimReadySlot1() {
        return simReadySlot1;
    }

    public boolean isSimReadySlot2() {
        return simReadySlot2;
    }


    private DualSimInfo() {
    }

    /**
     * singleton object creator
     *
     * @param context context
     * @return instance of object
     */
    public static DualSimInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DualSimInfo();

            // Used only for the slot 1 default further down; the identifier reads fetch their own
            // manager.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            //null device id's
            instance.deviceIdSlot1 = null;
            instance.deviceIdSlot2 = null;

            // If slot 0 succeeds but slot 1 throws, the fallback re-reads both slots. If the
            // fallback then fails on slot 0, slot 0 keeps the first method's value.
            try {
                // reading device id slot 1
                instance.deviceIdSlot1 = invokeStringMethod(context, "getDeviceIdGemini", 0);
                // reading device id slot 2
                instance.deviceIdSlot2 = invokeStringMethod(context, "getDeviceIdGemini", 1);

            } catch (ReflectionException e) {
                e.printStackTrace();

                try {
                    // reading device id slot 1
                    instance.deviceIdSlot1 = invokeStringMethod(context, "getDeviceId", 0);
                    // reading device id slot 2
                    instance.deviceIdSlot2 = invokeStringMethod(context, "getDeviceId", 1);

                } catch (ReflectionException e1) {
                    e1.printStackTrace();
                }
            }

            // reading sim ready state slot 1
            if (telephonyManager != null) {
                // Public single-SIM state as a default for slot 1; a successful reflective read
                // below overwrites it.
                instance.simReadySlot1 = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
            }
            // Slot 2 has no public default, so it reads as not ready unless a reflective read
            // succeeds.
            instance.simReadySlot2 = false;

            // Same two-step fallback as the identifier reads, but on state methods whose int
            // result is compared with SIM_STATE_READY.
            try {
                // reading sim ready state slot 1
                instance.simReadySlot1 = invokeSimStateMethod(context, "getSimStateGemini", 0);
                // reading sim ready state slot 2
                instance.simReadySlot2 = invokeSimStateMethod(context, "getSimStateGemini", 1);

            } catch (ReflectionException e) {
                e.printStackTrace();

                try {
                    // reading sim ready state slot 1
                    instance.simReadySlot1 = invokeSimStateMethod(context, "getSimState", 0);
                    // reading sim ready state slot 2
                    instance.simReadySlot2 = invokeSimStateMethod(context, "getSimState", 1);
                } catch (ReflectionException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return instance;
    }

    /**
     * Reflects device manager
     *
     * @param context    context
     * @param methodName method name
     * @param slotID     slot ID
     * @return device IMEI
     * @throws ReflectionException if cannot reflect the target method
     */
    private static String invokeStringMethod(Context context, String methodName, int slotID) throws ReflectionException {
        // Returned as null when the method is found but returns null.
        String temp = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> telephonyClass = null;
            if (telephonyManager != null) {
                // Resolves the manager's concrete runtime class so getMethod also sees public
                // methods that the subclass declares.
                telephonyClass = Class.forName(telephonyManager.getClass().getName());
            }
            Class<?>[] parameterTypes = new Class[1];
            parameterTypes[0] = int.class;
            Method getSimID = null;
            if (telephonyClass != null) {
                // getMethod finds only public methods taking exactly one int; otherwise
                // NoSuchMethodException goes to the catch below.
                getSimID = telephonyClass.getMethod(methodName, parameterTypes);
            }
            Object[] parameters = new Object[1];
            parameters[0] = slotID;
            Object ob_phone = null;
            if (getSimID != null) {
                ob_phone = getSimID.invoke(telephonyManager, parameters);
            }
            if (ob_phone != null) {
                temp = ob_phone.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ReflectionException(methodName);
        }
        return temp;
    }

    /**
     * Reflects device manager
     *
     * @param context    context
     * @param methodName method name
     * @param slotID     slot ID
     * @return sim is ready or not
     * @throws ReflectionException if cannot reflect the target method
     */
    private static boolean invokeSimStateMethod(Context context, String methodName, int slotID) throws ReflectionException {
        boolean temp = false;
        Object ob_phone = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> telephonyClass = null;
            if (telephonyManager != null) {
                telephonyClass = Class.forName(telephonyManager.getClass().getName());
            }
            Class<?>[] parameterTypes = new Class[1];
            parameterTypes[0] = int.class;
            Method getSimID = null;
            if (telephonyClass != null) {
                getSimID = telephonyClass.getMethod(methodName, parameterTypes);
            }
            Object[] parameters = new Object[1];
            parameters[0] = slotID;
            if (getSimID != null) {
                ob_phone = getSimID.invoke(telephonyManager, parameters);
            }
            if (ob_phone != null) {
                // The result's string form is parsed as an int. A value equal to SIM_STATE_READY
                // gives true and any other state gives false. A non-numeric result throws
                // NumberFormatException, which becomes a ReflectionException.
                temp = Integer.parseInt(ob_phone.toString()) == TelephonyManager.SIM_STATE_READY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ReflectionException(methodName);
        }
        return temp;
    }

    /**
     * Checked exception whose message is the method name that could not be looked up or invoked.
     */
    static class ReflectionException extends Exception {
        private static final long serialVersionUID = -996812356902545308L;

        ReflectionException(String message) {
            super(message);
        }
    }
}

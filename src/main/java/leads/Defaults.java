package leads;

import java.util.HashMap;

/**
 * The eight recorded inputs (lead I as L1, lead II as L2, V1..V6) and whether each is off, as
 * judged from its latest sample.
 */
public final class Defaults {
    public static final String[] leadNames = {"L1", "L2", "V1", "V2", "V3", "V4", "V5", "V6"};
    /** Lead name to "off"; updated for every stored sample. */
    public static final HashMap<String, Boolean> leadStates = new HashMap<>();

    static {
        for (String name : leadNames) leadStates.put(name, false);
    }

    private Defaults() {
    }

    public static final class LeadStatusEvaluator {
        /** Soft lead-off: an input within 5% of the ADC's ±400 mV full scale has lost contact. */
        public static final double SOFT_LEAD_OFF_THRESHOLD = 400.0 * 0.95;

        private LeadStatusEvaluator() {
        }

        /** True when a lead's absolute value in mV says it is off. */
        public static boolean evaluate(double absoluteValue) {
            return absoluteValue >= SOFT_LEAD_OFF_THRESHOLD;
        }
    }
}

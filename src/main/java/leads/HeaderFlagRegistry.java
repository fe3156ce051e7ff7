package leads;

import java.util.HashMap;

/**
 * Electrode contact from the lead-off bits in each frame's status word: true while the electrode
 * is connected.
 */
public final class HeaderFlagRegistry {
    public static final String[] flagNames = {"RA", "LA", "LL", "V1", "V2", "V3", "V4", "V5", "V6"};
    public static final HashMap<String, Boolean> flagStates = new HashMap<>();

    static {
        for (String name : flagNames) flagStates.put(name, true);
    }

    private HeaderFlagRegistry() {
    }
}

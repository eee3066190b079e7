package unnamed;

import java.util.HashSet;

/**
 * Set of the names of the enabled ProviderType values.
 */
final class EnabledValueSet extends HashSet {
    /**
     * Takes a snapshot of the enabled flags at construction time; later changes are not reflected.
     */
    EnabledValueSet() {
        for (ProviderType pt : ProviderType.values()) {
            if (pt.enabled) {
                add(pt.getName());
            }
        }
    }
}

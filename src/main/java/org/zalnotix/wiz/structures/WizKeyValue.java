package org.zalnotix.wiz.structures;

/**
 * A key with a mutable value. Two instances are equal if their keys are equal, whereas the natural
 * order compares the values (ascending).
 * 
 * @param <KT> Key type
 * @param <VT> Value type
 */
public class WizKeyValue<KT, VT extends Comparable<VT>> implements Comparable<WizKeyValue<KT, VT>> {

    private final KT mKey;
    private VT mValue;

    /** Creates a key without value (e.g. to look up a key by equality). */
    public WizKeyValue(KT pKey) {
        mKey = pKey;
    }

    /** Creates a key with a value. */
    public WizKeyValue(KT pKey, VT pValue) {
        mKey = pKey;
        mValue = pValue;
    }

    /** Returns the key. */
    public KT getKey() {
        return mKey;
    }

    /** Returns the value. */
    public VT getValue() {
        return mValue;
    }

    /** Sets the value and returns the previous one. */
    public VT setValue(VT pValue) {
        VT old = mValue;
        mValue = pValue;
        return old;
    }

    /** Compares the values. */
    @Override
    public int compareTo(WizKeyValue<KT, VT> pOther) {
        // Both values must be non-null; an instance from the key-only constructor has no value and
        // cannot be compared.
        return mValue.compareTo(pOther.mValue);
    }

    /** Compares the keys only. */
    @Override
    public boolean equals(Object pOther) {
        // Equality ignores the value while compareTo ignores the key, so sorted sets treat two
        // instances with equal values as one.
        if (!(pOther instanceof WizKeyValue<?, ?>))
            return false;
        Object key = ((WizKeyValue<?, ?>) pOther).mKey;
        return mKey == null ? key == null : mKey.equals(key);
    }

    @Override
    public int hashCode() {
        // Hashes the key only, as equals does, so setValue never changes the hash.
        return mKey == null ? 0 : mKey.hashCode();
    }
}

package sdk.core.common.base;

/**
 * Argument checks shared by the kits.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * @throws NullPointerException when the reference is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}

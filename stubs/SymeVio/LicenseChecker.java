package SymeVio;

/**
 * Stand-in for the licence checker, which cannot be had here. It always refuses: there is no
 * machine key, whatever the product, class or setting.
 */
public final class LicenseChecker {
    private LicenseChecker() {
    }

    public static String checkMachineKey(int productId, Class<?> cls, int[] out) {
        return null;
    }
}

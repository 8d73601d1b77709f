/*
 * Charge types matched by a string code. fromCode scans the values and returns null for any code
 * with no match, including null.
 */
package smo.smoandroid.smartorder.model;

public enum ChargeType {

    TRAYCHARGE("TRAYCHARGE");

    public static ChargeType fromCode(String code) {

        for (int i = 0; i < values().length; i++) {
            if (values()[i].code.equals(code)) {
                return values()[i];
            }
        }
        return null;
    }

    private String code;

    private ChargeType(String code) {
        this.code = code;
    }
}

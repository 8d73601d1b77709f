/*
 * Immutable holder of a charge's type, name and value, with the value kept as text. All three
 * fields are set only in the constructor.
 */
package smo.smoandroid.smartorder.model;

import java.io.Serializable;

/**
 * A charge of a business group, parsed from its properties.
 */
public final class Charge
implements Serializable {
    private final ChargeType type;
    private final String value;
    private final String name;

    public Charge(ChargeType type, String value, String name) {
        this.type = type;
        this.value = value;
        this.name = name;
    }

    public final ChargeType getType() {
        return this.type;
    }

    public final String getValue() {
        return this.value;
    }

    public final String getName() {
        return this.name;
    }
}

/*
 * Holds one step's settings and its menu items. Fields are package-private and set directly by
 * code in the model package. Getters expose them under other names: getMaxSelections reads
 * numberChoicesAllowed, isOptional reads allowMultipleChoice, and getRequiredSelections reads
 * basePriceIncludesChoices.
 */
package smo.smoandroid.smartorder.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One step of an option set, filled by OptionSet.fromJson.
 */
public final class OptionStep
implements Serializable {
    boolean allowMultipleChoice;
    int numberChoicesAllowed;
    boolean mustSelectOne;
    String description;
    int basePriceIncludesChoices;
    String name;
    /**
     * Starts empty. The getter returns this list itself, so changes made through it alter the
     * step.
     */
    List<MenuItem> options = new ArrayList<MenuItem>();

    public final int getMaxSelections() {
        return this.numberChoicesAllowed;
    }

    public final boolean isMandatory() {
        return this.mustSelectOne;
    }

    /**
     * @return how many choices the base price includes
     */
    public final int getRequiredSelections() {
        return this.basePriceIncludesChoices;
    }

    public final boolean isOptional() {
        return this.allowMultipleChoice;
    }

    public final String getTitle() {
        return this.name;
    }

    public final String getSubtitle() {
        return this.description;
    }

    public final List<MenuItem> getOptions() {
        return this.options;
    }
}

/*
 * A business group with an int id and a list that Business.fromJson fills with Charge objects
 * matched to that id.
 */
package smo.smoandroid.smartorder.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class BusinessGroup implements Serializable {

    BusinessGroup(int id) {

        properties = new ArrayList();
        this.id = id;
    }

    public final int getId() {

        return id;
    }

    public final List getProperties() {

        return properties;
    }

    List properties;
    int id;
}

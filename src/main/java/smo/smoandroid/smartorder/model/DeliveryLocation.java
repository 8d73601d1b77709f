/*
 * Delivery location whose fields Business.fromJson sets directly. Equality and hash code use id
 * and name only, so two locations that differ only in the meeting-room flag are equal.
 */
package smo.smoandroid.smartorder.model;

import java.io.Serializable;

public final class DeliveryLocation implements Serializable {
    
    public final Integer getId() {

        return id;
    }

    public final String getName() {

        return name;
    }

    public final boolean isMeetingRoom() {

        return meetingRoom;
    }

    public final boolean equals(Object obj) {

        if(this == obj) {
            return true;
        }
        if(obj == null) {
            return false;
        }
        if(getClass() != obj.getClass()) {
            return false;
        }
        DeliveryLocation other = (DeliveryLocation)obj;
        if(id == null) {
            if(other.id != null) {
                return false;
            }
        } else if(!id.equals(other.id)) {
            return false;
        }
        if(name == null) {
            if(other.name != null) {
                return false;
            }
        } else if(!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {

        // With both fields null the result is 31 * 31 = 961. A non-null id adds its hash before
        // the multiplication, and a non-null name adds its hash after it.
        int result = 31 + (id == null? 0 : id.hashCode());
        result = result * 31 + (name == null? 0 : name.hashCode());
        return result;
    }

    Integer id;
    String name;
    boolean meetingRoom;
}

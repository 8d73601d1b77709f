/*
 * Parses an option set from JSON into an id plus an ordered list of OptionStep objects. Each step
 * carries its choice rules and a list of MenuItem options built by MenuItem.fromJson with no
 * parent. Every key read here is required, so one missing key in any step or option throws
 * JSONException and no OptionSet is returned.
 */
package smo.smoandroid.smartorder.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OptionSet
implements Serializable {
    String id;
    private List<OptionStep> steps = new ArrayList<OptionStep>();

    public static OptionSet fromJson(JSONObject json) throws JSONException {
        OptionSet optionSet = new OptionSet();
        // The values of "title" here and of "menuOptionID" and "price" below are discarded, but
        // reading them still makes each key required.
        json.getString("title");
        optionSet.id = json.getString("id");
        JSONArray steps = json.getJSONArray("steps");
        int index = 0;
        while (index < steps.length()) {
            JSONObject stepJson = steps.getJSONObject(index);
            OptionStep optionStep = new OptionStep();
            optionStep.allowMultipleChoice = stepJson.getBoolean("allowmultiplechoice");
            optionStep.numberChoicesAllowed = stepJson.getInt("numberchoicesallowed");
            optionStep.mustSelectOne = stepJson.getBoolean("mustselectone");
            optionStep.description = stepJson.getString("description");
            optionStep.basePriceIncludesChoices = stepJson.getInt("basepriceincludeschoices");
            optionStep.name = stepJson.getString("name");
            stepJson.getInt("menuOptionID");
            stepJson.getDouble("price");
            JSONArray options = stepJson.getJSONArray("options");
            int optionIndex = 0;
            while (optionIndex < options.length()) {
                // Options get a null parent, so MenuItem.getParent does not lead back to the step
                // or the set.
                MenuItem menuItem = MenuItem.fromJson(options.getJSONObject(optionIndex), null);
                optionStep.options.add(menuItem);
                ++optionIndex;
            }
            optionSet.steps.add(optionStep);
            ++index;
        }
        return optionSet;
    }

    public final String getId() {
        return this.id;
    }

    public final List<OptionStep> getSteps() {
        return this.steps;
    }
}

package com.quanobex.quanobex;

import java.util.List;

/**
 * The signed-in user's settings, kept in the users/{uid} document.
 */
public class User {

    private List<String> customMeasures;
    private boolean ease;

    /**
     * The chosen measure names, or null when none were stored.
     */
    public String[] getCustomMeasures() {
        return customMeasures == null ? null : customMeasures.toArray(new String[0]);
    }

    public void setCustomMeasures(List<String> customMeasures) {
        this.customMeasures = customMeasures;
    }

    public boolean getEase() {
        return ease;
    }
}

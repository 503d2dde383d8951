package com.ixrinor.newsdeck.bo;

import com.ixrinor.newsdeck.bo.realm.ConfigFilter;

/**
 * A settings row holding a label and an optional ConfigFilter.
 */
public class SettingsItem {

    public final ConfigFilter configFilter;
    public final String label;

    public SettingsItem(String label) {
        // Label-only rows have a null configFilter.
        this(null, label);
    }

    public SettingsItem(ConfigFilter configFilter) {
        // The label is read from the filter, so passing null here throws before the fields are
        // set.
        this(configFilter, configFilter.getLabel());

    }

    public SettingsItem(ConfigFilter configFilter, String label) {
        this.configFilter = configFilter;
        this.label = label;
    }

}

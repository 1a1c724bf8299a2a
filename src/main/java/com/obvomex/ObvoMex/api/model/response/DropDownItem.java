/*
 * Pairs a displayed label with a submitted value and a selection flag that has no @SerializedName
 * and is set by a constructor or setSelected. Equality and hashing use only the value, while
 * ordering uses only the label, case-insensitively.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a drop-down list: the label shown, the value sent, and whether it is picked.
 * Entries are equal when their values are, and sort by label.
 */
public class DropDownItem extends Response implements Comparable<DropDownItem> {

    @SerializedName("label")
    private String label;
    @SerializedName("value")
    private String value;
    private boolean selected;

    public DropDownItem(String label, String value) {
        this(label, value, false);
    }

    public DropDownItem(String label, String value, boolean selected) {
        this.label = label;
        this.value = value;
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(DropDownItem other) {
        // A null label is treated as the empty string and sorts first; case is ignored, so "apple"
        // and "Apple" compare as 0.
        String a = label != null ? label : "";
        String b = other.label != null ? other.label : "";
        return a.compareToIgnoreCase(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DropDownItem)) return false;
        DropDownItem other = (DropDownItem) o;
        // Label and selected play no part, so toggling selection leaves an item equal to its old
        // state and its hash unchanged.
        return value != null ? value.equals(other.value) : other.value == null;
    }

    @Override
    public int hashCode() {
        // Null hashes to 0, matching equals, which treats two null values as equal.
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Returns the label, which may be null.
        return label;
    }
}

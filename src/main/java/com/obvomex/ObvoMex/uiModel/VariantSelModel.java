package com.obvomex.ObvoMex.uiModel;

/**
 * One choice made on the product screen: the variant type's title and the value picked (or the
 * quantity).
 */
public class VariantSelModel {

    private final String variantTitle;
    private final String variantName;
    private final boolean selected;

    public VariantSelModel(String variantTitle, String variantName, boolean selected) {
        this.variantTitle = variantTitle;
        this.variantName = variantName;
        this.selected = selected;
    }

    public String getVariantTitle() {
        return variantTitle;
    }

    public String getVariantName() {
        return variantName;
    }
}

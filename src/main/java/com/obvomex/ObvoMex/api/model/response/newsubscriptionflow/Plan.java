package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The store SKUs of a package, one set per subscription type.
 */
public class Plan {

    @SerializedName("monthly")
    private PlanSkus monthly;
    @SerializedName("annually")
    private PlanSkus annually;
    @SerializedName("season_pass")
    private PlanSkus season_pass;
    @SerializedName("fixed_period")
    private PlanSkus fixed_period;

    /**
     * The SKUs of a subscription type (0 monthly, 1 annually, 2 season pass, 3 fixed period).
     */
    public PlanSkus getSelectedPlan(int subscriptionType) {
        switch (subscriptionType) {
            case 0:
                return monthly;
            case 1:
                return annually;
            case 2:
                return season_pass;
            case 3:
                return fixed_period;
            default:
                return null;
        }
    }

    /**
     * Every set of SKUs the package has, in type order.
     */
    public List<PlanSkus> getPlanSkusList() {
        List<PlanSkus> list = new ArrayList<>();
        for (PlanSkus skus : new PlanSkus[]{monthly, annually, season_pass, fixed_period}) {
            if (skus != null) list.add(skus);
        }
        return list;
    }
}

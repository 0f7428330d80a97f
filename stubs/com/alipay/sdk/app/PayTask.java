// Stand-in for the Alipay SDK's PayTask (a billing service that can't be had here). It never pays: every
// payment answers a failed result map, naming the pay environment that EnvUtils set.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "payment service not available (" + EnvUtils.env + ")");
        result.put("result", "");
        return result;
    }
}

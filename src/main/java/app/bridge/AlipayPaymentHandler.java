package app.bridge;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import p7.i_2;
import p7.j_2;

public class AlipayPaymentHandler implements j_2.c_2 {
  public final Activity activity;

  public AlipayPaymentHandler(Activity activity) {
    this.activity = activity;
  }

  public static void register(Activity activity, p7.b_2 messenger) {
    final j_2 channel = new j_2(messenger, "payment_plugin");
    channel.e(new AlipayPaymentHandler(activity));
  }

  public final void pay(final String payInfo, final j_2.d_2 result) {
    PayTask alipay = new PayTask(activity);
    Map<String, String> payResult = alipay.payV2(payInfo, true);
    // 回到主线程返回支付结果
    activity.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                result.success(payResult);
              }
            });
  }

  public void payInBackground(String payInfo, Boolean isSandbox, j_2.d_2 result) {
    // 沙箱环境时切换到 SANDBOX
    if (isSandbox) {
      B2.b_2.d(B2.b_2.a_2.SANDBOX);
    }

    Runnable task = () -> pay(payInfo, result);

    new Thread(task).start();
  }

  @Override
  public void onMethodCall(i_2 call, j_2.d_2 result) {
    switch (call.a) {
      case "alipay":
        if (activity != null) {
          String payInfo = (String) call.a("payInfo");
          Boolean isSandbox = (Boolean) call.a("isSandbox");
          if (isSandbox == null) {
            isSandbox = false;
          }
          payInBackground(payInfo, isSandbox, result);
        }
        break;
      case "wechatPay":
        // 微信支付未处理
        break;
    }
  }
}

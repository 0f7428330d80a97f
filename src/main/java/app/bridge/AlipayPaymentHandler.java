/*
 * Bridges the Flutter channel "payment_plugin" to the Alipay SDK. onMethodCall reads the "alipay"
 * arguments, and payInBackground may switch the SDK to sandbox and then start a new thread. pay
 * runs the blocking payV2 call on that thread and posts the resulting map back to Flutter on the
 * UI thread.
 */
package app.bridge;

import android.app.Activity;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class AlipayPaymentHandler implements MethodChannel.MethodCallHandler {
  public final Activity activity;

  public AlipayPaymentHandler(Activity activity) {
    this.activity = activity;
  }

  public static void register(Activity activity, BinaryMessenger messenger) {
    final MethodChannel channel = new MethodChannel(messenger, "payment_plugin");
    channel.setMethodCallHandler(new AlipayPaymentHandler(activity));
  }

  /**
   * Runs on the worker thread started by payInBackground, because payV2 waits until the payment
   * flow ends. The result is answered through runOnUiThread so Flutter receives it on the main
   * thread.
   */
  public final void pay(final String payInfo, final MethodChannel.Result result) {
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

  public void payInBackground(String payInfo, Boolean isSandbox, MethodChannel.Result result) {
    // 沙箱环境时切换到 SANDBOX
    if (isSandbox) {
      // The environment is set only when sandbox is requested, so a false flag makes no change.
      EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
    }

    Runnable task = () -> pay(payInfo, result);

    new Thread(task).start();
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "alipay":
        if (activity != null) {
          String payInfo = (String) call.argument("payInfo");
          Boolean isSandbox = (Boolean) call.argument("isSandbox");
          // A missing isSandbox argument counts as false, leaving the environment unchanged.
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

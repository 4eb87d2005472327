package com.talsavia.pdk.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpStatus;

/**
 * SDK的入口：初始化、查询用户和产品、发起支付、查询交易记录
 */
public final class PtFacade {
	/** 默认的支付平台：扫描二维码支付 */
	static final String defaultPayPlatform = "qrcode";
	/** 按设备厂商(Build.MANUFACTURER)选择的支付平台 */
	static final String[] payPlatforms = { "talsavia" };
	/** order/create 的 source：[0] 对应默认平台，[1] 对应 payPlatforms[0] */
	static final String[] platformCodes = { "qrcode", "talsavia" };
	/** 校验服务端签名的公钥 */
	static String verifyKey;

	/** payPlatforms[0] 的支付应用 */
	static final String PAY_ACTION = "com.talsavia.pay.action.PAY";
	private static final int VERSION = 1;
	private static final String SIGN_TYPE = "RSA";

	private static PtFacade instance = null;

	Context context;
	WindowManager windowManager;
	volatile PaymentView paymentView;
	volatile LoadingView loadingView;
	long loadingStartTime;
	long loadingTimeout = 30 * 1000;
	int progressIndex;
	long purchaseTimeout = 30 * 1000;
	volatile boolean cancelFlag = false;
	String payPlatform;

	private String app;
	/** 对请求签名的私钥 */
	private String privateKey;
	private int count;
	private PtPurchaseListener<PtReceipt> purchaseListener;
	private Timer progressTimer;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private PtFacade() {
	}

	public static synchronized PtFacade getInstance() {
		if (instance == null) {
			instance = new PtFacade();
		}
		return instance;
	}

	/**
	 * @param developerId 开发者ID，即请求中的 app
	 * @param signKey     开发者私钥(base64 PKCS#8)，对请求签名
	 * @param verifyKey   服务端公钥(base64 X.509)，校验响应的签名
	 */
	public void init(Context context, String developerId, String signKey, String verifyKey) {
		this.context = context;
		this.app = developerId;
		this.privateKey = signKey;
		PtFacade.verifyKey = verifyKey;
		SslHelper.installTrustManager();
		payPlatform = payPlatforms[0].equalsIgnoreCase(Build.MANUFACTURER) ? payPlatforms[0] : defaultPayPlatform;
	}

	public void requestGamerInfo(PtResponseListener<PtUser> listener) {
		String serial = deviceId();
		String sign = sign(baseQuery(serial), listener);
		if (sign != null) {
			executor.execute(new GamerQueryTask(this,
					new GamerRequest(app, serial, serial, String.valueOf(VERSION), sign, SIGN_TYPE), listener));
		}
	}

	/**
	 * 查询全部产品
	 */
	public void requestProductList(PtResponseListener<ArrayList<PtProduct>> listener) {
		QueryParams params = new QueryParams();
		params.app = app;
		params.products = "";
		params.token = params.serial = deviceId();
		params.version = VERSION;
		params.sign = sign(baseQuery(params.serial), listener);
		params.signType = SIGN_TYPE;
		if (params.sign != null) {
			executor.execute(new ProductQueryTask(this, params, listener));
		}
	}

	public void requestReceipteList(PtPurchaseListener<ArrayList<PtReceipt>> listener) {
		ReceiptRequest request = new ReceiptRequest();
		request.app = app;
		request.token = request.serial = deviceId();
		request.version = VERSION;
		request.sign = sign(baseQuery(request.serial), listener);
		request.signType = SIGN_TYPE;
		if (request.sign != null) {
			executor.execute(new ReceiptQueryTask(this, request, listener));
		}
	}

	/**
	 * 显示加载窗口并创建订单；订单支付后 listener.onSuccess 收到交易记录
	 */
	public void requestPurchase(PtProduct product, int count, PtPurchaseListener<PtReceipt> listener) {
		String serial = deviceId();
		String timestamp = String.valueOf(System.currentTimeMillis());
		String sign = sign("app=" + app + "&count=" + count + "&product=" + product.getProductId() + "&serial="
				+ serial + "&timestamp=" + timestamp + "&token=" + serial + "&version=" + VERSION, listener);
		if (sign == null) {
			return;
		}
		this.count = count;
		this.purchaseListener = listener;
		this.cancelFlag = false;
		new Thread(new WindowInitRunnable(this)).start();
		progressTimer = new Timer(true);
		progressTimer.schedule(new ProgressTimerTask(this), 200, 200);
		executor.execute(new PurchaseTask(this, new PurchaseRequest(app, serial, product.getProductId(), count,
				String.valueOf(VERSION), timestamp, serial, sign, SIGN_TYPE), product, listener));
	}

	/**
	 * 显示支付二维码，并开始查询订单状态
	 */
	void showPayImage(String app, String order, String version, PtProduct product, String productId,
			Bitmap qrCode, PtPurchaseListener<PtReceipt> listener) {
		new PaymentWindowThread(this, qrCode, product, count, listener).start();
		requestReceipts(app, order, version, listener);
	}

	/**
	 * 查询订单状态，OrderCheckTask 在订单未支付时再次调用
	 */
	void requestReceipts(String app, String order, String version, PtPurchaseListener<PtReceipt> listener) {
		String serial = deviceId();
		String sign = sign("app=" + app + "&order=" + order + "&serial=" + serial + "&token=" + serial
				+ "&version=" + version, listener);
		if (sign != null) {
			executor.execute(new OrderCheckTask(this,
					new OrderRequest(app, serial, order, version, serial, sign, SIGN_TYPE), listener));
		}
	}

	/**
	 * 启动 payPlatforms[0] 的支付应用
	 */
	void startPayApp(String appId, String merchantId, String orderId, String productName, String price,
			String notifyUrl, String app, String extInfo) {
		Intent intent = new Intent(PAY_ACTION);
		intent.putExtra("appId", appId);
		intent.putExtra("merchantId", merchantId);
		intent.putExtra("orderId", orderId);
		intent.putExtra("productName", productName);
		intent.putExtra("price", price);
		intent.putExtra("notifyUrl", notifyUrl);
		intent.putExtra("app", app);
		intent.putExtra("extInfo", extInfo);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 关闭加载窗口
	 */
	synchronized void stopWaiting() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		closeWindow(loadingView);
		loadingView = null;
	}

	/**
	 * 用户取消支付：停止查询订单，关闭支付窗口
	 */
	public void dismissPayment() {
		cancelFlag = true;
		finishPayment();
		purchaseListener.onCancel();
	}

	/**
	 * 关闭支付窗口
	 */
	public synchronized void finishPayment() {
		closeWindow(paymentView);
		paymentView = null;
	}

	/**
	 * 在窗口自己的线程上移除窗口，并结束该线程的Looper
	 */
	private void closeWindow(final View view) {
		if (view == null) {
			return;
		}
		final WindowManager manager = windowManager;
		view.post(new Runnable() {
			public void run() {
				manager.removeViewImmediate(view);
				Looper.myLooper().quit();
			}
		});
	}

	static InputStream openStream(String url) throws IOException {
		HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
		connection.setHostnameVerifier(SslHelper.hostnameVerifier);
		return connection.getInputStream();
	}

	static String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
			out.write(buffer, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}

	private String deviceId() {
		return DeviceIdProvider.getInstance(context).getDeviceId();
	}

	/** gamer/query、product/query、receipt/query 签名的内容 */
	private String baseQuery(String serial) {
		return "app=" + app + "&serial=" + serial + "&token=" + serial + "&version=" + VERSION;
	}

	/**
	 * 用私钥签名；无法签名时通知 listener 并返回 null
	 */
	private String sign(String data, PtResponseListener<?> listener) {
		try {
			return ErrorResponse.sign(data.getBytes(), privateKey);
		} catch (Exception e) {
			listener.onFailure(HttpStatus.SC_NOT_FOUND, "exception message is :" + e.getMessage());
			return null;
		}
	}
}

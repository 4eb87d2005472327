package com.talsavia.pdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包含交易信息的通知对象
 */
public class PtReceipt implements Parcelable {
	/*产品ID*/
	private String productId;
	/*货币*/
	private String currency;
	/*商品价格*/
	private int price;
	/*用户购买次数*/
	private int count;
	/*购买的时间*/
	private long purchaseDate;
	/*生成支付信息的时间*/
	private long generateDate;
	/*用户唯一标示*/
	private String uuid;
	/*用户名*/
	private String gamerId;
	/*支付状态*/
	private int status;
	/*本数据的签名*/
	private String sign;
	/*签名方式*/
	private String signType;

	/**
	 * 构造一个PtReceipt对象
	 *
     * @param productId  产品id
     * @param currency   货币
     * @param price      商品价格
	 * @param count      用户购买次数
	 * @param purchaseDate 购买的时间戳
     * @param generateDate 生成支付信息的时间戳
	 * @param uuid       用户唯一标示
	 * @param gamerId    用户名
	 * @param status     支付状态
     * @param signType    签名的方式
     * @param sign        签名串
	 */
	protected PtReceipt(String productId, String currency, int price, int count,
                        long purchaseDate, long generateDate, String uuid,
                        String gamerId, int status, String signType, String sign) {
		// Parameters are stored as given, with no checks, so any field may hold null or a negative
		// number.
		this.productId = productId;
		this.currency = currency;
		this.price = price;
		this.count = count;
		this.purchaseDate = purchaseDate;
		this.generateDate = generateDate;
		this.uuid = uuid;
		this.gamerId = gamerId;
		this.status = status;
		this.signType = signType;
		this.sign = sign;
	}

	/**
	 * 从json字符串中初始化对象
	 * @param jsonStr json格式的对象
     */
	protected static PtReceipt fromJson(String jsonStr) {
        // Stays null when the text is not JSON or any key is missing or of the wrong type. Callers
        // get null instead of an exception.
        PtReceipt receipt = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Each get* call throws JSONException when its key is absent, so all eleven keys are
            // required.
            String productId =  json.getString("product_id");
            String currency =  json.getString("currency");
            int price =  json.getInt("price");
            int count =  json.getInt("count");
            long purchaseDate =  json.getLong("purchase_date");
            long generateDate =  json.getLong("generate_date");
            int status =  json.getInt("status");
            String uuid =  json.getString("uuid");
            String gamerId =  json.getString("gamer_id");
            String signType =  json.getString("sign_type");
            String sign =  json.getString("sign");
            // The constructor takes signType before sign. Keep that order when adding fields.
            receipt = new PtReceipt(productId, currency, price, count,
                    purchaseDate, generateDate,uuid, gamerId,
                    status, signType, sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return receipt;
	}

	/**
	 * 生成需要校验的字符串
	 *
     * @param receipt 需要生成的对象
     * @return 生成的字符串
     */
	protected static String toQueryString(PtReceipt receipt) {
        // Keys are in alphabetical order, and sign and sign_type are left out, because this is the
        // text the signature is checked against. Both the order and the exclusions must stay.
        // Example with count 2 and price 600: "count=2&currency=...&price=600&...".
        String queryString = "count="+ receipt.getCount();
        queryString = queryString + "&currency="+ receipt.getCurrency();
        queryString = queryString + "&gamer_id="+ receipt.getGamerId();
        queryString = queryString + "&generate_date="+ receipt.getGenerateDate();
        queryString = queryString + "&price="+ receipt.getPrice();
        queryString = queryString + "&product_id="+ receipt.getProductId();
        queryString = queryString + "&purchase_date="+ receipt.getPurchaseDate();
        queryString = queryString + "&status="+ receipt.getStatus();
        queryString = queryString + "&uuid="+ receipt.getUuid();
        return queryString;
    }

	/**
	 * 描述接收的产品的Id
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * 描述接收产品的价格
	 */
	public int getPrice() {
		return price;
	}

	/**
	 * 用户一共购买产品的数量
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 描述产品的货币类型
	 * @return 货币类型
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * 描述购买产品的时间
	 */
	public long getPurchaseDate() {
		return purchaseDate;
	}

	/**
	 * 描述交易产生的时间
	 */
	public long getGenerateDate() {
		return generateDate;
	}

	/**
	 * 描述用户唯一标示
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * 描述平台中的用户Id
	 */
	public String getGamerId() {
		return gamerId;
	}

	/**
	 * 描述交易状态
	  */
	public int getStatus() {
		return status;
	}


	/**
	 * 取出签名的方式
	 * @return 签名的方式
	 */
	public String getSignType() {
		return signType;
	}

	/**
	 * 获取签名的密串
	 * @return 签名的密串
	 */
	public String getSign() {
		return sign;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them, so the two lists must change
	 * together.
	 */
	public static final Parcelable.Creator<PtReceipt> CREATOR = new Creator<PtReceipt>() {
		public PtReceipt createFromParcel(Parcel source) {
			return new PtReceipt(source.readString(), source.readString(), source.readInt(), source.readInt(),
					source.readLong(), source.readLong(), source.readString(), source.readString(),
					source.readInt(), source.readString(), source.readString());
		}

		public PtReceipt[] newArray(int size) {
			return new PtReceipt[size];
		}
	};

	/**
	 * Nothing written here is a file descriptor, so no content flags are set.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * This write order is the contract with CREATOR.createFromParcel.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.productId);
		dest.writeString(this.currency);
		dest.writeInt(this.price);
		dest.writeInt(this.count);
		dest.writeLong(this.purchaseDate);
		dest.writeLong(this.generateDate);
		dest.writeString(this.uuid);
		dest.writeString(this.gamerId);
		dest.writeInt(this.status);
		dest.writeString(this.signType);
		dest.writeString(this.sign);
	}
}

/*
 * Holds a user record parsed from the server's JSON together with its signature fields, and can
 * travel through a Parcel. toQueryString builds the string to be checked from user_name and uuid
 * only, leaving sign and sign_type out.
 */
package com.talsavia.pdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装用户的一些基本业务属性
 */
public class PtUser implements Parcelable {
	private String uuid;

	private String userName;

	private String sign;

	private String signType;

	/**
	 * 构造一个PtUser对象
	 *
     * @param uuid     用户唯一标识
     * @param userName 用户名
     * @param sign     签名串
     * @param signType 签名方式
     */
	private PtUser(String uuid, String userName, String sign, String signType) {
		this.uuid = uuid;
		this.userName = userName;
		this.sign = sign;
		this.signType = signType;
	}

	/**
	 * 从Json中解析出一个PtUser对象
	 *
     * @param jsonStr json格式的对象
	 * @return 生成的对象
     */
	protected static PtUser fromJson(String jsonStr) {
        // user stays null when the text isn't JSON or any of the four keys is missing.
        PtUser user = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            String uuid =  json.getString("uuid");
            String userName =  json.getString("user_name");
            String signType =  json.getString("sign_type");
            String sign =  json.getString("sign");
            // The constructor takes uuid, userName, sign, signType, an order different from the
            // reads above; keep the arguments in step with the parameters.
            user = new PtUser(uuid, userName, sign, signType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return user;
    }

	/**
	 * 生成需要校验的字符串
	 *
     * @param user 需要生成的对象
     * @return 生成的字符串
     */
	protected static String toQueryString(PtUser user) {
        // Keys are in alphabetical order and values aren't URL-encoded; user name u1 with uuid 42
        // gives "user_name=u1&uuid=42".
        String queryString = "user_name="+ user.getUserName();
        queryString = queryString + "&uuid="+ user.getUuid();
        return queryString;
    }

	/**
	 * 获取用户名
	 * @return 用户名
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * 获取用户的uuid
	 * @return uuid 
	 */
	public String getUuid() {
		return uuid;
	}

	/**
     * 获取签名的方式
	 * @return: 签名的方式
	 */
	protected final String getSignType() {
		return signType;
	}

	/**
     * 获取签名的密串
	 * @return: 签名的密串
	 */
	protected final String getSign() {
		return sign;
	}

    public static final Parcelable.Creator<PtUser> CREATOR = new Creator<PtUser>() {

        public PtUser createFromParcel(Parcel source) {
            // Reads the four strings in the order writeToParcel writes them (uuid, userName, sign,
            // signType); the two methods must change together.
            return new PtUser(source.readString(), source.readString(), source.readString(), source.readString());
        }

        public PtUser[] newArray(int size) {
            return new PtUser[size];
        }
    };

	public int describeContents() {
		return 0;
    }

	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the one createFromParcel reads back; reordering here alone would
		// swap fields.
		dest.writeString(this.uuid);
		dest.writeString(this.userName);
		dest.writeString(this.sign);
		dest.writeString(this.signType);
    }
}

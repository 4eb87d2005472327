/*
 * Groups the helpers used around server calls: parsing an error body into its err_desc text, RSA
 * signing and verifying with SHA1WithRSA over Base64-encoded keys, building a ten-field
 * URL-encoded form body, and creating a configured HttpClient. sign and verify both go through
 * decodeBase64, so keys and signatures travel as Base64 text. parseError is the only way to build
 * an instance, and that instance carries just the description that getErrDesc returns.
 */
package com.talsavia.pdk.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误响应信息的解析类
 */
final class ErrorResponse {
    //错误描述信息
    private String errDesc;

    /**
     * 构造一个ErrorResponse对象
     * 
     * @param errDesc: 错误描述信息
     */
    private ErrorResponse(String errDesc) {
        this.errDesc = errDesc;
    }

    /*** 公钥、私钥的算法 */
    private static final String KEY_ALGORITHM = "RSA";

    /** 签名的方式 */
    private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

    /**
     * 将json格式的响应字符串解析到ErrorResponse对象
     *
     * @param jsonStr: 待解析的响应字符串
     * @return 解析后的ErrorResponse对象
     */
    protected static ErrorResponse parseError(String jsonStr) {
        // err stays null if the text isn't JSON or lacks either the err_desc or the error key,
        // because getString throws on a missing key; callers must handle a null result.
        ErrorResponse err = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            String errDesc = json.getString("err_desc");
            String errorCode = json.getString("error");
            err = new ErrorResponse(errDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return err;
    }

    /**
     * 用私钥对信息生成数字签名
     *
     * @param data: 待签名数据
     * @param privateKey: 私钥
     * @return 签名的字符串
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws InvalidKeySpecException
     * @throws NoSuchProviderException
     */
    public static String sign(byte[] data, String privateKey) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException, InvalidKeySpecException {
        // 解密由base64编码的私钥
        byte[] keyBytes = decodeBase64(privateKey);

        // 构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);

        // KEY_ALGORITHM 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM,"BC");

        // 取私钥匙对象
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 用私钥对信息生成数字签名
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        // The key factory is pinned to the BC provider, so a runtime without it throws
        // NoSuchProviderException, while the Signature comes from whichever provider supplies
        // SHA1WithRSA.
        signature.initSign(priKey);
        signature.update(data);

        byte[] newData = signature.sign();

        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline: a 128-byte
        // signature from a 1024-bit key becomes 172 characters split 76, 76 and 20, so the
        // returned string holds line breaks.
        return new String(Base64.encode(newData, Base64.DEFAULT));
    }

    /**
     * 生成HttpEntity
     *
     * @param app
     *            app_key
     * @param token
     *            TokenKey
     * @param product
     *            产品ID
     * @param count
     *            产品数量
     * @param version
     *            版本
     * @param timestamp
     *            时间戳
     * @param serial
     *            设备序列号
     * @param source
     *            渠道ID
     * @param sign
     *            签名串
     * @param sign_type
     *            签名方式
     * @return HttpEntity
     */
    protected static HttpEntity buildParamsEntity(String app, String token,
                                                  String product, int count, String version,
                                                  String timestamp, String serial,
                                                  String source, String sign,
                                                  String sign_type) {
        // Fields go into the body in this fixed order, and count is sent as its decimal text, e.g.
        // 3 becomes count=3.
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("app", app));
        paramsList.add(new BasicNameValuePair("token", token));
        paramsList.add(new BasicNameValuePair("product", product));
        paramsList.add(new BasicNameValuePair("count", String.valueOf(count)));
        paramsList.add(new BasicNameValuePair("version", version));
        paramsList.add(new BasicNameValuePair("timestamp", timestamp));
        paramsList.add(new BasicNameValuePair("serial", serial));
        paramsList.add(new BasicNameValuePair("source", source));
        paramsList.add(new BasicNameValuePair("sign", sign));
        paramsList.add(new BasicNameValuePair("sign_type", sign_type));

        UrlEncodedFormEntity uefEntity;
        try {
            uefEntity = new UrlEncodedFormEntity(paramsList);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure the method returns null instead of throwing, so callers must
            // check before attaching the entity to a request.
            uefEntity = null;
        }
        return uefEntity;
    }

    /**
     * 校验数字签名
     *
     * @param data 接受到的数据
     * @param publicKey 公钥
     * @param sign 签名串
     * @return true：校验通过，false：校验失败
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws SignatureException
     */
    public static boolean verify(byte[] data, String publicKey, String sign) throws InvalidKeyException,
            NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // 解密由base64编码的公钥
        byte[] keyBytes = decodeBase64(publicKey);

        // 构造X509EncodedKeySpec对象
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

        // KEY_ALGORITHM 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);

        // 取公钥匙对象
        PublicKey pubKey = keyFactory.generatePublic(keySpec);

        // Must use the same algorithm as sign; the sign text is Base64-decoded before the check, a
        // mismatch returns false, and key text that isn't a valid X.509 key throws
        // InvalidKeySpecException.
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(pubKey);
        signature.update(data);

        // 验证签名是否正常
        return signature.verify(decodeBase64(sign));
    }

    /**
     * 生成HttpClient
     *
     *  超时设置
     * @return: HttpClient
     */
    public static HttpClient createHttpClient() {
        // 超时设置
        /* 连接超时 */
        int ConnectionTimeOutInMs = 30000;

        /* 请求超时 */
        int SoTimeOutInMs = 30000;

        HttpParams httpParameters = new BasicHttpParams();

        // Both limits are 30000 ms: the connect attempt and each wait for data once connected give
        // up after 30 seconds.
        HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOutInMs);
        HttpConnectionParams.setSoTimeout(httpParameters, SoTimeOutInMs);
        // false keeps Nagle's algorithm on, so small writes may be held back and coalesced.
        HttpConnectionParams.setTcpNoDelay(httpParameters, false);
        HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);
        // A new client is built on every call, so cookies and connections aren't shared between
        // requests made with different clients.
        HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
        HttpClientParams.setCookiePolicy(mHttpClient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
        return mHttpClient;
    }

    /**
     * 解码由base64转码的字符串
     *
     * @param base64String base64格式的编码
     * @return 编码前的base64格式字符串为解码后的byte数组
     */
    private static byte[] decodeBase64(String base64String){
        // getBytes uses the platform charset, which doesn't matter for ASCII Base64 text; a null
        // argument throws NullPointerException.
        byte[] encrypt = base64String.getBytes();
        return Base64.decode(encrypt,Base64.DEFAULT);
    }

    /**
     * 获取errDesc
     *
     * @return 错误描述信息
     */
    public final String getErrDesc() {
        return this.errDesc;
    }
}

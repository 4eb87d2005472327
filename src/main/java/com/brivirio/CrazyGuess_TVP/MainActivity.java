/*
 * Bridges a Unity game to the PtFacade payment SDK. onCreate initialises the facade, then requests
 * the gamer's info and the product list. The public SDKRequest methods start a purchase or a
 * receipt query. Listener classes turn each asynchronous result into a UnitySendMessage call to
 * the "GameSounds(Clone)" object, or store products in priceMap.
 */
package com.brivirio.CrazyGuess_TVP;

import android.os.Bundle;

import com.talsavia.pdk.api.PtFacade;
import com.talsavia.pdk.api.PtProduct;
import com.talsavia.pdk.api.PtPurchaseListener;
import com.talsavia.pdk.api.PtReceipt;
import com.talsavia.pdk.api.PtResponseListener;
import com.talsavia.pdk.api.PtUser;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Assigned only in onCreate; both SDKRequest methods dereference it, so they depend on
	 * onCreate having run first.
	 */
	private PtFacade facadeInstance;
	public static final String DEVELOPER_ID = "YOUR_DEVELOPER_ID";
	public static final String signKey = "YOUR_SIGN_KEY";
	public static final String verifyKey = "MIIBIDANBgkqhkiG9w0BAQEFAAOCAQ0AMIIBCAKCAQEAwCENIwktsC6VUad+6faKPiQs0ihVXiY6L+RIS+vkUFM6Ig97Eexf+psGY7ot1wO3Bq1aWzvvzp34gHzWzqlOJR86RgYjVd1qJXy5T9jFu8+m5PqAgf9v07vGTeIsU1mgROgfLwsUw393aoIwdwk3+PrZH+UrpHCrks9e0M514LapGIPRGfef/RRY5Q915VpxMa3phm4qHWKmmfYd3EQzvt9Slyw2x4ReDo0Spbuf0B/I9p7c9h/+ki8zSuE0xUY4MpNC8nZjSKLyOBcBXLNKI4DdocXzUa19mHi1VT9JdXHjYCLPSDjsci5kw8xyDj1PUGi6KlOH9jpY2qTKd0pgCwIBEQ==";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before requestProductList is issued, so GetProductListener always has a map to
		// put into.
		priceMap = new HashMap<String, PtProduct>();

		facadeInstance = PtFacade.getInstance();
		// init comes before the two requests below, which use this facade.
		facadeInstance.init(this, DEVELOPER_ID, signKey, verifyKey);
		facadeInstance.requestGamerInfo(new UserInfoListener());
		facadeInstance.requestProductList(new GetProductListener());
	}
	
	/**
	 * Reports purchase outcomes to Unity: success sends the product and receipt ids, cancel
	 * returns to the buy screen, and failure hides the loading indicator.
	 */
	class BuyItemListener implements PtPurchaseListener<PtReceipt> {
		@Override
		public void onSuccess(PtReceipt result) {
			result.getGamerId();
			String uid = result.getUuid();
			result.getCount();
			result.getCurrency();
			result.getPrice();
			String productId = result.getProductId();
			result.getStatus();
			result.getGenerateDate();
			result.getPurchaseDate();
			// Payload is "productId,uuid"; for example, product "gem10" with uuid "u7" sends
			// "gem10,u7".
			UnityPlayer.UnitySendMessage("GameSounds(Clone)", "Request_BuyItem", productId+","+uid);
		}

		@Override
		public void onCancel() {
			UnityPlayer.UnitySendMessage("GameSounds(Clone)", "SDKBackToBuyItem", "");
		}

		@Override
		public void onFailure(int errorCode, String message) {
			UnityPlayer.UnitySendMessage("GameSounds(Clone)", "SDKHideLoading", "");
		}
		@Override
		public void onReady(int flag) {
			// Only flag 2 triggers a message; other ready flags send nothing to Unity.
			if(2 == flag) {
				UnityPlayer.UnitySendMessage("GameSounds(Clone)", "SDKHideLoading", "");
			}
		}
	}
	
	class GetOrderListListener implements PtPurchaseListener<ArrayList<PtReceipt>> {
		@Override
		public void onSuccess(ArrayList<PtReceipt> resultList) {
			
			String m_billList = "";
			String m_productlist = "";
			// Keeps only receipts with status 2 and builds two parallel comma-terminated lists:
			// receipt uuids and product ids.
			for(int i=0; i<resultList.size(); i++){
				PtReceipt receipt = resultList.get(i);				
				String gamerid = receipt.getUuid();
				String productId = receipt.getProductId();
				int status = receipt.getStatus();
				
				if(status == 2){
					m_billList = m_billList + gamerid + ",";
					m_productlist = m_productlist + productId + ",";
				}
			}

			// Two status-2 receipts (u1, A) and (u2, B) send "u1,u2,;A,B,"; with no matches the
			// payload is just ";".
			UnityPlayer.UnitySendMessage("GameSounds(Clone)", "SDKGetBillsReturn", m_billList+";"+m_productlist);
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onFailure(int errorCode, String message) {
		}

		@Override
		public void onReady(int flag) {
		}
	}
	/**
	 * Keyed by product id, so a later product with the same id replaces the earlier entry.
	 */
	private Map<String, PtProduct> priceMap = null;

	class GetProductListener implements PtResponseListener<ArrayList<PtProduct>> {
		@Override
		public void onSuccess(ArrayList<PtProduct> result) {
			for(int i=0; i<result.size(); i++){
				PtProduct product = result.get(i);
				String productId = product.getProductId();
				product.getPrice();
				product.getOriginPrice();
				product.getPercentOff();
				product.getName();
				product.getDescription();
				product.getCurrency();
				priceMap.put(productId,product);
			}

		}
		@Override
		public void onCancel() {
			
		}
		@Override
		public void onFailure(int errorCode, String message) {
			
		}
	}

	class UserInfoListener implements PtResponseListener<PtUser> {
		@Override
		public void onSuccess(PtUser result) {
			
			result.getUserName();
			result.getUuid();
			
			// Sends only the outcome name ("onSuccess", "onCancel" or "onFailure") to the
			// "messgae" method, not the user data.
			UnityPlayer.UnitySendMessage("GameSounds(Clone)", "messgae", "onSuccess");
		}

		@Override
		public void onCancel() {
			UnityPlayer.UnitySendMessage("GameSounds(Clone)", "messgae", "onCancel");
		}

		@Override
		public void onFailure(int errorCode, String message) {
			UnityPlayer.UnitySendMessage("GameSounds(Clone)", "messgae", "onFailure");
		}
	}
	
	public void SDKRequest_BuyItem(String m_id, String m_title, int m_price)
	{
		BuyItemListener Listener = new BuyItemListener();
		// The price is multiplied by 100, so m_price 6 becomes 600.
		PtProduct product = new PtProduct(m_id, m_title, "商品描述", "CNY", (m_price*100), 1000, 1.0, 1);
		facadeInstance.requestPurchase(product, 1, Listener);
	}

	public void SDKRequest_GetBills(String m_id)
	{
		GetOrderListListener Listener = new GetOrderListListener();		
		// The results arrive in GetOrderListListener, which forwards the filtered bills to Unity.
		facadeInstance.requestReceipteList(Listener);
	}
}

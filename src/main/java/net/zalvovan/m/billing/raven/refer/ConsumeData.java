/*
 * Parses a JSON consume response into an overall result code and a list of Purchase objects the
 * caller can treat as consumed. getResultCode reads "resCode". When that code is 0, getResultData
 * turns the "results" array into transaction id and result pairs, and parseResponse keeps the
 * pairs whose result is 0 or 2, or every pair when isPurchase is false. The deprecated constructor
 * matches those pairs by transaction id against a list the caller passes in and moves each match
 * out of it; the other constructor builds new PurchaseImpl objects that hold only the transaction
 * id. A JSON parse failure leaves the result at -999.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  아이템 소비 데이터 클래스
 *
 */
public class ConsumeData {
	private int result = -1;
	private List<Purchase> mPurchases;
	private boolean isPurchase = true;
	
	@Deprecated
	public ConsumeData(List<Purchase> purchases, boolean isPurchase, String consumeResult) {
		mPurchases = new ArrayList<Purchase>();
		this.isPurchase = isPurchase;
		parseResponse(purchases, consumeResult);
	}
	
	public ConsumeData(boolean isPurchase, String consumeResult) {
		mPurchases = new ArrayList<Purchase>();
		this.isPurchase = isPurchase;
		parseResponse(consumeResult);
	}
	
	/**
	 * Returns -1 for null or empty input or when "resCode" is absent; malformed JSON throws up to
	 * parseResponse, which records -999.
	 */
	private int getResultCode(String consumeResponse) throws JSONException {
		int resultCode = -1;
		
		if( consumeResponse != null && consumeResponse.length() > 0 ){
			JSONObject jsonObject = new JSONObject(consumeResponse);						
			if(jsonObject.has("resCode")){
				resultCode = jsonObject.getInt("resCode");
			}
		}
		
		return resultCode;
	}
	
	/**
	 * An entry missing a key keeps transaction id 0 or result -1. The transaction id is read as a
	 * string and parsed to a long. On JSONException the entries read so far are returned and the
	 * overall result becomes -999.
	 */
	private List<Result> getResultData(String consumeResult) {
		List<Result> results = new ArrayList<Result>();
		
		try {
			JSONObject jsonObject = new JSONObject(consumeResult);
			JSONArray jsonResultArray = jsonObject.getJSONArray("results");
			for(int i = 0; i < jsonResultArray.length(); i++){
				JSONObject jsonResultData = jsonResultArray.getJSONObject(i);
				long transactionId = 0;
				int retResult = -1;
				
				if(jsonResultData.has(IAPConsts.KEY_TRANACTIONID)){
					transactionId = Long.parseLong(jsonResultData.getString(IAPConsts.KEY_TRANACTIONID));
				}
				
				if(jsonResultData.has("result")){
					retResult = jsonResultData.getInt("result");
				}
				
				results.add(new Result(transactionId, retResult));
			}
		} catch(JSONException e) {
			e.printStackTrace();
			result = -999;
		}
		return results;
	}
	
	private void parseResponse(List<Purchase> purchases, String consumeResult) {
		try {
			result = getResultCode(consumeResult);
			if(result == 0) {
				List<ConsumeData.Result> results = getResultData(consumeResult);
				if(results.size() > 0) {
					Iterator<ConsumeData.Result> it = results.iterator();
					while(it.hasNext()){
						ConsumeData.Result consumeResultData = it.next();
						// 0: 소비 성공, 2: 이미 소비된 거래
						if(consumeResultData.result == 0 || (consumeResultData.result == 2) || !isPurchase) {
							for(int i=0; i<purchases.size(); i++) {
								if(purchases.get(i).getTransactionId() == consumeResultData.transactionId) {
									mPurchases.add(purchases.get(i));
									// This removes the match from the caller's own list. The break
									// moves one purchase per result entry, so duplicate ids in
									// purchases are moved one at a time.
									purchases.remove(i);
									break;
								}
							}
						}
					}
				}
			} else if(result != 0 && !isPurchase) {
				// With a nonzero code and isPurchase false, every supplied purchase is moved. The
				// i-- re-checks the index that the removal shifted into, so the input list ends
				// empty.
				for(int i=0; i<purchases.size(); i++) {
					mPurchases.add(purchases.get(i));
					purchases.remove(i);
					i--;
				}
			}
		} catch(JSONException e) {
			e.printStackTrace();
			result = -999;
		}
	}
	private void parseResponse(String consumeResult) {
		try {
			result = getResultCode(consumeResult);
			if(result == 0) {
				List<ConsumeData.Result> results = getResultData(consumeResult);
				if(results.size() > 0) {
					Iterator<ConsumeData.Result> it = results.iterator();
					while(it.hasNext()){
						ConsumeData.Result consumeResultData = it.next();
						// 0: 소비 성공, 2: 이미 소비된 거래
						if(consumeResultData.result == 0 || (consumeResultData.result == 2) || !isPurchase) {
							PurchaseImpl mPurchase = new PurchaseImpl();
							mPurchase.setTransactionId(consumeResultData.transactionId);
							mPurchases.add(mPurchase);
						}
					}
				}
			} else if(result != 0 && !isPurchase) {
				// This path still needs the "results" array; without it no purchases are added and
				// the result becomes -999.
				List<ConsumeData.Result> results = getResultData(consumeResult);
				if(results.size() > 0) {
					Iterator<ConsumeData.Result> it = results.iterator();
					while(it.hasNext()){
						ConsumeData.Result consumeResultData = it.next();
						PurchaseImpl mPurchase = new PurchaseImpl();
						mPurchase.setTransactionId(consumeResultData.transactionId);
						mPurchases.add(mPurchase);
					}
				}
			}
		} catch(JSONException e) {
			e.printStackTrace();
			result = -999;
		}
	}
	
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<Purchase> getConsumeData(){
		return mPurchases;
	}
	
	public int getResult() {
		return result;
	}
	
	
	/**
	 * Holds one per-transaction entry exactly as parsed: transaction id and result code.
	 */
	public class Result{
		
		public long transactionId;
		public int result;
		
		public Result(long transactionId, int result) {
			this.transactionId = transactionId;
			this.result = result;
		}
	}
}

package net.zalvovan.m.billing.raven;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPSku;

/**
 * 상품 정보
 */
public interface Sku {
	
	/**
	 * 상품번호
	 * @return 상품번호
	 */
	public String getItemId();
	
	/**
	 * 마켓상품번호
	 * @return 마켓상품번호
	 */
	public String getMarketId();
	
	/**
	 * 가격
	 * @return 가격
	 */
	public String getAmount();
	
	/**
	 * 가격정보
	 * @return 가격정보
	 */
	public String getCurrencyCd();
	
	/**
	 * 가격 기호
	 * @return 가격 기호
	 */
	public String getCurrencySymbol();
	
	/**
	 * 가격(디스플레이용, 할인적용된)
	 * @return 가격
	 */
	public String getDispAmount();
	
	/**
	 * 상품명
	 * @return 상품명
	 */
	public String getDispName();
	
	/**
	 * 상품설명
	 * @return 상품설명
	 */
	public String getDispNote();
	
	/**
	 * 상품이미지주소
	 * @return 상품이미지주소
	 */
	public String getImgUrl();
	
	/**
	 * 할인률
	 * @return 할인률
	 */
	public String getDsntRate();
	
	/**
	 * 서버응답원본
	 * @return 서버응답원본
	 */
	public String getSource();
	
	/**
	 * 상품번호(Google Play용)
	 * @return 상품번호
	 */
	public String getProductId();
	
	/**
	 * Receive reward items
	 * @return 보상
	 */
	public List<IAPSku.Reward> getRewards();
}

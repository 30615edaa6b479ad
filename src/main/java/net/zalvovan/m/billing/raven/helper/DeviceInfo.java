package net.zalvovan.m.billing.raven.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 디바이스 정보 클래스
 * 
 *
 */
public class DeviceInfo {

	/**
	 * Filled only through the protected setters, so instances come from DeviceManager in this
	 * package; any string left unset stays null.
	 */
	private String deviceUDID;
	private String firmwareVersion;
	private String modelName;
	private String osVersion;
	/**
	 * DeviceManager fills this from TelephonyManager.getSimOperator().
	 */
	private String simOperatorName;
	private String networkOperatorName;
	private String simContryIso;
	private String networkCountryIso;
	private String deviceLocale;
	private String deviceCountry;
	private String deviceLanguage;
	private boolean tablet;
	private boolean wifi;
	/**
	 * DeviceManager sets this to the same Locale.getDefault() string as deviceLocale.
	 */
	private String cultureCode;
	private String macAddress;
	/**
	 * DeviceManager never sets this, and getJSONObject does not write it; nmDeviceKey there comes
	 * from NmsUtility instead.
	 */
	private String deviceKey;

	
	/**
	 * 
	 * 안드로이드 CultureCode 정보 획득
	 * 
	 * @return
	 */
	public String getCultureCode() {
		return cultureCode;
	}

	
	/**
	 * 
	 * 현재 위치한 국가 (Locale 정보구함)
	 * 
	 * @return
	 */
	public String getDeviceContry() {
		return deviceCountry;
	}

	
	/**
	 * 
	 * DeviceKey
	 * 
	 * @return
	 */
	public String getDeviceKey() {
		return deviceKey;
	}
	
	
	/**
	 * 
	 * 안드로이드에서 설정해놓은 언어값
	 * 
	 * @return
	 */
	public String getDeviceLanguage() {
		return deviceLanguage;
	}

	
	/**
	 * 
	 * 안드로이드 locale 정보
	 * 
	 * @return
	 */
	public String getDeviceLocale() {
		return deviceLocale;
	}

	
	/**
	 * 
	 * 디바이스의 IMEI Code 정보
	 * 
	 * @return
	 */
	public String getDeviceUDID() {
		return deviceUDID;
	}

	
	/**
	 * 
	 * 디바이스 펌웨어 버전
	 * 
	 * @return
	 */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	
	/**
	 * 
	 * DeviceInfo 클래스를 JSON으로 변환
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONObject getJSONObject() throws JSONException {
		
		// Only these ten keys are written, so SIM data, MAC address, firmware, culture code and
		// deviceKey stay out. The booleans go out under the names isTablet and isWifi.
		JSONObject obj = new JSONObject();	
		
		// org.json removes a key whose value is null, so an unset field is absent from the output
		// rather than present as null.
		obj.put("deviceUDID", deviceUDID);
		obj.put("networkOperatorName", networkOperatorName);
		obj.put("osVersion", osVersion);
		obj.put("modelName", modelName);
		obj.put("deviceLocale", deviceLocale);
		obj.put("deviceCountry", deviceCountry);
		obj.put("deviceLanguage", deviceLanguage);
		obj.put("isTablet", tablet);
		obj.put("isWifi", wifi);
		// NmsUtility returns an empty string instead of null, so this key is always present.
		obj.put("nmDeviceKey", NmsUtility.getDeviceKey());
		
		return obj;
	}
	
	
	/**
	 * 
	 * 맥 주소
	 * 
	 * @return
	 */
	public String getMacAddress() {
		return macAddress;
	}

	
	/**
	 * 
	 * 디바이스의 모델명
	 * 
	 * @return
	 */
	public String getModelName() {
		return modelName;
	}

	
	/**
	 * 
	 * 네트워크 상으로 위치하고 있는 국가코드
	 * 
	 * @return
	 */
	public String getNetworkCountryIso() {
		return networkCountryIso;
	}

	
	/**
	 * 
	 * 네트워크 오퍼레이터 정보
	 * 
	 * @return
	 */
	public String getNetworkOperatorName() {
		return networkOperatorName;
	}

	
	/**
	 * 
	 * 안드로이드 OS 버전
	 * 
	 * @return
	 */
	public String getOsVersion() {
		return osVersion;
	}
	
	/**
	 * 
	 * SIM 카드상의 국가코드
	 * 
	 * @return
	 */
	public String getSimContryIso() {
		return simContryIso;
	}

	
	/**
	 * 
	 * SIM 카드상의 오퍼레이터 정보 
	 * 
	 * @return
	 */
	public String getSimOperatorName() {
		return simOperatorName;
	}
	
	
	/**
	 * 
	 * 태블릿 여부 반환
	 * 
	 * @return
	 */
	public boolean isTablet() {
		return tablet;
	}

	
	/**
	 * 
	 * 현재 기기의 WiFi 활성화 여부
	 * 
	 * @return
	 */
	public boolean isWifi() {
		return wifi;
	}
	
	
	/**
	 * 
	 * 안드로이드 CultureCode 정보 설정
	 * 
	 * 
	 * @param deviceCulture
	 */
	protected void setCultureCode( String deviceCulture ) {
		this.cultureCode = deviceCulture;
	}

	
	/**
	 * 
	 * 현재 위치한 국가
	 * 
	 * 
	 * @param deviceCountry
	 */
	protected void setDeviceContry( String deviceCountry ) {
		this.deviceCountry = deviceCountry;
	}
	
	
	/**
	 * 
	 * DeviceKey 설정
	 * 
	 * @param deviceKey
	 */
	protected void setDeviceKey( String deviceKey ) {
		this.deviceKey = deviceKey;
	}

	
	/**
	 * 
	 * 안드로이드 언어값 설정
	 * 
	 * 
	 * @param deviceLanguage
	 */
	protected void setDeviceLanguage( String deviceLanguage ) {
		this.deviceLanguage = deviceLanguage;
	}

	
	/**
	 * 
	 * 안드로이드 locale 정보 설정
	 * 
	 * 
	 * @param deviceLocale
	 */
	protected void setDeviceLocale( String deviceLocale ) {
		this.deviceLocale = deviceLocale;
	}

	
	/**
	 * 
	 * 디바이스의 IMEI Code 설정
	 * 
	 * 
	 * @param deviceUDID
	 */
	protected void setDeviceUDID( String deviceUDID ) {
		this.deviceUDID = deviceUDID;
	}
	
	
	/**
	 * 
	 * 디바이스 펌웨어 버전 설정
	 * 
	 * @param firmwareVersion
	 */
	protected void setFirmwareVersion( String firmwareVersion ) {
		this.firmwareVersion = firmwareVersion;
	}
	
	
	/**
	 * 
	 * 맥 주소 설정
	 * 
	 * 
	 * @param macAddress
	 */
	protected void setMacAddress( String macAddress ) {
		this.macAddress = macAddress;
	}

	
	/**
	 * 
	 * 디바이스의 모델명 설정
	 * 
	 * 
	 * @param modelName
	 */
	protected void setModelName( String modelName ) {
		this.modelName = modelName;
	}

	
	/**
	 * 
	 * 네트워크 상으로 위치하고 있는 국가코드 설정
	 * 
	 * 
	 * @param networkCountryIso
	 */
	protected void setNetworkContryIso( String networkCountryIso ) {
		this.networkCountryIso = networkCountryIso;
	}

	
	/**
	 * 
	 * 네트워크상 오퍼레이터 정보 설정
	 * 
	 * 
	 * @param networkOperatorName
	 */
	protected void setNetworkOperatorName( String networkOperatorName ) {
		this.networkOperatorName = networkOperatorName;
	}

	
	/**
	 * 
	 * 안드로이드 OS 버전 설정
	 * 
	 * 
	 * @param osVersion
	 */
	protected void setOsVersion( String osVersion ) {
		this.osVersion = osVersion;
	}
	
	
	/**
	 * 
	 * SIM 카드 상의 국가 코드 설정
	 * 
	 * 
	 * @param simContryIso
	 */
	protected void setSimContryIso( String simContryIso ) {
		this.simContryIso = simContryIso;
	}
	
	
	
	/**
	 * 
	 * SIM 카드 상의 오퍼레이터 정보 설정
	 * 
	 * @param simOperatorName
	 */
	protected void setSimOperatorName( String simOperatorName ) {
		this.simOperatorName = simOperatorName;
	}

	
	/**
	 * 
	 * 태블릿 여부 설정
	 * 
	 * 
	 * @param tablet
	 */
	protected void setTablet( boolean tablet ) {
		this.tablet = tablet;
	}

	
	/**
	 * 
	 * 현재 기기의 WiFi 활성화 여부 설정
	 * 
	 * @param wifi
	 */
	protected void setWifi( boolean wifi ) {
		this.wifi = wifi;
	}
	
	
}

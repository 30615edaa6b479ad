package net.zalvovan.m.billing.raven.helper;

import net.zalvovan.Util;
import net.zalvovan.impl.SessionImpl;

/**
 * 
 * NMS 유틸리티
 * 
 *
 */
public class NmsUtility {

	
	/**
	 * 
	 * NMS Device Key 값 조회
	 * 
	 * 인터페이스를 통해 값이 없을 경우는 ""으로 받게 설계되어 있음
	 * 
	 * @return
	 */
	public static String getDeviceKey() {
		
		String ret = "";
		
		try {
			
			// A missing class or any exception from the call leaves the empty string, so this
			// method never returns null.
			Class<?> cls = Class.forName("net.zalvovan.Util");
			
			if ( cls != null ) {
				ret = Util.getNMDeviceKey();
			}
			
			
		} catch ( Exception ex ) {
			ex.getMessage();
		}
		
		
		return (ret == null ? "" : ret);
	}
	
	
	/**
	 * 
	 * 게임 접속중인 플레이어 ID 조회
	 * 
	 * 인터페이스를 통해 값이 없을 경우는 ""으로 받게 설계되어 있음
	 * 
	 * @return
	 */
	public static String getPlayerID() {
		
		String ret = "";
		
		try {
			
			// Same contract as getDeviceKey: empty string, never null, when the session is
			// unavailable.
			Class<?> cls = Class.forName("net.zalvovan.impl.SessionImpl");
			
			if ( cls != null ) {
				ret = SessionImpl.getInstance().getPlayerID();
			}
			
		} catch ( Exception ex ) {
			ex.getMessage();
		}
		
		return (ret == null ? "" : ret);
	}
	
}

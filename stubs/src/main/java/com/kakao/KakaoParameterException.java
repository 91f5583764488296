// Stand-in for the Kakao SDK's parameter exception (the SDK is not here). Left out: the error
// type codes.
package com.kakao;

public class KakaoParameterException extends Exception {

	public KakaoParameterException(String message) {
		super(message);
	}
}

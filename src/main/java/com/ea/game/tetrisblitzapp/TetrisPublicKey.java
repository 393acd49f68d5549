/*
 * Holds one Base64 string constant, built at compile time from concatenated literals, which other
 * code reads as TetrisPublicKey.BASE64_PUBLIC_KEY without creating an instance.
 */
package com.ea.game.tetrisblitzapp;

public class TetrisPublicKey
{

	/** This is the crypto public key needed in various places. **/
	public static final String BASE64_PUBLIC_KEY =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArFDC"
			+ "Rdbep+kK2CyNKMwz9dotbZJULavyIK17XKPAaU1ubCAlbzZt"
			+ "+sDjLGllDvijpGzu2vsdtVkY+zAYnG1uwSYnaakokdAWhr1O"
			+ "ViXXFaGRjvV/j+Is4R1SFaSAmYAPljc5G1tXfkeJisev5eDO"
			+ "x76c9k9IXNCM+FMJX9k50LZ7TokIiTX6/WXYv3Z5PNpjTYJP"
			+ "K5hIMDY51NEPw2ssOWXvK02G8m2F132tWpopJ8juczo2xcKc"
			+ "7aL+owGsOk0RX0AQS7pslYb4Z3xuPjcQCQAwpQ2EW7gNMaMc"
			+ "5BCyoRcz2bmjsqO0FEcRDVR42uNzxIjhK3G/hvY6wfe7oGvq"
			+ "iQIDAQAB";

}

/*
 * Produces the signature HttpMultipartPost appends to its fields. The result depends on the order
 * of the list, so reordering the pairs changes the signature.
 */
package com.tortemex.chb.untils;

import org.apache.http.NameValuePair;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Signs a request: the MD5 (lower-case hex) of the url followed by "?" and the pairs as
 * name=value joined by "&", in the order given, values unencoded (null as empty). The caller
 * appends the result as oauth_signature, after the signed pairs.
 */
public class OauthSign {

	public static String getOauthSignatureKey(String url, List<NameValuePair> params) {
		// For url U with pairs uid=7 and aid=2, the hashed text is U?uid=7&aid=2. With no pairs it
		// is just U?.
		StringBuilder text = new StringBuilder(url).append('?');
		for (int i = 0; i < params.size(); i++) {
			NameValuePair pair = params.get(i);
			// The separator goes before every pair except the first.
			if (i > 0) {
				text.append('&');
			}
			text.append(pair.getName()).append('=')
					.append(pair.getValue() == null ? "" : pair.getValue());
		}
		try {
			// The text is encoded as UTF-8 before hashing, so non-ASCII values are hashed by their
			// UTF-8 bytes.
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps each signed byte to 0–255, so negative bytes also print
				// as two hex digits, giving 32 characters in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Neither exception can occur on a standard Java runtime, which must provide MD5 and
			// UTF-8. Both are rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

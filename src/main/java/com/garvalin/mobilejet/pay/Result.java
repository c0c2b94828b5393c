/*
 * Splits the raw reply on ';' and fills resultStatus, memo and result from the matching parts.
 */
package com.garvalin.mobilejet.pay;

/**
 * 支付宝返回结果，格式如 resultStatus={9000};memo={...};result={...}
 */
public class Result {
	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		// Null input leaves all three fields null.
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			int eq = part.indexOf("={");
			// Parts lacking "={" or a closing '}' are skipped, and unknown keys are ignored. For
			// example, "memo={ok}" yields key "memo" and value "ok".
			if (eq < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, eq);
			String value = part.substring(eq + 2, part.length() - 1);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("memo".equals(key)) {
				memo = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}
}

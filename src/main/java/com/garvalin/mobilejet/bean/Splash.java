package com.garvalin.mobilejet.bean;

/**
 * Greeting text and splash image address. Both are null until set.
 */
public class Splash {

	private String greeting;
	private String splashURL;

	public String getGreeting() {
		return greeting;
	}

	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}

	/**
	 * @return the splashURL
	 */
	public String getSplashURL() {
		return splashURL;
	}

	/**
	 * @param splashURL
	 *          the splashURL to set
	 */
	public void setSplashURL(String splashURL) {
		this.splashURL = splashURL;
	}

}

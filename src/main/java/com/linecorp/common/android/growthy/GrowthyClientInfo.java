/*
 * Plain holder of public fields with no logic: values are filled elsewhere and read field by
 * field, as GrowthyExample reads mid and terminalIdentifier.
 */
package com.linecorp.common.android.growthy;

/**
 * The client fields that go into X-Growthy-UA, as one object (DeviceInfos.getClientInfo).
 */
public class GrowthyClientInfo {
	public String sdkVersion;
	public String applicationIdentifier;
	public String applicationVersion;
	public int platformType;
	public String platformVersion;
	public String terminalIdentifier;
	public String deviceName;
	public String countryCode;
	public String languageCode;
	public String mid;
	public int networkStatus;
	public int loginType;
	public String marketCode;
	public String mobileCountryCode;
	public String mobileNetworkCode;
	public String clientTimestamp;
	public String lineGameSdkVersion;
}

// Stand-in for the UniSDK framework's rank query (com.netease.ntunisdk.base.QueryRankInfo); SdkLine reads
// none of its members.
package com.netease.ntunisdk.base;

public class QueryRankInfo {
}

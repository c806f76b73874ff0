// Stand-in for the Aliyun player's info codes (host).
package com.aliyun.player.bean;

public enum InfoCode { Unknown, CurrentDownloadSpeed, NetworkRetry, NetworkRetrySuccess }

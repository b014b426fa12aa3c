/*
 * Channel data for the package: a user id, the version code and the source id, filled by InitMgr.
 */
package com.weldeno.moduel.init;

/**
 * 包渠道信息
 */
public class SourceInfo {
    public String userId;
    public int version;
    public int sourceId;
}

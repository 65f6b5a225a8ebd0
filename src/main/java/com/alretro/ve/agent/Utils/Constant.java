/*
 * Holds enum constants for event, rooting-status and log kinds; RootingStatus ordinals are
 * persisted, so its constant order matters.
 */
package com.alretro.ve.agent.Utils;

public class Constant {

  public enum EventType {
    SCAN_VULNERABILITY,
    SCAN_ALL,
    SCAN_REALTIME,
    SCAN_SCHEDULE,
    UPDATE,
    REALTIME
  }

  public enum RootingStatus {
    ORIGINAL,
    ROOTING,
    UNKNOWN
  }

  public enum LogType {
    MALWARE,
    ROOTING,
    REALTIME_OFF,
    LAST_SCAN_DATE,
    LAST_UPDATE_DATE,
    UPDATE
  }
}

package com.taltalia.bell.entity.event;

/**
 * Posted when a ringing call was answered elsewhere.
 */
public class AlarmEvent {
}

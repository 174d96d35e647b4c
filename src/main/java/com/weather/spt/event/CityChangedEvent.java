package com.weather.spt.event;

/**
 * The user changed the place list.
 */
public class CityChangedEvent {

}

package com.weather.spt.event;

/**
 * The user changed the home or school data.
 */
public class SchoolChangeEvent {

}

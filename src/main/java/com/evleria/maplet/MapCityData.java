package com.evleria.maplet;

/**
 * Class with no members, so it carries no data.
 */
public class MapCityData {
}

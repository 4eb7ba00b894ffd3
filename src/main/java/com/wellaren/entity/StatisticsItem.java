/*
 * Pairs a label with a value, both held as text.
 */
package com.wellaren.entity;

public final class StatisticsItem {
	public String label;
	public String value;
}

/*
 * Contract for number matchers: doMatcherNumber reports success, then getResult gives the matched
 * number.
 */
package com.obbefen.m51.strategy;

/**
 * 策略模式
 */

interface IStrategy {
	boolean doMatcherNumber();
	
	String getResult();
}

/*
 * Holds one eagerly created instance, reachable only through getInstance since the constructor is
 * private.
 */
package com.fenlerix.android.bean;

/**
 * 汉字转拼音解析器（单例）
 */
public class CharacterParser {
	private static final CharacterParser INSTANCE = new CharacterParser();

	private CharacterParser() {
	}

	public static CharacterParser getInstance() {
		return INSTANCE;
	}
}

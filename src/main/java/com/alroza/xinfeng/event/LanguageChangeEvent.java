package com.alroza.xinfeng.event;

/**
 * 应用语言已切换
 */
public class LanguageChangeEvent {
}

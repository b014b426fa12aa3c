/*
 * Single-method callback for a finished language setting; it carries no arguments.
 */
package com.rallero.api;

/**
 * 设置语言回调
 */
public interface LanguageCallBack {
    void setLangugeSuccess();
}
